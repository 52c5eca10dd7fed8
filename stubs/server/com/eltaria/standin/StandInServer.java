package com.eltaria.standin;

import com.solretix.offers.AdManager;
import com.solretix.offers.Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's ad server and the reader's config server, neither of which can be had
 * here. It listens on 127.0.0.1 at a free port, which the device's proxy setting points at, and
 * answers every path that the app calls from the request and its data file (offers.json beside
 * it), in the app's own cipher. The reader's config always answers that the points gate is on.
 */
public class StandInServer implements HttpHandler {

	private static final File HOME = new File(System.getProperty("basedir", "."));

	private final HttpServer server;
	private final JSONObject data;
	/** Each request that reached the server: its path, a space, its decoded content. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The feedback each device sent, by device id. */
	private final Map<String, List<String>> feedback = new HashMap<String, List<String>>();

	private StandInServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(HOME, "stubs/server/offers.json").toPath()), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static StandInServer start() throws Exception {
		return new StandInServer();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/adconfig")) {
				requests.add(path + " " + exchange.getRequestURI().getRawQuery());
				reply(exchange, 200, "true".getBytes("UTF-8"));
			} else if (path.startsWith("/icon/")) {
				reply(exchange, 200, Files.readAllBytes(new File(HOME, "stubs/server/offer_icon.png").toPath()));
			} else if (path.startsWith("/apk/")) {
				File apk = new File(HOME, "target/apks/" + path.substring("/apk/".length()));
				reply(exchange, apk.isFile() ? 200 : 404, apk.isFile() ? Files.readAllBytes(apk.toPath()) : new byte[0]);
			} else if (path.endsWith("pset.action")) {
				String key = path.endsWith("testpset.action") ? AdManager.TEST_KEY : AdManager.LIVE_KEY;
				requests.add(path);
				JSONObject settings = new JSONObject();
				settings.put("versionCode", String.valueOf(data.getInt("latestVersionCode")));
				settings.put("url", "http://offers.example/apk/" + data.getString("latestVersionFile"));
				reply(exchange, 200, encode(settings.toString(), 1, key));
			} else {
				answerAdRequest(exchange, path);
			}
		} catch (Exception e) {
			reply(exchange, 400, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** The ad server's own calls: the request is sealed with the shipped app's key. */
	private void answerAdRequest(HttpExchange exchange, String path) throws Exception {
		String sealed = "POST".equals(exchange.getRequestMethod())
				? new String(readAll(exchange.getRequestBody()), "UTF-8")
				: URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("s=".length()), "UTF-8");
		JSONObject request = new JSONObject(Cipher.decrypt(sealed, AdManager.LIVE_KEY));
		requests.add(path + " " + request);
		String device = request.getString("imei");
		JSONObject answer = new JSONObject();
		if (path.endsWith("/ofl.action")) {
			JSONArray offers = new JSONArray();
			JSONArray listed = data.getJSONArray("offers");
			for (int i = 0; i < listed.length(); i++) {
				JSONObject offer = new JSONObject(listed.getJSONObject(i).toString());
				offer.put("iconUrl", "http://offers.example/icon/" + offer.getString("adId") + ".png");
				offer.put("downloadUrl", "http://offers.example/apk/" + offer.getString("packageName") + ".apk");
				offers.put(offer);
			}
			answer.put("aa", "SCORE_WALL").put("bb", String.valueOf(offers.length())).put("cc", offers);
			reply(exchange, 200, encode(answer.toString(), 3, AdManager.LIVE_KEY));
		} else if (path.endsWith("/fbs.action")) {
			String content = request.optString("content").trim();
			if (content.length() > 0) {
				feedbackOf(device).add(content);
			}
			answer.put("a", content.length() > 0 ? "330004" : "330001");
			reply(exchange, 200, encode(answer.toString(), 1, AdManager.LIVE_KEY));
		} else if (path.endsWith("/fbi.action")) {
			StringBuilder text = new StringBuilder();
			for (String sent : feedbackOf(device)) {
				text.append("您的反馈：").append(sent).append("#回复：已收到，谢谢！#");
			}
			answer.put("b", text.length() > 0 ? text.toString() : "暂无反馈");
			reply(exchange, 200, encode(answer.toString(), 3, AdManager.LIVE_KEY));
		} else if (path.endsWith("/das.action") || path.endsWith("/adsc.action") || path.endsWith("/start.action")) {
			answer.put("a", String.valueOf(requests.size())).put("b", "1");
			reply(exchange, 200, encode(answer.toString(), 1, AdManager.LIVE_KEY));
		} else {
			reply(exchange, 404, new byte[0]);
		}
	}

	private synchronized List<String> feedbackOf(String device) {
		if (!feedback.containsKey(device)) {
			feedback.put(device, Collections.synchronizedList(new ArrayList<String>()));
		}
		return feedback.get(device);
	}

	/** The reply in as many layers of the cipher as its caller takes off. */
	private static byte[] encode(String text, int layers, String key) throws IOException {
		for (int i = 0; i < layers; i++) {
			text = Cipher.encrypt(text, key);
		}
		return text.getBytes("UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int len; (len = in.read(buf)) != -1;) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
