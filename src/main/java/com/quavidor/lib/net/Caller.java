/*
 * Wraps HttpURLConnection for GET and POST. Each call opens a connection with fixed timeouts,
 * sends, reads the whole body as UTF-8 text through read, and disconnects in finally. GET bodies
 * pass through the one shared RequestCache, keyed by url plus query; POST bodies never do. A
 * multipart post streams each text field and then each file between boundary lines.
 */
package com.quavidor.lib.net;

import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Sends HTTP requests and gives back the body. A transport failure or an answer other than 200
 * becomes a CommException with status 300.
 */
public class Caller {
	private static final String TAG = "Caller";

	/**
	 * 15 s to connect and 30 s of read silence. A timeout comes up as an IOException, and so as
	 * status 300.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static final int READ_TIMEOUT = 30 * 1000;

	private static final String CHARSET = "UTF-8";

	/**
	 * Shared by the whole process. A GET body is kept only after a caller marks that exact key
	 * through getRequestCache().setIsCache.
	 */
	private static final RequestCache requestCache = new RequestCache();

	public static RequestCache getRequestCache() {
		return requestCache;
	}

	/** GET url + the query of params (url already ends with '?' or '&'); served from the cache when its key is cached. */
	public static String doGet(String url, RequestParams params) throws CommException {
		// The key is also the address fetched, so setIsCache must be given the same url and query
		// concatenation. With params null the url alone is used.
		String key = params == null ? url : url + params.toString();
		String cached = requestCache.get(key);
		if (cached != null) {
			LogUtils.d(TAG, "[doGet] from cache " + url);
			return cached;
		}
		HttpURLConnection conn = null;
		try {
			conn = open(key);
			conn.setRequestMethod("GET");
			String body = read(conn);
			// Only a 200 body gets here, since read throws otherwise. put keeps it only if the key
			// was marked.
			requestCache.put(key, body);
			return body;
		} catch (IOException e) {
			// A bad URL (MalformedURLException is an IOException), a timeout and a non-200 answer
			// all end here with code 300.
			throw new CommException(e.toString(), 300);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** POST params as a form, or as multipart/form-data when they hold files. */
	public static String doPost(String url, RequestParams params) throws CommException {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (params != null && params.hasFiles()) {
				// The boundary differs per request because it comes from System.nanoTime.
				String boundary = "----" + Long.toHexString(System.nanoTime());
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// Chunk length 0 asks for the default size and lets file bytes stream without
				// first knowing the total length.
				conn.setChunkedStreamingMode(0);
				OutputStream out = conn.getOutputStream();
				writeMultipart(new DataOutputStream(out), params, boundary);
				out.close();
			} else {
				// With no params the body is empty and Content-Length is 0.
				byte[] body = (params == null ? "" : params.toString()).getBytes(CHARSET);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				// The length is taken from the encoded bytes, not the character count, so
				// non-ASCII text gets the right Content-Length.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			return read(conn);
		} catch (IOException e) {
			throw new CommException(e.toString(), 300);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Any status but 200, other 2xx included, is an error, and the body of that answer is
		// never read.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(conn.getInputStream(), bos);
		// Decoding only after all bytes are in keeps a multibyte character split across two reads
		// intact.
		return bos.toString(CHARSET);
	}

	/** Copies in to out and closes in. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// Only in is closed; out belongs to the caller.
			in.close();
		}
	}

	private static void writeMultipart(DataOutputStream out, RequestParams params, String boundary) throws IOException {
		for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
			// writeBytes keeps only the low byte of each char, so it writes the ASCII-only
			// framing. Names, values and file names go through getBytes(UTF-8).
			out.writeBytes("--" + boundary + "\r\n");
			out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n").getBytes(CHARSET));
			out.writeBytes("Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n");
			out.write(e.getValue().getBytes(CHARSET));
			out.writeBytes("\r\n");
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			File file = e.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.writeBytes("--" + boundary + "\r\n");
			out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n")
					.getBytes(CHARSET));
			out.writeBytes("Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
			// copy closes the file stream. A missing file throws FileNotFoundException, an
			// IOException, which doPost turns into code 300.
			copy(new FileInputStream(file), out);
			out.writeBytes("\r\n");
		}
		// The closing boundary carries two trailing dashes. flush pushes the bytes out before
		// doPost closes the stream.
		out.writeBytes("--" + boundary + "--\r\n");
		out.flush();
	}
}
