/*
 * Packs a one-tile city archive with TileManager into the offline directory on mounted external
 * storage, then checks that MapResourceServer.initTileManager unpacks it exactly once and records
 * the city version in offlinemap.cfg. The server is then checked to serve stored tiles over its
 * local port, redirect missing ones and reject a malformed request line. The server is stopped in
 * finally so its port is released even if an assertion fails.
 */
package com.fentetix.mapapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.evrovan.map.mobile.storage.TileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapResourceServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Redirects are not followed, so a 301 and its Location header can be read.
	 */
	private static HttpURLConnection get(MapResourceServer server, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port + path).openConnection();
		c.setInstanceFollowRedirects(false);
		return c;
	}

	@Test
	public void unpacksCityOnceAndServesItsTiles() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), MapResourceServer.OfflineMapDir);
		dir.mkdirs();
		String src = tmp.getRoot().getPath();
		TileManager.init(src);
		// Stores the bytes 1, 2, 3 as a tile keyed by 5, 6, 12 and 0.
		TileManager.addTile(src, 5, 6, 12, 0, new byte[] {1, 2, 3});
		File head = tmp.newFile();
		// The head names the city bj with version 2, the value later found in offlinemap.cfg.
		Files.write(head.toPath(), "bj\n2\n110000 5 6 12\n".getBytes());
		assertTrue(TileManager.pack(head.getPath(), src, dir + "/bj.cpk", null));

		List<String> calls = new CopyOnWriteArrayList<>();
		// Log messages are captured so the unpack can be counted; it must happen exactly once.
		TileManager.setLogger((priority, tag, message) -> calls.add(message));
		MapResourceServer server = new MapResourceServer();
		try {
			MapResourceServer.initTileManager(dir.getPath());
			TileManager.setLogger(null);
			assertEquals(1, Collections.frequency(calls, "unPack0"));
			Properties cfg = new Properties();
			try (FileInputStream in = new FileInputStream(new File(dir, "offlinemap.cfg"))) {
				cfg.load(in);
			}
			assertEquals("2", cfg.getProperty("bj"));

			// The 5_6 tile is served from the archive; the reversed 6_5 is absent and redirects to
			// the remote tile host with the same path.
			HttpURLConnection c = get(server, "/seamless1/0/188/716/1/2/5_6.PNG");
			assertEquals(200, c.getResponseCode());
			assertArrayEquals(new byte[] {1, 2, 3}, c.getInputStream().readAllBytes());
			c = get(server, "/seamless1/0/188/716/1/2/6_5.PNG");
			assertEquals(301, c.getResponseCode());
			assertEquals("http://hdp.fentetix.com/seamless1/0/188/716/1/2/6_5.PNG", c.getHeaderField("Location"));
			try (Socket s = new Socket("127.0.0.1", server.port)) {
				// A raw socket is used because URL cannot send a request target that does not
				// start with a slash; the server answers it with 404.
				s.getOutputStream().write("GET foo HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes());
				String status = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				assertTrue(status, status.contains(" 404"));
			}
		} finally {
			server.stop();
		}
	}
}
