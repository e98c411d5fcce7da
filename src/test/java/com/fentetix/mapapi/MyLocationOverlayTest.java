/*
 * Drives a MyLocationOverlay on a loaded map through Robolectric's sensor and location shadows and
 * checks the scripts it sends to the page. Compass events reach the overlay through the shadow
 * SensorManager, and fixes reach it through the LocationManager shadow. Each change is read back
 * from ScriptLog as a script loaded into the map's WebView. Before reading scripts, the test idles
 * the main looper so that posted work has run.
 */
package com.fentetix.mapapi;

import static com.fentetix.mapapi.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The location overlay's compass, fixes and marker updates. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationOverlayTest {

	/**
	 * Clears the location state and proxy setting that the test changes through LocationTest, so
	 * they do not carry into other tests.
	 */
	@After
	public void tearDown() throws Exception {
		LocationTest.resetLocation();
		LocationTest.proxyTo(0);
	}

	@Test
	public void compassAndFixesUpdateTheMarker() throws Exception {
		MapView map = loadedMap();
		Context context = map.getContext();
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		MyLocationOverlay overlay = new MyLocationOverlay(context, map);
		map.add(overlay);
		// The overlay's scripts refer to it on the page as AMK['id'], and adding it ends with a
		// script that binds it to the map's own entry.
		String amk = "AMK['" + overlay.getUniqueID() + "']";
		assertTrue(lastScript(map).endsWith(amk + ".setMap(AMK['" + map.getUniqueID() + "']);"));
		assertTrue(overlay.enableCompass());
		try {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] {4.9f, 0, 0}).build());
			assertEquals(0, overlay.getOrientation(), 0); // under 5 degrees: ignored
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] {40.7f, 0, 0}).build());
			shadowOf(Looper.getMainLooper()).idle();
			// 40.7 is stored as 40 and sent as 40.0, so the orientation is cut to whole degrees
			// rather than rounded, which would give 41.
			assertEquals(40, overlay.getOrientation(), 0);
			assertEquals(amk + ".setOrientation(40.0);", lastScript(map));

			final int[] firstFix = {0};
			Runnable onFix = new Runnable() {
				@Override public void run() {
					firstFix[0]++;
				}
			};
			// With no fix yet, runOnFirstFix returns false and holds the task; the counter shows
			// it runs once when the GPS fix arrives.
			assertFalse(overlay.runOnFirstFix(onFix));
			LocationTest.proxyTo(MapViewTest.closedPort());
			overlay.enableMyLocation();
			// go2map stops before the gps fix, and the fixes it sent are delivered first.
			Thread go2map = LocationTest.go2mapThread(overlay);
			// The overlay is dropped from the proxy's listeners and the lookup thread is stopped
			// and joined, with a five-second limit, before the GPS fix is simulated.
			LocationManagerProxy.getInstance(context).removeUpdates(overlay);
			go2map.interrupt();
			go2map.join(5000);
			shadowOf(Looper.getMainLooper()).idle();
			// The accuracy of 30 returns as setPosition's last argument, 30.0, after the lat/lng
			// pair.
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.9);
			fix.setLongitude(116.5);
			fix.setAccuracy(30);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, firstFix[0]);
			assertTrue(scripts(map).toString(), scripts(map).contains(amk + ".setPosition(new sogou.maps.LatLng(39.9,116.5),30.0);"));
			assertEquals(amk + ".setVisible(true);", lastScript(map));
			assertTrue(overlay.runOnFirstFix(onFix)); // a fix exists: runs at once
			assertEquals(2, firstFix[0]);

			overlay.onLocationChanged((Location) null); // a lost fix keeps the marker where it was
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(overlay.getMyLocation());
			// The null fix clears getMyLocation and sends no setPosition; the orientation script,
			// 40.0, is sent again and replaces setVisible as the last script.
			assertEquals(amk + ".setOrientation(40.0);", lastScript(map));
		} finally {
			overlay.disableMyLocation();
			overlay.disableCompass();
		}
		// Checked after the finally block, so it shows disableCompass took the listener held in
		// MyLocationOverlay.sensorListener off the SensorManager.
		assertFalse(shadowOf(sensors).hasListener(MyLocationOverlay.sensorListener));
	}
}
