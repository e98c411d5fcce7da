/*
 * Immutable wrapper around one style string; clone makes a new wrapper that shares the same
 * string.
 */
package com.fentetix.mapapi;

/**
 * 样式图标: an icon given by a style value of the map page instead of an image url.
 */
public class StyleImg {

	private String styleValue;

	public StyleImg(String styleValue) {
		this.styleValue = styleValue;
	}

	public StyleImg clone() {
		return new StyleImg(styleValue);
	}

	public String getStyleValue() {
		return styleValue;
	}
}
