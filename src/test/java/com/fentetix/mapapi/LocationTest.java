/*
 * Exercises LocationManagerProxy, which lists the custom provider after the system ones and passes
 * system providers to LocationManager, and CellWifiLocator, which builds an encrypted binary
 * request of device, cell, wifi and gps data and posts it from a worker thread kept per listener.
 * The singletons are static, so they are reset by reflection before and after every test, with old
 * worker threads stopped first. Posts are steered to a loopback HttpServer through the http proxy
 * system properties. Answers come back as status codes to a callback and as fixes on the main
 * looper, which the tests drive by idling it.
 */
package com.fentetix.mapapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** LocationManagerProxy's routing, and CellWifiLocator's request and answers. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private final Application ctx = RuntimeEnvironment.getApplication();
	private final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	private final LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * The server thread, the worker and the main looper all add to these lists, so they are
	 * synchronized.
	 */
	private final List<String> uris = Collections.synchronizedList(new ArrayList<String>());
	private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
	private final List<Location> fixes = Collections.synchronizedList(new ArrayList<Location>());
	private HttpServer server;
	/**
	 * Set once any fix arrives on a thread other than the main looper; volatile because it is
	 * written from the listener and read by the test thread.
	 */
	private volatile boolean offMainLooper;

	/** Drops the location singletons, first stopping the old locator's go2map threads. */
	static void resetLocation() throws Exception {
		// The static field is read directly so that no instance is created just to be reset.
		CellWifiLocator old = (CellWifiLocator) field(CellWifiLocator.class, "instance").get(null);
		if (old != null) {
			Map<?, ?> threads = (Map<?, ?>) field(CellWifiLocator.class, "listenerThreads").get(old);
			// The entries are copied first because removeUpdates is called while walking them.
			for (Map.Entry<?, ?> e : new ArrayList<Map.Entry<?, ?>>(threads.entrySet())) {
				old.removeUpdates((LocationListener) e.getKey());
				((Thread) e.getValue()).interrupt(); // out of its sleep between posts
				((Thread) e.getValue()).join(6000);
			}
			old.release();
		}
		// The static listener and request counter are cleared too, so the next getInstance starts
		// from scratch.
		field(CellWifiLocator.class, "statusListener").set(null, null);
		field(CellWifiLocator.class, "requestCount").set(null, 0);
		for (String f : new String[] { "instance", "locationManager", "g2mProvider" })
			field(LocationManagerProxy.class, f).set(null, null);
	}

	/** Sends the locator's posts to 127.0.0.1:port; port <= 0 clears the setting. */
	static void proxyTo(int port) {
		if (port > 0) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** The go2map thread that serves a listener. */
	static Thread go2mapThread(LocationListener l) throws Exception {
		// Looks up the listener's thread in the live instance's listenerThreads map; null if that
		// listener has none.
		CellWifiLocator locator = (CellWifiLocator) field(CellWifiLocator.class, "instance").get(null);
		return (Thread) ((Map<?, ?>) field(CellWifiLocator.class, "listenerThreads").get(locator)).get(l);
	}

	/**
	 * setAccessible lets the tests reach private static and instance fields.
	 */
	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Before
	public void setUp() throws Exception {
		resetLocation();
	}

	@After
	public void tearDown() throws Exception {
		resetLocation();
		proxyTo(0);
		if (server != null)
			server.stop(0);
	}

	@Test
	public void proxyRoutesGo2mapBesideSystemProviders() {
		LocationManagerProxy proxy = LocationManagerProxy.getInstance(ctx);
		shadowOf(lm).setProviderEnabled("gps", false);
		// gps is disabled, so it appears among all providers but not among the enabled ones.
		List<String> all = proxy.getAllProviders(), enabled = proxy.getProviders(true);
		assertTrue(all.contains("gps"));
		// The custom provider always comes last in both lists and reports enabled, while
		// getProvider gives null for it.
		assertEquals("go2map", all.get(all.size() - 1));
		assertFalse(enabled.contains("gps"));
		assertEquals("go2map", enabled.get(enabled.size() - 1));
		assertFalse(proxy.isProviderEnabled("gps"));
		assertTrue(proxy.isProviderEnabled("go2map"));
		assertNull(proxy.getProvider("go2map"));
		// Its last known location is the very object the locator holds.
		assertSame(CellWifiLocator.getInstance(ctx).getLastLocation(), proxy.getLastKnownLocation("go2map"));

		Location fix = location("network", 30, 120);
		shadowOf(lm).setLastKnownLocation("network", fix);
		assertEquals(30, proxy.getLastKnownLocation("network").getLatitude(), 0);
		LocationListener l = fixes::add;
		// A system provider goes through to LocationManager; after removeUpdates the second
		// simulated fix must not arrive, so exactly one is recorded.
		proxy.requestLocationUpdates("network", 0, 0, l);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		proxy.removeUpdates(l);
		shadowOf(lm).simulateLocation(location("network", 31, 121));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
	}

	@Test
	public void requestCarriesGsmCellAndWifiScan() throws Exception {
		shadowOf(tm).setDeviceId("860000000000001");
		LocationManagerProxy proxy = LocationManagerProxy.getInstance(ctx);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4101, 12345);
		shadowOf(tm).setCellLocation(cell);
		ScanResult ap = new ScanResult();
		ap.BSSID = "00:11:22:33:44:55";
		ap.SSID = "home";
		ap.level = -50;
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		shadowOf(wm).setScanResults(Arrays.asList(ap));

		// The ticket is Base64 of AES ciphertext; with no padding mode, the plaintext is a whole
		// number of 16-byte blocks.
		byte[] req = decrypt(proxy.requestCipherTicket());
		assertEquals(0, req.length % 16);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(req));
		assertArrayEquals(new byte[] { 3, 0, 1, 8, (byte) 201, 0 }, bytes(in, 6));
		// Strings are length-prefixed with an unsigned 16-bit count followed by UTF-8 bytes, as
		// str reads them.
		assertEquals(Build.MODEL, str(in));
		assertEquals("860000000000001", str(in));
		for (int i = 0; i < 5; i++) // rest of the device info, three network strings
			str(in);
		in.readInt(); // network type
		for (int i = 0; i < 5; i++)
			str(in);
		in.readByte(); // roaming
		// The gsm cell block is two bytes followed by three ints: lac 4101, cid 12345 and 0.
		assertArrayEquals(new byte[] { 1, 1 }, bytes(in, 2));
		assertArrayEquals(new int[] { 4101, 12345, 0 }, new int[] { in.readInt(), in.readInt(), in.readInt() });
		// The wifi block follows with its own two bytes, then BSSID, SSID and level -50; the byte
		// after it is 0.
		assertArrayEquals(new byte[] { 3, 1 }, bytes(in, 2));
		assertEquals("00:11:22:33:44:55", str(in));
		assertEquals("home", str(in));
		assertEquals(-50, in.readInt());
		assertEquals(0, in.read());
	}

	/** The CDMA branch of onCellReceived, and a gps fix written only once one has arrived. */
	@Test
	public void requestCarriesCdmaCellAndGpsFixOnceSet() throws Exception {
		shadowOf(tm).setCellLocation(null); // not a CdmaCellLocation: nothing recorded
		LocationManagerProxy proxy = LocationManagerProxy.getInstance(ctx);
		CdmaCellLocation cell = new CdmaCellLocation();
		cell.setCellLocationData(3001, 400000, 1600000, 13824, 1);
		shadowOf(tm).setCellLocation(cell);
		// The gps fix is simulated only after start, and only the request made after it carries
		// the fix block.
		proxy.start();
		String before = latin(decrypt(proxy.requestCipherTicket()));
		shadowOf(lm).simulateLocation(location("gps", 39.5, 116.25));
		shadowOf(Looper.getMainLooper()).idle();
		byte[] after = decrypt(proxy.requestCipherTicket());

		// 2, 1, then networkId, systemId, stationId, lon, lat
		String cdma = latin(new byte[] { 2, 1, 0, 0, 0, 1, 0, 0, 54, 0, 0, 0, 11, (byte) 185, 0, 24, 106, 0, 0, 6, 26,
				(byte) 128 });
		// Latin-1 turns each byte into one char, so indexOf gives a byte offset; end is just past
		// the cdma block plus four more bytes.
		int end = latin(after).indexOf(cdma) + cdma.length() + 4;
		// Both requests put end at the same offset. Before the fix it holds 0; after it an 18-byte
		// gps block follows: two bytes, then latitude and longitude in millionths of a degree
		// (39.5 becomes 39500000) and the accuracy, 10.
		assertEquals(end, before.indexOf(cdma) + cdma.length() + 4);
		assertEquals(0, before.charAt(end));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(after, end, 18));
		assertArrayEquals(new byte[] { 6, 1 }, bytes(in, 2));
		assertArrayEquals(new int[] { 39500000, 116250000, 10 }, new int[] { in.readInt(), in.readInt(), in.readInt() });
	}

	/**
	 * The thread reads a place, a server error, a foreign answer, one without a place and an HTTP
	 * failure in turn, and hands each fix to the listener on the main looper.
	 */
	@Test
	public void threadReportsAnswersToListeners() throws Exception {
		// Five answers, and the last one, null, meaning HTTP 500, is repeated for every later
		// post.
		LocationManagerProxy proxy = serve(5, "<location lon=\"12957310.43\" lat=\"4852683.67\" range=\"500\"/>",
				"<location err=\"2\"/>", "<other/>", "<location range=\"500\"/>", null);
		// Each answer gives one code: 0 for a place, -12 for err 2, -2 for an unknown or placeless
		// answer and -3 for the HTTP failure.
		assertEquals(Arrays.asList(0, -12, -2, -2, -3), codes.subList(0, 5));
		assertFalse(offMainLooper);
		assertEquals("/location", uris.get(0));
		Location fix = fixes.get(0);
		// The answer's lon and lat are Mercator metres; the fix reports them converted to degrees,
		// about 39.9087 and 116.3975.
		assertEquals(39.9087, fix.getLatitude(), 1e-3);
		assertEquals(116.3975, fix.getLongitude(), 1e-3);
		assertEquals(500, fix.getAccuracy(), 0);
		// Answers without a place hand the listener the last good fix again, as the same object.
		assertSame(fix, fixes.get(4));
		assertSame(fix, proxy.getLastKnownLocation("go2map"));
	}

	/** Over wifi the post leaves through the system's http proxy setting. */
	@Test
	public void wifiPostGoesThroughHttpProxy() throws Exception {
		// The active network is reported as a connected wifi network.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		serve(1, "<location err=\"4\"/>");
		assertEquals(-14, (int) codes.get(0));
		// Over wifi the request line holds the absolute URI, as a proxied HTTP request does,
		// unlike the bare path seen in the test above; err 4 gives -14.
		assertEquals("http://locator.example/location", uris.get(0));
	}

	/** Runs go2map updates against a loopback server giving the answers in turn (null: HTTP 500). */
	private LocationManagerProxy serve(int count, String... answers) throws Exception {
		// Each request takes the next answer, except that the last is only peeked, so it is
		// repeated from then on.
		final LinkedList<String> queue = new LinkedList<String>(Arrays.asList(answers));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			uris.add(ex.getRequestURI().toString());
			String a = queue.size() > 1 ? queue.poll() : queue.peek();
			// A null answer sends status 500 with no body, -1 being the no-body length.
			ex.sendResponseHeaders(a == null ? 500 : 200, a == null ? -1 : a.length());
			ex.getResponseBody().write(a == null ? new byte[0] : a.getBytes("UTF-8"));
			ex.close();
		});
		server.start();
		proxyTo(server.getAddress().getPort());
		final CountDownLatch latch = new CountDownLatch(count);
		// The second argument receives the status codes.
		LocationManagerProxy proxy = LocationManagerProxy.getInstance(ctx, codes::add);
		LocationListener l = location -> {
			fixes.add(location);
			offMainLooper |= Looper.myLooper() != Looper.getMainLooper();
			latch.countDown();
		};
		// Requesting the custom provider starts a worker thread for this listener instead of
		// registering it with the system manager, as checked below.
		proxy.requestLocationUpdates("go2map", 10, 0, l);
		Thread worker = go2mapThread(l);
		// Polls for up to about 5 s, 500 rounds of 10 ms, and idles the main looper each round so
		// that posted fixes get delivered.
		for (int i = 0; i < 500 && latch.getCount() > 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, latch.getCount());
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(l));
		// Removing the listener lets its worker end; join waits up to 5 s so that it has stopped
		// before the next reset.
		proxy.removeUpdates(l);
		worker.join(5000);
		return proxy;
	}

	private static Location location(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static byte[] decrypt(String ticket) throws Exception {
		// With NoPadding the ciphertext must be whole 16-byte blocks, and the plaintext keeps any
		// fill bytes.
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("<ENCRYPTION_KEY>".getBytes("UTF-8"), "AES"));
		return c.doFinal(Base64.getDecoder().decode(ticket));
	}

	private static byte[] bytes(DataInputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	private static String str(DataInputStream in) throws IOException {
		// Reads an unsigned 16-bit length, then that many bytes as UTF-8.
		return new String(bytes(in, in.readUnsignedShort()), "UTF-8");
	}

	private static String latin(byte[] b) throws IOException {
		// ISO-8859-1 maps each byte to the char of the same value, so byte patterns can be found
		// with String methods.
		return new String(b, "ISO-8859-1");
	}
}
