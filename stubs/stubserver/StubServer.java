/*
 * Replacement for the web servers the app talks to, none of which can be had here. One small HTTP
 * server on this machine's port 80 answers, endpoint by endpoint, every host that the run's hosts
 * file (stubs/hosts) points at this machine. It keeps the forms it is sent, so that a run can read
 * back what reached it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {

	private static HttpServer server;
	private static final Map<String, List<Map<String, String>>> received = new LinkedHashMap<String, List<Map<String, String>>>();

	private StubServer() {
	}

	/** Starts the server unless it already runs. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/toolkit/popularevent/recDownload", StubServer::recordDownload);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(1);
			server = null;
		}
		received.clear();
	}

	/** The forms posted to the path so far, oldest first. */
	public static synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> forms = received.get(path);
		return forms == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(forms);
	}

	private static synchronized int keep(String path, Map<String, String> form, String key) {
		List<Map<String, String>> forms = received.get(path);
		if (forms == null) {
			forms = new ArrayList<Map<String, String>>();
			received.put(path, forms);
		}
		forms.add(form);
		int count = 0;
		for (Map<String, String> kept : forms) {
			if (String.valueOf(form.get(key)).equals(kept.get(key))) {
				count++;
			}
		}
		return count;
	}

	/** A plugin's dependency was installed: keeps the record and answers how many its package has. */
	private static void recordDownload(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(read(exchange.getRequestBody()));
		if (!"POST".equals(exchange.getRequestMethod()) || !form.containsKey("packageName")) {
			respond(exchange, 400, "{\"code\":1}");
			return;
		}
		int count = keep(exchange.getRequestURI().getPath(), form, "packageName");
		respond(exchange, 200, "{\"code\":0,\"count\":" + count + "}");
	}

	static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String read(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void respond(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
