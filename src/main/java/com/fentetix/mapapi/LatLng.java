package com.fentetix.mapapi;

public class LatLng {

	 
	private double latitude;
	private double longitude;
	
	/**
	 * Creates a latlng object and gives it latitude and longitude values.
	 * @param latitude
	 *          EPSG:4326 latitude as a number from -90 to 90.
	 * @param longitude
	 *          EPSG:4326 longitude as a number from -180 to 180.
	 * @param noWrap
	 *          Whether the longitude, if out of bounds, should not be wrapped around the
	 *          earth automatically.
	 * 
	 */
	public LatLng(double latitude, double longitude, boolean noWrap){
		  double lat = latitude;
		  double lng = longitude;

		  // Latitude is clamped to [-90, 90] and longitude wrapped into [-180, 180); with noWrap
		  // both are kept as given.
		  if (!noWrap) {
		    lat = Math.min(Math.max(lat, -90), 90);
		    // Java's % keeps the sign of the dividend, so 360 is added before the second %. E.g.
		    // 190 gives -170, -190 gives 170, 180 gives -180.
		    lng = ((lng + 180) % 360 + 360) % 360 - 180;
		  }

		  this.latitude = lat;
		  this.longitude = lng;
	}
	
	/**
	 * Creates a latlng object and gives it latitude and longitude values. If the latitude and
	 * longitude values are out of bounds then they will be automatically corrected.
	 * 
	 * @param latitude
	 *          EPSG:4326 latitude as a number from -90 to 90.
	 * @param longitude
	 *          EPSG:4326 longitude as a number from -180 to 180.
	 * 
	 */
	
	public LatLng(double latitude, double longitude) {
		this(latitude, longitude, false);
	}
	
	/**
	 * Gets the latlng as a string.
	 * 
	 * @return
	 *          The latlng in the format "latitude, longitude" as a string.
	 */

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(lat()).append(", ").append(lng());
		return sb.toString();
	}

	
	/**
	 * Returns whether this latlng equals another one.
	 * 
	 * @param other
	 *          The latlng you wish to check equality for.
	 * 
	 * @return
	 *          Whether this latlng equals the other one.
	 */
	public boolean equals(LatLng other) {
		if (other == null) {
			return false;
		}
		return this.lat() == other.lat() && this.lng() == other.lng();
	}

	
	/**
	 * Returns the latitude for the given latlng.
	 * 
	 * @return
	 *          The latitude as a number from -90 to 90
	 */
	public double lat() {
		return this.latitude;
	}

	/**
	 * Returns the longitude for the given latlng. If noWrap is set, it may be out of the
	 * normal range of -180 to 180.
	 * 
	 * @return
	 *          The longitude as a number from -180 to 180
	 */
	public double lng() {
		 return this.longitude;
	}
	
	/**
	 * Returns the latlng as a javascript string which gets embedded in the html.
	 * @hide
	 * @return
	 *          Latlng as javascript string.
	 */
	 final String toJavaScriptString(){
		  return "new sogou.maps.LatLng(" + lat()+ "," + lng() +")";
	 }
	 /**
	  * Goes through the wrapping constructor, so an out-of-range value kept with noWrap comes back
	  * normalized.
	  */
	 public LatLng clone(){
		return new LatLng(this.latitude, this.longitude);
	}
	 
	 /**
	  * 解析经纬度
	  * @param text 格式eg:39.90,116.4
	  * @return
	     */
	 public static LatLng parse(String text) {
		 try {
			 if(text.indexOf(",") == -1)return null;
			 String[] t = text.split(",", 2);
			 return new LatLng(Double.parseDouble(t[0]), Double.parseDouble(t[1]));
		 } catch(Exception e){e.printStackTrace();}
		 return null;
	 }
}
