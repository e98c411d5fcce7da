/*
 * LocatorStub: a stand-in for the locator service (http://locator.example/location) that
 * CellWifiLocator posts to, for this project's tests and tries. Plain JDK, one file, no network
 * beyond loopback.
 *
 *   java stubs/locator/LocatorStub.java <port> [table-file]
 *
 * It listens on 127.0.0.1:<port> (0 picks a free port) and prints
 * "LocatorStub listening on 127.0.0.1:<port>" once ready. Point the library at it with the
 * system properties http.proxyHost=127.0.0.1 and http.proxyPort=<port>: it takes both
 * "POST /location" (direct) and "POST http://locator.example/location" (as an HTTP proxy).
 *
 * Request: a form post (application/x-www-form-urlencoded, GBK). Its "key" field is Base64 of
 * the request encrypted with AES-128/ECB/NoPadding under the key text "<ENCRYPTION_KEY>".
 * The decrypted request, big-endian, strings as a 2-byte length then UTF-8 bytes:
 *   header     type(1)=3, count(2), schema(1)=8, 201(1), 0(1)
 *   device     model, deviceId, deviceSoftwareVersion, line1Number (strings)
 *   network    networkCountryIso, networkOperator, networkOperatorName (strings),
 *              networkType(4), simCountryIso, simOperator, simOperatorName, simSerialNumber,
 *              subscriberId (strings), roaming(1)
 *   then records, each a marker byte, until a 0 byte (the padding to 16 bytes) or the end:
 *   1 n        n GSM cells: lac(4) cid(4) seconds-ago(4)
 *   2 n        n CDMA cells: networkId(4) systemId(4) stationId(4) lon(4) lat(4) seconds-ago(4)
 *   3 n        n access points: mac(string) ssid(string) rssi(4)
 *   6 1 / 6 2  gps / network fix: lat(4) lon(4) in 1e-6 degrees, accuracy(4) m, seconds-ago(4)
 *
 * Table file (default stubs/locator/table.txt), one entry a line, '#' starts a comment,
 * lat and lon in degrees, range in metres:
 *   gsm  <lac> <cid> <lat> <lon> <range>
 *   cdma <systemId> <networkId> <stationId> <lat> <lon> <range>
 *   wifi <mac> <lat> <lon> <range>
 *
 * Answer (UTF-8 XML): <location lon=".." lat=".." range=".."/> with lon and lat in spherical
 * Mercator metres (radius 6378137), from the listed cell or access point in the request with the
 * smallest range, else from the request's gps fix, else its network fix. Otherwise
 * <location err="N"/>:
 *   1  no "key" field in the form
 *   2  "key" is not Base64 of an encrypted request, or the request is cut short or malformed
 *   3  the request's type is not 3 (locate)
 *   4  nothing to place it by: no listed cell or access point and no fix
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocatorStub {

	static final String KEY = "<ENCRYPTION_KEY>";
	static final Map<String, double[]> table = new HashMap<>(); // "gsm lac cid" -> lat lon range

	public static void main(String[] args) throws Exception {
		String file = args.length > 1 ? args[1] : "stubs/locator/table.txt";
		for (String line : Files.readAllLines(Paths.get(file))) {
			String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
			if (f.length < 4)
				continue;
			int n = f.length - 3;
			table.put(String.join(" ", java.util.Arrays.copyOf(f, n)).toLowerCase(), new double[] {
					Double.parseDouble(f[n]), Double.parseDouble(f[n + 1]), Double.parseDouble(f[n + 2]) });
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/location", LocatorStub::handle);
		server.start();
		System.out.println("LocatorStub listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	static void handle(HttpExchange ex) throws IOException {
		String answer = answer(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + answer);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static String answer(String form) {
		String key = null;
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals("key") && kv.length == 2)
				key = URLDecoder.decode(kv[1], java.nio.charset.Charset.forName("GBK"));
		}
		if (key == null)
			return "<location err=\"1\"/>";
		double[] best = null; // lat lon range
		double[] gps = null, network = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					cipher.doFinal(Base64.getDecoder().decode(key))));
			if (in.readUnsignedByte() != 3)
				return "<location err=\"3\"/>";
			in.skipBytes(5);
			for (int i = 0; i < 13; i++) // device and network info
				if (i == 7)
					in.readInt();
				else
					in.skipBytes(in.readUnsignedShort());
			in.readByte();
			for (int marker; (marker = in.read()) > 0;) {
				int n = in.readUnsignedByte();
				for (int i = 0; i < (marker == 6 ? 1 : n); i++) {
					double[] hit = null;
					if (marker == 1) {
						hit = table.get("gsm " + in.readInt() + " " + in.readInt());
						in.readInt();
					} else if (marker == 2) {
						int nid = in.readInt(), sid = in.readInt(), bsid = in.readInt();
						in.skipBytes(12);
						hit = table.get("cdma " + sid + " " + nid + " " + bsid);
					} else if (marker == 3) {
						byte[] mac = new byte[in.readUnsignedShort()];
						in.readFully(mac);
						in.skipBytes(in.readUnsignedShort());
						in.readInt();
						hit = table.get("wifi " + new String(mac, StandardCharsets.UTF_8).toLowerCase());
					} else if (marker == 6) {
						double[] fix = { in.readInt() / 1e6, in.readInt() / 1e6, in.readInt() };
						in.readInt();
						if (n == 1)
							gps = fix;
						else
							network = fix;
					} else {
						throw new IOException("marker " + marker);
					}
					if (hit != null && (best == null || hit[2] < best[2]))
						best = hit;
				}
			}
		} catch (Exception e) {
			return "<location err=\"2\"/>";
		}
		if (best == null)
			best = gps != null ? gps : network;
		if (best == null)
			return "<location err=\"4\"/>";
		double r = 6378137;
		double x = r * Math.toRadians(best[1]);
		double y = r * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(best[0]) / 2));
		return "<location lon=\"" + x + "\" lat=\"" + y + "\" range=\"" + best[2] + "\"/>";
	}
}
