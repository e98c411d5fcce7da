/*
 * Gathers GSM or CDMA cell sightings, Wi-Fi scan results, GPS and network location fixes and
 * telephony details, and packs them into a 16-byte-padded binary request that is encrypted and
 * encoded. That request is posted as an HTTP form together with a JSON snapshot of the cell and
 * Wi-Fi state, and the XML reply becomes a Location handed to listeners. getInstance builds one
 * shared instance, which registers phone-state, connectivity and location callbacks and holds a
 * scan-only Wi-Fi lock. requestUpdates starts one polling thread per listener that loops
 * collectRequest, postQuery, parse and callback, and removeUpdates cancels it. release undoes the
 * constructor's registrations and clears the instance.
 */
package com.fentetix.mapapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * CellWifiLocator单例类，收集所有需要的信息，封装成请求发送给服务器，解析返回的结果。
 */
final class CellWifiLocator
{
    // 列出所有可引用的变量
    private Context                context               = null;         // 上下文
    private ConnectivityManager     connectivityManager   = null;         // 连接管理
    private TelephonyManager        telephonyManager      = null;         // 手机属性
    private LocationManager         locationManager       = null;         // 地理位置
    private WifiManager             wifiManager           = null;         // 无限连接
    /**
     * Created and acquired in the constructor and released only in release, so it stays held for
     * the whole life of the instance.
     */
    private WifiManager.WifiLock    wifiLock              = null;         // 无限连接锁
    // 以上变量均为系统提供的变量
    
    private LocationFix             gpsFix                = new LocationFix();    // GPS地理位置定位信息
    /**
     * Filled by networkListener, as gpsFix is by gpsListener; encodeRequest writes each fix only
     * when both of its coordinates are below 1e5.
     */
    private LocationFix             networkFix            = new LocationFix();    // 无限连接地理位置信息
    private DeviceProfile           deviceProfile         = new DeviceProfile();
    /**
     * Newest sighting is inserted at index 0, then the vector is sorted and cut to ten entries, so
     * its final order follows GsmCell's ordering rather than arrival order.
     */
    private Vector<GsmCell>         gsmCells              = new Vector<GsmCell>();
    private Vector<CdmaCell>        cdmaCells             = new Vector<CdmaCell>();
    /**
     * Rebuilt from scratch by every collectRequest call, so it only ever holds the results of the
     * latest scan.
     */
    private Vector<WifiScanRecord>  wifiScans             = new Vector<WifiScanRecord>();
    /**
     * Static, so it applies to every instance; when true, collectRequest may switch Wi-Fi on just
     * to scan, and postQuery then waits for a connection.
     */
    private static boolean          wifiScanEnabled       = false;        // wifi开关
    /**
     * Recomputed at the start of each collectRequest; true only when Wi-Fi scanning is enabled and
     * the radio was off, meaning this code switched it on and must switch it off again.
     */
    private boolean                 wifiEnabledByUs       = false;
    /**
     * These two flags make startLocationUpdates register each provider once; the listeners'
     * disable callbacks reset them so a later call can register again.
     */
    private boolean                 gpsActive             = false;
    private boolean                 networkActive         = false;
    private String                  lastRequest           = "";           // 编码后的请求
    /**
     * Shared by all LocationThreads: each loop copies it, replaces it only after a successful
     * reply, and delivers it to the listener even when the request failed.
     */
    private Location                lastLocation          = new Location(LocationManager.GPS_PROVIDER);   // 定位后的最新坐标
    // 单例模式创建的实例
    private static CellWifiLocator
                                instance              = null;
    
    /**
     * Static and incremented once per encodeRequest, so all threads and instances share one
     * sequence; run only paces its loop once this exceeds 3.
     */
    private static int             requestCount          = 0;            // 请求计数
    /**
     * Stays -1 until the first cell callback; the debug report and the out-of-service handler
     * branch on it.
     */
    private int                     phoneType             = -1;           // 1: GSM, 2: CDMA
    // 发布信息
    private static G2MStatusListener statusListener        = null;         // 发布信息变量
    
    /**
     * Turns a platform cell location into a GsmCell or CdmaCell entry and keeps at most the ten
     * entries that sort first in the matching history vector.
     */
    private void onCellReceived(CellLocation location)	
    {
    	if (location instanceof GsmCellLocation) {
    	    phoneType = TelephonyManager.PHONE_TYPE_GSM;
    	    GsmCell cell = new GsmCell();
    	    cell.lac  = ((GsmCellLocation)location).getLac();
    	    cell.cid  = ((GsmCellLocation)location).getCid();
    	    cell.time = System.currentTimeMillis();
    	    // Sightings with an unknown lac or cid (-1) are dropped here, so only complete GSM
    	    // identities enter the history.
    	    if (cell.lac!=-1 && cell.cid!=-1)
    	    {
		gsmCells.add(0, cell);
		
		final int MAX_CELL_SIZE = 10;
		// Sorting and trimming a copy, then swapping its contents back, keeps gsmCells itself
		// within the ten-entry limit; for example an eleventh sighting is added, sorted, and the
		// entry sorted last is removed.
		Vector<GsmCell> v = new Vector<GsmCell>(gsmCells);
		Collections.sort(v);
		if (v.size() > MAX_CELL_SIZE)
		    v.subList(MAX_CELL_SIZE, v.size()).clear();
		
		gsmCells.clear();
		gsmCells.addAll(v);
    	    }
    	} else {
    	    try {
    	    	// Probes for the CDMA class; if it is absent the exception is swallowed and
    	    	// neither phoneType nor cdmaCells changes.
    	    	Class.forName("android.telephony.cdma.CdmaCellLocation");
    	    	final CdmaCell cell;
    	    	phoneType = TelephonyManager.PHONE_TYPE_CDMA;
    	    	CdmaCellAdapter adapter = new CdmaCellAdapter(location);
    	    	cell = new CdmaCell();
    	    	// A negative value from the adapter means unavailable, so the CdmaCell keeps its
    	    	// own default for that field, as it does for networkId and systemId below.
    	    	cell.stationId = (adapter.getBaseStationId()<0)?cell.stationId:
    	    	    adapter.getBaseStationId();
    	    	cell.networkId = (adapter.getNetworkId()<0)?cell.networkId:
    	    	    adapter.getNetworkId();
    	    	cell.systemId  = (adapter.getSystemId()<0)?cell.systemId:
    	    	    adapter.getSystemId();
    	    	cell.time      = System.currentTimeMillis();
    	    	final int lat  = adapter.getBaseStationLatitude();
    	    	final int lon  = adapter.getBaseStationLongitude();
    	    	// Coordinates are copied only when both stay below this bound; otherwise the cell
    	    	// keeps its default lat and lon.
    	    	if (lat<2147473647 && lon<2147473647)
    	    	{
    	    	    cell.lat   = lat;
    	            cell.lon   = lon;
    	    	}
    		// A cell is kept only when station, network and system ids are all known; the same
    		// insert, sort and trim-to-ten step as for GSM follows.
    		if (cell.stationId != -1 && cell.networkId != -1 && cell.systemId != -1) 
    		{
    		    cdmaCells.add(0, cell);
    		    Vector<CdmaCell> v=new Vector<CdmaCell>(cdmaCells);
    		    Collections.sort(v);
    		    final int MAX_CDMACELL_SIZE = 10;
    		    if (v.size() > MAX_CDMACELL_SIZE)
    		        v.subList(MAX_CDMACELL_SIZE, v.size()).clear();
    		    
    		    cdmaCells.clear();
    		    cdmaCells.addAll(v);
    		}
    	    }
    	    catch(ClassNotFoundException e)
    	    {
    	    }
    	}
    }
    
