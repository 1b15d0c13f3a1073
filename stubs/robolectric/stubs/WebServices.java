/*
 * Stand-in for the web services the app talks to (stubs/), on this machine's ports 80 and 443
 * (stubs/hosts points their names here; stubs/stub-server.p12 is the HTTPS certificate):
 *  - service.example (HTTPS): the map data service. A login gives a session cookie; with it,
 *    imap/update/0 answers the YAML descriptor of the zips in folder/imap, which are served with
 *    Content-Length and Range.
 *  - update.example (HTTPS): the app version check, from the fields below, and the APK files in
 *    folder/apk.
 *  - map.sync-service.example: web POI; answers poiReply.
 *  - www.time-service.example (HTTPS): the server time; its registration always refuses.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One handler serves both ports and picks a service by the Host header. Tests set the public
 * fields to shape the answers and read requests afterwards; close() stops both servers and frees
 * any held download.
 */
public class WebServices implements Closeable {
	/**
	 * Sent as ReturnCode in every time-service answer, whatever the request holds.
	 */
	private static final String REFUSED = "-1";

	public final File imapFolder;
	public final File apkFolder;
	public volatile String mapVersion = "1";
	public volatile String apkBool = "0";
	public volatile String apkDateNum = "0";
	/**
	 * Goes into both APK and APKURL, so it should name a file in apkFolder for that URL to be
	 * served.
	 */
	public volatile String apkName = "";
	public volatile String poiReply = "{\"pois\":[]}";
	/**
	 * Null is formatted as the current time, taken afresh at each request.
	 */
	public volatile Date serverTime = null; // null: now
	/** When set, files are served whole (200) whatever Range a request asks for. */
	public volatile boolean rangeIgnored = false;
	/** "METHOD path [Range]" of each request, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private final HttpServer http;
	private final HttpsServer https;
	/**
	 * Random for each instance, so a cookie from another WebServices instance gets 401.
	 */
	private final String session = UUID.randomUUID().toString();
	/**
	 * -1 turns holding off. Both latches are one-shot: after the first hold and release(), a later
	 * holdAfter() on the same instance writes the partial bytes and drops at once without waiting.
	 */
	private volatile long holdAfter = -1;
	private final CountDownLatch held = new CountDownLatch(1);
	private final CountDownLatch released = new CountDownLatch(1);

