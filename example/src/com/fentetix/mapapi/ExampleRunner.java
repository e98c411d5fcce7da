/*
 * Runs MapActivity through setup and then acts as the page by calling getString on the JsBridge
 * found under "Caller". getString only posts the matched task to the main looper, so the looper is
 * idled after each call before print reads the scripts. print then shows just the scripts added
 * since the previous step.
 */
package com.fentetix.mapapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.fentetix.mapapi.example.MapActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example under Robolectric, its host: builds MapActivity with external storage
 * mounted, plays the page's part through the WebView's Caller interface (finishload, then a
 * click) and prints each script the map sends to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

	/**
	 * Index of the first script not yet printed; it carries over between print calls, so each step
	 * lists only the new scripts.
	 */
	private int printed = 0;

	@Test
	public void run() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
		MapView map = controller.get().mapView;
		JsBridge caller = (JsBridge) shadowOf(map.webView).getJavascriptInterface("Caller");
		print(map, "created");

		caller.getString("finishload", "");
		shadowOf(Looper.getMainLooper()).idle();
		print(map, "page called finishload");

		// lastListenerId gives the id of the most recently added listener, here the click
		// listener; the coordinate text does not start with "{", so JsBridge hands it on as text
		// rather than JSON.
		caller.getString(TestSupport.lastListenerId(map), "12956620,4824940");
		shadowOf(Looper.getMainLooper()).idle();
		print(map, "page reported a click");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MapActivity"))
			System.out.println("listener: " + item.msg);
		controller.pause().stop().destroy();
	}

	private void print(MapView map, String step) {
		System.out.println("== " + step);
		List<String> scripts = TestSupport.scripts(map);
		for (; printed < scripts.size(); printed++)
			System.out.println("page <- " + scripts.get(printed));
	}
}
