/*
 * Mutable holder for one MapView, read back by the detail result; it stays null until setMapView
 * is called.
 */
package com.fentetix.mapapi;

/**
 * Bus line detail request; carries the MapView that G2MBusLineDetailResult draws on.
 */
public class G2MBusLineDetaitRequest {
	private MapView mapView = null;

	public void setMapView(MapView mapView){
		this.mapView = mapView;
	}
	
	public MapView getMapView(){
		return this.mapView;
	}
}
