/*
 * Holds the parameters of one geocoding or reverse-geocoding request. Each constructor or setter
 * fills one group of fields and sets searchType to "0" for an address lookup or "1" for a
 * coordinate lookup. Fields from the other mode are not cleared, so the getters and
 * getLocationString report whatever was last stored in them.
 */
package com.fentetix.mapapi;

import java.util.ArrayList;

public class G2MGeocoderRequest {
	private MapView mapView = null;
	
	//请求参数-地理编码
	private String address = "";
	private String city = "";
	
	//请求参数-逆地理编码
	private ArrayList<Point> points = null;
	private ArrayList<LatLng> latLngs = null;
	/**
	 * Set to TYPE_LOCATION_SOGOU by the Point setter and to TYPE_LOCATION_LL by the LatLng setter.
	 */
	private String locationType = "";
	
	private String searchType = "";
	private String clientId = "";

	public static final String TYPE_LOCATION_SOGOU = "0";	//　locationType, 搜狗坐标系
	public static final String TYPE_LOCATION_LL = "1";		//　locationType, 经纬度
	
	public G2MGeocoderRequest() {
	}

	
	//　构造过程中没办法调用参数检查, 不给用户反馈
	public G2MGeocoderRequest(String address, String city){
		this.address = address;
		this.city = city;
		this.searchType = "0";
	}
	
	//　构造过程中没办法调用参数检查, 不给用户反馈
	public G2MGeocoderRequest(ArrayList<Point> points, String locationType){
		this.points = points;
		this.locationType = locationType;
		this.searchType = "1";
	}
	
	//　地理编码
	public void setGeocoderRequest(String address, String city){
		this.address = address;
		this.city = city;
		this.searchType = "0";
	}
	
	//　逆地理编码 - 搜狗坐标系
	public void setGeocoderRequestByPoint(ArrayList<Point> points){
		this.points = points;
		this.locationType = G2MGeocoderRequest.TYPE_LOCATION_SOGOU;
		this.searchType = "1";
	}
	
	//　逆地理编码 - 经纬度
	public void setGeocoderRequestByLatLng(ArrayList<LatLng> latLngs, String locationType){
		this.latLngs = latLngs;
		this.locationType = G2MGeocoderRequest.TYPE_LOCATION_LL;
		this.searchType = "1";
	}
	
	public String getSearchType(){
		return this.searchType;
	}
	
	public String getAddress(){
		return this.address;
	}
	
	public String getCity(){
		return this.city;
	}
	
	public String getLocationType(){
		return this.locationType;
	}
	
	
	//　格式化字符串时使用
	public ArrayList<Point> getLocation(){
		return this.points;
	}
	
	
	//　返回经纬度字符串结果或者搜狗坐标系字符串结果
	public String getLocationString(){
		// Joins coordinates as "x,y" pairs separated by ";" with no trailing separator, so points
		// (1,2) and (3,4) give "1,2;3,4". When latLngs is set, its "lat,lng" string replaces any
		// point string. With neither list set, the result is empty.
		String locationStr = "";
		if(this.points != null){
			for (int i = 0; i < points.size(); i++) {
				Point p = points.get(i);
				if(i < points.size() - 1){
					locationStr += p.getX() + "," +  p.getY() + ";";
				}else{
					locationStr += p.getX() + "," +  p.getY();
				}
			}
		}
		
		if(this.latLngs != null){
			locationStr = "";
			for (int i = 0; i < latLngs.size(); i++) {
				LatLng ll = latLngs.get(i);
				if(i < latLngs.size() - 1){
					locationStr += ll.lat() + "," +  ll.lng() + ";";
				}else{
					locationStr += ll.lat() + "," +  ll.lng();
				}
			}
			return locationStr;
		}
		
		return locationStr;

	}


	public void setMapView(MapView mapView){
		this.mapView = mapView;
	}
	
	public MapView getMapView(){
		return this.mapView;
	}

	/**
	 * Null or an empty string returns false and keeps the old id; any other value is stored and
	 * true is returned.
	 */
	public boolean setClientId(String id) {
		boolean returnValue = true;
		
		if (id == null) return false;
		
		if (id.equals("")) returnValue = false;
		
		if (!id.equals("")) this.clientId = id;
		
		return returnValue;
	}
	
	public String getClientId() {
		return this.clientId;
	}


	
}
