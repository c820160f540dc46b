// Stands in for the SDK's server, the collector that io.selvedex.sdk.domain.ApiEndpoints points at:
// a loopback HTTP server for the app config, event batches, the deferred deeplink (device), user and
// subject requests, the in-app campaigns and their images, plus the UDP answer to the Wi-Fi ping.
// It keeps every body it receives.
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Collector {
	/** The app config JSON (colors as in S3ConfigHandler), answered at /config/<appkey>.json. */
	public volatile String config = "{}";
	/** The deferred deeplink the device request answers; empty when the device has none. */
	public volatile String deferredDeeplink = "";
	/** The in-app campaigns, a JSON array, and the minutes the SDK may keep them. */
	public volatile String campaigns = "[]";
	public volatile int minutesToExpiry = 60;
	/** The campaigns' images by name, served at /images/<name>. */
	public final Map<String, byte[]> images = new ConcurrentHashMap<>();

	private final Map<String, List<String>> received = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final DatagramSocket udp;

	private Collector(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		Thread pings = new Thread(this::answerPings, "collector-ping");
		pings.setDaemon(true);
		pings.start();
	}

	public static Collector start(int port) throws IOException {
		return new Collector(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		udp.close();
	}

	/**
	 * What one endpoint received, oldest first: "events", "device", "user_request", "subject_request",
	 * "in_app_message" (request bodies), "config", "images" (the app key or image asked for), "ping".
	 */
	public List<String> received(String endpoint) {
		return received.computeIfAbsent(endpoint, k -> new CopyOnWriteArrayList<>());
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/", 3);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String item = path.length > 2 ? path[2] : body;
		received(path[1]).add(path[1].equals("config") ? item.replace(".json", "") : item);
		byte[] reply = null;
		switch (path[1]) {
		case "config": reply = config.getBytes(StandardCharsets.UTF_8); break;
		case "device": reply = deferredDeeplink.getBytes(StandardCharsets.UTF_8); break;
		case "in_app_message": reply = inAppMessages(body).getBytes(StandardCharsets.UTF_8); break;
		case "images": reply = images.get(item); break;
		case "events": case "user_request": case "subject_request": reply = new byte[0]; break;
		}
		ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null || reply.length == 0 ? -1 : reply.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (reply != null) os.write(reply);
		}
	}

	// The checksum names the campaign set; a request holding the current one is answered "unchanged".
	private String inAppMessages(String request) {
		String list = campaigns;
		String checksum = list.replaceAll("\\s", "").equals("[]") ? "__no_active_campaign__" : Integer.toHexString(list.hashCode());
		String status = request.contains("\"checksum\":\"" + checksum + "\"") ? "unchanged" : "changed";
		return "{\"data\":{\"status\":\"" + status + "\",\"checksum\":\"" + checksum + "\",\"minutes_to_expiry\":"
				+ minutesToExpiry + ",\"in_app_messages\":" + list + "}}";
	}

	// A ping answers "200" when its id is new and "201" (skipped) when it was already received.
	private void answerPings() {
		byte[] buffer = new byte[1024];
		while (!udp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				udp.receive(packet);
				String ping = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				byte[] status = (received("ping").contains(ping) ? "201" : "200").getBytes(StandardCharsets.UTF_8);
				received("ping").add(ping);
				udp.send(new DatagramPacket(status, status.length, packet.getSocketAddress()));
			} catch (IOException e) {
				return;
			}
		}
	}
}
