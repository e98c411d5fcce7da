package com.fentetix.mapapi;

/**
 * Box stored as four edges; west is not required to be below east, nor south below north.
 */
public class LatLngBounds {
	private double west;
    private double south;
    private double east;
    private double north;
	public LatLngBounds(LatLng sw, LatLng ne) {
		this.west = sw.lng();
		this.south = sw.lat();
		this.east = ne.lng();
		this.north = ne.lat();
	}
	
	/**
  	 * Creates a latlng bounds object with bounds from the southwest corner to the northeast
  	 * corner of the rectangle.
  	 * <p>
  	 * Left - The western most longitude, within -180 and 180.
  	 * 
  	 * Bottom  - The southern most latitude, within -90 and 90.
  	 * 
  	 * Right - The eastern most longitude, within -180 and 180.
  	 * 
  	 * Top - The northern most latitude, within -90 and 90.
  	 * @param 
  	 *          left Left
  	 * @param
  	 * 			bottom Bottom
  	 * @param
  	 * 			right Right
  	 * @param
  	 * 			top Top
  	 *          
  	 */
	public LatLngBounds(double left, double bottom, double right, double top) {
		this.west = left;
		this.south = bottom;
		this.east = right;
		this.north = top;
	}
	public double swLng() {
		return this.west;
	}
	public double swLat() {
		return this.south;
	}
	public double neLng() {
		return this.east;
	}
	public double neLat() {
		return this.north;
	}

	/**
	 * Built through the LatLng constructor, so an out-of-range edge comes back clamped or wrapped.
	 */
	public LatLng getNorthEast() {
		return new LatLng(this.north, this.east);
	}
	public LatLng getSouthWest() {
		return new LatLng(this.south, this.west);
	}
	public LatLngBounds clone(LatLngBounds other){
		return new LatLngBounds(this.west, this.south, this.east, this.north);
	}
	/**
	 * Checks whether this latlng bounds equals another one.
	 * 
	 * @param other
	 *          The latlng bounds you wish to check equality for.
	 * 
	 * @return Whether this latlng bounds equals the other one.
	 */
	public boolean equals(LatLngBounds other) {
		if (this.west == other.west && this.east == other.east
				&& this.south == other.south && this.north == other.north) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets the latlng bounds as a string.
	 * 
	 * @return The latlng bounds in the format "west,south,east,north" as a string.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.west).append(",")
		  .append(this.south).append(",")
		  .append(this.east).append(",")
		  .append(this.north);
		
		return sb.toString();
	}
	/**
	 * 解析Bounds字符串
	 * @param s left,buttom,right,top
	 * @return
	     */
	public static LatLngBounds parse(String s){
			String[] t;
		if((t = s.split(",", 4)).length >= 4){
			double left = Double.parseDouble(t[0]);
			double bottom = Double.parseDouble(t[1]);
			double right = Double.parseDouble(t[2]);
			double top = Double.parseDouble(t[3]);
			return new LatLngBounds(left, bottom, right, top);
		}
		return null;
	}
	
	/**
	 * 测试指定线段是否被包含在此区域中
	 * @param startCoord 线段起点
	 * @param endCoord 线段终点
	 * @return
	 */
	public boolean containsSegment(LatLng startCoord, LatLng endCoord){
		return this.west > startCoord.lng()
			|| this.east < startCoord.lng()
			|| this.south > startCoord.lat()
			|| this.north < startCoord.lat()
			|| this.west > endCoord.lng()
			|| this.east < endCoord.lng()
			|| this.south > endCoord.lat()
			|| this.north < endCoord.lat() ? false : true;
	}
	
	/**
	 * 测试指定区域是否被包含在此区域中
	 * @param other 非空，被包含的区域
	 * @return
	 */
	public boolean containsBounds(LatLngBounds other){
		// Strict on every side, so bounds that share an edge with this one, or equal it, are not
		// contained.
		return this.west < other.west
			&& this.east > other.east
			&& this.south < other.south
			&& this.north > other.north;
	}
	
	/**
	 * 测试指定点是否被包含在此区域中
	 * @param coord
	 * @return
	 */
	public boolean contains(LatLng coord){
		// Strict comparison: a point exactly on an edge is not inside.
		if(this.west < coord.lng() && this.east > coord.lng() && this.south < coord.lat() && this.north > coord.lat()){
			return true;
		}
		return false;
	}
	
	public boolean isIntersect(LatLngBounds other) {
		return intersects(other);
	}
	
	/**
	 * 测试与指定区域是否相交
	 * @param other 非空，测试区域
	 * @return
	 */
	public boolean intersects(LatLngBounds other) {
		// Edges that only touch count as intersecting.
		return this.east < other.west 
			|| this.west > other.east 
			|| this.north < other.south 
			|| this.south > other.north ? false : true;
	}
	
	/**
	 * 在指定点扩大此区域
	 * @param coord
	 */
	public void extend(LatLng coord){
		this.west = Math.min(this.west, coord.lng());
		this.east = Math.max(this.east, coord.lng());
		this.south = Math.min(this.south, coord.lat());
		this.north = Math.max(this.north, coord.lat());
	}
	
	/**
	 * 取得此区域中心点
	 * @return
	 */
	public LatLng getCenter(){
		// Midpoint of the edges, e.g. south 39, north 41, west 116, east 118 gives 40, 117.
		return new LatLng((this.south + this.north)/2.0, (this.west + this.east)/2.0);
	}
	
	public LatLngBounds union(LatLngBounds other) {
		return LatLngBounds.merge(this, other);
	}
	/**
	 * For disjoint inputs the result has west above east or south above north, with no check.
	 */
	public static LatLngBounds intersection(LatLngBounds a, LatLngBounds b) {
		return new LatLngBounds(
				Math.max(a.west, b.west), 
				Math.max(a.south, b.south), 
				Math.min(a.east, b.east), 
				Math.min(a.north, b.north)
				); 
	}
	/**
	 * Smallest box covering both, e.g. (0,0,2,2) and (1,1,3,3) give (0,0,3,3).
	 */
	public static LatLngBounds merge(LatLngBounds a, LatLngBounds b) {
		return new LatLngBounds(
				Math.min(a.west, b.west), 
				Math.min(a.south, b.south), 
				Math.max(a.east, b.east), 
				Math.max(a.north, b.north)
				);
	}

	/**
	 * Returns the bounds as a javascript string which gets embedded in the html.
	 * @return
	 *          Bounds as javascript string.
	 */
	final String toJavaScriptString(){
		return "new sogou.maps.LatLngBounds(" + new LatLng(this.south, this.west).toJavaScriptString()
				+ "," + new LatLng(this.north, this.east).toJavaScriptString() + ")";
	}
}
