/*
 * Carries one tile's bytes, its HTTP response headers, an expiry time and whether it came from the
 * cache. Headers live in a map that serParams flattens to bytes as escaped key:value; pairs and
 * deserParams rebuilds, so TileManager can pass them to and from native storage as a byte array.
 * equals and hashCode compare the data by content, along with the headers, expiry and origin.
 */
package com.evrovan.map.mobile.storage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * TileManager接口中getTileV0方法返回的实体类
 * 
 * 
 */
public class TileDataV0 {

	/**
	 * 是否来自缓存，如果是在线读取则此值为false，如果是在缓存读取则此值为true。
	 */
	private boolean fromCache;

	/**
	 * 块的数据
	 */
	private byte[] data;

	/**
	 * 块的Http信息，各项均为键值对格式，存储Http Response的Header
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * Passed to addTileV00 without conversion.
	 */
	private long expireTime;

	public boolean isFromCache() {
		return fromCache;
	}

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Builds a new byte array from the header map on each call, so changing that array does not
	 * change the tile.
	 */
	public byte[] getParams() {
		return serParams(params);
	}

	/**
	 * Merges the decoded pairs into the existing map without clearing it first; a null array
	 * leaves the map as it is.
	 */
	public void setParams(byte[] params) {
		if (params != null) {
			deserParams(params, this.params);
		}
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	
	public void setParam(String key, String value) {
		params.put(key, value);
	}
	
	// 格式为 key:value; ，其中的 : 和 ; 以反斜杠转义
	public static byte[] serParams(Map<String, String> kv) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : kv.entrySet()) {
			String k = escape(e.getKey());
			String v = escape(e.getValue());
			sb.append(k).append(":").append(v).append(";");
		}
		// getBytes uses the platform default charset, and deserParams decodes with the same
		// default.
		return sb.toString().getBytes();
	}
	
	public static void deserParams(byte[] paramData, Map<String, String> kv) {
		String ps = new String(paramData);
		int offset = -1;
		outer : while (true) {
			int keyEnd = offset;
			// Skips a colon escaped by a backslash. For example, in a\:b:c; the first colon is
			// skipped, the key a\:b ends at the second colon, the value c runs to the semicolon,
			// and the pair a:b=c is stored.
			while ((keyEnd = ps.indexOf(":", keyEnd + 1)) >= 0) {
				if (keyEnd > 0 && ps.charAt(keyEnd - 1) == '\\') {
					continue;
				}
				
				String k = ps.substring(offset + 1, keyEnd);
				offset = keyEnd;
				
				while ((offset = ps.indexOf(";", offset + 1)) >= 0) {
					if (offset > 0 && ps.charAt(offset - 1) == '\\') {
						continue;
					}
					String v = ps.substring(keyEnd + 1, offset);
					kv.put(unescape(k), unescape(v));
					continue outer;
				}
				// A key with no closing semicolon after it is dropped, and parsing ends.
				break;
			}
			return;
		}
	}
	
	private static String escape(String data) {
		if (data != null) {
			return data.replace(":", "\\:").replace(";", "\\;");
		}
		return null;
	}
	
	private static String unescape(String data) {
		if (data != null) {
			return data.replace("\\:", ":").replace("\\;", ";");
		}
		return null;
	}
	
	public boolean hasEtag() {
		return params.containsKey("Etag");
	}
	
	public String getEtag() {
		return params.get("Etag");
	}

	public boolean hasLastModified() {
		return params.containsKey("Last-Modified");
	}
	
	public String getLastModified() {
		return params.get("Last-Modified");
	}
	
	public boolean hasMaxAge() {
		return params.containsKey("max-age");
	}
	
	public String getMaxAge() {
		return params.get("max-age");
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || (!(other instanceof TileDataV0))) {
			return false;
		}
		TileDataV0 otherTile = (TileDataV0) other;
		if (!Arrays.equals(data, otherTile.data)) {
			return false;
		}
		if (!params.equals(otherTile.params)) {
			return false;
		}
		if (expireTime != otherTile.expireTime) {
			return false;
		}
		if (fromCache != otherTile.fromCache) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, so equal tiles hash alike.
		return Arrays.hashCode(new Object[] { Arrays.hashCode(data), params, expireTime, fromCache });
	}
	
}
