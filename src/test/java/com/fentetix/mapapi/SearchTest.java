/*
 * Checks the search and geocoder request builders and the parsing of search replies as plain
 * JUnit, with no Android runner. The request tests set fields repeatedly and read back the encoded
 * strings, showing that a refused value leaves the previous one in place. The result tests parse
 * fixed JSON text and compare the status, features and page info, including what an error reply
 * and text that is not JSON give.
 */
package com.fentetix.mapapi;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Search and geocoder requests, search results. */
public class SearchTest {

	/**
	 * A successful reply: page 2 of 3, 10 per page, 25 results in all, and two features captioned
	 * A and B.
	 */
	static final String RESULT = "{\"status\":\"ok\",\"response\":{\"resultset\":{\"curpage\":2,\"pagesize\":10,"
			+ "\"pagecount\":3,\"curresult\":10,\"resultcount\":25,\"data\":{\"feature\":[{\"caption\":\"A\"},{\"caption\":\"B\"}]}}}}";
	/**
	 * An error reply with no status field; the parser still reports the status as error and
	 * exposes the id and msg.
	 */
	static final String ERROR = "{\"response\":{\"error\":{\"id\":\"7\",\"msg\":\"no result\"}}}";

	@Test
	public void searchRequestKeepsTheLastOfEachGroup() {
		G2MSearchRequest r = new G2MSearchRequest();
		assertTrue(r.setRangeByCity("beijing"));
		assertEquals("city:beijing", r.getRange());
		assertFalse(r.setRangeByCity(""));
		assertEquals("city:beijing", r.getRange());
		assertTrue(r.setRangeByBounds(new Bounds(1, 2, 3, 4), 5));
		// The last argument, 5, appears as 2 in the range string, and below a Point centre's 7
		// appears as 1, so that argument is not stored as given.
		assertEquals("bound:1.0,2.0,3.0,4.0:2", r.getRange());
		assertFalse(r.setRangeByBounds(null, 0));
		assertTrue(r.setRangeByCenterAndRadius(new Point(1, 2), 500, 7));
		assertEquals("center:1.0,2.0:500:1", r.getRange());
		assertTrue(r.setRangeByCenterAndRadius(new LatLng(39, 116), 100, 0));
		// A LatLng centre is written with a comma and a space, "39.0, 116.0", while a Point gives
		// "1.0,2.0".
		assertEquals("center:39.0, 116.0:100:0", r.getRange());
		assertFalse(r.setRangeByCenterAndRadius((Point) null, 1, 0));
		assertFalse(r.setRangeByIDAndRadius("", 1, 0));
		assertEquals("center:39.0, 116.0:100:0", r.getRange()); // a refused range is not stored
		assertTrue(r.setWhatByKeyword("bank"));
		assertTrue(r.setWhatByClassID("12"));
		// Each setWhat call replaces the one before: the keyword bank is overwritten by classid:12
		// and then by id:9.
		assertEquals("classid:12", r.getWhat());
		assertTrue(r.setWhatByID("9"));
		assertEquals("id:9", r.getWhat());
		assertFalse(r.setWhatByKeyword(null));
		assertTrue(r.setClassFilter("f") && r.setClassSort("s") && r.setPageinfo("1,10"));
		assertTrue(r.setLocationSort(G2MSearchRequest.TYPE_LOCATIONSORT_DISTANCE));
		assertFalse(r.setClientId(""));
		assertTrue(r.setClientId("cid"));
		// TYPE_LOCATIONSORT_DISTANCE reads back as 2 in the joined string.
		assertEquals("f|s|2|1,10|cid", r.getClassFilter() + "|" + r.getClassSort() + "|" + r.getLocationSort()
				+ "|" + r.getPageinfo() + "|" + r.getClientId());
	}

	@Test
	public void geocoderRequestByAddressPointsOrLatLngs() {
		G2MGeocoderRequest r = new G2MGeocoderRequest("chang'an 1", "beijing");
		// A request built from an address and city has search type 0, and setting points switches
		// it to 1.
		assertEquals("0", r.getSearchType());
		assertEquals("chang'an 1@beijing", r.getAddress() + "@" + r.getCity());
		r.setGeocoderRequestByPoint(new ArrayList<Point>(Arrays.asList(new Point(1, 2), new Point(3, 4))));
		assertEquals("1", r.getSearchType());
		assertEquals(G2MGeocoderRequest.TYPE_LOCATION_SOGOU, r.getLocationType());
		assertEquals("1.0,2.0;3.0,4.0", r.getLocationString());
		r.setGeocoderRequestByLatLng(new ArrayList<LatLng>(Arrays.asList(new LatLng(39, 116))), "ignored");
		assertEquals(G2MGeocoderRequest.TYPE_LOCATION_LL, r.getLocationType());
		assertEquals("39.0,116.0", r.getLocationString()); // latlngs win over points
		// A request with no points or latlngs gives an empty location string, not null.
		assertEquals("", new G2MGeocoderRequest().getLocationString());
		assertFalse(r.setClientId(null));
	}

	@Test
	public void searchResultParsesEachPartOnce() throws Exception {
		G2MSearchRequest request = new G2MSearchRequest();
		G2MSearchResult result = new G2MSearchResult(RESULT, request);
		assertEquals(RESULT, result.getSearchResult());
		assertSame(request, result.SearchRequest());
		// Repeated calls return the same object, so each part is parsed once and then kept in the
		// result.
		assertSame(result.SearchResultMessage(), result.SearchResultMessage());
		assertEquals("ok", result.SearchResultMessage().getStatus());
		G2MSearchResultData data = result.SearchResultData();
		assertSame(data, result.SearchResultData());
		assertEquals("B", data.getFeatures().getJSONObject(1).getString("caption"));
		G2MSearchResultPageinfo page = result.SearchResultPageinfo();
		assertSame(page, result.SearchResultPageinfo());
		assertEquals("2 10 3 10 25", page.getCurPage() + " " + page.getPageSize() + " " + page.getPageCount() + " "
				+ page.getCurResult() + " " + page.getResultCount());
	}

	@Test
	public void searchResultErrorsAndUnreadableText() {
		G2MSearchResult error = new G2MSearchResult(ERROR, null);
		assertEquals("error", error.SearchResultMessage().getStatus());
		assertEquals("7", error.SearchResultMessage().getErrorId());
		assertEquals("no result", error.SearchResultMessage().getErrorMsg());
		// Parts missing from an error reply come back empty or zero rather than null.
		assertEquals(0, error.SearchResultData().getFeatures().length());
		assertEquals(0, error.SearchResultPageinfo().getResultCount());

		G2MSearchResult broken = new G2MSearchResult("not json", null);
		// Text that is not JSON gives an empty status rather than error, and no features, without
		// throwing.
		assertEquals("", broken.SearchResultMessage().getStatus());
		assertEquals(0, broken.SearchResultData().getFeatures().length());
	}
}
