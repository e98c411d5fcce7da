/*
 * Groups an ID with an optional stroke and fill style. clone copies the stroke and fill through
 * their own clone methods rather than sharing them.
 */
package com.fentetix.mapapi;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionStyle {

	public String id = null;
	public StyleStroke v_stroke = null;
	public StyleFill v_fill = null;

	public RegionStyle clone() {
		RegionStyle ret = new RegionStyle();
		ret.id = id;

		if (v_stroke != null)
			ret.v_stroke = v_stroke.clone();
		if (v_fill != null)
			ret.v_fill = v_fill.clone();

		return ret;
	}

	public String toJSONString() {
		JSONObject json = new JSONObject();

		try {
			json.put("id", id);
			if (v_stroke != null)
				json.put("v_stroke", new JSONObject(v_stroke.toJSONString()));
			if (v_fill != null)
				json.put("v_fill", new JSONObject(v_fill.toJSONString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

}
