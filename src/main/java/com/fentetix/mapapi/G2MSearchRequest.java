/*
 * Builds a place-search request as a set of encoded strings. range limits where to search, what
 * names the target, and the other setters hold filters, sorting, client id and paging. Each range
 * or what setter replaces the previous value, so only the last successful call of each kind takes
 * effect. Setters report success as a boolean and leave the field unchanged when they reject
 * input.
 */
package com.fentetix.mapapi;

public class G2MSearchRequest {
	
	private MapView mapView = null;
	/**
	 * Holds "city:<name>", "bound:<bounds>:<flag>", "center:<point>:<radius>:<flag>" or
	 * "id:<id>:<radius>:<flag>", depending on which setter last succeeded; it stays empty until
	 * one does.
	 */
	private String range = "";
	private String what = "";
	private String classFilter = "";
	private String clientId = "";
	private String classSort = "";
	private String locationSort = "";
	private String pageinfo = "";
	
	//请求相关常量
	public static final String TYPE_FROM_SOURCE = "MobileAPI";                         //from
	/**
	 * These are the values meant for setLocationSort; the setter itself does not check that its
	 * input is one of them.
	 */
	public static final String TYPE_LOCATIONSORT_COMPOSITE = "0";                     //locatioinSort, 智能综合
	public static final String TYPE_LOCATIONSORT_MATCHRANK = "1";                     //locatioinSort, 匹配顺序
	public static final String TYPE_LOCATIONSORT_DISTANCE = "2";                      //locatioinSort, 距离排序
	/**
	 * Bound flags accepted by setRangeByBounds; they are embedded as plain numbers at the end of
	 * the range string.
	 */
	public static final long TYPE_BOUNDFLAG_CITY = 0;                                 //bound flag 城市范围
	public static final long TYPE_BOUNDFLAG_DARWINGRECT = 1;                          //bound flag 当前地图屏幕范围
	public static final long TYPE_BOUNDFLAG_BOUNDS = 2;                               //bound flag - bounds范围
	public static final long TYPE_RADIUS_UPLIMITED = 0;                               //半径不可突破上限 - radiusFlag
	public static final long TYPE_RADIUS_LIMITED = 1;                                 //半径可突破上线 - radiusFlag
	
	public void setMapView(MapView mapView){
		this.mapView = mapView;
	}
	
	public MapView getMapView(){
		return this.mapView;
	}

	public String getRange(){
		return this.range;
	}
	
//******************　range相关用设置函数　***********************************//

	//　range 设置城市范围
	public boolean setRangeByCity(String city){
		// A null or empty city returns false without touching range; "Shanghai" becomes
		// "city:Shanghai".
		boolean returnValue = true;
		
		if (city == null) return false;
		
		if (city.equals("")) returnValue = false;
		
		if (!city.equals("")) this.range = "city:" + city;
		
		return returnValue;
	}
	
	//range 设置坐标范围 bounds:bound:<sogouLLB>:<boundFlag>
	public boolean setRangeByBounds( Bounds bounds, long boundFlag ){
		boolean returnValue = true;
		
		// Flags outside 0..2 fall back to TYPE_BOUNDFLAG_BOUNDS, so a flag of 5 yields
		// "bound:<bounds>:2".
		if( boundFlag < TYPE_BOUNDFLAG_CITY || boundFlag > TYPE_BOUNDFLAG_BOUNDS ){
			boundFlag = TYPE_BOUNDFLAG_BOUNDS;
		}
		//sogouLLB, 藏经纬度范围值设置
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("bound:");
			sb.append(bounds.toString());
			sb.append(":");
			sb.append(boundFlag);
			this.range = sb.toString();
		} catch (Exception e) {
			returnValue = false;
		}
		
