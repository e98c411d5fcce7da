/*
 * Holds device and network fields and appends them to a byte stream in a fixed order, one method
 * per group. writeInt and writeString are static so that LocationFix and WifiScanRecord write with
 * the same layout. Nothing marks field names or boundaries except the string length prefixes, so a
 * reader must take the fields back in exactly the written order.
 */
package com.fentetix.mapapi;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * 手机及网络信息, filled by collectRequest. Strings are written as a 2-byte length, high byte
 * first, then their UTF-8 bytes; null is written as an empty string.
 */
final class DeviceProfile {

	public String model = null;
	public String deviceId = null;
	public String deviceSoftwareVersion = null;
	public String line1Number = null;

	public String networkCountryIso = null;
	public String networkOperator = null;
	public String networkOperatorName = null;
	/**
	 * Written as 4 bytes by writeNetworkInfo; it is 0 if never set.
	 */
	public int networkType = 0;
	public String simCountryIso = null;
	public String simOperator = null;
	public String SimOperatorName = null;
	public String SimSerialNumber = null;
	public String subscriberId = null;
	public boolean isNetworkRoaming = false;

	/**
	 * model, deviceId, deviceSoftwareVersion, line1Number
	 */
	public final void writeDeviceInfo(ByteArrayOutputStream out) {
		writeString(out, model);
		writeString(out, deviceId);
		writeString(out, deviceSoftwareVersion);
		writeString(out, line1Number);
	}

	/**
	 * networkCountryIso, networkOperator, networkOperatorName, networkType (4 bytes),
	 * simCountryIso, simOperator, SimOperatorName, SimSerialNumber, subscriberId,
	 * isNetworkRoaming (1 byte, 0 or 1)
	 */
	public final void writeNetworkInfo(ByteArrayOutputStream out) {
		writeString(out, networkCountryIso);
		writeString(out, networkOperator);
		writeString(out, networkOperatorName);
		writeInt(out, networkType);
		writeString(out, simCountryIso);
		writeString(out, simOperator);
		writeString(out, SimOperatorName);
		writeString(out, SimSerialNumber);
		writeString(out, subscriberId);
		out.write(isNetworkRoaming ? 1 : 0);
	}

	static void writeInt(ByteArrayOutputStream out, int v) {
		// High byte first: 0x01020304 goes out as 01 02 03 04, and -1 as ff ff ff ff.
		out.write((v >> 24) & 0xff);
		out.write((v >> 16) & 0xff);
		out.write((v >> 8) & 0xff);
		out.write(v & 0xff);
	}

	static void writeString(ByteArrayOutputStream out, String s) {
		// The prefix counts UTF-8 bytes, not characters: "北京" is 6 bytes, so it is written as 00
		// 06 followed by those bytes.
		byte[] b = (s == null) ? new byte[0] : s.getBytes(Charset.forName("UTF-8"));
		out.write((b.length >> 8) & 0xff);
		out.write(b.length & 0xff);
		out.write(b, 0, b.length);
	}
}
