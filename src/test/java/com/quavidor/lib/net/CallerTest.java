/*
 * Runs a local HttpServer whose /api/ handler records each request in seen and answers
 * {"code":0,"n":k}, where k is the number of requests so far; paths ending in /broken get status
 * 500. The tests compare Caller's answers with the recorded requests. They cover GET query
 * encoding and the request cache, POST as multipart or as a URL-encoded form, and the failures
 * that become CommException with status 300.
 */
package com.quavidor.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.util.CommException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** How requests go out (RequestParams, Caller) and which failures become status 300. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CallerTest {

	private HttpServer server;

	/**
	 * Filled on the server's thread with one entry per request: method and URI on the first line,
	 * Content-Type on the second, then the body.
	 */
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			synchronized (seen) {
				seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + contentType + "\n"
						+ body.toString(StandardCharsets.UTF_8));
			}
			// Because n is the count so far, an unchanged n in an answer means the cache answered,
			// and a rise means a request reached the server.
			byte[] answer = ("{\"code\":0,\"n\":" + seen.size() + "}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/broken") ? 500 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clears Caller's request cache so that an entry marked or stored in one test does not
		// answer in the next.
		Caller.getRequestCache().clear();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void getSendsTheParamsAsAnEncodedQueryAndCachesOnlyKeysMarkedForIt() throws Exception {
		RequestParams params = new RequestParams();
		params.put("company_name", "帮 帮&co");
		params.put("access_token", "t1");
		// This key, the URL followed by the params' string form, is the one setIsCache must be
		// given for the GET below to be cached.
		String key = url("/api/Companies/search?") + params.toString();

		assertEquals("{\"code\":0,\"n\":1}", Caller.doGet(url("/api/Companies/search?"), params));
		// The Chinese characters go out as UTF-8 percent escapes, the space as + and the & as %26,
		// with params in the order they were put.
		assertEquals("GET /api/Companies/search?company_name=%E5%B8%AE+%E5%B8%AE%26co&access_token=t1", seen.get(0).split("\n")[0]);

		Caller.getRequestCache().setIsCache(key, true);
		// Once the key is marked, this GET is fetched (n=2) and kept; the next one is answered
		// from the cache, so the server sees only two requests.
		Caller.doGet(url("/api/Companies/search?"), params);
		assertEquals("{\"code\":0,\"n\":2}", Caller.doGet(url("/api/Companies/search?"), params));
		assertEquals(2, seen.size());

		// After clear() the answer is fetched again (n=3), and with the key unmarked every GET
		// goes to the server (n=4).
		Caller.getRequestCache().clear();
		assertEquals("{\"code\":0,\"n\":3}", Caller.doGet(url("/api/Companies/search?"), params));
		Caller.getRequestCache().setIsCache(key, false);
		assertEquals("{\"code\":0,\"n\":4}", Caller.doGet(url("/api/Companies/search?"), params));
	}

	@Test
	public void postWithAFileGoesAsMultipartWithTheFieldsAndTheFileBytes() throws Exception {
		File file = File.createTempFile("logo", ".jpg");
		file.deleteOnExit();
		Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.US_ASCII));
		RequestParams params = new RequestParams();
		params.put("access_token", "t1");
		params.put("logo", file);
		try {
			// put() refuses a file that does not exist by throwing FileNotFoundException.
			params.put("doc", new File(file.getPath() + ".gone"));
			fail("a missing file is refused");
		} catch (FileNotFoundException expected) {
		}

		Caller.doPost(url("/api/Companies/company_logo?"), params);
		// Splitting into at most three parts keeps the body's own line breaks in the last part.
		String[] request = seen.get(0).split("\n", 3);
		assertEquals("POST /api/Companies/company_logo?", request[0]);
		assertTrue(request[1].startsWith("multipart/form-data; boundary="));
		assertTrue(request[2].contains("name=\"access_token\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nt1\r\n"));
		assertTrue(request[2].contains("name=\"logo\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n"));

		RequestParams form = new RequestParams();
		form.put("description", "a=b");
		Caller.doPost(url("/api/Feedbacks/add?"), form);
		// Without a file the POST is URL-encoded, with = escaped as %3D.
		assertEquals("POST /api/Feedbacks/add?\napplication/x-www-form-urlencoded; charset=UTF-8\ndescription=a%3Db", seen.get(1));
	}

	@Test
	public void anErrorAnswerOrNoConnectionIsStatus300() throws Exception {
		// Binds a free port and closes it again, so a connection to that port is refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		for (String url : new String[] { url("/api/broken"), "http://127.0.0.1:" + closedPort + "/api/x?" }) {
			try {
				Caller.doPost(url, new RequestParams());
				fail(url);
			} catch (CommException e) {
				assertEquals(300, e.getStatusCode());
			}
		}
	}
}
