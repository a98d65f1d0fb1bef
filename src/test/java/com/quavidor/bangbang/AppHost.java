package com.quavidor.bangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.lib.service.BaseService;
import com.quavidor.lib.task.UserTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays Android's part for the app under Robolectric: creates the services the app starts, opens
 * the screens it starts, and lets the main looper run while the app's background work (MainService's
 * request queue, XMPP) talks to the server stand-ins (stubs/, started by `mvn test`).
 * Tests make one per test method and call {@link #close()} after it.
 */
public class AppHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

	/** Drops the singletons a previous test of this JVM left behind (their database is gone). */
	public AppHost() {
		MainService.isrun = false;
		MainService.xmppIsRun = false;
		MainService.allTask.clear();
		BaseService.taskList.clear();
		BaseService.refreshList.clear();
		XmppConnectionManager.getInstance().disconnect();
		for (String dir : new String[] { "db/dao/impl", "schedule", "xmpp" }) {
			File[] files = new File("target/classes/com/quavidor/bangbang/" + dir).listFiles();
			for (File f : files == null ? new File[0] : files) {
				if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
					nullSingletons("com.quavidor.bangbang." + dir.replace('/', '.') + "." + f.getName().replace(".class", ""));
				}
			}
		}
		nullSingletons("com.quavidor.bangbang.db.DaoManager");
	}

	private static void nullSingletons(String className) {
		try {
			Class<?> c = Class.forName(className);
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
						&& f.getType().isAssignableFrom(c) && f.getType() != Object.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Application app() {
		return app;
	}

	/** Creates (or restarts) every service the app has started since the last call, and stops the stopped ones. */
	public void runServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = services.remove(classOf(intent));
			if (c != null) {
				c.destroy();
			}
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = classOf(intent);
			ServiceController<? extends Service> c = services.get(cls);
			if (c == null) {
				c = Robolectric.buildService(cls, intent).create();
				services.put(cls, c);
			}
			c.withIntent(intent).startCommand(0, 1);
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Service> classOf(Intent intent) {
		try {
			return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls);
		return c == null ? null : (T) c.get();
	}

	/** Opens a screen as the system would: created, started, resumed and shown. */
	public <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup();
		activities.add(c);
		idle();
		return c.get();
	}

	public <T extends Activity> T open(Class<T> cls) {
		return open(cls, null);
	}

	/** Opens the screen that `from` (or the application) started last, and checks its class. */
	public <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no screen was started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return open(expected, next);
	}

	/** Returns the result `from` set, after it finished. */
	public Intent resultOf(Activity from) {
		assertTrue(from.isFinishing());
		return shadowOf(from).getResultIntent();
	}

	/** Lets the app run (main looper, its clock, started services) until the condition holds, at most `seconds`. */
	public void waitFor(String what, int seconds, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs what is due on the main looper (moving its clock on a little) and the started services. */
	public void idle() {
		runServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		runServices();
	}

	/** Lets the app run until MainService's queue is empty and the answers are handed back. */
	public void settle() {
		waitFor("the request queue", 30, new Callable<Boolean>() {
			public Boolean call() {
				return MainService.allTask.isEmpty();
			}
		});
		idle();
	}

	/** The text of the latest toast (the app's toasts carry their text in a custom view). */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		if (view != null) {
			TextView text = (TextView) view.findViewById(com.quavidor.lib.R.id.common_toast_text);
			if (text != null) {
				return text.getText().toString();
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog lastDialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		assertTrue(view.performClick());
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Ends the app's background work: the request queue, its tasks, the XMPP connection, the services. */
	public void close() {
		MainService.isrun = false;
		for (UserTask<?, ?, ?> t : BaseService.taskList) {
			t.cancel(true);
		}
		for (ServiceController<? extends Service> c : services.values()) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// a service that failed to stop must not hide the test's own result
			}
		}
		services.clear();
		XmppConnectionManager.getInstance().disconnect();
	}
}
