/*
 * Holds one access point, written as text for logs or in binary through the shared DeviceProfile
 * helpers.
 */
package com.fentetix.mapapi;

import java.io.ByteArrayOutputStream;

/**
 * 一个wifi接入点的扫描结果
 */
final class WifiScanRecord {

	/**
	 * BSSID, e.g. "00:11:22:33:44:55"
	 */
	public String mac = null;

	public String ssid = null;

	/**
	 * 信号强度, dBm
	 */
	public int rssi = 0;

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("mac=").append(this.mac).append("; ");
		sb.append("ssid=").append(this.ssid).append("; ");
		sb.append("rssi=").append(this.rssi).append("\n");
		return sb.toString();
	}

	/**
	 * Writes mac and ssid as length-prefixed strings, then rssi in 4 bytes, high byte first.
	 */
	public final void write(ByteArrayOutputStream out) {
		// A null mac or ssid is written as a zero length.
		DeviceProfile.writeString(out, this.mac);
		DeviceProfile.writeString(out, this.ssid);
		// rssi is usually negative: -65 goes out as ff ff ff bf.
		DeviceProfile.writeInt(out, this.rssi);
	}
}
