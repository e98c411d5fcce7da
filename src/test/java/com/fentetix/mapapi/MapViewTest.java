/*
 * Runs MapView under Robolectric, where scripts(map) lists the loaded page URL and then each
 * evaluated script, and page(map, name, arg) plays the page by calling a bridge method. Until
 * "finishload" the map only loads its page and init script; anything set meanwhile is held and
 * sent in one registration once the page reports it has loaded. After that each setter, listener
 * and overlay change becomes a script against an AMK entry, and page callbacks feed state, events
 * and localizer clicks back. The localizer test shares the location singletons with LocationTest,
 * so it resets them afterwards.
 */
package com.fentetix.mapapi;

import static com.fentetix.mapapi.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The map, its page bridge, its state, projection, events, touch and overlays. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	/**
	 * Events are recorded in arrival order; several tests share this one recorder.
	 */
	private final List<Object> events = new ArrayList<Object>();
	private final EventListener recorder = new EventListener() {
		@Override public void handle(Object event) {
			events.add(event);
		}
	};

	@Test
	public void showsMapAndRegistersItOnFinishload() {
		MapView map = map();
		final boolean[] loaded = {false};
		map.onload(new Runnable() {
			@Override public void run() {
				loaded[0] = true;
			}
		});
		// Zoom and the marker are set before loading and appear in the registration that follows
		// finishload.
		map.setZoomLevel(9);
		Marker marker = new Marker(new MarkerOptions());
		assertTrue(map.add(marker));

		assertEquals("file:///android_asset/sogoumap/index.html", scripts(map).get(0));
		// Without mounted storage no local server runs, shown by port -1 in the init script.
		assertTrue(scripts(map).get(1).startsWith("window.offlinemap=true;window.port=-1;window.densityDpi="));
		assertTrue(shadowOf(map.webView).getJavascriptInterface("Caller") instanceof JsBridge);
		assertEquals(2, scripts(map).size()); // nothing else before the page loads

		page(map, "finishload", "");
		assertTrue(map.isFinishLoaded());
		assertTrue(loaded[0]);
		String register = scripts(map).get(2);
		assertTrue(register, register.startsWith("AMK['" + map.getUniqueID() + "']=_m;_m.setOptions({"));
		// The default centre appears in Mercator metres.
		assertTrue(register.contains("\"zoom\":9") && register.contains("\"center\":{\"x\":1.2956E7,\"y\":4824875.0}"));
		assertTrue(scripts(map).get(3).contains("AMK['" + marker.getUniqueID() + "']= new sogou.maps.Marker("));
		// The traffic overlay is sent as null, off until setTraffic.
		assertEquals("_m.setOverlay(1,null)", lastScript(map));
		((Activity) map.getContext()).setContentView(new TextView(map.getContext())); // no storage, no server to stop
	}

	@Test
	public void settersScriptTheLoadedMap() {
		MapView map = loadedMap();
		String amk = "AMK['" + map.getUniqueID() + "']";
		map.setZoomLevel(10);
		assertEquals(amk + ".setZoom(10)", lastScript(map));
		map.setZoomLevel(19); // out of range: the kept zoom is sent again
		assertEquals(amk + ".setZoom(10)", lastScript(map));
		// Starting from 10, one zoomIn and two zoomOuts leave 9.
		map.zoomIn();
		map.zoomOut();
		map.zoomOut();
		assertEquals(9, map.getZoomLevel());
		map.setCenter(new Point(1, 2), 12);
		assertEquals(amk + ".setCenter(new sogou.maps.Point(1.0,2.0),12)", lastScript(map));
		map.setCenter(new Point(3, 4));
		assertEquals(amk + ".setCenter(new sogou.maps.Point(3.0,4.0))", lastScript(map));
		// A LatLng centre is converted to Mercator first, so (0,0) gives x 0.
		map.setCenter(new LatLng(0, 0));
		assertEquals(0, map.getCenter().getX(), 1e-6);
		map.setCenter(new LatLng(0, 0), 5);
		assertEquals(5, map.getZoomLevel());
		map.setMapType(MapView.MapType.HYBRID);
		assertEquals(amk + ".setMapTypeId('hybrid')", lastScript(map));
		assertTrue(map.isSatellite());
		// An unknown map type is ignored, and the type stays hybrid.
		map.setMapType("unknown");
		assertEquals("hybrid", map.getMapType());
		map.setSatellite(false);
		assertEquals("roadmap", map.getMapType());
		map.setDraggable(false);
		assertEquals(amk + ".setOptions({draggable:false})", lastScript(map));
		map.displayZoomControls(false);
		assertEquals(amk + ".displayZoomControls(false)", lastScript(map));
		map.displayLocalizer(true);
		assertEquals(amk + ".displayLocalizer(true)", lastScript(map));
		map.setTraffic(true);
		assertTrue(lastScript(map).startsWith("_m.setOverlay(1,function(a){"));
		map.fitBounds(new Bounds(1, 2, 3, 4));
		assertEquals("_m.fitBounds(new sogou.maps.Bounds(new sogou.maps.Point(1.0,2.0),new sogou.maps.Point(3.0,4.0)))",
				lastScript(map));
		map.fitBounds(new LatLngBounds(116, 39, 117, 40));
		assertEquals("_m.fitBounds(new sogou.maps.LatLngBounds(new sogou.maps.LatLng(39.0,116.0),"
				+ "new sogou.maps.LatLng(40.0,117.0)))", lastScript(map));
		assertEquals("cid", new MapView(activity(), "cid").getClientId());
	}

	@Test
	public void offlineSwitchPointsThePageAtTheLocalServer() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = activity();
		MapView map = new MapView(activity);
		activity.setContentView(map);
		try {
			// With mounted storage the init script carries a real port.
			assertFalse(scripts(map).get(1).contains("window.port=-1"));
			page(map, "finishload", "");
			// Enabling offline points the tile base path at the local server, and each switch ends
			// with a base-path change call.
			map.setOfflineMapDisabled(false);
			List<String> s = scripts(map);
			assertTrue(s.get(s.size() - 2).startsWith("sogou.maps.Util.MapConfig[2][0][0]='http://127.0.0.1:"));
			// s is the live list, so after this switch its second-to-last entry is the newly
			// written remote path.
			map.setOfflineMapDisabled(true);
			assertEquals("sogou.maps.Util.MapConfig[2][0][0]='http://p{MOD3}.maptiles.example/seamless1/';",
					s.get(s.size() - 2));
			assertEquals("_m.baseTilePath_changed()", lastScript(map));
		} finally {
			activity.setContentView(new TextView(activity)); // detaching stops the server
		}
	}

	@Test
	public void pageReportsMapState() {
		MapView map = loadedMap();
		// The page reports the centre as "x,y" and the bounds as "minX,minY,maxX,maxY" strings.
		page(map, "updateMapStatusFromJSONObject",
				"{\"center\":\"1.5,2.5\",\"zoom\":7,\"mapType\":\"satellite\",\"bounds\":\"0,0,1000,1000\"}");
		assertEquals("1.5,2.5", map.getCenter().toString());
		assertEquals(7, map.getZoomLevel());
		assertEquals("satellite", map.getMapType());
		assertEquals("0.0,0.0,1000.0,1000.0", map.getBounds().toString());

		page(map, "updateMapStatusFromJSONObject",
				"{\"center\":\",\",\"zoom\":30,\"bounds\":\"undefined,1,2,3\",\"mapType\":\"roadmap\"}");
		assertEquals("1.5,2.5", map.getCenter().toString()); // unreadable centre, zoom and bounds are kept
		assertEquals(7, map.getZoomLevel());
		assertEquals("0.0,0.0,1000.0,1000.0", map.getBounds().toString());
		assertEquals("roadmap", map.getMapType());
	}

	@Test
	public void projectionMapsPixelsBothWays() {
		MapView map = loadedMap();
		// 1000 m of bounds over 500 px gives 2 m per pixel: (250, 100) maps to x 125 and y
		// (1000-100)/2 = 450, with screen y growing downward.
		page(map, "updateMapStatusFromJSONObject", "{\"zoom\":12,\"bounds\":\"0,0,1000,1000\"}");
		map.layout(0, 0, 500, 500);
		Projection p = map.getProjection();
		Point px = p.toPixels(new Point(250, 100), null);
		assertEquals(125, px.getX(), 1e-9);
		assertEquals(450, px.getY(), 1e-9);
		Point back = p.fromPixels(125, 450);
		assertEquals(250, back.getX(), 1e-9);
		assertEquals(100, back.getY(), 1e-9);
		// The equator scale depends only on zoom: 31.25 m per pixel at zoom 12, so 125 m is 4 px.
		assertEquals(31.25f, p.pixelsToEquatorMeters(1), 1e-6);
		assertEquals(4f, p.metersToEquatorPixels(125), 1e-6);
		// The LatLng goes through Mercator first: longitude 0 is x 0, at pixel 0.
		Point ll = p.toPixels(new LatLng(0, 0), new Point(0, 0));
		assertEquals(0, ll.getX(), 1e-6);
	}

	@Test
	public void pageEventsReachListenersAddedBeforeAndAfterLoad() {
		MapView map = map();
		map.addListener("click", recorder);
		page(map, "finishload", "");
		// The page reaches a listener by calling the bridge method named by its generated id.
		String id = lastListenerId(map);
		// A listener added before load is scripted after the registration.
		assertTrue(scripts(map).get(3).contains("sogou.maps.event.addListener(target,'click'"));
		// An "x,y" argument is passed as a Point and anything else as the plain string.
		page(map, id, "1295.5,4824");
		page(map, id, "plain");
		assertEquals("1295.5,4824.0", events.get(0).toString());
		assertTrue(events.get(0) instanceof Point);
		assertEquals("plain", events.get(1));

		map.addListener("dblclick", recorder);
		String second = lastListenerId(map);
		map.removeListener("dblclick", recorder);
		assertTrue(lastScript(map).startsWith("var target=AMK['" + map.getUniqueID() + "'];sogou.maps.event.removeListener(target,'dblclick'"));
		// After removeListener and clearListeners, calls on the old ids are dropped, so events
		// stays at 2.
		page(map, second, "x");
		map.clearListeners("click");
		page(map, id, "y");
		assertEquals(2, events.size());

		Marker marker = new Marker(new MarkerOptions());
		// A listener on a marker that is not yet added is scripted against the marker's AMK key
		// once it is added.
		marker.addListener("click", recorder);
		map.add(marker);
		assertTrue(lastScript(map).startsWith("var target=AMK['" + marker.getUniqueID() + "'];"));
		page(map, lastListenerId(map), "");
		assertEquals(3, events.size());
	}

	@Test
	public void onceListenerRunsOnceAndFireReachesListeners() {
		MapView map = loadedMap();
		MapEventManager manager = new MapEventManager(map);
		manager.addOnceListener("click", recorder);
		String id = lastListenerId(map);
		page(map, id, "a");
		page(map, id, "b");
		assertEquals(Arrays.<Object>asList("a"), events);

		manager.addListener("zoom", recorder);
		// The first fire reaches both zoom listeners and drops the once listener, so the second
		// reaches only one: a, z, z, z2.
		manager.addOnceListener("zoom", recorder);
		manager.fire("zoom", "z");
		manager.fire("zoom", "z2");
		assertEquals(Arrays.<Object>asList("a", "z", "z", "z2"), events);
		assertEquals(1, manager.getListeners("zoom").size());
		// A manager whose marker has no map still drops once listeners after fire.
		MapEventManager detached = new MapEventManager(new Marker()); // on no map view yet
		detached.addOnceListener("click", recorder);
		detached.fire("click", "m");
		assertTrue(detached.getListeners("click").isEmpty());
	}

	@Test
	public void localizerClickTogglesLocationOverlayOrRunsOwnListener() throws Exception {
		// Posts from the locator go to a port with nothing listening.
		LocationTest.proxyTo(closedPort());
		try {
			MapView map = loadedMap();
			// The first click creates a location marker; its AMK key is kept to check the second
			// click.
			page(map, "LocalizerClick", "");
			String overlayKey = null;
			for (String s : scripts(map))
				if (s.contains("= new sogou.maps.LocationMarker();"))
					overlayKey = s.substring(0, s.indexOf("]") + 1);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.9);
			fix.setLongitude(116.4);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) map.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
			Point centre = Convertor.translate(new LatLng(39.9, 116.4));
			// A gps fix centres the map on its Mercator point at zoom 16.
			assertTrue(scripts(map).contains("AMK['" + map.getUniqueID() + "'].setCenter(" + centre.toJavaScriptString() + ",16)"));
			page(map, "LocalizerClick", "");
			// The second click removes the location marker and deletes its key.
			assertEquals(overlayKey + ".setMap(null); delete " + overlayKey + ";", lastScript(map));

			final List<View> clicks = new ArrayList<View>();
			map.setOnLocalizerClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					clicks.add(v);
				}
			});
			// Once a listener is set, the click goes to it, with the map as the view.
			page(map, "LocalizerClick", "");
			assertEquals(Arrays.<View>asList(map), clicks);
		} finally {
			LocationTest.resetLocation();
			LocationTest.proxyTo(0);
		}
	}

	@Test
	public void touchListenerReceivesWebViewTouches() {
		MapView map = loadedMap();
		MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0);
		final List<View> touched = new ArrayList<View>();
		map.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				touched.add(v);
				return true;
			}
		});
		// Touches on the inner WebView reach the map's listener with the map as the view, and its
		// true result is returned by dispatch.
		assertTrue(map.webView.dispatchTouchEvent(down));
		assertEquals(Arrays.<View>asList(map), touched);
	}

	@Test
	public void overlaysAreAddedAndRemovedOnce() {
		MapView map = loadedMap();
		Marker a = new Marker();
		Label b = new Label();
		assertFalse(map.add(null));
		assertTrue(map.addAll(Arrays.<MapElement>asList(a, b)));
		assertFalse(map.add(a)); // already on a map
		// loadedMap builds a second map, which may not remove a marker it does not hold.
		assertFalse(loadedMap().remove(a)); // only its own map removes it
		assertTrue(map.contains(a) && map.contains(b));
		assertTrue(map.remove(a));
		assertFalse(map.contains(a));
		assertTrue(lastScript(map).endsWith("delete AMK['" + a.getUniqueID() + "'];"));
		assertTrue(map.add(a));
		assertTrue(map.clearAll());
		assertFalse(map.contains(a) || map.contains(b));
		// removeAll with an empty list still returns true.
		assertTrue(map.removeAll(new ArrayList<MapElement>()));
		assertNull(a.getMapView());
	}

	/**
	 * Binds an ephemeral port and closes the socket right away, returning a port that has nothing
	 * listening on it.
	 */
	static int closedPort() {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
