/*
 * Holds the MapView for the stop result; while it is null, drawBusStops draws nothing, as the bus
 * tests show.
 */
package com.fentetix.mapapi;

/**
 * Bus line / stop search request; carries the MapView that G2MBusLineStopResult draws on.
 */
public class G2MBusLineStopRequest {
	private MapView mapView = null;

	public void setMapView(MapView mapView){
		this.mapView = mapView;
	}
	
	public MapView getMapView(){
		return this.mapView;
	}
}
