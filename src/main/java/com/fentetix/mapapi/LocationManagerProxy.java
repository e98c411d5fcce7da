/*
 * Stands in for the Android LocationManager and adds a provider named G2M_PROVIDER that is served
 * by CellWifiLocator. Each method checks the provider name: that name is routed to the
 * CellWifiLocator, and every other name goes to the system LocationManager. Both back ends are
 * static fields filled when the single instance is built, so getInstance must be called before any
 * instance method. start, stop, destroy and requestCipherTicket act only on the CellWifiLocator.
 */
package com.fentetix.mapapi;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import java.util.List;

/** 定位管理器代理，在系统定位源之外增加 go2map 定位源 */
public class LocationManagerProxy {
	/**
	 * All three fields are static and shared by every caller. The constructor sets locationManager
	 * and g2mProvider once, when instance is first created.
	 */
	private static LocationManagerProxy instance;
	private static LocationManager locationManager = null;
	private static CellWifiLocator g2mProvider = null;
	
	private LocationManagerProxy(Context context, G2MStatusListener statusListener)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		g2mProvider = CellWifiLocator.getInstance(context);
		if(statusListener != null && g2mProvider != null) g2mProvider.setStatusListener(statusListener);
	}
	
	/**
	 * The context is used only on the first call. Later calls return the existing instance and
	 * ignore their argument.
	 */
	static public LocationManagerProxy getInstance(Context context) {
		if(instance == null)
			instance = new LocationManagerProxy(context, null);
		return instance;
	}
	/**
	 * statusListener is applied only if this call creates the instance. If an instance already
	 * exists, the listener is ignored, so call setG2MStatusListener to change it.
	 */
	static public LocationManagerProxy getInstance(Context context, G2MStatusListener statusListener) {
		if(instance == null)
			instance = new LocationManagerProxy(context, statusListener);
		return instance;
	}
	public void setG2MStatusListener(G2MStatusListener statusListener)
	{
		if(g2mProvider != null) g2mProvider.setStatusListener(statusListener);
	}
	
	/**
	 * g2mProvider is used without a null check here and in the next three methods, so
	 * CellWifiLocator.getInstance must have returned an object.
	 */
	public void destroy()
	{
		g2mProvider.release();
	}
	
	public String requestCipherTicket()
	{
		// Returns whatever CellWifiLocator.collectRequest produces, unchanged.
		return g2mProvider.collectRequest();
	}
	
	public void start()
	{
		g2mProvider.startLocationUpdates();
	}
	public void stop()
	{
		g2mProvider.stopLocationUpdates();
	}
	
	/**
	 * From here on, methods that take no provider name pass straight through to the system
	 * LocationManager.
	 */
	public boolean addGpsStautsListener(GpsStatus.Listener listener)
	{
		return locationManager.addGpsStatusListener(listener);
	}
	
	public void addProximityAlert(double latitude, double longitude,
            float radius, long expiration, PendingIntent intent)
	{
		locationManager.addProximityAlert(latitude, longitude, radius, expiration, intent);
	}
	
	public void addTestProvider(String name, boolean requiresNetwork,
            boolean requiresSatellite, boolean requiresCell, boolean hasMonetaryCost,
            boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing,
            int powerRequirement, int accuracy)
	{
		locationManager.addTestProvider(name, requiresNetwork, requiresSatellite, requiresCell,
				hasMonetaryCost, supportsAltitude, supportsSpeed, supportsBearing, powerRequirement, accuracy);
	}
	
	public void clearTestProviderEnabled(String provider)
	{
		locationManager.clearTestProviderEnabled(provider);
	}
	
	public void clearTestProviderLocation(String provider)
	{
		locationManager.clearTestProviderLocation(provider);
	}
	public void clearTestProviderStatus(String provider)
	{
		locationManager.clearTestProviderStatus(provider);
	}
	
	public List<String> getAllProviders()
	{
		List<String> providers = locationManager.getAllProviders();
		// The extra name is appended to the system's list. For example, a list holding gps and
		// network is returned as gps, network, go2map.
		providers.add(G2M_PROVIDER);
		return providers;
	}
	
	public String getBestProvider(Criteria criteria, boolean enabledOnly)
	{
		return locationManager.getBestProvider(criteria, enabledOnly);
	}
	
	public GpsStatus getGpsStatus(GpsStatus status)
	{
		return locationManager.getGpsStatus(status);
	}
	
	public Location getLastKnownLocation(String provider)
	{
		// provider must be non-null, because equals is called on it. The custom name gets
		// CellWifiLocator's last fix instead of a system lookup.
		if(provider.equals(G2M_PROVIDER)) return g2mProvider.getLastLocation();
		return locationManager.getLastKnownLocation(provider);
	}
	
	public LocationProvider getProvider(String name)
	{
		// The custom provider has no system LocationProvider object, so null is returned for it.
		if(name.equals(G2M_PROVIDER)) return null;
		return locationManager.getProvider(name);
	}
	
	public List<String> getProviders(boolean enabledOnly)
	{
		List<String> providers = locationManager.getProviders(enabledOnly);
		providers.add(G2M_PROVIDER);
		return providers;
	}
	
	public List<String> getProviders(Criteria criteria, boolean enabledOnly)
	{
		List<String> providers = locationManager.getProviders(criteria, enabledOnly);
		providers.add(G2M_PROVIDER);
		return providers;
	}
	
	public boolean isProviderEnabled(String name)
	{
		// The custom provider is always reported as enabled, without asking the system.
		if(name.equals(G2M_PROVIDER)) return true;
		return locationManager.isProviderEnabled(name);
	}
	
	public void removeGpsStatusListener(GpsStatus.Listener listener)
	{
		locationManager.removeGpsStatusListener(listener);
	}
	
	public void removeProximityAlert(PendingIntent intent)
	{
		locationManager.removeProximityAlert(intent);
	}
	
	public void removeTestProvider(String provider)
	{
		locationManager.removeTestProvider(provider);
	}
	
	public void removeUpdates(PendingIntent intent)
	{
		locationManager.removeUpdates(intent);
	}
	
	public void removeUpdates(LocationListener listener)
	{
		// The listener is offered to CellWifiLocator first. The system manager is asked only when
		// CellWifiLocator reports that it had no registration to remove.
		if(!g2mProvider.removeUpdates(listener))
			locationManager.removeUpdates(listener);
	}
	
	public void requestLocationUpdates(String provider, long minTime,
            float minDistance, LocationListener listener)
	{
		// The same name check as getLastKnownLocation: go2map registers with CellWifiLocator, and
		// any other name registers with the system.
		if(provider.equals(G2M_PROVIDER))
			g2mProvider.requestUpdates(minTime, minDistance, listener);
		else locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}
	
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
            LocationListener listener, Looper looper)
	{
		if(provider.equals(G2M_PROVIDER))
			g2mProvider.requestUpdates(minTime, minDistance, listener, looper);
		else 
			locationManager.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
	}
	
	public void requestLocationUpdates(String provider, long minTime,
            float minDistance, PendingIntent intent)
	{

		// Unlike the listener variants, this PendingIntent form does no name routing and always
		// uses the system manager.
		locationManager.requestLocationUpdates(provider, minTime, minDistance, intent);
	}
	
	/**
	 * The name of the cell / wifi provider, routed to CellWifiLocator by the methods above.
	 */
	public static final String G2M_PROVIDER = "go2map";
	
	/**
	 * These strings equal the matching provider names and intent extra keys defined by Android's
	 * LocationManager.
	 */
	public static final String GPS_PROVIDER = "gps";
	public static final String NETWORK_PROVIDER = "network";
	
	public static final String KEY_LOCATION_CHANGED = "location";
	public static final String KEY_PROVIDER_ENABLED = "providerEnabled";
	public static final String KEY_STATUS_CHANGED = "status";
	public static final String KEY_PROXIMITY_ENTERING = "entering";
}
