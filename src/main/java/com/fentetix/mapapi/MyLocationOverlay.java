/*
 * Shows the device's position and heading as a marker on the page held by `parent`. Location
 * callbacks from two providers update myLocation and accuracy, and orientation-sensor events
 * update orientation. Both paths call updateMarker, which posts script calls to the parent's
 * handler. All instances share one static listener list and one registered sensor listener: the
 * first enableCompass registers it, and the disableCompass that empties the list unregisters it.
 * The marker entry created in doAddAction must exist before any of the script calls that refer to
 * it run.
 */
package com.fentetix.mapapi;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends MapElement implements SensorEventListener, LocationListener {

	// member field
	private Location lastFix = null;
	/**
	 * Null means no usable fix; a fix at exactly latitude 0 and longitude 0 is treated as none.
	 */
	private LatLng myLocation = null;
	/**
	 * Holds only one pending action; a later runOnFirstFix call replaces an earlier unrun one.
	 */
	private Runnable firstFixAction = null;

	private MapView mapView = null;
	private boolean myLocationEnabled = false;
	private boolean compassEnabled = false;
	private float orientation = 0;

	private LocationManagerProxy locationManager = null;
	/**
	 * Set to -1 when the fix is lost, which stops updateMarker from sending setPosition.
	 */
	private float accuracy = 200;
	/**
	 * Static, so each constructor replaces it for every instance; the static
	 * unregisterCompassListener depends on it.
	 */
	private static Context context = null;

	public MyLocationOverlay(Context contextArg, MapView mapViewArg) {
		context = contextArg;
		mapView = mapViewArg;

		locationManager = LocationManagerProxy.getInstance(context);
	}

	/**
	 * Only the first caller creates and registers the shared sensor listener. Later callers just
	 * join compassListeners. The return value says whether this overlay now receives compass
	 * events.
	 */
	public boolean enableCompass() {
		if (compassListeners.size() == 0) {
			SensorManager sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager == null) {
				this.compassEnabled = false;
				return compassEnabled;
			}
			Sensor sensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (sensor == null) {
				this.compassEnabled = false;
				return compassEnabled;
			}
			// one shared sensor listener forwards events to every registered overlay
			sensorListener = new SensorEventListener() {

				public void onSensorChanged(SensorEvent event) {
					for (int i = 0; i < compassListeners.size(); i++) {
						compassListeners.get(i).onSensorChanged(event);
					}
				}

				public void onAccuracyChanged(Sensor sensor, int accuracy) {
					for (int i = 0; i < compassListeners.size(); i++) {
						compassListeners.get(i)
								.onAccuracyChanged(sensor, accuracy);
					}
				}
			};
			boolean successRegisterSensorListener = sensorManager
					.registerListener(sensorListener, sensor,
							SensorManager.SENSOR_DELAY_NORMAL);
			if (!successRegisterSensorListener) {
				this.compassEnabled = false;
				return compassEnabled;
			}
			boolean successAddCompassListener = compassListeners.add(this);
			if (!successAddCompassListener) {
				unregisterCompassListener();
				this.compassEnabled = false;
				return compassEnabled;
			}

			this.compassEnabled = true;
			return compassEnabled;
		} else {
			// The contains check keeps an overlay from being listed twice, which would forward
			// every sensor event to it twice.
			this.compassEnabled = compassListeners.contains(this) || compassListeners.add(this);
			return this.compassEnabled;
		}
	}

	/**
	 * The sensor listener is unregistered only when no overlay remains in the list, so other
	 * overlays keep receiving events. The orientation is reset without pushing it to the marker.
	 */
	public void disableCompass() {
		this.compassEnabled = false;
		compassListeners.remove(this);
		if (compassListeners.size() == 0) {
			unregisterCompassListener();
		}
		orientation = 0;
	}
	
	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	public boolean enableMyLocation() {
		// Both providers report to this overlay at a 30000 ms interval with a 0 m minimum
		// distance.
		locationManager.requestLocationUpdates(LocationManagerProxy.G2M_PROVIDER, 30000,
				0, this);
		locationManager.requestLocationUpdates(LocationManagerProxy.GPS_PROVIDER,
				30000, 0, this);
		// Prefers the last known GPS location and falls back to the G2M provider when that is null
		// or at 0,0.
		lastFix = locationManager.getLastKnownLocation(LocationManagerProxy.GPS_PROVIDER);
		if (lastFix == null
				|| (lastFix.getLatitude() == 0 && lastFix.getLongitude() == 0)) {
			lastFix = locationManager
					.getLastKnownLocation(LocationManagerProxy.G2M_PROVIDER);
		}
		if (lastFix == null
				|| (lastFix.getLatitude() == 0 && lastFix.getLongitude() == 0)) {
			lastFix = null;
			myLocation = null;
		} else {
			myLocation = new LatLng(lastFix.getLatitude(),
					lastFix.getLongitude());
		}

		// Returns true whether or not a starting fix was found.
		myLocationEnabled = true;
		updateMarker();

		return true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
		lastFix = null;
		myLocation = null;

		locationManager.removeUpdates(this);

		locationManager.removeUpdates(this);
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public LatLng getMyLocation() {
		return this.myLocation;
	}

	public Location getLastFix() {
		return lastFix;
	}

	public float getOrientation() {
		return orientation;
	}

	/**
	 * If a fix already exists, the runnable runs at once on the caller's thread and the method
	 * returns true. Otherwise it is stored, run by onLocationChanged on the next usable fix, and
	 * the method returns false.
	 */
	public boolean runOnFirstFix(final Runnable runnable) {
		if (lastFix != null) {
			runnable.run();
			return true;
		} else {
			firstFixAction = runnable;
		}
		return false;
	}

	@Override
	void doAddAction() {
		StringBuilder sb = new StringBuilder();
		// The marker is stored in AMK under this element's unique ID and put on the parent's map.
		// doRemoveAction deletes the same key.
		sb.append("AMK['").append(getUniqueID())
				.append("']= new sogou.maps.LocationMarker();");
		sb.append("AMK['").append(getUniqueID()).append("'].setMap(AMK['")
				.append(parent.getUniqueID()).append("']);");

		parent.runScript(sb.toString());
	}

	/**
	 * Detaches the marker and then deletes the same AMK key that doAddAction created.
	 */
	@Override
	void doRemoveAction() {
		StringBuilder sb = new StringBuilder();
		sb.append("AMK['").append(getUniqueID()).append("'].setMap(null);");
		sb.append(" delete AMK['").append(getUniqueID()).append("'];");

		parent.runScript(sb.toString());
	}

	private void updateMarker() {
		// Updates made before the parent is attached and loaded are dropped, not queued; the
		// marker only catches up on a later call.
		if (parent == null || !parent.isFinishLoaded()) {
			return;
		}

		try {
			// The Runnable reads orientation and myLocation when it runs on the handler's thread,
			// not when it is posted.
			parent.getHandler().post(new Runnable() {
				public void run() {
					try {
						String element_id = getUniqueID();
						String map_id = parent.getUniqueID();
						// The orientation is always sent. The position and visibility are sent
						// only with a fix and an accuracy other than -1. For example, accuracy 25
						// sends setPosition(<latlng>,25.0). Nothing here hides the marker again.
						parent.runScript(new StringBuilder("AMK['").append(element_id)
								.append("'].setOrientation(").append(orientation)
								.append(");").toString());

						if (myLocation != null) {
							if (accuracy != -1) {
								parent.runScript(new StringBuilder("AMK['")
										.append(element_id).append("'].setPosition(")
										.append(myLocation == null ? new StringBuilder(
												"AMK['").append(map_id)
												.append("'].getCenter()")
												.toString() : myLocation.toJavaScriptString())
										.append(",").append(accuracy).append(");")
										.toString());
								parent.runScript(new StringBuilder("AMK['")
										.append(element_id)
										.append("'].setVisible(true);").toString());
							}
						}
					} catch (Exception e) {
						// Script failures are printed to standard output and swallowed, so a
						// marker update can fail without any error reaching the caller.
						e.printStackTrace(System.out);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * This overlay has no options object; both option accessors return null.
	 */
	@Override
	final Options createOptions() {
		return null;
	}

	@Override
	public Options getOptions() {
		return null;
	}

	// SensorEventListener

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// The azimuth is truncated to whole degrees. In landscape it is shifted by 90, so 300
			// becomes (390)%360 = 30.
			int newOrientation = (int) event.values[0];
			if(mapView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				newOrientation = (newOrientation + 90) % 360;
			}
			
			// Changes under 5 degrees are ignored to limit script calls; 30 against a stored 27
			// does nothing. Across north, 358 to 2 differs by 356, so it does update.
			if(Math.abs(newOrientation - orientation) >= 5) {
				orientation = newOrientation;
				updateMarker();
			}
	    }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Shared by all instances; the single registered sensorListener fans each event out to every
	 * overlay in this list.
	 */
	static List<SensorEventListener> compassListeners = new ArrayList<SensorEventListener>();
	static SensorEventListener sensorListener;
	
	/**
	 * Returns quietly if the listener, the sensor manager or the orientation sensor is
	 * unavailable.
	 */
	private static void unregisterCompassListener() {
		if (sensorListener == null) return;
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) return;
		Sensor sensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor == null) return;
		sensorManager.unregisterListener(sensorListener);
	}

	// LocationListener

	@Override
	public void onLocationChanged(Location location) {
		// A null location or one at 0,0 clears the fix. Accuracy then becomes -1, so the marker
		// keeps its last drawn position.
		if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
			lastFix = location;
		} else {
			lastFix = null;
		}
		
		if (lastFix == null) {
			myLocation = null;
			accuracy = -1;
			updateMarker();
		} else {
			myLocation = new LatLng(location.getLatitude(), location.getLongitude());
			accuracy = location.getAccuracy();
			updateMarker();

			// The first-fix action runs after the marker update, on the thread that delivers
			// location callbacks, and is then cleared so it runs once.
			if (firstFixAction != null) {
				firstFixAction.run();
				firstFixAction = null;
			}
		}
	}

	/**
	 * Provider status and enable/disable events are ignored; only location changes update the
	 * overlay.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

}
