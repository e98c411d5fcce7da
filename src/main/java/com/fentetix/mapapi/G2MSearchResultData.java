/*
 * Keeps the feature array of one search response, extracted once in the constructor.
 */
package com.fentetix.mapapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The features of a search response (response.resultset.data.feature).
 */
public class G2MSearchResultData {
	private JSONArray features = new JSONArray();

	/**
	 * A parse failure is printed and leaves the features empty.
	 */
	public G2MSearchResultData(String json, G2MSearchRequest request) {
		try {
			// A missing level or non-JSON text throws before the assignment, so features keeps its
			// empty array and getFeatures never returns null.
			features = new JSONObject(json).getJSONObject("response").getJSONObject("resultset")
					.getJSONObject("data").getJSONArray("feature");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONArray getFeatures() {
		return features;
	}
}
