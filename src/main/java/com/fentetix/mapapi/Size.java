/*
 * Immutable width and height held as doubles, with a script form; MarkerImage.clone copies one by
 * reading both getters.
 */
package com.fentetix.mapapi;

/**
 * Width and height in pixels.
 */
public class Size {

	private double width;
	private double height;

	public Size(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	final String toJavaScriptString() {
		return "new sogou.maps.Size(" + width + "," + height + ")";
	}
}