	public WebServices(File folder) throws Exception {
		imapFolder = new File(folder, "imap");
		apkFolder = new File(folder, "apk");
		imapFolder.mkdirs();
		apkFolder.mkdirs();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Binding ports 80 and 443 fails with an IOException if they are taken or, on many
		// systems, if the process lacks privilege.
		http = HttpServer.create(new InetSocketAddress(loopback, 80), 16);
		https = HttpsServer.create(new InetSocketAddress(loopback, 443), 16);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// The file named by javax.net.ssl.trustStore must be PKCS12 with password changeit and
		// hold the server's private key, as well as serving as the default trust store.
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer server : Arrays.asList(http, https)) {
			// Each server gets its own cached pool, so a held download does not block other
			// requests.
			server.createContext("/", this::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	/** File downloads stop after this many bytes, until release() drops their connections. */
	public void holdAfter(long bytes) {
		// Each download reads this once when it starts writing, so it affects only downloads that
		// reach that point after the call.
		holdAfter = bytes;
	}

	/**
	 * False on timeout; true once any download has stopped at the limit.
	 */
	public boolean awaitHeld(long timeoutMillis) throws InterruptedException {
		return held.await(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Later downloads are served whole, and any held one wakes and drops its connection.
	 */
	public void release() {
		holdAfter = -1;
		released.countDown();
	}

	private void handle(HttpExchange exchange) throws IOException {
		// Drops a trailing port, so "service.example:443" matches "service.example".
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		// Recorded before routing, so 401 and 404 requests are listed too, e.g. "GET
		// service.example/files/a.zip bytes=100-".
		requests.add(exchange.getRequestMethod() + " " + host + path + (range == null ? "" : " " + range));
		// No route uses the body; it is read and dropped.
		exchange.getRequestBody().readAllBytes();
		try {
			if (host.equals("service.example")) {
				mapService(exchange, path);
			} else if (host.equals("update.example")) {
				if (path.equals("/api/OEMAndroidAPI.aspx")) {
					reply(exchange, 200, "<WebService><APK>" + apkName + "</APK><APKBOOL>" + apkBool
							+ "</APKBOOL><APKDATENUM>" + apkDateNum + "</APKDATENUM><APKURL>https://update.example/files/"
							+ apkName + "</APKURL></WebService>");
				} else {
					// Only the last path segment is kept, so "/files/x/app.apk" serves
					// apk/app.apk; any other path on this host is treated as a download.
					file(exchange, new File(apkFolder, new File(path).getName()));
				}
			} else if (host.equals("map.sync-service.example") && path.equals("/navi/NaviSync.aspx")) {
				reply(exchange, 200, poiReply);
			} else if (host.equals("www.time-service.example") && path.equals("/navi/sysdt.aspx")) {
				String now = new SimpleDateFormat("yyyy/M/d H:m").format(serverTime == null ? new Date() : serverTime);
				reply(exchange, 200, "<WebService><ReturnCode>" + REFUSED + "</ReturnCode><RegCode></RegCode>"
						+ "<systemdatetime>" + now + "</systemdatetime></WebService>");
			} else {
				reply(exchange, 404, "");
			}
		} finally {
			// Runs after a held download's IOException too, which then propagates from handle.
			exchange.close();
		}
	}

	private void mapService(HttpExchange exchange, String path) throws IOException {
		// Any POST under this prefix logs in; its body is never checked.
		if (path.startsWith("/index.php/v1.5/aaaWayGO260S1Tw/") && exchange.getRequestMethod().equals("POST")) {
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + session);
			reply(exchange, 200, "");
			return;
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		// Matches by substring, so other cookies may share the header.
		if (cookie == null || !cookie.contains(session)) {
			reply(exchange, 401, "");
		} else if (path.equals("/index.php/v1.5/imap/update/0")) {
			StringBuilder yaml = new StringBuilder("!!tw.com.velrenia.data.IMapUpdateDescData\nver: '" + mapVersion + "'\n");
			StringBuilder items = new StringBuilder("items:\n");
			long total = 0;
			File[] zips = imapFolder.listFiles();
			// Sorted by path so the items come in file-name order.
			Arrays.sort(zips);
			for (File zip : zips) {
				items.append("- url: https://service.example/files/").append(zip.getName()).append('\n');
				items.append("  attr: {size: ").append(zip.length()).append("}\n");
				total += zip.length();
			}
			// room for the zips and what they hold
			yaml.append("totalSizeRequired: ").append(total * 3).append('\n').append(items);
			reply(exchange, 200, yaml.toString());
		} else if (path.startsWith("/files/")) {
			file(exchange, new File(imapFolder, new File(path).getName()));
		} else {
			reply(exchange, 404, "");
		}
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// For HttpExchange, -1 means no body, while 0 would mean a chunked body of any length.
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/** Serves the file, or its tail from a "bytes=N-" range. */
	private void file(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			reply(exchange, 404, "");
			return;
		}
		byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		// Only the open-ended "bytes=N-" form is honoured; "bytes=0-99" and the like get the whole
		// file with 200.
		if (!rangeIgnored && range != null && range.matches("bytes=\\d+-")) {
			// "bytes=1024-" yields 1024.
			from = Integer.parseInt(range.substring(6, range.length() - 1));
			// A start equal to the length is already past the end, so it gets 416.
			if (from >= data.length) {
				reply(exchange, 416, "");
				return;
			}
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		// E.g. a 1000-byte file with "bytes=400-" gives 206, length 600 and "bytes 400-999/1000";
		// "bytes=0-" gives 200 but keeps the Content-Range header.
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
		OutputStream out = exchange.getResponseBody();
		long hold = holdAfter;
		// Holds only when the limit is below what remains: holdAfter(100) with 600 remaining
		// writes 100 bytes and waits, while holdAfter(600) serves all of it.
		if (hold >= 0 && hold < data.length - from) {
			out.write(data, from, (int) hold);
			out.flush();
			held.countDown();
			try {
				released.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Throwing after the wait leaves the client with a body shorter than Content-Length.
			throw new IOException("connection dropped");
		}
		out.write(data, from, data.length - from);
	}

	public void close() {
		// Frees held handlers first so their threads end as the servers stop.
		released.countDown();
		http.stop(0);
		https.stop(0);
	}
}
