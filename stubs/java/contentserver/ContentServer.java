// Stand-in for the app's content server, which cannot be had: a small HTTP server on 127.0.0.1:80 that
// answers the app's posts, search, strategy and file requests from one JSON content file (see PROJECT.md).
package contentserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ContentServer {
	private static boolean started;

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", ContentServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "ContentServer");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes its daemon flag from the thread that starts the server.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (BindException e) {
			// Already started in this JVM by another class loader.
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("content server cannot start", e);
		}
		started = true;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			// A test may hold every answer back by stub.delay milliseconds.
			Thread.sleep(Long.getLong("stub.delay", 0));
			Path file = Paths.get(System.getProperty("stub.content", "stubs/content/content.json")).toAbsolutePath();
			JSONObject content;
			try {
				content = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
			} catch (Exception e) {
				content = null;
			}
			if (content == null) {
				send(ex, 500, "text/plain; charset=utf-8", "cannot read content file " + file);
				return;
			}
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			switch (path) {
			case "/wiki/index/posts": {
				String type = query.get("type");
				JSONArray matching = new JSONArray();
				for (Object post : content.getJSONArray("posts")) {
					if (type == null || type.equals(String.valueOf(((JSONObject) post).get("type")))) {
						matching.add(post);
					}
				}
				sendPage(ex, content, matching, number(query.get("pageSize"), 10), number(query.get("pageIndex"), 1));
				return;
			}
			case "/wiki/index/search": {
				String keyword = query.getOrDefault("keyword", "");
				JSONArray matching = new JSONArray();
				for (Object post : content.getJSONArray("posts")) {
					String title = ((JSONObject) post).getString("title");
					if (title != null && title.contains(keyword)) {
						matching.add(post);
					}
				}
				sendPage(ex, content, matching, 10, number(query.get("page"), 1));
				return;
			}
			case "/strategy/ad":
				sendData(ex, content.get("game"));
				return;
			case "/strategy/momo":
				sendData(ex, content.get("momo"));
				return;
			case "/strategy/advert":
				sendData(ex, content.get("advert"));
				return;
			case "/strategy/update":
				sendData(ex, content.get("update"));
				return;
			default:
				break;
			}
			if (path.startsWith("/files/")) {
				Path dir = file.getParent();
				Path wanted = dir.resolve(path.substring("/files/".length()));
				if (dir.equals(wanted.getParent()) && Files.isRegularFile(wanted)) {
					String type = URLConnection.guessContentTypeFromName(wanted.getFileName().toString());
					send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(wanted));
					return;
				}
			}
			send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", "error: " + e);
		}
	}

	private static void sendPage(HttpExchange ex, JSONObject content, JSONArray posts, int size, int page) throws IOException {
		JSONObject answer = new JSONObject(true);
		int from = (page - 1) * size;
		if (page >= 1 && size >= 1 && from < posts.size()) {
			answer.put("data", new JSONArray(posts.subList(from, Math.min(from + size, posts.size()))));
		}
		JSONObject extra = new JSONObject(true);
		extra.put("bannerShowList", content.getJSONArray("banners"));
		answer.put("extra", extra);
		sendJson(ex, answer);
	}

	private static void sendData(HttpExchange ex, Object data) throws IOException {
		JSONObject answer = new JSONObject(true);
		answer.put("data", data);
		sendJson(ex, answer);
	}

	private static void sendJson(HttpExchange ex, JSONObject answer) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(answer));
	}

	private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
		send(ex, code, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return query;
	}

	private static int number(String text, int fallback) {
		return text == null || text.isEmpty() ? fallback : Integer.parseInt(text.trim());
	}
}
