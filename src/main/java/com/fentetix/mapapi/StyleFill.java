/*
 * Fill style with a colour and an opacity that defaults to 1.0. toJSONString leaves out a null
 * colour but always writes the opacity.
 */
package com.fentetix.mapapi;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleFill {

	public String color;
	public double opacity = 1.0;

	public StyleFill clone() {
		StyleFill ret = new StyleFill();
		ret.color = this.color;
		ret.opacity = this.opacity;
		return ret;
	}

	final String toJSONString() {
		JSONObject json = new JSONObject();

		try {
			if (color != null) {
				json.put("color", color);
			}
			json.put("opacity", opacity);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

}
