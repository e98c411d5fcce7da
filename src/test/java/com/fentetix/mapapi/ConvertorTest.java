/*
 * Checks Convertor against an independent spherical Mercator formula and a spherical great-circle
 * distance. Expected values are built with the local mercator helper and the EARTH radius, then
 * compared, within tolerances, with Convertor's LatLng and Point translations, its distances and
 * its bounding boxes in both coordinate forms.
 */
package com.fentetix.mapapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConvertorTest {

	/**
	 * R is the sphere radius the Mercator helper uses; EARTH is the radius expected distances and
	 * box offsets come from, so one degree of latitude is EARTH·π/180, about 111195 m.
	 */
	private static final double R = 6378137, EARTH = 6370996.81;

	/**
	 * x is R times the longitude in radians, and y is R·ln(tan(π/4 + lat/2)), so the equator gives
	 * y = 0 and y grows without bound toward either pole.
	 */
	private static Point mercator(double lat, double lng) {
		return new Point(R * Math.toRadians(lng), R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
	}

	@Test
	public void translatesBothWaysAsSphericalMercator() {
		// The equator takes the no-band-below-y path; the others cover both signs and a band start.
		double[][] cases = {{0, 0}, {39.9, 116.4}, {-33.9, -58.4}, {70, -150}, {-84.9, 179.9}};
		for (double[] c : cases) {
			Point want = mercator(c[0], c[1]);
			Point p = Convertor.translate(new LatLng(c[0], c[1]));
			assertEquals(want.getX(), p.getX(), 1e-6);
			// Up to 70° the y tolerance is a fixed 1 m; beyond it the tolerance is 1e-5 of |y|,
			// because y grows steeply near the poles.
			assertEquals(want.getY(), p.getY(), Math.abs(c[0]) <= 70 ? 1 : Math.abs(want.getY()) * 1e-5);
			LatLng back = Convertor.translate(want);
			assertEquals(c[0], back.lat(), 1e-6);
			assertEquals(c[1], back.lng(), 1e-9);
		}
		// The equator must map to exactly zero in both directions, so the tolerance here is 0.
		assertEquals(0, Convertor.translate(new LatLng(0, 10)).getY(), 0);
		assertEquals(0, Convertor.translate(new Point(1e6, 0)).lat(), 0);
	}

	@Test
	public void distanceOfOneDegreeOfLatitude() {
		double degree = EARTH * Math.PI / 180;
		assertEquals(degree, Convertor.distance(new LatLng(-30.5, -70), new LatLng(-29.5, -70)), 1e-6);
		// Points are converted to degrees first.
		assertEquals(degree, Convertor.distance(mercator(-30.5, -70), mercator(-29.5, -70)), 0.05);
		// Here the unguarded acos argument rounds above 1 and would give NaN.
		Point p = mercator(-33.8, -70);
		// An identical copy of the point must give exactly 0, not NaN.
		assertEquals(0, Convertor.distance(p, new Point(p.getX(), p.getY())), 0);
	}

	@Test
	public void boundsSpanTheDistanceAroundTheCentre() {
		double d = 10000;
		LatLng c = new LatLng(40, -58.4);
		LatLngBounds b = Convertor.bounds(c, d);
		// The box edges lie d/EARTH radians, about 0.0899° for 10 km, north and south of the
		// centre, and the centre longitude sits midway between west and east.
		assertEquals(40 - Math.toDegrees(d / EARTH), b.swLat(), 1e-9);
		assertEquals(40 + Math.toDegrees(d / EARTH), b.neLat(), 1e-9);
		assertEquals(-58.4 * 2, b.swLng() + b.neLng(), 1e-9);
		// The east edge is d metres from the centre along the same latitude, to within a
		// millimetre.
		assertEquals(d, Convertor.distance(c, new LatLng(40, b.neLng())), 1e-3);

		// The Point version is the same box with its corners in Mercator.
		Point centre = Convertor.translate(c);
		Bounds pb = Convertor.bounds(centre, d);
		Point sw = Convertor.translate(new LatLng(b.swLat(), b.swLng()));
		Point ne = Convertor.translate(new LatLng(b.neLat(), b.neLng()));
		// Each Mercator corner agrees with the translated LatLng corner to 0.1 m.
		assertEquals(sw.getX(), pb.minX, 0.1);
		assertEquals(sw.getY(), pb.minY, 0.1);
		assertEquals(ne.getX(), pb.maxX, 0.1);
		assertEquals(ne.getY(), pb.maxY, 0.1);
		assertTrue(pb.minX < centre.getX() && centre.getX() < pb.maxX);
		assertTrue(pb.minY < centre.getY() && centre.getY() < pb.maxY);

		// South of the equator and on it the box still spans the centre.
		assertEquals(-33.9 - Math.toDegrees(d / EARTH), Convertor.bounds(new LatLng(-33.9, 10), d).swLat(), 1e-9);
		assertEquals(Math.toDegrees(d / EARTH), Convertor.bounds(new LatLng(0, 10), d).neLat(), 1e-9);
	}
}
