package com.fentetix.mapapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The features of a search response (response.resultset.data.feature) and the request that
 * asked for them.
 */
public class G2MSearchResultData {
	private JSONArray features = new JSONArray();
	private G2MSearchRequest request = null;

	/**
	 * A parse failure is printed and leaves the features empty.
	 */
	public G2MSearchResultData(String json, G2MSearchRequest request) {
		this.request = request;
		try {
			features = new JSONObject(json).getJSONObject("response").getJSONObject("resultset")
					.getJSONObject("data").getJSONArray("feature");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONArray getFeatures() {
		return features;
	}

	public G2MSearchRequest getRequest() {
		return request;
	}
}
