/*
 * Launches the app through LoadingActivity under different saved states and follows where it goes.
 * A first run goes through the welcome pager to login. Saved credentials log in online, and a
 * relaunch then enters offline. With no network the app enters offline and logs in once a
 * connectivity change arrives. A new user registers, walks the four main tabs, logs out, logs back
 * in and quits. Quitting calls System.exit, so a temporary SecurityManager turns the exit into an
 * exception the test can check.
 */
package com.quavidor.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.AppCenterFragment;
import com.quavidor.bangbang.activity.contact.ContactFragment;
import com.quavidor.bangbang.activity.home.HomeFragment;
import com.quavidor.bangbang.activity.login.LoginActivity;
import com.quavidor.bangbang.activity.login.RegisterActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.activity.setting.SettingFragment;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.service.ChatService;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.ReconnectService;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.lib.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

/** Launch, the welcome pager, the main screen's tabs, and logging out and quitting from Settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void firstRunWelcomesThenOpensLogin() {
		// With no prefs set this counts as a first run, so the loading screen goes to the welcome
		// pager.
		LoadingActivity loading = host.open(LoadingActivity.class);
		WelcomeActivity welcome = host.follow(loading, WelcomeActivity.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_login_scrollviewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Page index 2 is the last of the three, and only there is welcome_tv_3, the way on to
		// login, expected to be visible.
		pager.setCurrentItem(2);
		host.idle();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_tv_3).getVisibility());
		AppHost.click(welcome, R.id.welcome_tv_3);
		host.follow(welcome, LoginActivity.class);
	}

	/** What an earlier session's login left: the account, its password and user guid in the prefs, the user stored. */
	private void savedCredentials(AppHost.Account account) {
		// Registers on the server and then writes what the loading screen reads. Setting first to
		// false skips the welcome pager; the next test shows that this flag alone leads to the
		// login screen.
		UserInfoEntity user = AppHost.registerOnServer(account);
		PreferencesUtils.putString(host.app(), "username", account.email);
		PreferencesUtils.putString(host.app(), "password", account.password);
		PreferencesUtils.putString(host.app(), "gid", user.getUid());
		PreferencesUtils.putBoolean(host.app(), "first", false);
		MainApplication.getInstance().setCurrentUserInfo(user);
	}

	/**
	 * Waits for the loading screen to finish and returns it, so the caller can follow the screen
	 * it started.
	 */
	private Activity launched() {
		return host.waitFinishing(host.open(LoadingActivity.class));
	}

	@Test
	public void savedCredentialsLogInAgainThenARelaunchWithin72HoursEntersOffline() {
		AppHost.Account account = AppHost.newAccount("周八");
		savedCredentials(account);
		host.enterMain(launched());
		assertEquals(account.email, MainApplication.getInstance().getCurrentUserInfo().getEmail());
		assertNotNull(MainApplication.getInstance().getPropertyDao().getValue("bangbang.user.login.last_login_time"));
		// Passing the opposite value as the default makes the check fail when the key is missing,
		// rather than pass by default. The same pattern is used for every boolean pref read below.
		assertFalse(PreferencesUtils.getBoolean(host.app(), "is_outline_login", true));

		// The relaunch comes straight after the first login, well inside the period the test name
		// gives, so it goes to the main screen without logging in again.
		host.follow(launched(), MainActivity.class);
		assertTrue(PreferencesUtils.getBoolean(host.app(), "is_outline_login", false));
	}

	@Test
	public void withoutSavedCredentialsTheLoginScreenOpens() {
		PreferencesUtils.putBoolean(host.app(), "first", false);
		host.follow(host.open(LoadingActivity.class), LoginActivity.class);
	}

	@Test
	public void withoutNetworkSavedCredentialsEnterOfflineAndTheCirclesComeWhenItReturns() {
		AppHost.Account account = AppHost.newAccount("吴九");
		savedCredentials(account);
		PreferencesUtils.putString(host.app(), "access_token", AppHost.token()); // and its token
		// The circle is created on the server while the app is offline, so it can only reach the
		// app after the network returns.
		com.quavidor.bangbang.entity.GroupEntity circle = AppHost.createCircleOnServer(account, "市场部");
		ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored later. Setting it to null makes the
		// device report no connection.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity loading = launched();
		assertEquals(host.app().getString(R.string.net_not_avail), AppHost.lastToast());
		host.follow(loading, MainActivity.class);
		assertTrue(PreferencesUtils.getBoolean(host.app(), "is_outline_login", false));

		// the network returns, LoginService gets a token and the user's circles
		shadowOf(cm).setActiveNetworkInfo(network);
		// The broadcast tells the app's receivers that connectivity changed; idle runs them, and
		// that clears the offline flag.
		host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle();
		assertFalse(PreferencesUtils.getBoolean(host.app(), "is_outline_login", true));
		// Lets the login work started by the reconnect finish. current_group then holds the new
		// circle's id, and the default 0 would fail the check.
		host.settle();
		assertEquals(circle.getId(), PreferencesUtils.getInt(host.app(), "current_group", 0));
	}

	@Test
	public void aNewUserRegistersLogsOutLogsInAgainAndQuits() {
		WelcomeActivity welcome = host.follow(host.open(LoadingActivity.class), WelcomeActivity.class);
		AppHost.click(welcome, R.id.welcome_tv_3);
		LoginActivity login = host.follow(welcome, LoginActivity.class);
		AppHost.click(login, R.id.login_bt_register);
		RegisterActivity register = host.follow(login, RegisterActivity.class);
		AppHost.Account account = AppHost.newAccount("郑十");
		AppHost.type(register, R.id.register_et_username, account.email);
		AppHost.type(register, R.id.register_et_realname, account.realName);
		AppHost.type(register, R.id.register_et_password, account.password);
		AppHost.type(register, R.id.register_et_password_confirm, account.password);
		AppHost.click(register, R.id.btn_confirm);
		// Confirming the registration finishes that screen, which then leads into the main screen
		// as a login does.
		MainActivity main = host.enterMain(host.waitFinishing(register));

		// The classes and tab ids are parallel arrays: clicking tab i must make a fragment of
		// class i current and visible.
		Class<?>[] tabs = { HomeFragment.class, AppCenterFragment.class, ContactFragment.class, SettingFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			AppHost.click(main, new int[] { R.id.main_tab_layout_1, R.id.main_tab_layout_2, R.id.main_tab_layout_3, R.id.main_tab_layout_4 }[i]);
			host.idle();
			assertTrue(tabs[i].isInstance(main.getCurrentFragment()) && main.getCurrentFragment().isVisible());
		}

		exitDialogChoice(main, 0); // 注销登录
		host.idle();
		// Logging out stops XMPP, drops its authentication and stops the chat and reconnect
		// services before the login screen opens.
		assertFalse(MainService.xmppIsRun);
		assertFalse(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		assertNull(host.service(ChatService.class));
		assertNull(host.service(ReconnectService.class));
		login = host.follow(main, LoginActivity.class);

		AppHost.click(login, R.id.login_bt_login); // the account and password are filled in
		main = host.enterMain(host.waitFinishing(login));

		// The exit button is on the Settings tab.
		AppHost.click(main, R.id.main_tab_layout_4);
		host.idle();
		// The old manager is kept and restored in finally. The replacement allows every permission
		// check so that only checkExit acts; it throws with the status, so System.exit(0) surfaces
		// as "exit 0" and the test JVM keeps running.
		SecurityManager system = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exitDialogChoice(main, 1); // 退出帮帮
			// Reached only if choosing the quit row did not call System.exit.
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(system);
		}
		// The app records that it quit and disconnects XMPP. The services are checked only after
		// idle, once the queued stop work has run.
		assertTrue(PreferencesUtils.getBoolean(host.app(), "is_exit_app", false));
		assertTrue(main.isFinishing());
		assertFalse(XmppConnectionManager.getInstance().getConnection().isConnected());
		host.idle();
		assertNull(host.service(MainService.class));
		assertNull(host.service(ReconnectService.class));
	}

	/** Settings → 退出 → the given row of its dialog. */
	private void exitDialogChoice(MainActivity main, int row) {
		// The exit button opens a dialog holding a plain list. Its row is clicked by building the
		// row view through the adapter, as in a real tap.
		AppHost.click(main, R.id.setting_bt_exitapp);
		ListView list = (ListView) AppHost.lastDialog().findViewById(R.id.ui_no_title_simple_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}
}
