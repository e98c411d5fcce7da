/*
 * Converts between a planar Mercator form (Point) and longitude/latitude in degrees (LatLng), and
 * derives distances and bounding boxes from either form. Point inputs go through convertCoordinate
 * in mode 1 to become degrees, are worked on with spherical trigonometry, and, for bounds, come
 * back through mode 0. convertCoordinate maps each value with a piecewise segment chosen from the
 * ProjectionSegment band tables.
 */
package com.fentetix.mapapi;

public class Convertor{

	private Convertor(){};
	
	
	
	/**
	 * 计算两点之间的距离，返回值的单位为米（m）。
	 * 
	 * @param p1
	 * @param p2
	 * @return double
	 */
	public static double distance(Point p1, Point p2) {
		double lng1=p1.getX(), lat1=p1.getY(), lng2=p2.getX(), lat2=p2.getY();
		// Identical points return 0 without reaching acos, whose argument can round just above 1
		// for a zero angle and give NaN.
		if (lng1==lng2 && lat1==lat2) return 0;
		double[] pt1 = convertCoordinate(lng1, lat1,1);
		lng1 = pt1[0];
		lat1 = pt1[1];
		
		double[] pt2 = convertCoordinate(lng2, lat2,1);
		lng2 = pt2[0];
		lat2 = pt2[1];
		// Both points are now in degrees, so the spherical law of cosines gives the central angle,
		// which is scaled by 6370996.81 to the meters the javadoc states.
		lng1=Math.toRadians(lng1);
		lat1=Math.toRadians(lat1);
		lng2=Math.toRadians(lng2);
		lat2=Math.toRadians(lat2);
		return 6370996.81 * Math.acos(Math.sin(lat1) * Math.sin(lat2)+Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1));
	}

	/**
	 * 计算两点之间的距离，返回值的单位为米（m）。
	 * 
	 * 所有的坐标值的单位为度。
	 * 
	 * @param p1
	 * @param p2
	 * @return double
	 */
	public static double distance(LatLng p1,LatLng p2){
		double lng1=p1.lng(), lat1=p1.lat(), lng2=p2.lng(), lat2=p2.lat();
		if (lng1==lng2 && lat1==lat2) return 0;
		// This is the same formula as the Point overload, but the inputs are already in degrees,
		// so there is no projection step.
		lng1=Math.toRadians(lng1);
		lat1=Math.toRadians(lat1);
		lng2=Math.toRadians(lng2);
		lat2=Math.toRadians(lat2);
		return 6370996.81 * Math.acos(Math.sin(lat1) * Math.sin(lat2)+Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1));
	}
	
	/**
	 * 根据一个给定的点和距离（米）返回一个该点的Bounds矩形。
	 * 
	 * @param p The Point entity
	 * @param distance 距离（米）
	 * @return Bounds
	 */
	public static Bounds bounds(Point p, double distance){
		
		// The centre is converted to degrees and boxed there, then each corner is projected back
		// on its own, so the result is in the Point form.
		double[] pt = convertCoordinate(p.getX(), p.getY(), 1);
		pt = computeBoundingBox(pt[0], pt[1], distance);
		
		// 将矩形的两个角点转换回Mercator表示
		double[] min = convertCoordinate(pt[0], pt[1], 0);
		pt[0] = min[0];
		pt[1] = min[1];
		double[] max = convertCoordinate(pt[2], pt[3], 0);
		pt[2] = max[0];
		pt[3] = max[1];
		
		return new Bounds(pt[0], pt[1], pt[2], pt[3]);
	}

	/**
	 * 根据一个给定的点和距离（米）返回一个该点的LatLngBounds矩形。
	 * 
	 * 该方法返回的经纬度表示单位为度。
	 * 
	 * @param p The LatLng entity
	 * @param distance 距离（米）
	 * @return LatLngBounds
	 */
	public static LatLngBounds bounds(LatLng p, double distance) {
		double[] box = computeBoundingBox(p.lng(), p.lat(), distance);
		
		return new LatLngBounds(box[0], box[1], box[2], box[3]);
	}

	/**
	 * 该方法将p的值由LatLng表示转换为Mercator表示。
	 * 
	 * @param p 
	 * @return Point
	 */
	public static Point translate(LatLng p){
		double[] pt = convertCoordinate(p.lng(), p.lat(),0);
		return new Point(pt[0], pt[1]);
	}
	
	/**
	 * 该方法将p的值由Mercator表示转换为LatLng表示。
	 * 
	 * @param p 
	 * @return LatLng
	 */
	public static LatLng translate(Point p){
		double[] pt = convertCoordinate(p.getX(), p.getY(),1);
		// pt holds longitude in slot 0 and latitude in slot 1, so the two are passed to LatLng in
		// reverse order.
		return new LatLng(pt[1], pt[0]);
	}

	/**
	 * Returns {min longitude, min latitude, max longitude, max latitude} in degrees for a circle
	 * of the given radius around (lon, lat). It works on a sphere whose radius is the same
	 * constant used by distance.
	 */
	private static double[] computeBoundingBox(double lon, double lat, double radius) {
		double[] retValue = new double[4];
		
		//经纬度转换为弧度
		lon = Math.toRadians(lon);
		lat = Math.toRadians(lat);
		

		double lo, la1, la2;
		double sp = radius/6370996.81;
		// For any radius below 6370996.81 the cast gives 0, so lo equals sp, the angular radius.
		// For example, a radius of 1000 gives sp = lo ≈ 0.000157 rad.
		lo=sp-(long)sp*Math.PI;

	    double cosAngle = Math.cos(lo);
	    double sinLat = Math.sin(lat);
	    double cosLat = Math.cos(lat);
		
	    // This solves cos d = sin²lat + cos²lat·cos Δlon for Δlon. cosDeltaLon must lie in [-1, 1];
	    // at lat ±90 cosLat is 0 and deltaLon is not finite.
	    double cosDeltaLon = (cosAngle - sinLat * sinLat) / (cosLat*cosLat);
	    
	    double deltaLon = Math.acos(cosDeltaLon);
		
	    la1 = lat - lo;
	    la2 = lat + lo;
		
	    retValue[0] = Math.toDegrees(lon - deltaLon);
	    retValue[1] = la2 > la1 ? Math.toDegrees(la1) : Math.toDegrees(la2);
	    
	    retValue[2] = Math.toDegrees(lon + deltaLon);
	    retValue[3] = la2 < la1 ? Math.toDegrees(la1) : Math.toDegrees(la2);
		
	    return retValue;
	}
	
	/**
	 * Mode 1 reads the MER tables (planar to degrees, as translate uses it) and any other mode
	 * reads the LAT tables. Signs are stripped first and restored at the end, so the tables need
	 * only cover non-negative values and the mapping is symmetric about zero.
	 */
	private static double[] convertCoordinate(double x, double y, int mode){
		double[] val = new double[2];
		boolean xp = true;
		boolean yp = true;
		if (x<0){
			xp = false;
			x = x * -1;
		}
		
		if (y<0){
			yp = false;
			y = y * -1;
		}
		
		double[] band;
		ProjectionSegment[] segs;
		if (mode == 1){
			band = ProjectionSegment.MERBAND;
			segs = ProjectionSegment.MER2LL;
		}
		else{
			band = ProjectionSegment.LATBAND;
			segs = ProjectionSegment.LL2MER;
		}

		ProjectionSegment curSeg = segs[0];
		
		// band must end with -1 as a sentinel. The first entry that y exceeds picks the segment
		// with the same index, and if y exceeds none of them, segs[0] stays.
		for (int i=0; band[i]!=-1; i++) {
		    if (y > band[i]) {
		    	curSeg = segs[i];
		        break;
		    }
		}
		
		val[0] = curSeg.base + curSeg.scale * x;

		double scaledY = y / curSeg.divisor;
		val[1] = curSeg.offset + curSeg.slope*scaledY + curSeg.quad* scaledY * scaledY + curSeg.cubic * scaledY * scaledY * scaledY + curSeg.quartic *	scaledY * scaledY * scaledY * scaledY + curSeg.quintic * scaledY * scaledY * scaledY * scaledY * scaledY + curSeg.sextic * scaledY * scaledY * scaledY * scaledY * scaledY * scaledY;
		
		if (xp == false){
			val[0] = -1 * val[0];
		}
		
		if (yp == false){
			val[1] = -1 * val[1];
		}
		
		return val;
	}
}
