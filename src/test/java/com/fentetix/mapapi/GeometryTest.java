/*
 * Plain JVM checks of the value types: LatLng wrapping and clamping, LatLngBounds containment and
 * set operations, Point and Bounds parsing and copying, and the JSON and script strings that
 * styles, shapes and points serialise to. Each test stands alone.
 */
package com.fentetix.mapapi;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Geographic and map values, styles and shapes. */
public class GeometryTest {

	@Test
	public void latLngWrapsClampsAndParses() {
		// Longitude wraps into range, so -190 becomes 170, while latitude clamps, so 100 becomes
		// 90.
		assertEquals(170, new LatLng(0, -190).lng(), 1e-9);
		assertEquals(90, new LatLng(100, 0).lat(), 1e-9);
		// The third argument turns the normalising off, but clone applies it again, so 190 comes
		// back as -170.
		assertEquals(190, new LatLng(100, 190, true).lng(), 1e-9);
		assertEquals(-170, new LatLng(0, 190, true).clone().lng(), 1e-9);
		assertTrue(LatLng.parse("39.9,116.4").equals(new LatLng(39.9, 116.4)));
		assertFalse(new LatLng(1, 2).equals(null));
		// parse gives null for a wrong number of parts or for non-numbers rather than throwing.
		assertNull(LatLng.parse("39.9"));
		assertNull(LatLng.parse("a,b"));
		assertEquals("new sogou.maps.LatLng(1.0,2.0)", new LatLng(1, 2).toJavaScriptString());
	}

	@Test
	public void latLngBoundsEdgeRules() {
		LatLngBounds b = new LatLngBounds(new LatLng(0, 0), new LatLng(2, 2));
		assertTrue(b.contains(new LatLng(1, 1)));
		// Containment is strict: a point on an edge is outside, and containsBounds also rejects a
		// box that shares an edge.
		assertFalse(b.contains(new LatLng(0, 1))); // on an edge
		assertFalse(b.containsBounds(new LatLngBounds(0, 0, 1, 1)));
		assertTrue(b.containsBounds(new LatLngBounds(0.5, 0.5, 1, 1)));
		// A segment whose ends lie on the corners counts as inside; one end beyond the box does
		// not.
		assertTrue(b.containsSegment(new LatLng(0, 0), new LatLng(2, 2)));
		assertFalse(b.containsSegment(new LatLng(0, 0), new LatLng(3, 2)));
		// Touching boxes intersect, while a gap of 0.1 does not.
		assertTrue(b.intersects(new LatLngBounds(2, 2, 3, 3))); // touching
		assertFalse(b.isIntersect(new LatLngBounds(2.1, 0, 3, 3)));
		assertEquals("0.0,0.0,3.0,3.0", b.union(new LatLngBounds(1, 1, 3, 3)).toString());
		assertEquals("1.0,1.0,2.0,2.0", LatLngBounds.intersection(b, new LatLngBounds(1, 1, 3, 3)).toString());
		b.extend(new LatLng(-1, 4));
		// Extending lat 0..2, lng 0..2 by (-1, 4) gives lat -1..2, lng 0..4. Parse and toString
		// order is west, south, east, north, so this reads "0,-1,4,2", and the centre is (0.5, 2).
		assertTrue(b.equals(LatLngBounds.parse("0,-1,4,2")));
		assertEquals(0.5, b.getCenter().lat(), 1e-9);
		assertEquals(2, b.getCenter().lng(), 1e-9);
		assertNull(LatLngBounds.parse("1,2,3"));
		assertEquals(4, b.getNorthEast().lng(), 1e-9);
	}

	@Test
	public void pointsAndBoundsParseCloneAndExtend() {
		Point p = Point.parse("12956000,4824875.5");
		// toString output parses back to the same point.
		assertEquals(Point.parse(p.toString()).toString(), p.toString());
		assertEquals(4824875.5, p.getY(), 0);
		assertNull(Point.parse(","));
		assertNull(Point.parse("1,2,3"));
		// The clone is independent: setting its x leaves p unchanged.
		Point c = p.clone();
		c.setX(0);
		assertEquals(12956000.0, p.getX(), 0);
		assertEquals("new sogou.maps.Point(1.0,2.0)", new Point(1, 2).toJavaScriptString());
		assertEquals("{\"x\":1.0,\"y\":2.0}", new Point(1, 2).toJsonString());

		Bounds b = Bounds.parse("0,0,1,1");
		Bounds copy = b.clone();
		// extend lowers minX to -1 and raises maxY to 5; the order is minX, minY, maxX, maxY.
		b.extend(new Point(-1, 5));
		assertEquals("-1.0,0.0,1.0,5.0", b.toString());
		assertEquals("0.0,0.0,1.0,1.0", copy.toString());
		assertNull(Bounds.parse("0,0,1"));
	}

	@Test
	public void stylesAndShapesToJsonAndClone() throws Exception {
		RegionStyle style = new RegionStyle();
		style.id = "r";
		style.v_stroke = new StyleStroke();
		style.v_stroke.color = "#f00";
		style.v_fill = new StyleFill();
		JSONObject json = new JSONObject(style.toJSONString());
		assertEquals("r", json.getString("id"));
		// Unset stroke fields still serialise with defaults: weight and opacity 0, dashstyle
		// SOLID. A new StyleFill has opacity 1.
		assertEquals("{\"color\":\"#f00\",\"weight\":0,\"opacity\":0,\"dashstyle\":\"SOLID\"}",
				json.getJSONObject("v_stroke").toString());
		assertEquals("{\"opacity\":1}", json.getJSONObject("v_fill").toString());
		// The clone copies the stroke and the fill too, so edits to it leave the original alone.
		RegionStyle copy = style.clone();
		copy.v_stroke.color = "#0f0";
		copy.v_fill.opacity = 0.5;
		assertEquals("#f00", style.v_stroke.color);
		assertEquals(1.0, style.v_fill.opacity, 0);

		MarkerShape shape = new MarkerShape();
		shape.type = "circle";
		shape.coord = new ArrayList<Integer>(Arrays.asList(1, 2, 3));
		assertEquals("{\"coord\":[1,2,3],\"type\":\"circle\"}", shape.toJson());
	}
}
