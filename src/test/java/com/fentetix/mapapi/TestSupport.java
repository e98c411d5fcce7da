/*
 * Helpers that build a MapView inside a Robolectric Activity, play the page by calling the bridge
 * registered as Caller, and read back the scripts the map loaded through the ScriptLog shadow.
 */
package com.fentetix.mapapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

/**
 * Builds maps as an app does and plays the page's part through the Caller interface.
 */
final class TestSupport {

	static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A MapView shown in an Activity, before the page has loaded. */
	static MapView map() {
		Activity activity = activity();
		MapView map = new MapView(activity);
		activity.setContentView(map);
		return map;
	}

	/** A MapView whose page has called finishload. */
	static MapView loadedMap() {
		MapView map = map();
		page(map, "finishload", "");
		return map;
	}

	/** The page calls Caller.getString(id, arg); the posted task runs. */
	static void page(MapView map, String id, String arg) {
		((JsBridge) shadowOf(map.webView).getJavascriptInterface("Caller")).getString(id, arg);
		// Idling the main looper runs the task the bridge call posted, so callers see its effect
		// at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> scripts(MapView map) {
		// The cast holds only while ScriptLog is the WebView shadow in use.
		return ((ScriptLog) Shadow.extract(map.webView)).scripts;
	}

	static String lastScript(MapView map) {
		List<String> s = scripts(map);
		// Throws when the map has loaded nothing yet.
		return s.get(s.size() - 1);
	}

	/** The bridge id the page calls back for the listener registered last. */
	static String lastListenerId(MapView map) {
		String s = null;
		for (String script : scripts(map))
			if (script.contains("Caller.getString('"))
				s = script;
		// Takes the last script that calls back; for "Caller.getString('x1',…" it returns x1. If
		// none matches, s stays null and this throws.
		int at = s.lastIndexOf("Caller.getString('") + "Caller.getString('".length();
		return s.substring(at, s.indexOf('\'', at));
	}
}
