/*
 * Plain holder for four cache statistics: the count and size of cached tiles and the count and
 * size of expired ones. Each field has a getter and setter with no checks, and
 * TileManager.getCacheSummary returns one built by native code.
 */
package com.evrovan.map.mobile.storage;

/**
 * 缓存的数据概要
 * 
 *
 */
public class Summary {
	/**
	 * 已缓存的块的个数
	 */
	private int cacheTileCount;
	/**
	 * 已缓存的块的大小
	 */
	private int cacheTileSize;
	/**
	 * 缓存中过期的块的个数
	 */
	private int cacheGarbageTileCount;
	/**
	 * 缓存中过期的块的大小
	 */
	private int cacheGarbageTileSize;
	
	public int getCacheTileCount() {
		return cacheTileCount;
	}

	public void setCacheTileCount(int cacheTileCount) {
		this.cacheTileCount = cacheTileCount;
	}

	public int getCacheTileSize() {
		return cacheTileSize;
	}

	public void setCacheTileSize(int cacheTileSize) {
		this.cacheTileSize = cacheTileSize;
	}

	public int getCacheGarbageTileCount() {
		return cacheGarbageTileCount;
	}

	public void setCacheGarbageTileCount(int cacheGarbageTileCount) {
		this.cacheGarbageTileCount = cacheGarbageTileCount;
	}

	public int getCacheGarbageTileSize() {
		return cacheGarbageTileSize;
	}

	public void setCacheGarbageTileSize(int cacheGarbageTileSize) {
		this.cacheGarbageTileSize = cacheGarbageTileSize;
	}
	
}
