/*
 * Two mutable doubles with text, script and JSON forms; parse reads back the same "x,y" text that
 * toString writes.
 */
package com.fentetix.mapapi;

/**
 * Mercator map point; also used for pixel offsets and pixel positions.
 */
public class Point {

	private double x;
	private double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public Point clone() {
		return new Point(x, y);
	}

	/**
	 * Gets the point as a string.
	 * 
	 * @return The point in the format "x,y".
	 */
	public String toString() {
		return x + "," + y;
	}

	/**
	 * 解析坐标
	 * @param s 格式eg:12956000.0,4824875.0
	 * @return null when s is not two numbers
	 */
	public static Point parse(String s) {
		try {
			// Limit 2 leaves later commas in the second part, so "1,2,3" fails on "2,3"; "1" alone
			// lacks a second part; both cases return null.
			String[] t = s.split(",", 2);
			return new Point(Double.parseDouble(t[0]), Double.parseDouble(t[1]));
		} catch (Exception e) {
			return null;
		}
	}

	final String toJavaScriptString() {
		return "new sogou.maps.Point(" + x + "," + y + ")";
	}

	final String toJsonString() {
		// Gives {"x":1.0,"y":2.0} for the point (1,2).
		return "{\"x\":" + x + ",\"y\":" + y + "}";
	}
}
