/*
 * Holds one position with its accuracy and time, written either as text for logs or as 16 bytes
 * through DeviceProfile.writeInt; both forms take now and work out the fix's age from it.
 */
package com.fentetix.mapapi;

import java.io.ByteArrayOutputStream;

/**
 * A gps or network fix. lat and lon stay 1e6 until a fix arrives; encodeRequest writes a fix only
 * when both are below 1e5.
 */
final class LocationFix {

	/**
	 * 纬度, degrees
	 */
	public double lat = 1e6;

	/**
	 * 经度, degrees
	 */
	public double lon = 1e6;

	/**
	 * 精确度, metres
	 */
	public float accuracy = 0;

	/**
	 * 定位时间, milliseconds since the epoch
	 */
	public long time = 0;

	public final String toString(long now) {
		StringBuilder sb = new StringBuilder();
		// Whole seconds, truncated: a fix 5999 ms old shows deltaTime=5s.
		sb.append("deltaTime=").append((now - this.time) / 1000).append("s; ");
		sb.append("lat=").append(this.lat).append("; ");
		sb.append("lon=").append(this.lon).append("; ");
		sb.append("accuracy=").append(this.accuracy).append("\n");
		return sb.toString();
	}

	/**
	 * Writes lat and lon in millionths of a degree, accuracy in whole metres and the seconds
	 * since the fix, 4 bytes each, high byte first.
	 */
	public final void write(ByteArrayOutputStream out, long now) {
		// lat 39.9087 rounds to 39908700.
		DeviceProfile.writeInt(out, (int) Math.round(this.lat * 1e6));
		DeviceProfile.writeInt(out, (int) Math.round(this.lon * 1e6));
		// The cast truncates: accuracy 12.9 is written as 12.
		DeviceProfile.writeInt(out, (int) this.accuracy);
		DeviceProfile.writeInt(out, (int) ((now - this.time) / 1000));
	}
}
