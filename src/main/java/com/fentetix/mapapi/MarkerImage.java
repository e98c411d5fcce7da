/*
 * Public mutable fields; clone builds new Size and Point objects so the copy's parts can change
 * without touching the original, and null parts stay null.
 */
package com.fentetix.mapapi;

import org.json.JSONObject;

/**
 * 图标图片: an image url with an optional size and anchor point.
 */
public class MarkerImage {

	public String url;
	public Size size = null;
	public Point anchor = null;

	public MarkerImage(String url, Size size, Point anchor) {
		this.url = url;
		this.size = size;
		this.anchor = anchor;
	}

	public MarkerImage clone() {
		return new MarkerImage(url, size == null ? null : new Size(size.getWidth(), size.getHeight()),
				anchor == null ? null : anchor.clone());
	}

	/**
	 * Script form, e.g. new sogou.maps.MarkerImage("a.png",null,new sogou.maps.Point(8,16)).
	 */
	final String toJsImage() {
		// JSONObject.quote escapes the url, so quotes or backslashes in it cannot end the script
		// string early.
		return "new sogou.maps.MarkerImage(" + JSONObject.quote(url) + ","
				+ (size == null ? "null" : size.toJavaScriptString()) + ","
				+ (anchor == null ? "null" : anchor.toJavaScriptString()) + ")";
	}
}
