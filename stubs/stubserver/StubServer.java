/*
 * Replacement for the web servers the app talks to, none of which can be had here. One small HTTP
 * server on this machine's port 80 answers, endpoint by endpoint, every host that the run's hosts
 * file (stubs/hosts) points at this machine. Its answers come from what it is sent and from the
 * files of its site folder (stubs/site unless another is given); it keeps the forms it is sent, so
 * that a run can read back what reached it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

public final class StubServer {

	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

	private static HttpServer server;
	private static Path site;
	private static final Map<String, List<Map<String, String>>> received = new LinkedHashMap<String, List<Map<String, String>>>();
	private static final List<String> tokens = new ArrayList<String>();

	private StubServer() {
	}

	/** Starts the server on stubs/site unless it already runs. */
	public static void start() throws IOException {
		start(Paths.get("stubs", "site"));
	}

	/** Starts the server on the given site folder unless it already runs. */
	public static synchronized void start(Path siteFolder) throws IOException {
		if (server != null) {
			return;
		}
		site = siteFolder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", StubServer::page);
		server.createContext("/toolkit/popularevent/recDownload", StubServer::recordDownload);
		server.createContext("/diagnose", StubServer::diagnosisToken);
		server.createContext("/doDiagnose", StubServer::diagnosis);
		server.createContext("/online_config", StubServer::onlineConfig);
		server.createContext("/update", StubServer::update);
		server.createContext("/headset/model", StubServer::headsetModel);
		server.createContext("/compat/", StubServer::compatModels);
		server.createContext("/toolkit/sos/sosUp", StubServer::sosUpload);
		server.createContext("/zaker/article_telecom.php", StubServer::albumList);
		server.createContext("/albums/", StubServer::album);
		server.createContext("/suggest/word", StubServer::suggestions);
		server.createContext("/recognize", StubServer::recognize);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(1);
			server = null;
		}
		received.clear();
		tokens.clear();
	}

	/** The forms sent to the path so far, oldest first. */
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

	/** A file of the site's web folder, as the pages the app opens. */
	private static void page(HttpExchange exchange) throws IOException {
		Path file = site.resolve("web").resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (!file.startsWith(site.resolve("web")) || !Files.isRegularFile(file)) {
			respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = file.toString().endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
		respond(exchange, 200, type, Files.readAllBytes(file));
	}

	/** A plugin's dependency was installed: keeps the record and answers how many its package has. */
	private static void recordDownload(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(read(exchange));
		if (!"POST".equals(exchange.getRequestMethod()) || !form.containsKey("packageName")) {
			json(exchange, 400, "{\"code\":1}");
			return;
		}
		int count = keep(exchange.getRequestURI().getPath(), form, "packageName");
		json(exchange, 200, "{\"code\":0,\"count\":" + count + "}");
	}

	/** The diagnosis page's token, handed out as a cookie that the report must send back. */
	private static void diagnosisToken(HttpExchange exchange) throws IOException {
		String token = UUID.randomUUID().toString().replace("-", "");
		synchronized (StubServer.class) {
			tokens.add(token);
		}
		exchange.getResponseHeaders().add("Set-Cookie", "csrf_cookie_name=" + token + "; path=/");
		respond(exchange, 200, "text/html; charset=utf-8", "<html><body>diagnose</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	/** A diagnosis report: kept when its token is one handed out and matches its cookie. */
	private static void diagnosis(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseMultipart(exchange);
		String token = form.get("csrf_test_name");
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		boolean known;
		synchronized (StubServer.class) {
			known = token != null && tokens.contains(token);
		}
		if (!known || cookie == null || !cookie.contains("=" + token)) {
			json(exchange, 200, "{\"errno\":\"1\",\"errmsg\":\"invalid token\"}");
			return;
		}
		keep(exchange.getRequestURI().getPath(), form, "imei");
		json(exchange, 200, "{\"errno\":\"0\",\"errmsg\":\"\"}");
	}

	/** The app's online parameters, from the site's online_config.json. */
	private static void onlineConfig(HttpExchange exchange) throws IOException {
		Path file = site.resolve("online_config.json");
		json(exchange, 200, Files.isRegularFile(file) ? read(file) : "{}");
	}

	/**
	 * Whether a newer version than the one asked about is out, from the site's
	 * update/&lt;package&gt;.json (version_code, version_name, url).
	 */
	private static void update(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseForm(String.valueOf(exchange.getRequestURI().getRawQuery()));
		Path file = site.resolve("update").resolve(query.get("package") + ".json");
		try {
			JSONObject answer = Files.isRegularFile(file) ? new JSONObject(read(file)) : new JSONObject().put("version_code", 0);
			long asked = Long.parseLong(query.get("version_code"));
			answer.put("update", answer.getLong("version_code") > asked);
			json(exchange, 200, answer.toString());
		} catch (JSONException | RuntimeException e) {
			json(exchange, 400, "{\"update\":false}");
		}
	}

	/** A phone whose headset has no microphone: keeps the report and answers how many its model has. */
	private static void headsetModel(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(read(exchange));
		if (!form.containsKey("phoneModel")) {
			json(exchange, 400, "{\"code\":1}");
			return;
		}
		int count = keep(exchange.getRequestURI().getPath(), form, "phoneModel");
		json(exchange, 200, "{\"code\":0,\"count\":" + count + "}");
	}

	/** The newest list of phones a feature does not work on, from the site's compat/&lt;feature&gt;.json. */
	private static void compatModels(HttpExchange exchange) throws IOException {
		String feature = exchange.getRequestURI().getPath().substring("/compat/".length());
		Path file = site.resolve("compat").resolve(feature + ".json").normalize();
		try {
			org.json.JSONArray models = file.startsWith(site.resolve("compat")) && Files.isRegularFile(file)
					? new org.json.JSONArray(read(file)) : new org.json.JSONArray();
			json(exchange, 200, new JSONObject().put("allCompatModel", models).toString());
		} catch (JSONException e) {
			json(exchange, 500, "{}");
		}
	}

	/** An SOS message (text, picture or recording): kept when it names its sender and its type. */
	private static void sosUpload(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseMultipart(exchange);
		if (!form.containsKey("sid") || !form.containsKey("datatype")) {
			json(exchange, 400, "{\"errno\":\"1\",\"errmsg\":\"no sid or datatype\"}");
			return;
		}
		keep(exchange.getRequestURI().getPath(), form, "sid");
		json(exchange, 200, "{\"errno\":\"0\",\"errmsg\":\"\"}");
	}

	/**
	 * A page of the picture albums, three to a page: one album for each picture of the site's
	 * albums folder, in name order, with the address of the next page while pictures remain.
	 */
	private static void albumList(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = parseForm(query == null ? "" : query);
		int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
		List<String> pictures = new ArrayList<String>();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(site.resolve("albums"), "*.png")) {
			for (Path file : files) {
				pictures.add(file.getFileName().toString());
			}
		}
		Collections.sort(pictures);
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		JSONArray list = new JSONArray();
		JSONObject data = new JSONObject();
		try {
			for (int i = (page - 1) * 3; i < Math.min(page * 3, pictures.size()); i++) {
				String title = pictures.get(i).substring(0, pictures.get(i).length() - 4);
				list.put(new JSONObject().put("pk", title).put("title", title)
						.put("thumbnail_pic", host + "/albums/" + pictures.get(i)).put("url", host + "/albums/" + title + ".html"));
			}
			params.put("page", String.valueOf(page + 1));
			StringBuilder next = new StringBuilder(host + exchange.getRequestURI().getPath());
			for (Map.Entry<String, String> param : params.entrySet()) {
				next.append(next.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			data.put("list", list).put("next_url", page * 3 < pictures.size() ? next.toString() : "");
			json(exchange, 200, new JSONObject().put("stat", "1").put("data", data).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** A picture of the albums folder, or the page of its album, which shows it. */
	private static void album(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/albums/".length());
		String picture = name.endsWith(".html") ? name.substring(0, name.length() - 5) + ".png" : name;
		Path file = site.resolve("albums").resolve(picture).normalize();
		if (!file.startsWith(site.resolve("albums")) || !Files.isRegularFile(file)) {
			respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (name.endsWith(".html")) {
			respond(exchange, 200, "text/html; charset=gb2312", ("<html><body><div id=\"picture\"><img src=\"/albums/" + picture
					+ "\"></div></body></html>").getBytes("GB2312"));
		} else {
			respond(exchange, 200, "image/png", Files.readAllBytes(file));
		}
	}

	/** Search suggestions: the words of the site's word list that start with the word asked about. */
	private static void suggestions(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String word = parseForm(query == null ? "" : query).getOrDefault("word", "");
		JSONArray words = new JSONArray();
		for (String line : Files.readAllLines(site.resolve("suggest_words.txt"), StandardCharsets.UTF_8)) {
			if (!word.isEmpty() && line.startsWith(word)) {
				words.put(line);
			}
		}
		json(exchange, 200, "{\"word\":" + words + "}");
	}

	/**
	 * Speech to words: decodes the Speex frames it is sent (band and quality given with them) and
	 * has Debian's pocketsphinx hear them. {"results":[words]}, or {"error":6} when no word is
	 * heard; 500 when pocketsphinx cannot be run.
	 */
	private static void recognize(HttpExchange exchange) throws IOException {
		Map<String, String> params = parseForm(String.valueOf(exchange.getRequestURI().getRawQuery()));
		byte[] speex = exchange.getRequestBody().readAllBytes();
		String band = String.valueOf(params.get("band"));
		int mode = band.startsWith("ULTRA") ? 2 : band.startsWith("WIDE") ? 1 : 0;
		int rate = 8000 << mode;
		SpeexEncoder probe = new SpeexEncoder();
		probe.init(mode, Integer.parseInt(params.get("quality")), rate, 1);
		probe.processData(new short[probe.getFrameSize()], 0, probe.getFrameSize());
		int frameBytes = probe.getProcessedData(new byte[1024], 0);
		SpeexDecoder decoder = new SpeexDecoder();
		decoder.init(mode, rate, 1, false);
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		byte[] samples = new byte[4096];
		for (int at = 0; at + frameBytes <= speex.length; at += frameBytes) {
			decoder.processData(speex, at, frameBytes);
			pcm.write(samples, 0, decoder.getProcessedData(samples, 0));
		}
		Path wav = Files.createTempFile("speech", ".wav");
		try {
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.toByteArray()), new AudioFormat(rate, 16, 1, true, false),
					pcm.size() / 2), AudioFileFormat.Type.WAVE, wav.toFile());
			Process pocketsphinx = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.toString(), "-samprate", String.valueOf(rate),
					"-logfn", "/dev/null").redirectErrorStream(false).start();
			String words = new String(pocketsphinx.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().replaceAll("\\s+", " ");
			pocketsphinx.waitFor();
			json(exchange, 200, words.isEmpty() ? "{\"error\":6}" : new JSONObject().put("results", new JSONArray().put(words)).toString());
		} catch (IOException | InterruptedException | JSONException e) {
			respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			Files.delete(wav);
		}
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

	/** The fields of a multipart form; a file field gives its content, its name under "&lt;field&gt;.filename". */
	static Map<String, String> parseMultipart(HttpExchange exchange) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		if (at < 0) {
			return form;
		}
		String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
			if (name.find()) {
				String value = part.substring(split + 4);
				form.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
				if (name.group(2) != null) {
					form.put(name.group(1) + ".filename", name.group(2));
				}
			}
		}
		return form;
	}

	private static String read(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	private static void json(HttpExchange exchange, int status, String json) throws IOException {
		respond(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
