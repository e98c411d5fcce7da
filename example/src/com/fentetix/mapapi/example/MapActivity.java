/*
 * Builds a MapView, makes it the whole content view and centres it on one position, then adds
 * three overlays that share that position. Each overlay is built from its own options object,
 * filled through setPosition and a public text field, and wrapped before add. The click listener
 * only logs what it receives, under the tag MapActivity. mapView is public so a host can reach the
 * view, and through it the WebView, after setup.
 */
package com.fentetix.mapapi.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.fentetix.mapapi.EventListener;
import com.fentetix.mapapi.InfoWindow;
import com.fentetix.mapapi.InfoWindowOptions;
import com.fentetix.mapapi.Label;
import com.fentetix.mapapi.LabelOptions;
import com.fentetix.mapapi.LatLng;
import com.fentetix.mapapi.MapView;
import com.fentetix.mapapi.Marker;
import com.fentetix.mapapi.MarkerOptions;

/**
 * Example: a map centred on a place, with a marker, a label and an info window, and a click
 * listener on the map.
 */
public class MapActivity extends Activity {

	public MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		setContentView(mapView);

		LatLng place = new LatLng(39.9087, 116.3975);
		mapView.setCenter(place, 14);

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.setPosition(place);
		markerOptions.title = "Tiananmen";
		mapView.add(new Marker(markerOptions));

		LabelOptions labelOptions = new LabelOptions();
		labelOptions.setPosition(place);
		labelOptions.title = "Tiananmen Square";
		mapView.add(new Label(labelOptions));

		InfoWindowOptions infoOptions = new InfoWindowOptions();
		infoOptions.setPosition(place);
		infoOptions.content = "Centre of Beijing";
		mapView.add(new InfoWindow(infoOptions));

		mapView.addListener("click", new EventListener() {
			@Override
			public void handle(Object point) {
				Log.i("MapActivity", "map clicked at " + point);
			}
		});
	}
}
