/*
 * Feeds fixed JSON responses to the bus result classes and checks both the parsed fields and the
 * scripts sent to a map from TestSupport.loadedMap. Drawing is measured by taking the script count
 * as a mark and reading the scripts added after it, so each count is the add, remove and fitBounds
 * scripts of one draw call. The error cases reuse SearchTest.ERROR and show that broken responses
 * and a missing map leave the results empty or null instead of throwing.
 */
package com.fentetix.mapapi;

import static com.fentetix.mapapi.TestSupport.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bus results parsed and drawn on the request's map. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

	/**
	 * kind is placed after an opening quote, so callers pass a whole key and value without the
	 * key's first quote, such as subcategorytxt":"...; extra goes just before the closing brace.
	 */
	static String feature(String kind, String caption, String points, String extra) {
		return "{\"" + kind + "\",\"caption\":\"" + caption + "\",\"clustering\":\"0\",\"cpid\":\"c\",\"dataid\":\"d\","
				+ "\"id\":\"i\",\"Label\":{\"style\":\"L1\"},\"Style\":{\"id\":\"S1\"},\"Points\":{\"txt\":\"" + points + "\"}" + extra + "}";
	}

	/**
	 * Two stops and one line: only the first pair of Stop B's four numbers becomes its point, and
	 * the line's eight numbers give four points.
	 */
	static final String STOPS = "{\"status\":\"ok\",\"response\":{\"areaname\":\"Beijing\",\"resultset\":{\"curpage\":1,"
			+ "\"pagesize\":10,\"pagecount\":1,\"curresult\":3,\"resultcount\":3,\"data\":{\"feature\":["
			+ feature("subcategorytxt\":\"公交站", "Stop A", "10,20", ",\"busline\":\"1;2\"") + ","
			+ feature("subcategorytxt\":\"公交站", "Stop B", "30,5,99,99", ",\"busline\":\"2\"") + ","
			+ feature("subcategorytxt\":\"公交线路", "Line 1", "0,0,1,1,4,8,9,3", "") + "]}}}}";

	/**
	 * One feature of type "l", taken as the line, and two of type "S", taken as stops.
	 */
	static final String DETAIL = "{\"status\":\"ok\",\"response\":{\"resultset\":{\"city\":\"Beijing\",\"busline\":{"
			+ "\"id\":\"L1\",\"name\":\"Line 1\",\"dataid\":\"d1\",\"cpid\":\"cp1\",\"DetailInfo\":{\"linelength\":{\"value\":\"12km\"},"
			+ "\"starttime\":{\"value\":\"5:00\"},\"endtime\":{\"value\":\"23:00\"},\"filiale\":{\"value\":\"F\"},"
			+ "\"isunitarycarfare\":{\"value\":\"1\"},\"iscommutationvalid\":{\"value\":\"0\"},\"carfare\":{\"value\":\"2\"}},"
			+ "\"data\":{\"feature\":[" + feature("type\":\"l", "Line 1", "0,0,5,5", "") + ","
			+ feature("type\":\"S", "Stop A", "1,2", "") + "," + feature("type\":\"S", "Stop B", "3,4", "") + "]}}}}}";

	@Test
	public void busLineStopResultDrawsStopsOrOneLine() {
		MapView map = loadedMap();
		G2MBusLineStopRequest request = new G2MBusLineStopRequest();
		request.setMapView(map);
		G2MBusLineStopResult result = new G2MBusLineStopResult(STOPS, request);
		assertEquals("ok", result.getStatus());
		assertEquals("Beijing", result.getAreaName());
		// resultcount counts all three features, the line included, while getBusStops holds just
		// the two stops.
		assertEquals(3, result.getResultCount());
		assertEquals(2, result.getBusStops().size());
		assertEquals("1;2", result.getBusStops().get(0).m_BusLine);
		assertEquals("30.0,5.0", result.getBusStops().get(1).m_Point.toString());
		G2MBusLine line = result.getBusLines().get(0);
		assertEquals(4, line.m_Points.size());

		Marker other = new Marker();
		map.add(other);
		int mark = scripts(map).size();
		result.drawBusStops();
		// drawBusStops first removes what is already on the map, so the unrelated marker is gone.
		assertFalse(map.contains(other));
		List<String> drawn = scripts(map).subList(mark, scripts(map).size());
		assertEquals(4, drawn.size()); // other removed, two stops, fitBounds
		// The stop marker carries styleId S1980 rather than the feature's S1.
		assertTrue(drawn.get(1).contains("\"styleId\":\"S1980\",\"title\":\"Stop A\""));
		// The box spans Stop A (10,20) and Stop B (30,5): min 10,5 and max 30,20.
		assertEquals("_m.fitBounds(" + new Bounds(10, 5, 30, 20).toJavaScriptString() + ")", drawn.get(3));

		mark = scripts(map).size();
		result.drawOneBusLine(line);
		drawn = scripts(map).subList(mark, scripts(map).size());
		assertEquals(7, drawn.size()); // two stops removed, a marker on each point, fitBounds
		assertTrue(drawn.get(3).contains("new sogou.maps.Point(1.0,1.0)"));
		// Points (0,0), (1,1), (4,8) and (9,3) give min 0,0 and max 9,8.
		assertEquals("_m.fitBounds(" + new Bounds(0, 0, 9, 8).toJavaScriptString() + ")", drawn.get(6));
		mark = scripts(map).size();
		result.removeBusLinesAndBusStops();
		// The stops were already removed by drawOneBusLine, so only the four markers are left to
		// remove.
		assertEquals(mark + 4, scripts(map).size()); // one removal script a marker
	}

	@Test
	public void busResultsReadTheErrorEnvelope() {
		G2MBusLineStopResult stops = new G2MBusLineStopResult(SearchTest.ERROR, new G2MBusLineStopRequest());
		assertEquals("error", stops.getStatus());
		assertEquals("7", stops.getErrorId());
		assertNull(stops.getBusStops());
		G2MBusLineDetailResult detail = new G2MBusLineDetailResult(SearchTest.ERROR, new G2MBusLineDetaitRequest());
		assertEquals("no result", detail.getErrorMsg());
		assertNull(detail.getBusLine());
		detail = new G2MBusLineDetailResult("{\"status\":\"ok\",\"response\":{\"resultset\":{\"city\":\"B\"}}}", null);
		assertEquals("error", detail.getStatus()); // a field missing after the status fails the parse
		// Without setMapView the map is null, and drawBusStops returns without drawing or
		// throwing.
		new G2MBusLineStopResult(STOPS, new G2MBusLineStopRequest()).drawBusStops(); // no map: nothing drawn
	}

	@Test
	public void busLineDetailResultDrawsItsStops() {
		MapView map = loadedMap();
		G2MBusLineDetaitRequest request = new G2MBusLineDetaitRequest();
		request.setMapView(map);
		G2MBusLineDetailResult result = new G2MBusLineDetailResult(DETAIL, request);
		assertEquals("d1|cp1", result.getDataId() + "|" + result.getCPID());
		assertEquals("Beijing|L1|Line 1|12km|5:00|23:00|F|1|0|2", result.getCity() + "|" + result.getID() + "|"
				+ result.getName() + "|" + result.getLineLength() + "|" + result.getStartTime() + "|" + result.getEndTime()
				+ "|" + result.getFiliale() + "|" + result.getFareType() + "|" + result.getIsMonthlyTicketAllowed()
				+ "|" + result.getFullfare());
		assertEquals(2, result.getBusLine().m_Points.size()); // type "l" counts as a line
		assertEquals(2, result.getBusStops().size());
		// Each stop's m_BusLine takes the name of the line in the detail.
		assertEquals("Line 1", result.getBusStops().get(1).m_BusLine);

		result.drawBusStops();
		// The box spans only the stops (1,2) and (3,4); the line's points (0,0) and (5,5) are left
		// out.
		assertEquals("_m.fitBounds(" + new Bounds(1, 2, 3, 4).toJavaScriptString() + ")", lastScript(map));
		int before = scripts(map).size();
		result.removeBusLinesAndBusStops();
		assertEquals(before + 2, scripts(map).size()); // one removal script a stop
	}
}
