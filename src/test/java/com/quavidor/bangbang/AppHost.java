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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.request.DoGetRequestManager;
import com.quavidor.bangbang.request.DoPostRequestManager;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.WheelView;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.service.BaseService;
import com.quavidor.lib.task.UserTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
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
		dropSingletons();
		// a hold of the host's own on the app's fresh database: quitting (MainApplication.exit)
		// leaves it open for the answers still handed back here, where the process would have ended
		com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(app);
	}

	private static void dropSingletons() {
		for (String dir : new String[] { "db/dao/impl", "schedule", "xmpp" }) {
			File[] files = new File("target/classes/com/quavidor/bangbang/" + dir).listFiles();
			for (File f : files == null ? new File[0] : files) {
				if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
					nullSingletons("com.quavidor.bangbang." + dir.replace('/', '.') + "." + f.getName().replace(".class", ""));
				}
			}
		}
		nullSingletons("com.quavidor.bangbang.db.DaoManager");
		// screens of earlier tests are never destroyed: they must not go on receiving events
		nullSingletons("de.greenrobot.event.EventBus");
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

	/** Creates (or restarts) every service the app has started since the last call, and stops the stopped ones (also those that stopped themselves). */
	public void runServices() {
		for (java.util.Iterator<ServiceController<? extends Service>> i = services.values().iterator(); i.hasNext();) {
			ServiceController<? extends Service> c = i.next();
			if (shadowOf(c.get()).isStoppedBySelf()) {
				i.remove();
				c.destroy();
			}
		}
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

	/** 23:59 on the day before yesterday: under 48 hours ago for all but the last minute of today. */
	public static long dayBeforeYesterdayAt2359() {
		Calendar midnight = Calendar.getInstance();
		midnight.setTimeInMillis(MyTimeUtils.getNotHourTime(System.currentTimeMillis()));
		midnight.add(Calendar.DATE, -1);
		midnight.add(Calendar.MINUTE, -1);
		return midnight.getTimeInMillis();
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

	/** A user of the API stand-in. */
	public static class Account {
		public final String email;
		public final String password;
		public final String realName;

		Account(String email, String password, String realName) {
			this.email = email;
			this.password = password;
			this.realName = realName;
		}
	}

	private static int accounts;

	/** A new account: an address no earlier run has used. */
	public static Account newAccount(String realName) {
		return new Account("u" + System.currentTimeMillis() + "x" + (++accounts) + "@team.example", "secret1", realName);
	}

	/**
	 * Registers the account through the register screen, which then logs in; returns the main
	 * screen it opens, with its XMPP sign-in done.
	 */
	public com.quavidor.bangbang.activity.main.MainActivity signUp(Account account) {
		com.quavidor.bangbang.activity.login.RegisterActivity register = open(com.quavidor.bangbang.activity.login.RegisterActivity.class);
		type(register, R.id.register_et_username, account.email);
		type(register, R.id.register_et_realname, account.realName);
		type(register, R.id.register_et_password, account.password);
		type(register, R.id.register_et_password_confirm, account.password);
		click(register, R.id.btn_confirm);
		return enterMain(waitFinishing(register));
	}

	/** Opens the main screen that `from` started and waits for its XMPP sign-in. */
	public com.quavidor.bangbang.activity.main.MainActivity enterMain(Activity from) {
		com.quavidor.bangbang.activity.main.MainActivity main = follow(from, com.quavidor.bangbang.activity.main.MainActivity.class);
		waitFor("XMPP sign-in", 30, new Callable<Boolean>() {
			public Boolean call() {
				return XmppConnectionManager.getInstance().getConnection().isAuthenticated() && MainService.xmppIsRun;
			}
		});
		return main;
	}

	/** Points the API proxy at a closed port, so every request fails as with the server out of reach; returns the port it replaced. */
	public static String serverOutOfReach() throws IOException {
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		return port;
	}

	/** A client token from the API, as the app asks for one. */
	public static String token() {
		RequestParams p = new RequestParams();
		p.put("app_id", com.quavidor.bangbang.common.AppConstants.APP_ID);
		p.put("app_secret", com.quavidor.bangbang.common.AppConstants.APP_SECRTE);
		p.put("grant_type", "client_credentials");
		p.put("scope", "basic");
		try {
			return new DoPostRequestManager().getToken(p).getToken();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers the account on the API without a screen and returns its login record. */
	public static UserInfoEntity registerOnServer(Account a) {
		try {
			String token = token();
			RequestParams p = new RequestParams();
			p.put("email", a.email);
			p.put("password", a.password);
			p.put("confirm_password", a.password);
			p.put("real_name", a.realName);
			p.put("client_type", "Android");
			p.put("access_token", token);
			assertTrue(new DoPostRequestManager().registerUser(p).isStatusOk());
			return userOnServer(a);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The account's login record on the API (user_guid, user_no, ...). */
	public static UserInfoEntity userOnServer(Account a) {
		try {
			RequestParams p = new RequestParams();
			p.put("email", a.email);
			p.put("password", a.password);
			p.put("access_token", token());
			UserInfoEntity user = new DoGetRequestManager().loginServer(p);
			assertTrue(user.getMessage(), user.isOk());
			return user;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Creates a circle owned by `admin` on the API, of type 6 (other). */
	public static GroupEntity createCircleOnServer(Account admin, String name) {
		return createCircleOnServer(admin, name, 6);
	}

	/** Creates a circle of that type owned by `admin` on the API, with a logo, and returns it (names are unique there: a run number is added). */
	public static GroupEntity createCircleOnServer(Account admin, String name, int type) {
		try {
			File logo = File.createTempFile("logo", ".png");
			java.nio.file.Files.write(logo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
			RequestParams p = new RequestParams();
			p.put("access_token", token());
			p.put("user_guid", userOnServer(admin).getUid());
			p.put("company_name", name + System.currentTimeMillis() % 100000000);
			p.put("company_type", type + "");
			p.put("pic", logo);
			GroupEntity circle = new DoPostRequestManager().createGroup(p);
			assertTrue(circle.getMessage(), circle.isOk());
			return circle;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** `member` applies to join the circle on the API and its admin accepts. */
	public static void joinCircleOnServer(Account member, GroupEntity circle) {
		try {
			String token = token();
			String uid = userOnServer(member).getUid();
			RequestParams p = new RequestParams();
			p.put("access_token", token);
			p.put("company_no", circle.getId() + "");
			p.put("user_guid", uid);
			p.put("join_reason", "加入");
			assertTrue(new DoPostRequestManager().joinGroup(p).isStatusOk());
			p = new RequestParams();
			p.put("access_token", token);
			p.put("company_no", circle.getId() + "");
			p.put("page_index", "1");
			p.put("page_size", "100");
			p.put("status", "0");
			for (Object o : new DoGetRequestManager().getGroupUserList(p)) {
				UserInfoEntity applicant = (UserInfoEntity) o;
				if (uid.equals(applicant.getUid())) {
					p = new RequestParams();
					p.put("access_token", token);
					p.put("status", "1");
					p.put("employee_guid", applicant.getEmployeeId());
					assertTrue(new DoPostRequestManager().updateEmployeeState(p).isStatusOk());
					return;
				}
			}
			throw new AssertionError("no application of " + member.email);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs in through the login screen and returns the main screen, XMPP signed in. */
	public com.quavidor.bangbang.activity.main.MainActivity login(Account account) {
		com.quavidor.bangbang.activity.login.LoginActivity login = open(com.quavidor.bangbang.activity.login.LoginActivity.class);
		type(login, R.id.login_et_email, account.email);
		type(login, R.id.login_et_password, account.password);
		click(login, R.id.login_bt_login);
		return enterMain(waitFinishing(login));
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
		// ORMLite keeps the open database helper in a static: without this the next test's app
		// would go on using this test's database.
		com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper helper = com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(app);
		helper.close();
		com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
		dropSingletons();
	}

	/**
	 * Hands push/PushReceiver, as the push SDK would (action 10001, "payload"), every transmission
	 * the API stand-in has kept for this install's push client since the last call; returns how many.
	 */
	public int deliverPushes() {
		try {
			String client = com.igexin.sdk.PushManager.getInstance().getClientid(app);
			org.json.JSONArray pushed = new org.json.JSONObject(com.quavidor.lib.net.Caller.doGet(
					"http://open.teamapp.example/api/getui/pull?client_id=" + client, null)).getJSONArray("data");
			for (int i = 0; i < pushed.length(); i++) {
				Intent intent = new Intent("com.igexin.sdk.action");
				intent.putExtra("action", 10001);
				intent.putExtra("payload", pushed.getJSONObject(i).getString("content").getBytes());
				new com.quavidor.bangbang.push.PushReceiver().onReceive(app, intent);
			}
			idle();
			return pushed.length();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Another user's app (user number `from`) pushes `msg` to user `to`, as its PushUtils does. */
	public static void pushAs(int from, int to, com.quavidor.bangbang.xmpp.entity.SendMsgEntity msg) {
		try {
			msg.setFromUserNo(from);
			msg.setToUserNo(to);
			RequestParams p = new RequestParams();
			p.put("from_user_no", from + "");
			p.put("to_user_no", to + "");
			p.put("content", com.quavidor.bangbang.xmpp.util.XmppStringMsgUtils.getXmlFromMsg(msg));
			p.put("client_type", "1");
			p.put("access_token", token());
			SimpleResultEntity r = new DoPostRequestManager().pushTransmissionToSingle(p);
			assertTrue(r.getMessage(), r.isStatusOk());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Pauses and resumes a screen opened here, as when a screen it started closes. */
	public void resume(Activity screen) {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() == screen) {
				c.pause().resume();
				idle();
				return;
			}
		}
		throw new AssertionError("not opened here: " + screen);
	}

	/** Waits until `from` starts a screen of the class (passing over the others it starts), and opens it. */
	public <T extends Activity> T started(final Activity from, final Class<T> cls) {
		final Intent[] found = new Intent[1];
		waitFor(cls.getSimpleName(), 30, new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while (found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return open(cls, found[0]);
	}

	/** Presses the confirming (second) button of the dialog; false when nothing listens to it. */
	public static boolean confirm(Dialog dialog) {
		return dialog.findViewById(com.quavidor.lib.R.id.dialog_generic_btn_button2).performClick();
	}

	/** Presses the confirming button of the dialog shown last. */
	public static boolean confirm() {
		return confirm(lastDialog());
	}

	/** Taps row `row` of the list dialog shown last. */
	public static void choose(int row) {
		ListView list = (ListView) lastDialog().findViewById(R.id.ui_simple_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
	}

	/** Turns the wheels of the date and time picker shown last to `time` and confirms it. */
	public static void pickTime(Calendar time) {
		Dialog d = lastDialog();
		((WheelView) d.findViewById(R.id.ui_wheel_year)).setCurrentItem(time.get(Calendar.YEAR) - 1970);
		((WheelView) d.findViewById(R.id.ui_wheel_month)).setCurrentItem(time.get(Calendar.MONTH));
		((WheelView) d.findViewById(R.id.ui_wheel_day)).setCurrentItem(time.get(Calendar.DAY_OF_MONTH) - 1);
		((WheelView) d.findViewById(R.id.ui_wheel_hour)).setCurrentItem(time.get(Calendar.HOUR_OF_DAY));
		((WheelView) d.findViewById(R.id.ui_wheel_minute)).setCurrentItem(time.get(Calendar.MINUTE));
		confirm(d);
	}

	public static PopupWindow lastPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Types `text` into the comment window shown last and commits it; returns the window. */
	public static PopupWindow commitPopup(String text) {
		PopupWindow window = lastPopup();
		((TextView) window.getContentView().findViewById(R.id.popupwin_et_content)).setText(text);
		assertTrue(window.getContentView().findViewById(R.id.popupwin_commit).performClick());
		return window;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	/** The member's employee record in the circle, as the API has it. */
	public static UserInfoEntity employeeOnServer(Account member, GroupEntity circle) {
		try {
			RequestParams p = new RequestParams();
			p.put("access_token", token());
			p.put("user_guid", userOnServer(member).getUid());
			p.put("company_no", circle.getId() + "");
			return new DoGetRequestManager().getEmployeeInfo(p);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers the admin and the members on the API and makes them a circle of that type, the admin's. */
	public static GroupEntity circleOf(Account admin, String name, int type, Account... members) {
		registerOnServer(admin);
		for (Account member : members) {
			registerOnServer(member);
		}
		GroupEntity circle = createCircleOnServer(admin, name, type);
		for (Account member : members) {
			joinCircleOnServer(member, circle);
		}
		return circle;
	}

	/** Logs in and waits until the app knows the account's employee id in the circle. */
	public com.quavidor.bangbang.activity.main.MainActivity loginTo(GroupEntity circle, Account account) {
		final String eid = employeeOnServer(account, circle).getEmployeeId();
		com.quavidor.bangbang.activity.main.MainActivity main = login(account);
		waitFor("the employee id", 30, new Callable<Boolean>() {
			public Boolean call() {
				return eid.equals(com.quavidor.lib.util.PreferencesUtils.getString(app, "current_employee_id", ""));
			}
		});
		return main;
	}

	/** The admin publishes an announcement in the circle, on the API. */
	public static void noticeOnServer(Account admin, GroupEntity circle, String title, String content) {
		try {
			RequestParams p = new RequestParams();
			p.put("access_token", token());
			p.put("company_no", circle.getId() + "");
			p.put("title", title);
			p.put("publish_org", "行政部");
			p.put("content", content);
			p.put("user_guid", userOnServer(admin).getUid());
			new DoPostRequestManager().addGroupNotice(p);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** `by` gives `to` a task in the circle ending in a day, on the API. */
	public static com.quavidor.bangbang.entity.TaskEntity taskOnServer(GroupEntity circle, Account by, Account to, String name) {
		try {
			RequestParams p = new RequestParams();
			p.put("access_token", token());
			p.put("company_no", circle.getId() + "");
			p.put("task_name", name);
			p.put("description", "");
			p.put("begindate_utc", System.currentTimeMillis() / 1000 + "");
			p.put("enddate_utc", System.currentTimeMillis() / 1000 + 86400 + "");
			p.put("incharge", employeeOnServer(to, circle).getEmployeeId());
			p.put("incharge_name", to.realName);
			p.put("createdby", employeeOnServer(by, circle).getEmployeeId());
			p.put("user_guid", userOnServer(by).getUid());
			p.put("create_realname", by.realName);
			com.quavidor.bangbang.entity.TaskEntity task = new DoPostRequestManager().addTask(p);
			assertTrue(task.getMessage(), task.isOk());
			return task;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** An event of the user on the API, as the app adds one (times in ms, repeat type 0 for once); returns its id. */
	public static int eventOnServer(String userGuid, String title, long start, long end, int repeatType) {
		try {
			RequestParams p = new RequestParams();
			p.put("access_token", token());
			p.put("user_guid", userGuid);
			p.put("app_guid", com.quavidor.bangbang.common.AppConstants.APP_CALENDER);
			p.put("company_no", "0");
			p.put("created_by", userGuid);
			p.put("event_name", title);
			p.put("description", "");
			p.put("address", "");
			p.put("begindate_utc", "" + start / 1000);
			p.put("enddate_utc", "" + end / 1000);
			p.put("is_allday", "false");
			p.put("repeat_type", "" + repeatType);
			p.put("is_alert", "false");
			p.put("alert_minitus_before", "0");
			p.put("alert_minitus_after", "0");
			return new DoPostRequestManager().addScheduleTask(p).getId();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the view that asks for an attachment and answers as the file chooser, with a new file "receipt.txt" holding `content`. */
	public static File attach(Activity screen, int view, String content) {
		try {
			File file = new File(java.nio.file.Files.createTempDirectory("pick").toFile(), "receipt.txt");
			java.nio.file.Files.write(file.toPath(), content.getBytes("UTF-8"));
			click(screen, view);
			Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
			shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
			return file;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the app run until the screen finishes; returns it. */
	public <T extends Activity> T waitFinishing(final T screen) {
		waitFor(screen.getClass().getSimpleName() + " to finish", 30, new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		return screen;
	}
}