    /**
     * Registered in the constructor for cell-location and service-state events and unregistered in
     * release.
     */
    private PhoneStateListener phoneListener = new PhoneStateListener()
    {
        public final void onCellLocationChanged(CellLocation location)
        {
            onCellReceived(location);
        }

        public final void onServiceStateChanged(ServiceState serviceState)
        {
            super.onServiceStateChanged(serviceState);
            
            // While the phone is out of service, a placeholder entry stamped with the current time
            // is pushed for the last seen phone type: ids of -1, plus lat and lon of 0 for CDMA.
            // Nothing is pushed while phoneType is still -1.
            if (serviceState.getState() != ServiceState.STATE_IN_SERVICE)
            {
                if(phoneType == TelephonyManager.PHONE_TYPE_GSM) {
            		GsmCell cell = new GsmCell();
        	    	cell.lac = -1;
        	    	cell.cid = -1;
        	    	cell.time =System.currentTimeMillis();
        	    	gsmCells.add(0,cell);
        	    	Vector<GsmCell> v = new Vector<GsmCell>(gsmCells);
        	    	Collections.sort(gsmCells);
        	    	final int MAX_CELL_SIZE = 10;
        	    	if(v.size()>MAX_CELL_SIZE)
        	    	    v.subList(MAX_CELL_SIZE,v.size()).clear();
        	    	
        	    	gsmCells.clear();
        	    	gsmCells.addAll(v);
                } else if(phoneType == TelephonyManager.PHONE_TYPE_CDMA) { 
                	CdmaCell cell = new CdmaCell();
            		cell.stationId = -1;
                	cell.networkId = -1;
                	cell.systemId  = -1;
                	cell.time      =System.currentTimeMillis();
                	cell.lat = 0;
                	cell.lon = 0;
                	cdmaCells.add(0,cell);
                	Vector<CdmaCell> v = new Vector<CdmaCell>(cdmaCells);
                	Collections.sort(cdmaCells);
                	final int MAX_CDMACELL_SIZE = 10;
                	if(v.size()>MAX_CDMACELL_SIZE)
                	    v.subList(MAX_CDMACELL_SIZE,v.size()).clear();	
                	cdmaCells.clear();
                	cdmaCells.addAll(v);
                }
            }
        }
    };
    
