package com.quavidor.bangbang.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavidor.bangbang.AppHost;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The request queue (§1 of the API notes): a task put in MainService's queue goes out over HTTP,
 * is parsed, and comes back to its caller's refresh on the main looper; failures come back as
 * error codes (300 network, 303 expired token, 200 unreadable answer).
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceRequestTest {

	/** Drops what earlier tests left (queue, singletons). */
	private final AppHost host = new AppHost();

	private HttpServer server;

	private final List<String> requests = new ArrayList<String>();

	private volatile String answer = "{\"code\":0,\"message\":\"ok\"}";

	/** The proxy the other tests use (surefire's argLine), put back after each test. */
	private final String proxyHost = System.getProperty("http.proxyHost");

	private final String proxyPort = System.getProperty("http.proxyPort");

	@Before
	public void start() throws Exception {
		// A server of this test as the proxy of every http:// URL, so it sees the absolute URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body;
			try (InputStream in = exchange.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			synchronized (requests) {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		proxyTo(server.getAddress().getPort());
		Robolectric.buildService(MainService.class).create();
	}

	@After
	public void stop() {
		host.close();
		MainService.allTask.clear();
		server.stop(0);
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The next start of a ReGetTokenService (the application also starts its own services). */
	private static Intent nextReGetTokenStart() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (ReGetTokenService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void aTokenRefreshGoesThroughTheQueueAndBackToReGetTokenService() throws Exception {
		Robolectric.buildService(ReGetTokenService.class, new Intent(ReGetTokenService.ACTION_RETOKEN))
				.create().startCommand(0, 1);

		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextReGetTokenStart()) != null);

		// refresh(3) ran with the parsed answer and asked the service to stop.
		assertEquals(ReGetTokenService.ACTION_STOP, next[0].getAction());
		assertEquals("POST http://open.teamapp.example/api/OAuth/access_token? "
				+ "app_id=YOUR_APP_ID&app_secret=YOUR_APP_SECRET&grant_type=refresh_token&scope=basic", requests.get(0));
	}

	/** Records what comes back for a task, and on which thread. */
	private static class Receiver implements DataRefreshTask {
		final List<TaskMessage> messages = new ArrayList<TaskMessage>();

		Thread thread;

		@Override
		public void refresh(TaskMessage msg, Object... param) {
			messages.add(msg);
			thread = Thread.currentThread();
		}
	}

	private TaskMessage queueTokenRefresh() throws InterruptedException {
		Receiver receiver = new Receiver();
		TaskEntity task = new TaskEntity(receiver);
		task.setTaskID(3);
		task.setTaskObj(new RequestParams());
		MainService.addNewTask(task);
		waitFor(() -> !receiver.messages.isEmpty());
		assertSame(Looper.getMainLooper().getThread(), receiver.thread);
		assertEquals(3, receiver.messages.get(0).what);
		return receiver.messages.get(0);
	}

	@Test
	public void noConnectionIs300() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			proxyTo(closed.getLocalPort());
		}
		assertEquals(300, queueTokenRefresh().errorCode);
	}

	@Test
	public void anExpiredTokenIs303AndStartsATokenRefresh() throws Exception {
		answer = "{\"code\":201,\"message\":\"token expired\"}";
		assertEquals(303, queueTokenRefresh().errorCode);
		assertEquals(ReGetTokenService.ACTION_RETOKEN, nextReGetTokenStart().getAction());
	}

	@Test
	public void anAnswerThatIsNotJsonIs200() throws Exception {
		answer = "<html>502 Bad Gateway</html>";
		assertEquals(200, queueTokenRefresh().errorCode);
	}
}
