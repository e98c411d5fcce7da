/*
 * Holds one observed GSM cell, identified by cell ID plus location area code, together with the
 * time it was last seen. The cell can be written as a JSON object, a debug line, or a 12-byte
 * big-endian record. Each output converts `now` minus `time` from milliseconds to whole seconds.
 */
package com.fentetix.mapapi;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gsm基站
 * 
 */
final class GsmCell implements Comparable<GsmCell> {

	/**
	 * Only cid and lac decide equality; the sighting time does not.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof GsmCell))
			return false;
		GsmCell other = (GsmCell) o;

		return this.cid == other.cid && this.lac == other.lac;
	}

	@Override
	public final int hashCode() {
		int ret = 17;

		ret = 31 * ret + this.cid;
		ret = 31 * ret + this.lac;

		return ret;
	}
	
	/**
	 * 基站id
	 * 
	 */
	public int cid = -1;

	/**
	 * 位置区域码
	 * 
	 */
	public int lac = -1;

	/**
	 * 基站被观察到的最后时间
	 * 
	 */
	public long time = 0;
	
	/**
	 * Newest first, as in CdmaCell: a larger time sorts earlier, and equal times return 0
	 * regardless of the IDs.
	 */
	@Override
	public final int compareTo(GsmCell another) {
		if (this.time == another.time) {
			return 0;
		}

		return this.time < another.time ? 1 : -1;
	}

	public final JSONObject json(long now) throws JSONException {
		JSONObject jobj = new JSONObject();
		
		jobj.put("cid", this.cid);
		jobj.put("lac", this.lac);
		// mcc and mnc are always written as empty strings, because this class stores neither.
		jobj.put("mcc", "");
		jobj.put("mnc", "");
		
		// 基站时间
		jobj.put("time", (now - this.time) / 1000); // ms -> s

		return jobj;
	}

	public final String toString(long now) {
		StringBuilder sb = new StringBuilder();
		sb.append("deltaTime=").append((now - this.time) / 1000).append("s; ");

		sb.append("cid=").append(this.cid).append("; ");
		sb.append("lac=").append(this.lac).append("\n");

		return sb.toString();
	}

	/**
	 * 将基站数据以二进制形式写入输出流: 位置区域码、基站id、
	 * 与now的时间差(秒), 各4字节, 高位在前
	 * 
	 * @param out
	 *            输出流
	 * @param now
	 *            发送的时间
	 */
	public final void write(ByteArrayOutputStream out, long now) {
		// 写入位置区域码 4字节
		out.write((this.lac >> 24) & 0xff);
		out.write((this.lac >> 16) & 0xff);
		out.write((this.lac >> 8) & 0xff);
		out.write(this.lac & 0xff);

		// 写入基站id 4字节
		out.write((this.cid >> 24) & 0xff);
		out.write((this.cid >> 16) & 0xff);
		out.write((this.cid >> 8) & 0xff);
		out.write(this.cid & 0xff);

		// 写入时间戳(与现在的差值) 4字节
		int deltaTime = (int) ((now - this.time) / 1000);
		// Example: now=65000 and time=5000 give 60, which is written as 00 00 00 3c.
		out.write((deltaTime >> 24) & 0xff);
		out.write((deltaTime >> 16) & 0xff);
		out.write((deltaTime >> 8) & 0xff);
		out.write(deltaTime & 0xff);
	}
}
