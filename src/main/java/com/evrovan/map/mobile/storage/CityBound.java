/*
 * Four public ints with a setter each; callers such as the city-file tests read minX and maxY
 * directly from the fields.
 */
package com.evrovan.map.mobile.storage;

/**
 * 城市块的范围，getCityBoundFromCityFile返回的实体类：所选层内块的最小、最大x和y
 */
public class CityBound {
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }
}
