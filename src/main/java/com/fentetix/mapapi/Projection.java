package com.fentetix.mapapi;

/**
 * Converts between latitude/longitude and pixel coordinates of the displayed image.
 */
public interface Projection {


    /**
     * 将坐标点从图片所显示部分的左上角的像素坐标值转换为经纬度坐标值
     * @param x 坐标是指图片显示部分左上角的像素点。
     * @param y 坐标值是图片显示部分左上角的像素点的物理坐标值。
     * @return 经纬度坐标值。
     */
    public Point fromPixels(double x, double y);

    
    /**
     * 将坐标点的经纬度坐标值转换为图片所显示部分的左上角的像素坐标值
     * @param latLng 经纬度坐标点。
     * @param ret 坐标是指图片显示部分左上角的像素点。
     * @return 坐标是指图片显示部分左上角的像素点。
     */
    public Point toPixels(LatLng latLng, Point ret);
    
    /**
     * 将坐标点的经纬度坐标值转换为图片所显示部分的左上角的像素坐标值
     * @param point 坐标点。
     * @param ret 坐标是指图片显示部分左上角的像素点。
     * @return 坐标是指图片显示部分左上角的像素点。
     */
    public Point toPixels(Point point, Point ret);

    
    
    /**
     * Converts meters to a pixel length measured at the equator. pixelsToEquatorMeters converts
     * the other way.
     */
    public float metersToEquatorPixels(float meters);
    public float pixelsToEquatorMeters(float pixels);

}
