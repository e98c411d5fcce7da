/*
 * Contract for a map element host: per-event listener management, the owning MapView, and a unique
 * ID.
 */
package com.fentetix.mapapi;

interface MapElementHost {

	void addListener(String event, EventListener listener);
	void removeListener(String event, EventListener listener);
	void clearListeners(String event);
	void clearAllListeners();
	
	MapView getMapView();
	String getUniqueID();
}
