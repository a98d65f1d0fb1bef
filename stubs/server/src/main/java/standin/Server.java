/*
 * Stand-in for the app's HTTP API server (the hosts open.teamapp.example, open.taskhub.example and
 * open.app.example): the HTTP side. It is reached through the app's HTTP proxy setting, so a request
 * line carries an absolute URL; the host is ignored and the path routed (with or without /api).
 * Query, form and multipart/form-data fields are read alike; the answers come from Api. GET /download/NAME
 * serves the file NAME of the folder download beside the data file (the update packages the version
 * record links to).
 * Usage: java standin.Server PORT DATA_JSON [XMPP_HOST XMPP_PORT XMPP_DOMAIN]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {

	/** A file sent in a multipart field, or kept by the stand-in. */
	record Upload(String name, String type, byte[] bytes) {
	}

	/** The update packages, as an administrator uploads them with the version record. */
	private static Path downloads;

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		downloads = Path.of(args[1]).resolveSibling("download");
		JSONObject data = new JSONObject(Files.readString(Path.of(args[1])));
		Xmpp xmpp = new Xmpp(args.length > 2 ? args[2] : "127.0.0.1", args.length > 3 ? Integer.parseInt(args[3]) : 5222,
				args.length > 4 ? args[4] : "imhost.example");
		Api api = new Api(data, xmpp);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", ex -> {
			try {
				handle(api, ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("API stand-in listening on 127.0.0.1:" + port);
	}

	private static void handle(Api api, HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/api/")) {
			path = path.substring(4);
		}
		path = path.replaceAll("^/+|[/?]+$", "");
		if (path.startsWith("files/") && "GET".equals(ex.getRequestMethod())) {
			Upload f = api.file(path.substring(6).split("/")[0]);
			if (f == null) {
				send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, f.type(), f.bytes());
			}
			return;
		}
		if (path.startsWith("download/") && "GET".equals(ex.getRequestMethod())) {
			Path f = downloads.resolve(path.substring(9));
			if (Files.isRegularFile(f)) {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f));
			} else {
				send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		Map<String, String> params = new HashMap<>();
		Map<String, Upload> files = new HashMap<>();
		parseQuery(ex.getRequestURI().getRawQuery(), params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, files);
		} else if (body.length > 0) {
			parseQuery(new String(body, StandardCharsets.UTF_8), params);
		}
		JSONObject answer = api.call(path, params, files);
		System.out.println(ex.getRequestMethod() + " " + path + " " + params.keySet() + " -> "
				+ (answer == null ? "404" : answer.opt("code") + " " + answer.opt("message")));
		if (answer == null) {
			send(ex, 404, "application/json; charset=utf-8",
					"{\"code\":404,\"message\":\"no such API\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parseQuery(String query, Map<String, String> into) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body: parts with a filename become files, the others fields. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (name != null && filename != null) {
				String type = head.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1");
				files.put(name, new Upload(filename, type.equals(head) ? "application/octet-stream" : type.trim(), content));
			} else if (name != null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String attr) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
