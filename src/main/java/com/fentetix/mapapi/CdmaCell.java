/*
 * Holds one observed CDMA cell: its station, network and system IDs, latitude and longitude, and
 * the time it was last seen. The cell can be written out as a JSON object, a debug line, or a
 * 24-byte big-endian record. Every output method takes a send time `now` in milliseconds and emits
 * the whole seconds elapsed since `time`. Equality and hashing use only the three IDs, while
 * ordering uses only `time`.
 */
package com.fentetix.mapapi;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于描述一个Cdma基站
 */
final class CdmaCell implements Comparable<CdmaCell> {
	
	/**
	 * Position and time are ignored, so two sightings of the same cell at different times are
	 * equal and collapse to one entry in a hash-based set.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CdmaCell))
			return false;
		CdmaCell other = (CdmaCell) o;
		return stationId == other.stationId && networkId == other.networkId
				&& systemId == other.systemId;
	}
	
	@Override
	public final int hashCode() {
		// Combines the same three IDs that equals compares, so equal cells always get the same
		// hash.
		int ret = 17;
		ret = 31 * ret + stationId;
		ret = 31 * ret + networkId;
		ret = 31 * ret + systemId;
		return ret;
	}

	/**
	 * 纬度
	 */
	public int lat = Integer.MAX_VALUE;

	/**
	 * 经度
	 */
	public int lon = Integer.MAX_VALUE;
	
	/**
	 * 基站编号
	 */
	public int stationId = -1;
	
	/**
	 * 网络号
	 */
	public int networkId = -1;
	
	/**
	 * 系统号
	 */
	public int systemId = -1;
	
	/**
	 * 设备观察到这个基站的最后时间
	 */
	public long time = 0;
	
	
	/**
	 * Sorts newest first: comparing time 1000 against 2000 returns 1, so the 2000 cell comes
	 * first. Cells with equal times compare as 0 even when their IDs differ.
	 */
	@Override
	public final int compareTo(CdmaCell another) {
		if(time == another.time){
			return 0;
		}
		return time < another.time ? 1 : -1;
	}

	/**
	 * 将Cdma基站转成json字串
	 * 
	 * @param now
	 *            发送的时间
	 * @return json对象
	 * @throws JSONException
	 * @see JSONObject
	 */
	public final JSONObject json(long now) throws JSONException{
		// Latitude and longitude go out as raw ints, and the time goes out as elapsed whole
		// seconds. For example, now=10500 and time=3000 give (7500)/1000 = 7.
		JSONObject jobj = new JSONObject();

		jobj.put("bsid", this.stationId);
		jobj.put("sid", this.systemId);
		jobj.put("nid", this.networkId);

		jobj.put("lon", this.lon);
		jobj.put("lat", this.lat);
		// 获得当前时间与该基站最后时间的间隔
		jobj.put("time", (now - this.time) / 1000);

		return jobj;
	}

	public final String toString(long now){
		StringBuilder sb = new StringBuilder();

		// Integer division truncates, so 2999 ms shows as 0s and not 3s.
		sb.append("deltaTime=").append((now - this.time) / 1000).append("s; ");
		sb.append("lat=").append(this.lat).append("; ");
		sb.append("lon=").append(this.lon).append("; ");
		sb.append("stationId=").append(this.stationId).append("; ");
		sb.append("networkId=").append(this.networkId).append("; ");
		sb.append("systemId=").append(this.systemId).append("\n");

		return sb.toString();
	}

	/**
	 * 将Cdma基站转成二进制
	 * 
	 * @param out
	 *            输出流
	 * @param now
	 *            发送的时间
	 */
	public final void write(ByteArrayOutputStream out, long now) {
		// 网络号: 4字节
		out.write((this.networkId >> 24) & 0xff);
		// Each int is split by shifts of 24, 16, 8 and 0 and masked to a byte, high byte first. A
		// default ID of -1 is written as ff ff ff ff.
		out.write((this.networkId >> 16) & 0xff);
		out.write((this.networkId >> 8) & 0xff);
		out.write(this.networkId & 0xff);

		// 系统号: 4字节
		out.write((this.systemId >> 24) & 0xff);
		out.write((this.systemId >> 16) & 0xff);
		out.write((this.systemId >> 8) & 0xff);
		out.write(this.systemId & 0xff);
		
		// 基站编号: 4字节
		out.write((this.stationId >> 24) & 0xff);
		out.write((this.stationId >> 16) & 0xff);
		out.write((this.stationId >> 8) & 0xff);
		out.write(this.stationId & 0xff);
		
		// 经度: 4字节
		out.write((this.lon >> 24) & 0xff);
		// Unset longitude and latitude stay at Integer.MAX_VALUE and are written as 7f ff ff ff.
		out.write((this.lon >> 16) & 0xff);
		out.write((this.lon >> 8) & 0xff);
		out.write(this.lon & 0xff);

		// 写入纬度 4字节
		out.write((this.lat >> 24) & 0xff);
		out.write((this.lat >> 16) & 0xff);
		out.write((this.lat >> 8) & 0xff);
		out.write(this.lat & 0xff);

		// 写入时间戳(与现在的差值) 4字节
		int deltaTime = (int) ((now - this.time) / 1000);

		// The elapsed seconds are truncated and cast to int before being split into four bytes.
		// That completes the 24-byte record: network, system, station, longitude, latitude,
		// elapsed time.
		out.write((deltaTime >> 24) & 0xff);
		out.write((deltaTime >> 16) & 0xff);
		out.write((deltaTime >> 8) & 0xff);
		out.write(deltaTime & 0xff);
	}
}
