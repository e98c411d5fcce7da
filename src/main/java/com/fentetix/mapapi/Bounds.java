/*
 * Box kept as four public doubles, with copying, in-place growth, text parsing and script output.
 */
package com.fentetix.mapapi;

/**
 * Mercator box stored as its min and max corners.
 */
public class Bounds {

	public double minX;
	public double minY;
	public double maxX;
	public double maxY;

	public Bounds(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public Bounds clone() {
		return new Bounds(minX, minY, maxX, maxY);
	}

	/**
	 * 在指定点扩大此区域
	 * @param p
	 */
	public void extend(Point p) {
		// Sides only ever move outward: (0,0,10,10) extended by (15,-5) becomes (0,-5,15,10).
		minX = Math.min(minX, p.getX());
		minY = Math.min(minY, p.getY());
		maxX = Math.max(maxX, p.getX());
		maxY = Math.max(maxY, p.getY());
	}

	/**
	 * @return The bounds in the format "minX,minY,maxX,maxY".
	 */
	public String toString() {
		return minX + "," + minY + "," + maxX + "," + maxY;
	}

	/**
	 * 解析Bounds字符串
	 * @param s minX,minY,maxX,maxY
	 * @return
	 */
	public static Bounds parse(String s) {
		try {
			// Limit 4 leaves extra commas in the last part, so "1,2,3,4,5" fails on "4,5"; too few
			// parts throw out of range and null text throws as well, and every one of these cases
			// ends as null.
			String[] t = s.split(",", 4);
			return new Bounds(Double.parseDouble(t[0]), Double.parseDouble(t[1]),
					Double.parseDouble(t[2]), Double.parseDouble(t[3]));
		} catch (Exception e) {
			return null;
		}
	}

	final String toJavaScriptString() {
		return "new sogou.maps.Bounds(" + new Point(minX, minY).toJavaScriptString() + ","
				+ new Point(maxX, maxY).toJavaScriptString() + ")";
	}
}
