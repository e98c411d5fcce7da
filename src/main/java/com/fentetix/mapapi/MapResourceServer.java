/*
 * Serves map tiles to the map view through a local HTTP server. It answers from unpacked offline
 * city data and redirects misses to the online tile host. The constructor acts only when external
 * storage is mounted: it picks the first free port from 1025 up, unpacks new or newer city files
 * through TileManager and starts a listener thread bound to loopback. Each accepted connection
 * gets a daemon worker that handles one request with TileRequestHandler and then shuts the
 * connection down. stop closes the server socket, which ends the accept loop.
 */
package com.fentetix.mapapi;

import android.os.Environment;

import com.evrovan.map.mobile.storage.TileDataV0;
import com.evrovan.map.mobile.storage.TileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerResolver;
import org.apache.http.protocol.HttpService;

final class MapResourceServer {

	/**
	 * Stays -1 when storage is not mounted or no free port exists; ok() reports this.
	 */
	public int port = -1;

	public static final String OfflineMapDir = "SogouMap";

	RequestListenerThread server;

	public MapResourceServer(String mapPathOnSDCard) {
		if (getSdCardPath() != null) {
			initPort();
			initTileManager(getSdCardPath() + "/" + mapPathOnSDCard);
			try {
				server = new RequestListenerThread(port);
				// Non-daemon, so the listener keeps running until stop closes its socket.
				server.setDaemon(false);
				server.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public MapResourceServer() {
		this(OfflineMapDir);
	}

	public final boolean ok() {
		return port != -1;
	}

	public final void initPort() {
		// Tries ports in order and keeps the first one a test socket can bind, e.g. 1025 if free,
		// else 1026.
		int port = 1025;
		while (port <= 65535) {
			if (isPortFree(port)) {
				this.port = port;
				System.out.println("use port:" + this.port);
				return;
			}
			port++;
		}
		System.out.println("no avaliable port");
	}

	public final void stop() {
		System.out.println("MapResourceServer stop");
		if (server == null)
			return; // nothing was started
		try {
			// Closing the socket makes the blocked accept throw an IOException, which the listener
			// loop treats as the end of its run.
			server.serverSocket.close();
			System.out.println("serversocket close");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups 1, 4 and 5 supply the level input, x and y; groups 2 and 3 and the file type are only
	 * matched.
	 */
	static Pattern tilePattern = Pattern
			.compile("^/seamless1/0/188/(\\d+)/(\\d+)/(\\d+)/(\\d+)_(\\d+)\\.(GIF|JPG|PNG)$");

	static final class TileRequestHandler implements HttpRequestHandler {
		public void handle(final HttpRequest request, final HttpResponse response,
				final HttpContext context) {

			String requestUrl = request.getRequestLine().getUri();
			try {

				Matcher m = tilePattern.matcher(requestUrl);
				if (m != null && m.matches()) {

					String z = m.group(1);
					String x = m.group(4);
					String y = m.group(5);

					// The level argument is 728 minus group 1, e.g.
					// /seamless1/0/188/720/3/5/12_34.PNG asks for x 12, y 34 and level 8.
					TileDataV0 td = TileManager.getTileV0(Integer.parseInt(x),
							Integer.parseInt(y), 728 - Integer.parseInt(z), 0);

					if (td != null) {
						System.out.println("^^offline:" + requestUrl);
						response.setStatusCode(HttpStatus.SC_OK);
						// Tile bytes are returned unchanged with a generic binary content type.
						ByteArrayEntity entity = new ByteArrayEntity(td.getData());
						entity.setContentType("application/octet-stream");
						response.setEntity(entity);
						return;
					}
				}
			} catch (Exception e) {
				// Any failure in parsing or lookup falls through to the checks below, as a miss
				// does.
				e.printStackTrace(System.out);
			}

			// A URI without a leading slash gets 404, since it cannot be appended to the online
			// host.
			if (requestUrl == null || !requestUrl.startsWith("/")) {
				response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				return;
			}

			// 离线数据中没有该瓦片时重定向到在线地址
			String url = "http://hdp.fentetix.com" + requestUrl;
			System.out.println("^^redirect:" + url);
			// Misses get a 301 to the same path on the online host, so the view can still load the
			// tile.
			response.setStatusCode(HttpStatus.SC_MOVED_PERMANENTLY);
			response.addHeader("Location", url);
		}
	}

	static final class ConnectionWorkerThread extends Thread {
		private final HttpService service;
		private final HttpServerConnection connection;

		public ConnectionWorkerThread(final HttpService service,
				final HttpServerConnection connection) {
			this.service = service;
			this.connection = connection;
		}

		@Override
		public final void run() {
			HttpContext context = new BasicHttpContext(null);
			try {
				// handleRequest is called once, so each connection serves a single request before
				// the finally block shuts it down.
				if (!Thread.interrupted() && connection.isOpen()) {
					this.service.handleRequest(this.connection, context);
				}
			} catch (ConnectionClosedException ex) {
				System.out.println("Client closed connection");
				ex.printStackTrace(System.out);
			} catch (IOException ex) {
				System.out.println("I/O error");
				ex.printStackTrace(System.out);
			} catch (HttpException ex) {
				System.out.println("Unrecoverable HTTP protocol violation: "
						+ ex.getMessage());
				ex.printStackTrace(System.out);
			} finally {
				try {
					this.connection.shutdown();
				} catch (IOException ignore) {
				}
			}
		}
	}

	static final class RequestListenerThread extends Thread {
		private final ServerSocket serverSocket;
		private final HttpParams params;
		private final HttpService service;

		public RequestListenerThread(int port) throws IOException {

			// getByName(null) yields the loopback address, so only local clients can connect;
			// backlog 0 selects the default queue length.
			this.serverSocket = new ServerSocket(port, 0, InetAddress.getByName(null));
			this.serverSocket.setReuseAddress(true);
			this.params = new BasicHttpParams();
			// Reads on an idle connection time out after 5000 ms, and TCP_NODELAY turns off Nagle
			// batching.
			this.params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
					.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
					.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
					.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);

			HttpProtocolParams.setVersion(this.params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(this.params, HTTP.ISO_8859_1);
			HttpProtocolParams.setUseExpectContinue(this.params, true);

			this.service = new HttpService(new BasicHttpProcessor(), new DefaultConnectionReuseStrategy(),
					new DefaultHttpResponseFactory());

			HttpRequestHandler tileHandler = new TileRequestHandler();

			// Every URI resolves to the tile handler, which does its own matching.
			HttpRequestHandlerResolver resolver = new HttpRequestHandlerResolver() {
				@Override
				public HttpRequestHandler lookup(String requestURI) {
					return tileHandler;
				}
			};

			this.service.setHandlerResolver(resolver);
		}

		@Override
		public final void run() {
			// The loop ends on interrupt, on a closed socket or on any accept error.
			while (!Thread.interrupted() && !this.serverSocket.isClosed()) {
				try {
					Socket socket = this.serverSocket.accept();
					DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
					conn.bind(socket, this.params);
					Thread t = new ConnectionWorkerThread(this.service, conn);
					t.setDaemon(true);
					t.start();
				} catch (InterruptedIOException ex) {
					break;
				} catch (IOException e) {
					System.out.println("I/O error initialising connection thread: "
							+ e.getMessage());
					break;
				}
			}
		}
	}

	private static boolean isPortFree(int port) {
		ServerSocket socket = null;
		try {
			// The port counts as free if this socket binds; the socket is closed in finally before
			// the result is returned.
			socket = new ServerSocket(port);
			return true;
		} catch (Exception e) {
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void initTileManager(String mapPath) {
		// offlinemap.cfg maps each city name to the version last unpacked, so later starts skip
		// cities that are already current. Its parent directory is created first, and the file is
		// created empty if absent.
		final String cfgFile = mapPath + "/offlinemap.cfg";
		final File file = new File(cfgFile);
		file.getParentFile().mkdir();

		Properties cityVersions = new Properties();
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileInputStream in = new FileInputStream(file);
			cityVersions.load(in);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String dataDir = mapPath + "/MapData";
		TileManager.init(dataDir);
		// Only plain files directly in mapPath that TileManager recognises as city files are
		// considered.
		File[] files = new File(mapPath).listFiles();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile() && TileManager.checkCityFile(f.getAbsolutePath())) {
				String version = TileManager.getVersionFromCityFile(f.getAbsolutePath());
				String cityName = new String(TileManager.getCityNameFromCityFile(f.getAbsolutePath()));
				// 仅在城市数据未解包或版本更新时解包
				if (!cityVersions.containsKey(cityName) || version.compareTo(cityVersions.get(cityName).toString()) > 0) {
					boolean unpacked = TileManager.unPack(f.getAbsolutePath(), f.getAbsolutePath(), null);
					System.out.println("unPack:" + unpacked + ";" + f.getAbsolutePath());
					if (unpacked) {
						cityVersions.put(cityName, version);
					}
				}
			}
		}

		try {
			// The whole map is written back, keeping entries from earlier runs.
			FileOutputStream out = new FileOutputStream(file);
			cityVersions.store(out, null);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String getSdCardPath() {
		// 获取外置SD卡的状态
		String state = Environment.getExternalStorageState();

		// Returns the storage root only when it is mounted read-write; otherwise the constructor
		// does nothing.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
}
