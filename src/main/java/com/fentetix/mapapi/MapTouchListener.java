/*
 * Forwards WebView touches to MapView.touchListener, passing the MapView rather than the WebView
 * as the view, so the owner's listener sees the map itself.
 */
package com.fentetix.mapapi;

import android.view.MotionEvent;
import android.view.View;

/**
 * The WebView's touch listener: hands each touch to the listener set by
 * MapView.setOnTouchListener. Without one it returns false, so the WebView handles the touch.
 */
final class MapTouchListener implements View.OnTouchListener {

	private final MapView mapView;

	MapTouchListener(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mapView.touchListener != null && mapView.touchListener.onTouch(mapView, event);
	}
}
