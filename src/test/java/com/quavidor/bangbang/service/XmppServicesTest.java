/*
 * Checks the XMPP services against the server at XmppConstant's host, with accounts registered
 * through AppHost. The first test stores an account's XMPP id and password in preferences. It
 * checks that MainService schedules a repeating alarm that restarts it. It then replays a sticky
 * restart with a null intent and waits for sign-in, the xmppIsRun flag, the online preference and
 * both services. The second test signs in and takes the network away. It has the server drop the
 * session by signing the same account in from a second connection, then restores the network. It
 * expects the same connection object to authenticate again.
 */
package com.quavidor.bangbang.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.util.XmppConstant;
import com.quavidor.lib.util.PreferencesUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

/** MainService's keep-alive, and the XMPP sign-in, ChatService and ReconnectService. */
@RunWith(RobolectricTestRunner.class)
public class XmppServicesTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Polls the singleton's connection, since sign-in happens on another thread.
	 */
	private void waitSignedIn() {
		host.waitFor("XMPP sign-in", 30, new Callable<Boolean>() {
			public Boolean call() {
				return XmppConnectionManager.getInstance().getConnection().isAuthenticated();
			}
		});
	}

	@Test
	public void mainServiceComesBackEveryMinuteAndAStickyRestartSignsIn() throws Exception {
		UserInfoEntity user = AppHost.registerOnServer(AppHost.newAccount("冯一"));
		PreferencesUtils.putInt(host.app(), "xmpp_id", user.getXmppId());
		PreferencesUtils.putString(host.app(), "password", "secret1");
		// Lets the application's startup run so MainService's alarm has been scheduled before it
		// is inspected.
		host.idle();

		AlarmManager alarms = (AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// RTC fires on wall-clock time without waking the device. The interval asserted is 60000
		// ms.
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(60 * 1000, alarm.getIntervalMs());
		// Firing the alarm must result in a start of MainService.
		shadowOf(alarms).fireAlarm(alarm);
		assertEquals(MainService.class.getName(), shadowOf(host.app()).peekNextStartedService().getComponent().getClassName());

		// the system recreates the sticky service after its process died: no intent, XMPP not running
		host.service(MainService.class).onStartCommand(null, 0, 2);
		waitSignedIn();
		// the login task starts the XMPP services just after the session is authenticated
		host.waitFor("the XMPP services", 30, new Callable<Boolean>() {
			public Boolean call() {
				return MainService.xmppIsRun;
			}
		});
		// Idles again after the flag turns true so that service starts posted to the main looper
		// are delivered before the checks.
		host.idle();
		assertTrue(MainService.xmppIsRun);
		assertTrue(PreferencesUtils.getBoolean(host.app(), "xmpp_is_online", false));
		assertNotNull(host.service(ChatService.class));
		assertNotNull(host.service(ReconnectService.class));
	}

	@Test
	public void aDroppedConnectionComesBackWhenTheNetworkReturns() throws Exception {
		AppHost.Account account = AppHost.newAccount("陈二");
		UserInfoEntity user = AppHost.registerOnServer(account);
		host.login(account);
		XMPPConnection app = XmppConnectionManager.getInstance().getConnection();

		ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Clearing the active network and broadcasting the change makes the app see the connection
		// as gone, which must set the online preference to false.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle();
		assertFalse(PreferencesUtils.getBoolean(host.app(), "xmpp_is_online", true));

		// the server drops the session: the same account and resource sign in elsewhere
		ConnectionConfiguration config = new ConnectionConfiguration(XmppConstant.XMPP_SERVER_HOST,
				XmppConstant.XMPP_SERVER_PORT, XmppConstant.XMPP_SEIVICE_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// Security is off and no presence is sent, so the second session only signs in and takes
		// over the account.
		config.setSendPresence(false);
		XMPPConnection other = new XMPPConnection(config);
		other.connect();
		other.login(user.getXmppId() + "", account.password);
		// A final alias of the app's connection for the anonymous Callable to read.
		final XMPPConnection dropped = app;
		host.waitFor("the drop", 30, new Callable<Boolean>() {
			public Boolean call() {
				return !dropped.isConnected();
			}
		});
		// Closed before the network returns, so the app's reconnect is the only session of that
		// account.
		other.disconnect();

		shadowOf(cm).setActiveNetworkInfo(network);
		host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitSignedIn();
		// Reference equality: reconnecting must reuse the existing connection object rather than
		// replace it.
		assertTrue(app == XmppConnectionManager.getInstance().getConnection());
	}
}