		return returnValue;
	}

	//　range 以坐标为中心点, 设置中心点和半径范围, center:<sogouLL>:<centerRadius>:<radiusFlag>...
	public boolean setRangeByCenterAndRadius( Point sogouLL, long centerRadius, long radiusFlag ){
		boolean returnValue = true;
		
		// A negative radius is rejected before any string is built; a radius of zero is accepted.
		if( sogouLL == null || centerRadius < 0 ){
			return false;
		}
		
		// Any flag other than 0 or 1 is treated as TYPE_RADIUS_LIMITED, so radius 500 with flag 7
		// yields "center:<point>:500:1".
		if( radiusFlag != TYPE_RADIUS_UPLIMITED && radiusFlag != TYPE_RADIUS_LIMITED ){
			radiusFlag = TYPE_RADIUS_LIMITED;
		}
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("center:");
			sb.append(sogouLL.toString());
			sb.append(":");
			sb.append(centerRadius);
			sb.append(":");
			sb.append(radiusFlag);
			this.range = sb.toString();
		} catch (Exception e) {
			returnValue = false;
		}
		
		return returnValue;
	}
	
	//　range 以坐标为中心点, 设置中心点和半径范围, center:<sogouLL>:<centerRadius>:<radiusFlag>...
	public boolean setRangeByCenterAndRadius( LatLng centerLatLng, long centerRadius, long radiusFlag ){
		boolean returnValue = true;
		
		if( centerLatLng == null || centerRadius < 0 ){
			return false;
		}
		
		if( radiusFlag != TYPE_RADIUS_UPLIMITED && radiusFlag != TYPE_RADIUS_LIMITED ){
			radiusFlag = TYPE_RADIUS_LIMITED;
		}
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("center:");
			sb.append(centerLatLng.toString());
			sb.append(":");
			sb.append(centerRadius);
			sb.append(":");
			sb.append(radiusFlag);
			this.range = sb.toString();
		} catch (Exception e) {
			returnValue = false;
		}
		
		return returnValue;
	}

	//　range 根据ID以及radius构造，格式为"id:<primId>:<centerRadius>:<radiusFlag>"
	public boolean setRangeByIDAndRadius( String primId, long centerRadius, long radiusFlag ){
		boolean returnValue = true;
		
		// An empty id or a negative radius returns false; id "abc" with radius 100 and flag 0
		// gives "id:abc:100:0".
		if( primId.equals("") || centerRadius < 0 ){
			return false;
		}
		
		if( radiusFlag != TYPE_RADIUS_UPLIMITED && radiusFlag != TYPE_RADIUS_LIMITED ){
			radiusFlag = TYPE_RADIUS_LIMITED;
		}
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("id:");
			sb.append(primId);
			sb.append(":");
			sb.append(centerRadius);
			sb.append(":");
			sb.append(radiusFlag);
			this.range = sb.toString();
		} catch (Exception e) {
			returnValue = false;
		}
		
		return returnValue;
	}


	
//******************　what相关用设置函数　***********************************//


	//　what 设置范围关键字
	public boolean setWhatByKeyword(String keyword){
		// Each what setter prefixes its input with its kind, such as "keyword:" or "classid:", and
		// overwrites the previous what; null or empty input returns false.
		boolean returnValue = true;
		
		if (keyword == null) return false;
		
		if (keyword.equals("")) returnValue = false;
		
		if (!keyword.equals("")) this.what = "keyword:" + keyword;
		
		return returnValue;
	}
	
	//　what 设置编号
	public boolean setWhatByID(String id){
		boolean returnValue = true;
		
		if (id == null) return false;
		
		if (id.equals("")) returnValue = false;
		
		if (!id.equals("")) this.what = "id:" + id;
		
		return returnValue;
	}
	
	//　what 设置分类编号
	public boolean setWhatByClassID(String classid){
		boolean returnValue = true;
		
		if (classid == null) return false;
		
		if (classid.equals("")) returnValue = false;
		
		if (!classid.equals("")) this.what = "classid:" + classid;
		
		return returnValue;
	}
	
	public String getWhat(){
		return this.what;
	}
	
	
	
//******************　其他相关设置函数　***********************************//
	
	
	public boolean setClassFilter(String classFilter){
		// Stored as given with no prefix; the sort, client id and paging setters below reject null
		// and empty input in the same way.
		boolean returnValue = true;
		
		if (classFilter == null) return false;
		
		if (classFilter.equals("")) returnValue = false;
		
		if (!classFilter.equals("")) this.classFilter = classFilter;
		
		return returnValue;
	}
	
	public String getClassFilter(){
		return this.classFilter;
	}
	
	
	public boolean setClassSort(String classSort) {
		boolean returnValue = true;
		
		if (classSort == null) return false;
		
		if (classSort.equals("")) returnValue = false;
		
		if (!classSort.equals("")) this.classSort = classSort;
		
		return returnValue;
	}

	public String getClassSort() {
		return this.classSort;
	}
	
	public boolean setLocationSort(String locationSort) {
		boolean returnValue = true;
		
		if (locationSort == null) return false;
		
		if (locationSort.equals("")) returnValue = false;
		
		if (!locationSort.equals("")) this.locationSort = locationSort;
		
		return returnValue;
	}
	
	public String getLocationSort() {
		return this.locationSort;
	}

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
	
	
	public boolean setPageinfo(String pageinfo) {
		boolean returnValue = true;
		
		if (pageinfo == null) return false;
		
		if (pageinfo.equals("")) returnValue = false;
		
		if (!pageinfo.equals("")) this.pageinfo = pageinfo;
		
		return returnValue;
	}

	public String getPageinfo() {
		return this.pageinfo;
	}
}
