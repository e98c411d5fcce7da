/*
 * Reads the outcome of a search response once, in the constructor, and exposes it through three
 * getters.
 */
package com.fentetix.mapapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status part of a search response: status, or "error" with response.error's id and msg.
 */
public class G2MSearchResultMessage {
	private String status   = "";    //接口返回结果的状态（error表示失败）
	private String errorId  = "";    //错误类型，当status为error时有效
	private String errorMsg = "";    //错误信息描述，当status为error时有效

	/**
	 * A parse failure is printed and leaves the fields at their defaults.
	 */
	public G2MSearchResultMessage(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// A missing or null "status" is read as a failure, as the bus results read it.
			if (!jo.isNull("status")) {
				status = jo.getString("status");
			} else {
				// With no status, response.error must exist; if it does not, the exception leaves
				// status as "" rather than "error".
				JSONObject error = jo.getJSONObject("response").getJSONObject("error");
				errorId = error.getString("id");
				errorMsg = error.getString("msg");
				// status is assigned last, so a missing msg leaves errorId filled while status
				// stays "".
				status = "error";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getStatus() {
		return status;
	}

	public String getErrorId() {
		return errorId;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