    private LocationListener gpsListener = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            // These fields are read later by encodeRequest, which also uses the fix time relative
            // to the request time.
            gpsFix.lat = location.getLatitude ();
            gpsFix.lon = location.getLongitude();
            gpsFix.accuracy = location.getAccuracy();
            gpsFix.time = location.getTime();
        }

        public void onProviderDisabled(String provider)
        {
            // Unregistering and clearing gpsActive lets startLocationUpdates register the GPS
            // provider again once it comes back.
            if (LocationManager.GPS_PROVIDER.equals(provider))
            {
                locationManager.removeUpdates(gpsListener);
                gpsActive = false;
            }
        }

        public void onProviderEnabled(String provider)
        {
            if (LocationManager.GPS_PROVIDER.equals(provider))
            {
                // Re-registers with a 100-metre minimum distance, while startLocationUpdates
                // registers with 0 time and 0 distance.
                locationManager.requestLocationUpdates(
                		            LocationManager.GPS_PROVIDER, 
                		            0, 
                		            100.0F, 
                		            gpsListener);
                gpsActive = true;
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };
    
    private LocationListener networkListener = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            // Same copy as gpsListener but into networkFix, which encodeRequest writes as its own
            // tagged section.
            networkFix.lat = location.getLatitude ();
            networkFix.lon = location.getLongitude();
            networkFix.accuracy = location.getAccuracy();
            networkFix.time     = location.getTime();
        }

        public void onProviderDisabled(String provider)
        {
            if (LocationManager.NETWORK_PROVIDER.equals(provider))
            {
                locationManager.removeUpdates(networkListener);
                networkActive = false;
            }
        }

        public void onProviderEnabled(String provider)
        {
            if (LocationManager.NETWORK_PROVIDER.equals(provider))
            {
                locationManager.requestLocationUpdates(
                		            LocationManager.NETWORK_PROVIDER, 
                		            0, 
                		            100.0F, 
                		            networkListener);
                networkActive = true;
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };
    
    private boolean networkConnected = false;
    /**
     * Keeps networkConnected for postQuery's wait loop: a connected Wi-Fi network sets it false,
     * any other connected type sets it true, and non-connected states leave it unchanged.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        public final void onReceive(Context context, Intent intent)
    	{
            // Reads the connectivity broadcast's "networkInfo" extra and calls getState on it
            // directly.
            NetworkInfo nwInfo = intent.getParcelableExtra("networkInfo");
            if (nwInfo.getState() == NetworkInfo.State.CONNECTED) {
        		if (nwInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        		    networkConnected = false;
        		} else {
        		    networkConnected = true;
        		}
        	}
    	}
    };
    
    /**
     * Called on every requestUpdates; each provider is registered only when it is enabled and not
     * already active, so repeated calls add no duplicate registrations.
     */
    final void startLocationUpdates()
    {
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !gpsActive)
        {
            locationManager.requestLocationUpdates(
        		          LocationManager.GPS_PROVIDER, 
        		          0, 0,
        		          gpsListener);
            gpsActive = true;
        }
	    
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !networkActive)
        {
            locationManager.requestLocationUpdates(
        		          LocationManager.NETWORK_PROVIDER, 
        		          0, 0, 
        		          networkListener);
	        networkActive = true;
        }
    }
    
    /**
     * Called by removeUpdates once no listener is left; unregisters whichever providers are active
     * and clears their flags.
     */
    final void stopLocationUpdates()
    {
        if(gpsActive)
        {
            locationManager.removeUpdates(gpsListener);
            gpsActive = false;
        }
        if(networkActive)
        {
            locationManager.removeUpdates(networkListener);
            networkActive = false;
        }
    }
    
    /**
     * Private so that getInstance alone creates the object; the Wi-Fi lock, phone listener and
     * connectivity receiver set up here stay in place until release.
     */
    private CellWifiLocator(Context context)
    {
	this.context = context;
	// infoGatherer must exist before any LocationThread runs, since postQuery calls it for the
	// key_mobile field.
	infoGatherer = new MobileInfoGatherer();
	
	connectivityManager = (ConnectivityManager)(context.getSystemService(Context.CONNECTIVITY_SERVICE));
	locationManager = (LocationManager)(context.getSystemService(Context.LOCATION_SERVICE));
	wifiManager = (WifiManager)(context.getSystemService(Context.WIFI_SERVICE));
	wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "locator");
	// The isHeld check avoids acquiring the same lock twice.
	if (!wifiLock.isHeld())
	    wifiLock.acquire();

	telephonyManager = (TelephonyManager)(context.getSystemService(Context.TELEPHONY_SERVICE));
	telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SERVICE_STATE);
	context.registerReceiver(connectivityReceiver, 
		new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static void setStatusListener(G2MStatusListener listener)
    {
        statusListener = listener;
    }
    
    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore their argument until release clears it.
     */
    static CellWifiLocator getInstance(Context context)
    {
        if (instance == null)
            instance = new CellWifiLocator(context);
        return instance;
    }

    /**
     * Worker that repeatedly queries the server and reports the result to one LocationListener,
     * either directly or through a Handler on the given looper.
     */
    private final class LocationThread extends Thread
    {
        private LocationListener listener;
        private long             intervalMillis;
        private volatile boolean running = false;
        /**
         * Kept across loop iterations; each iteration overwrites it with the outcome of its own
         * request before publishing it.
         */
        private int              statusCode = G2MStatusListener.UNKNOWN;
        private Handler          handler;
        
        public LocationThread(
        	long             minTime,
        	float            minDistance,
        	LocationListener listener,
        	Looper           looper)
        {
            // Used as the target period of one loop iteration; the sleep in run subtracts the time
            // the request itself took.
            this.intervalMillis = minTime;
            this.listener = listener;
            // Fixes are delivered on the looper's thread; without one, on this worker thread.
            this.handler = (looper == null) ? null : new Handler(looper);
            // Set before start so the loop runs from the first check; cancel clears it.
            running = true;
        }
        
        /**
         * Only clears the flag, so a running iteration, including its sleep and callback, finishes
         * before the loop exits.
         */
        final void cancel()
        {
            running = false;
        }
        
        public final void run()
        {
            Location newLocation = null;
            while(running)
            {
                long current = System.currentTimeMillis();
                // Starting from a copy of the last location means only the fields set below change
                // on success.
                newLocation = new Location(lastLocation);
                // 尝试上网获取地址
                try
                {
                    String result = postQuery(collectRequest());
                    if (result != null)
                    {
	                    InputStream is = new ByteArrayInputStream(result.getBytes());
	                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                    // Entity references are not expanded while the reply is parsed.
	                    factory.setExpandEntityReferences(false);
	                    final DocumentBuilder parser = factory.newDocumentBuilder();
	                    final Document doc = parser.parse(is);
	                    final Element root = doc.getDocumentElement();
	                    // The reply must have a root element named location with lon, lat and
	                    // range attributes, or an err attribute; any other root counts as a parse
	                    // failure.
	                    if ("location".equals(root.getTagName()))
	                    {
	                        if (!root.hasAttribute("err"))
	                        {
	                            final String sLongitude = root.getAttribute("lon"); //经度
	                            final String sLatitude  = root.getAttribute("lat"); //纬度
	                            // The raw attributes are built into a Point as (longitude,
	                            // latitude) and passed through Convertor.translate; the converted
	                            // LatLng, not the raw values, goes into the location.
	                            final Point  location   = new Point(
	                        	                      	    Double.parseDouble(sLongitude),
	                        	    	                    Double.parseDouble(sLatitude));
	                            final LatLng latLng     = Convertor.translate(location);
	                            
	                            final String sRange     = root.getAttribute("range"); //精确度
	
	                            newLocation.setLongitude(latLng.lng());
	                            newLocation.setLatitude (latLng.lat());
	                            // range becomes the accuracy; a non-numeric range throws
	                            // NumberFormatException and is reported as a parse failure.
	                            newLocation.setAccuracy (Float.parseFloat(sRange));
	                            newLocation.setTime(System.currentTimeMillis());
	                            
	                            float[] distance = new float[3];
	                            Location.distanceBetween(Double.parseDouble(sLatitude),
	                        	    	             Double.parseDouble(sLongitude),
	                        	    	             lastLocation.getLatitude(),
	                        	    	             lastLocation.getLongitude(),
	                        	    	             distance);
	                            
	                            // lastLocation changes only here, so every failed iteration
	                            // redelivers the previous fix.
	                            lastLocation = newLocation;
	                            statusCode = G2MStatusListener.SUCCESS;
	                        }
	                        else
	                        {
	                            final String err = root.getAttribute("err");
	                            // Server codes 1 to 4 map to their own status codes and any other
	                            // number to UNKNOWN; a non-numeric err throws and ends as a parse
	                            // failure.
	                            switch(Integer.parseInt(err))
	                            {
		                        case 1:
		                            statusCode = G2MStatusListener.SERVER_ERROR_1;
		                            break;
		                        case 2:
		                            statusCode = G2MStatusListener.SERVER_ERROR_2;
		                            break;
		                        case 3:
		                            statusCode = G2MStatusListener.SERVER_ERROR_3;
		                            break;
		                        case 4:
		                            statusCode = G2MStatusListener.SERVER_ERROR_4;
		                            break;
		                        default:
		                            statusCode = G2MStatusListener.UNKNOWN;
		                            break;
	                            }
	                        }
	                    }
	                    else
	                    {
	                        statusCode = G2MStatusListener.CLIENT_LOCATION_RESULT_PARSE_EXCEPTION;
	                    }                    
                    }
                    else
                    {
                        statusCode = G2MStatusListener.CLIENT_NETWORK_UNREACHABLE;
                    }
                }
                catch (ParserConfigurationException e)
                {
                    statusCode = G2MStatusListener.CLIENT_LOCATION_RESULT_PARSE_EXCEPTION;
                }
                catch ( SAXException e)
                {
                    statusCode = G2MStatusListener.CLIENT_LOCATION_RESULT_PARSE_EXCEPTION;
                }
                catch (NumberFormatException e)
                {
                    statusCode = G2MStatusListener.CLIENT_LOCATION_RESULT_PARSE_EXCEPTION;
                }
                catch ( IOException e)
                {
                    // Connection, write and read failures in postQuery all end here.
                    statusCode = G2MStatusListener.CLIENT_NETWORK_UNREACHABLE;
                }
                finally
                {
                	// Pacing: with an interval of 5000 ms and a request that took 1200 ms the
                	// thread sleeps 3800 ms; if the request took 6000 ms the negative remainder is
                	// clamped to 0.
                	long elapsed = System.currentTimeMillis() - current;

                	if (requestCount > 3){
                		try {
                			sleep((intervalMillis-elapsed)<0?0:(intervalMillis-elapsed));
                		}
                		catch(InterruptedException e) {
                		    // interrupted
                		}
                	}
                	// The static status listener hears every iteration's status code, including
                	// failures, from every running thread.
                	if (statusListener != null)
                	    statusListener.onStatusCodeChanged(statusCode);
                	// Copying the field into a final local means the posted Runnable delivers this
                	// iteration's fix even if another thread replaces lastLocation before the
                	// Handler runs it.
                	final Location fix = lastLocation;
                	if (handler == null)
                	    listener.onLocationChanged(fix);
                	else
                	    handler.post(new Runnable() {
                	        public void run() {
                	            listener.onLocationChanged(fix);
                	        }
                	    });
                }
            }
        }
        
        /**
         * Sends the encoded request as a POST form, choosing a direct connection or one of two
         * proxy styles from the active network and the system proxy, and returns the whole reply
         * body as one string.
         */
        private String postQuery(String query) throws IOException
        {
        	// Waits up to 10 × 600 ms = 6 s for networkConnected, but only when collectRequest had
        	// to switch Wi-Fi on itself.
        	if (wifiScanEnabled && wifiEnabledByUs) {
        		int waits = 0;
        		while (waits < 10 && !networkConnected) {
        			try {
        				sleep(600);
        			} catch (InterruptedException e) {
        			    // interrupted
        			}
        			waits ++;
        		}
        	}
        	
        	final int noNetwork= 0;
        	final int cmwap    = 1;
            final int telecomm = 2;
        	final String host  = Proxy.getDefaultHost();
            final int port     = Proxy.getDefaultPort();
            final NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
            // Wi-Fi always connects directly. With no active network, or a non-Wi-Fi one, the
            // default proxy decides: no proxy host means direct, the one host named below means a
            // standard HTTP proxy, and any other host means the gateway style with a host header.
            int configuration  = -1;
            // 10.0.0.200 为电信 WAP 代理
            if (nwInfo == null)
            {
                if (host == null)
                	configuration = noNetwork;
            	else if ("10.0.0.200".equals(host))
            	    configuration = telecomm;
                else
                	configuration = cmwap;
            }
            else
            {
            	if (nwInfo.getType() != ConnectivityManager.TYPE_WIFI)
            	{
        			if (host == null)
        				configuration = noNetwork;
        			else if ("10.0.0.200".equals(host))
        			    configuration = telecomm;
        			else
        			    configuration = cmwap;
            	}
            	else
            	{
            	    configuration = noNetwork;
            	}
            }
            
            HttpURLConnection uc = null;
            try
            {
		    	URL target = null;
		    	switch(configuration)
		    	{
				    // Gateway style: the request goes to the proxy's own host and port, and the
				    // real server host travels in the X-Online-Host header.
				    case cmwap:
				        target = new URL("http", host, port, "/location");
				        uc = (HttpURLConnection)target.openConnection();
				        uc.addRequestProperty("X-Online-Host", "locator.example");
						break;
					// Standard proxy style: the full server URL is opened through an HTTP proxy at
					// the default host and port.
					case telecomm:
					    target = new URL("http", "locator.example", "/location");
					    java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, 
						        		new InetSocketAddress(host, port));
						uc = (HttpURLConnection)target.openConnection(proxy);
						break;
					default:
					    target = new URL("http", "locator.example", "/location");
					    uc = (HttpURLConnection)target.openConnection();
					    break;
		        }
	            // Only a read timeout of 5 s is set here; no connect timeout is set.
	            uc.setReadTimeout(5000);
		        uc.setRequestProperty("Connection", "close");
		        uc.setDoOutput(true);
		        uc.setDoInput (true);
		        uc.setRequestMethod("POST");

				// The form carries the encoded binary request as key, plus device, build, app
				// version, time and operator fields.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("beiduo_ver", 
						"3.0"));
				params.add(new BasicNameValuePair("key", 
					        query));
				params.add(new BasicNameValuePair("coordinate", 
						"mercator"));
				
				// The device id is looked up once and cached in the outer field; it stays null if
				// the telephony service is missing.
				if(deviceId == null)
				{
					TelephonyManager telephonyManager = (TelephonyManager)(context.getSystemService(Context.TELEPHONY_SERVICE));
					if(telephonyManager != null)
					{
						deviceId = telephonyManager.getDeviceId();
					}
				}
				params.add(new BasicNameValuePair("device",
						deviceId));
				params.add(new BasicNameValuePair("uvid",
						uvid));
				params.add(new BasicNameValuePair("manufacturer",
						android.os.Build.MANUFACTURER));
				params.add(new BasicNameValuePair("platform",
						android.os.Build.MODEL));
				params.add(new BasicNameValuePair("product",
						product));
				// gain returns null if building its JSON throws, so this field can be sent without
				// a value.
				params.add(new BasicNameValuePair("key_mobile",
						infoGatherer.gain(context)));
				
				params.add(new BasicNameValuePair("versioncode",
						String.valueOf(getVersionCode())));
				// Formatted in the device's default time zone, with no zone in the string.
				Date currentTime = new Date(System.currentTimeMillis());
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentTimeString = simpleDateFormat.format(currentTime);
				params.add(new BasicNameValuePair("time",
						currentTimeString));
				
				// The operator name is read once and reused for later requests, even if the
				// operator changes.
				if(networkOperatorName == null)
				{
						TelephonyManager telephonyManager = (TelephonyManager)(context.getSystemService(Context.TELEPHONY_SERVICE));
						networkOperatorName = telephonyManager.getNetworkOperatorName();
				}
				params.add(new BasicNameValuePair("networkoperatorname", 
						networkOperatorName));
				
				
				OutputStream os = uc.getOutputStream();
				// The form is URL-encoded in the GBK charset, while the reply below is decoded as
				// UTF-8.
				new UrlEncodedFormEntity(params,"GBK").writeTo(os);
				os.flush();
				
				// readLine drops the line breaks, so the string passed to the XML parser has them
				// removed.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(uc.getInputStream(), "utf-8"));
				StringBuilder result = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
				return result.toString();
            }
            finally
            {
            	// Runs on success and on every exception, so each request uses a fresh connection.
            	if (uc != null)
            		uc.disconnect();
            }
        }
        
        /**
         * 0 means not yet fetched; if the package lookup fails the value stays 0 and the lookup is
         * repeated on the next request.
         */
        private int getVersionCode()
        {
            if (versionCode == 0)
            {
                try {
                    versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return versionCode;
        }
    }
    
    /**
     * One polling thread per listener; every access is synchronized on this map.
     */
    private HashMap<LocationListener, LocationThread> listenerThreads = 
    	new HashMap<LocationListener, LocationThread>();
    /**
     * Clamps minTime to at least 10 ms (a request for 0 becomes 10) and minDistance to at least 0,
     * starts the platform location updates, and returns false without a new thread if this
     * listener already has one.
     */
    final boolean requestUpdates(
    	long             minTime, 
	    float            minDistance, 
	    LocationListener listener,
	    Looper           looper)
    {
        if (listener == null)
        	throw new IllegalArgumentException("Listener==null.");
        
        if(minTime<10L)
            minTime = 10L;
        
        if(minDistance<0.0F) 
            minDistance = 0.0F;
        
        // Runs before the duplicate check, so even a rejected request makes sure the GPS and
        // network providers are registered.
        startLocationUpdates();
        
        synchronized(listenerThreads)
        {
	        LocationThread thread = listenerThreads.get(listener);
	        if (thread != null)
	            return false;
	        thread = new LocationThread(minTime,minDistance,listener,looper);
	        thread.start();
	        listenerThreads.put(listener,thread);
	        return true;
        }
    }
    
    final boolean requestUpdates(
    		long             minTime, 
    		float            minDistance, 
    		LocationListener listener)
    {
    	// Without a looper argument, fixes are delivered on the main thread.
    	return requestUpdates(minTime,minDistance,listener,Looper.getMainLooper());
    }
    
    /**
     * Cancels the listener's thread and returns false if it had none; the emptiness check runs
     * first, so location updates stop once no thread is left even when the listener was unknown.
     */
    final boolean removeUpdates(LocationListener listener)
    {
        synchronized(listenerThreads)
        {
            LocationThread thread = listenerThreads.remove(listener);
            // gps and network fixes stay on while any listener remains.
            if (listenerThreads.isEmpty())
                stopLocationUpdates();
            if (thread == null)
                return false;
            // cancel does not interrupt the thread, so it can stay asleep for up to one interval
            // before it exits.
            thread.cancel();
        }
        return true;
    }
    
    /**
     * While debugMode is true, collectRequest also builds a text report of the collected data in
     * debugReport.
     */
    private boolean  debugMode   = false;
    private String   debugReport;

    /**
     * deviceId, uvid, product and versionCode are form fields that postQuery fills in.
     */
    private String deviceId=null;
	private String uvid = "";
	private String product = "android_api_v"
			+ ApiInfo.getApiVersion();
    private int versionCode = 0;
    
    /**
     * Refreshes the device profile, runs a Wi-Fi scan when allowed, optionally builds the debug
     * report, and returns the encoded request, which is also kept in lastRequest.
     */
    final String collectRequest()
    {
        final long currentTimeMillis = System.currentTimeMillis();
        
        // Each profile field is overwritten only when the platform returns a value, so a value
        // read earlier survives a later null.
        if (deviceProfile.model == null)
            deviceProfile.model = Build.MODEL;
        
        if (telephonyManager.getDeviceId() != null)
            deviceProfile.deviceId = telephonyManager.getDeviceId();
        
        if (telephonyManager.getDeviceSoftwareVersion() != null)
            deviceProfile.deviceSoftwareVersion = "3.2.3";
        
        if (telephonyManager.getLine1Number() != null)
            deviceProfile.line1Number = telephonyManager.getLine1Number();
        
        if (telephonyManager.getNetworkCountryIso() != null)
            deviceProfile.networkCountryIso = telephonyManager.getNetworkCountryIso();
        
        if (telephonyManager.getNetworkOperator() != null)
            deviceProfile.networkOperator = telephonyManager.getNetworkOperator();
        
        if (telephonyManager.getNetworkOperatorName() != null)
            deviceProfile.networkOperatorName = telephonyManager.getNetworkOperatorName();
        
        if (telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN)
            deviceProfile.networkType = telephonyManager.getNetworkType();
        
        if (telephonyManager.getSimCountryIso() != null)
            deviceProfile.simCountryIso = telephonyManager.getSimCountryIso();
        
        if (telephonyManager.getSimOperator() != null)
            deviceProfile.simOperator = telephonyManager.getSimOperator();
        
        if (telephonyManager.getSimOperatorName() != null)
            deviceProfile.SimOperatorName = telephonyManager.getSimOperatorName();
        
        if (telephonyManager.getSimSerialNumber() != null)
            deviceProfile.SimSerialNumber = telephonyManager.getSimSerialNumber();
        
        if (telephonyManager.getSubscriberId() != null)
            deviceProfile.subscriberId = telephonyManager.getSubscriberId();
        
        // Roaming is a plain boolean and is always overwritten.
        deviceProfile.isNetworkRoaming = telephonyManager.isNetworkRoaming();
        
        // Starting each call with no scans and wifiEnabledByUs false means stale results and a
        // previous call's Wi-Fi state never carry over.
        wifiScans.clear();
        wifiEnabledByUs = false;
        if (wifiScanEnabled)
        {
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
                wifiEnabledByUs = true;
        }
        
        try
        {
	        // Three paths: scanning allowed and Wi-Fi off means switch it on and read results;
	        // scanning allowed and on means start a scan and read; scanning not allowed means scan
	        // only if Wi-Fi is already enabled. scanWifi reads results right away, so it gets
	        // whatever results the system holds at that moment.
	        if (wifiScanEnabled)
	        {
	            if (wifiEnabledByUs)
	            {
	                wifiManager.setWifiEnabled (true);
	                scanWifi();
	            }
	            else
	            {
	                wifiManager.startScan();
	                scanWifi();
	            }
	        }
	        else
	        {
	            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
	            {
	                wifiManager.startScan();
	                scanWifi();
	            }
	        }
        }
        finally
        {
	        // In finally, so Wi-Fi that this call switched on is switched off again after a 1 s
	        // pause, even if scanning threw.
	        if (wifiScanEnabled && wifiEnabledByUs)
	        {
	        	try {
	        		Thread.sleep(1000);
	        	} catch (InterruptedException e) {
	        		//阻塞事件
	        	}
	            wifiManager.setWifiEnabled(false);
	        }
        }
        
        if (debugMode)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("TESTING: No." + requestCount + " GET Location.\n");
            sb.append("phone model: " + deviceProfile.model + "\n");
            sb.append("network type = " + telephonyManager.getNetworkType() + "\n");
            Iterator<String> it = locationManager.getProviders(true).iterator();
            sb.append("avaible providers =");
            while(it.hasNext())
            {
                sb.append(it.next() + "; ");
            }
            sb.append("\n");
            // The same 1e5 bound that encodeRequest uses decides whether a fix appears in the
            // report.
            if (gpsFix.lat < 1e5 && gpsFix.lon < 1e5)
                sb.append("lastKnownGpsLocation: " + gpsFix.toString(currentTimeMillis));
            if (networkFix.lat < 1e5 && networkFix.lon < 1e5)
                sb.append("lastKnownNetworkLocation: " + networkFix.toString(currentTimeMillis));
            
            if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
            	sb.append("phoneType=GSM; ");
            	sb.append("Size=" + gsmCells.size() + "\n");
            	for (GsmCell cell : gsmCells)
                    sb.append(cell.toString(currentTimeMillis));
            } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            	sb.append("phoneType=CDMA; ");
            	sb.append("Size=" + cdmaCells.size() + "\n");
        		for (CdmaCell cell : cdmaCells)
        			sb.append(cell.toString(currentTimeMillis));
        	}
            
            Iterator<WifiScanRecord> wifiIt = wifiScans.iterator();
            sb.append("wifi scan time:" + currentTimeMillis + "; size=" + wifiScans.size() + "\n");
            while(wifiIt.hasNext())
                 sb.append( wifiIt.next().toString() );
            sb.append("\n");

            // Neighbouring cells are listed by cid only and appear in the report, not in the
            // encoded request.
            List<NeighboringCellInfo> neighborcells = telephonyManager.getNeighboringCellInfo();
          	Iterator<NeighboringCellInfo> ite = neighborcells.iterator();
              sb.append("NeighboringCell scan time:" + currentTimeMillis + "; size=" + neighborcells.size() + "\n");
          	    while(ite.hasNext()){
          	    	NeighboringCellInfo neighborCellInfo = ite.next();
          	    	sb.append("neighbor cell id: " + neighborCellInfo.getCid() + "\n");
          	    }
            
            
            debugReport = sb.toString();
        }                    // end of debug report
        
        // encodeRequest increments requestCount, so each collectRequest call uses the next
        // sequence number.
        lastRequest = encodeRequest(currentTimeMillis);       
        return lastRequest;
    }
    /**
     * Builds the JSON snapshot sent as key_mobile: operator codes, the serving GSM or CDMA cell
     * with its GSM neighbours, and the current Wi-Fi connection.
     */
    final class MobileInfoGatherer {

    	private final int schemaVersion = 8;

    	private Method lacMethod = null;
    	private Method networkTypeMethod = null;

    	/**
    	 * Both neighbour methods are looked up by reflection; if either lookup throws, both stay
    	 * null and gainCells skips the neighbour list.
    	 */
    	public MobileInfoGatherer() {

    		try {
    			lacMethod = NeighboringCellInfo.class
    			.getMethod("getLac");
    			networkTypeMethod = NeighboringCellInfo.class
    			.getMethod("getNetworkType");
    		} catch (Throwable t) {
    			lacMethod = null;
    			networkTypeMethod = null;
    		}
    	}

    	/**
    	 * Combines the cell and Wi-Fi objects under "cells" and "wifi"; any exception yields null
    	 * instead of partial JSON.
    	 */
    	public final String gain(Context context) {
    		try {
    			JSONObject cell = gainCells(context);
    			JSONObject wifi = gainWifi(context);
    			JSONObject json = new JSONObject();
    			json.put("cells", cell);
    			json.put("wifi", wifi);
    			return json.toString();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return null;
    	}

    	/**
    	 * Every failure is caught, so the result is always an object, possibly empty or holding
    	 * only the operator codes.
    	 */
    	public final JSONObject gainCells(Context context) {
    		JSONObject root = new JSONObject();
    		try {
    			TelephonyManager tm = (TelephonyManager) context
    			.getSystemService(Context.TELEPHONY_SERVICE);

    			final String operator = tm.getNetworkOperator();
    			if (operator == null || operator.equals("")) {
    				return root;
    			}

    			// The first three characters become mcc and the rest mnc, so "46000" gives mcc
    			// "460" and mnc "00"; a string shorter than three characters throws and is caught
    			// below.
    			root.put("mcc", operator.substring(0, 3));
    			root.put("mnc", operator.substring(3));

    			final int networkType = tm.getNetworkType();

    			// Only GPRS, EDGE and HSDPA are treated as GSM here; other network types, apart
    			// from the CDMA group below, add nothing after the operator codes.
    			if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
    					|| networkType == TelephonyManager.NETWORK_TYPE_EDGE
    					|| networkType == TelephonyManager.NETWORK_TYPE_HSDPA) {
    				GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
    				if (location == null)
    					return root;
    				final JSONObject json = new JSONObject();
    				json.put("cid", location.getCid());
    				json.put("lac", location.getLac());
    				root.put("gsmCell", json);
    				boolean has = false;
    				if (lacMethod == null || networkTypeMethod == null) {
    					return root;
    				}
    				JSONArray array = new JSONArray();
    				List<NeighboringCellInfo> neighbours = tm
    				.getNeighboringCellInfo();
    				// has becomes true on the first neighbour, so an empty neighbour list leaves
    				// the neighboringCells key out.
    				for (NeighboringCellInfo n : neighbours) {
    					has = true;
    					JSONObject n_json = new JSONObject();
    					n_json.put("network_type", networkTypeMethod.invoke(n));
    					n_json.put("cid", n
    							.getCid());
    					n_json.put("lac", lacMethod
    							.invoke(n));
    					n_json.put("rssi", n.getRssi());
    					array.put(n_json);
    				}
    				if (has) {
    					root.put("neighboringCells", array);
    				}
    				return root;
    			} else if (networkType == TelephonyManager.NETWORK_TYPE_1xRTT
    					|| networkType == TelephonyManager.NETWORK_TYPE_CDMA
    					|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
    					|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {

    				// For CDMA types each field is read by name through reflectInvoke.
    				final CellLocation clocation = tm.getCellLocation();
    				if (clocation == null)
    					return root;
    				Class<?> cdmacls = Class
    				.forName("android.telephony.cdma.CdmaCellLocation");
    				if (cdmacls == null)
    					return root;

    				final JSONObject json = new JSONObject();
    				json.put("networkId", reflectInvoke(clocation,
    						"getNetworkId"));
    				json.put("systemId", reflectInvoke(clocation,
    						"getSystemId"));
    				json.put("baseStationId", reflectInvoke(clocation,
    						"getBaseStationId"));
    				json.put("baseStationLongitude", reflectInvoke(clocation,
    						"getBaseStationLongitude"));
    				json.put("baseStationLatitude", reflectInvoke(clocation,
    						"getBaseStationLatitude"));
    				root.put("cdmaCell", json);
    				return root;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		return root;
    	}

    	/**
    	 * Returns -1 on any failure, so -1 in the JSON means either an unavailable value or a real
    	 * -1.
    	 */
    	public final int reflectInvoke(Object obj, String methodName) {
    		try {
    			Class<?> cdmacls = Class.forName("android.telephony.cdma.CdmaCellLocation");
    			Method m = cdmacls.getMethod(methodName);
    			if (m == null) {
    				return -1;
    			}
    			return (Integer) m.invoke(obj);
    		} catch (Throwable t) {

    		}
    		return -1;
    	}

    	/**
    	 * Reports the current connection, not scan results; any exception gives an empty object.
    	 */
    	public final JSONObject gainWifi(Context context) {
    		try {
    			JSONObject root = new JSONObject();
    			WifiManager wManager = (WifiManager) context
    			.getSystemService(Context.WIFI_SERVICE);
    			root.put("wifiState", wManager.getWifiState());
    			WifiInfo info = wManager.getConnectionInfo();
    			root.put("mac_address", info.getMacAddress());
    			root.put("ssid", info.getSSID());
    			root.put("ip_address", info.getIpAddress());
    			root.put("link_speed", info.getLinkSpeed());
    			root.put("network_id", info.getNetworkId());
    			root.put("rssi", info.getRssi());
    			return root;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return new JSONObject();
    	}

    }

    private MobileInfoGatherer infoGatherer = null;
    private String networkOperatorName = null;

    /**
     * Undoes the constructor's listener, receiver and lock registrations and turns Wi-Fi off if
     * this code had switched it on; clearing instance makes the next getInstance build and
     * register a new object.
     */
    final void release() {
        gsmCells.clear();
        cdmaCells.clear();
        telephonyManager.listen(phoneListener,0);
        context.unregisterReceiver(connectivityReceiver);
        if (wifiEnabledByUs) {
            wifiManager.setWifiEnabled(false);
            wifiEnabledByUs = false;
        }
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
        
        instance = null;
    }

    /**
     * Copies BSSID, SSID and signal level of each scan result into wifiScans; any exception is
     * swallowed and leaves whatever records were added before it.
     */
    private void scanWifi()
    {
        try
        {
	        if ((wifiManager.getScanResults()) != null)
	        {
	            Vector<ScanResult> aps = new Vector<ScanResult>();
	            aps.addAll(wifiManager.getScanResults());
	            Vector<ScanResult> clonedAps = (Vector<ScanResult>)(aps.clone());
	            for(ScanResult result : clonedAps)
	            {
	                WifiScanRecord scanRecord = new WifiScanRecord();
	                scanRecord.mac = result.BSSID;
	                scanRecord.ssid = result.SSID;
	                scanRecord.rssi = result.level;
	                wifiScans.add(scanRecord);
	            }
	        }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Layout: a six-byte header (request type 3, the two-byte counter, then 8, 201 and 0), device
     * and network info, then optional sections tagged 1 for GSM, 2 for CDMA, 3 for Wi-Fi and 6 for
     * fixes, zero-padded to a multiple of 16 bytes.
     */
    private String encodeRequest(long currentTimeMillis)
    {
        ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
        // 请求类型：获取位置
        bytesStream.write(3);
        
        requestCount++;
        
        // The counter is written high byte first, so 300 becomes 0x01, 0x2C; only the low 16 bits
        // are kept.
        bytesStream.write((requestCount>>8) & 0xFF);
        bytesStream.write(requestCount & 0xFF);
        
        bytesStream.write(8);
        
        bytesStream.write(201);
        
        bytesStream.write(0);
        
        deviceProfile.writeDeviceInfo(bytesStream);
        
        deviceProfile.writeNetworkInfo(bytesStream);
        
        // The count is taken from the copy that is written, as cells may change meanwhile.
        Vector<GsmCell> gsmCopy = (Vector<GsmCell>)(gsmCells.clone());
        int nGsmCell = gsmCopy.size();
        // A section is written only for 1 to 254 entries, because its count must fit in one byte;
        // an empty list leaves the section out entirely.
        if(nGsmCell > 0 && nGsmCell < 255)
        {
            bytesStream.write(1);
            bytesStream.write(nGsmCell & 0xFF);
            for(GsmCell cell : gsmCopy)
                cell.write(bytesStream,currentTimeMillis);
        }
        
        Vector<CdmaCell> cdmaCopy = (Vector<CdmaCell>)(cdmaCells.clone());
        int nCdmaCell = cdmaCopy.size();
        if(nCdmaCell > 0 && nCdmaCell < 255)
        {
            bytesStream.write(2);
            bytesStream.write(nCdmaCell & 0xFF);
            for(CdmaCell cell : cdmaCopy)
                cell.write(bytesStream,currentTimeMillis);
        }
        
        // The Wi-Fi count and the records come from the scan that collectRequest just ran.
        int nWifiScan = wifiScans.size();
        if(nWifiScan > 0 && nWifiScan < 255)
        {
            bytesStream.write(3);
            bytesStream.write(nWifiScan & 0xFF);
            Vector<WifiScanRecord> scans = (Vector<WifiScanRecord>)(wifiScans.clone());
            for(WifiScanRecord scan : scans)
                scan.write(bytesStream);
        }
        
        if(gpsFix.lat < 1e5 && gpsFix.lon < 1e5)
        {
            // Tag 6 is followed by a subtype: 1 for the GPS fix here and 2 for the network fix
            // below.
            bytesStream.write(6);
            bytesStream.write(1);
            gpsFix.write(bytesStream,currentTimeMillis);
        }
        
        if(networkFix.lat < 1e5 && networkFix.lon < 1e5)
        {
            bytesStream.write(6);
            bytesStream.write(2);
            networkFix.write(bytesStream, currentTimeMillis);
        }
        
        // 按16字节对齐补零
        final int increment = 16;
        // Padding example: a 37-byte body gives mod 5 and gets 11 zero bytes to reach 48; a
        // 32-byte body gets none.
        int mod = bytesStream.size() % increment;
        if(mod != 0)
            for ( int i=0; i<increment-mod; i++ ){
		bytesStream.write(0);
	    }
        
        byte[] postBody = bytesStream.toByteArray();
        
        try
        {
            bytesStream.close();
        }
        catch(IOException e)
        {
        }
        // The padded body is encrypted with this fixed key string and then encoded by
        // PayloadEncoder; the resulting string is sent as the key form field.
        return PayloadEncoder.encode(PayloadEncoder.encrypt(postBody, "<ENCRYPTION_KEY>"));
    }
    
    /**
     * Returns the shared object itself; before the first successful reply it is the empty location
     * built when the field was initialised.
     */
    final Location getLastLocation()
    {
        return lastLocation;
    }
}
