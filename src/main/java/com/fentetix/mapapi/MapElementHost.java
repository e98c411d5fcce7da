package com.fentetix.mapapi;

/**
 * Lets map elements register listeners by event name and reach their MapView and unique ID.
 */
interface MapElementHost {

	public abstract void addListener(String event, EventListener listener);
	public abstract void removeListener(String event, EventListener listener);
	public abstract void clearListeners(String event);
	public abstract void clearAllListeners();
	
	public abstract MapView getMapView();
	public abstract String getUniqueID();
}
