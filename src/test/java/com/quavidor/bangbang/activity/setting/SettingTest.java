/*
 * Tests the Settings screens of a freshly registered and logged-in user: notification switches,
 * clearing cache, notices and chat records, and the About screen. Each test starts with open,
 * which runs LoadingActivity, logs in a new account, switches to the fourth tab and follows the
 * tapped row to its screen. open also sets main, which pushTaskNoticeToMe uses to send a task
 * notice to the user's own id and then deliver it through host.deliverPushes. Notifications are
 * inspected through the shadow NotificationManager.
 */
package com.quavidor.bangbang.activity.setting;

import static com.quavidor.bangbang.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.LoadingActivity;
import com.quavidor.bangbang.activity.WelcomeActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.push.PushUtils;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.lib.service.AppUpgradeService;
import com.quavidor.lib.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Settings: notification switches, clearing records, cache and notices, About. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private final AppHost host = new AppHost();
	/**
	 * Set by open; pushTaskNoticeToMe needs it, so open must run first.
	 */
	private MainActivity main;

	@After
	public void tearDown() {
		host.close();
	}

	/** A first start of the app (its reminder defaults), then a new user's login; opens a Settings row. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		host.open(LoadingActivity.class);
		AppHost.Account account = AppHost.newAccount("孙八");
		AppHost.registerOnServer(account);
		main = host.login(account);
		host.settle();
		AppHost.click(main, R.id.main_tab_layout_4);
		// Letting the main looper idle completes the tab switch before the row is tapped.
		host.idle();
		AppHost.click(main, row);
		return host.follow(main, screen);
	}

	private static String string(int id) {
		return MainApplication.getInstance().getString(id);
	}

	/** The user's own app pushes a task notice to the user (PushUtils), which the push client then delivers. */
	private void pushTaskNoticeToMe() {
		int me = MainApplication.getInstance().getCurrentUserInfo().getXmppId();
		PushUtils.sendTaskMessage(main, me, 7, NoticeEntity.DetailNoticeType.TASK_END, "孙八#已将任务#周报#终止");
		host.settle();
		// Exactly one push is expected per call, so a leftover or a lost push fails here.
		assertEquals(1, host.deliverPushes());
	}

	private NotificationManager notifications() {
		return (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void notificationSwitchesRuleThePushNotices() {
		SettingMsgNotifiActivity screen = open(R.id.setting_msg_notifi, SettingMsgNotifiActivity.class);
		// Accepting notices is on by default after the first start.
		assertTrue(((android.widget.CompoundButton) screen.findViewById(R.id.checkbox_setting_accept)).isChecked());
		// Turning shake on makes the next notification use both default sound and vibration.
		screen.findViewById(R.id.checkbox_setting_shake).performClick();
		assertTrue(PreferencesUtils.getBoolean(host.app(), "vibration"));
		pushTaskNoticeToMe();
		Notification n = shadowOf(notifications()).getNotification(0);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals("任务消息", n.tickerText);

		notifications().cancelAll();
		// Turning accept off hides the voice row and clears the sound preference; the next push
		// then shows no notification, yet both pushed notices are stored as unread, giving 2.
		screen.findViewById(R.id.checkbox_setting_accept).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.setting_rl_msg_voice).getVisibility());
		assertFalse(PreferencesUtils.getBoolean(host.app(), "sound"));
		pushTaskNoticeToMe();
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(2, MainApplication.getInstance().getNoticeDao().getFromMsgCountByReadStatus(false));
	}

	private static File file(String dir, String name) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		// createNewFile returns false if the file already exists, so a leftover file fails the
		// test.
		assertTrue(f.createNewFile());
		return f;
	}

	@Test
	public void clearChatRecordsCacheAndNotices() throws Exception {
		AppHost.Account friend = AppHost.newAccount("周九");
		AppHost.registerOnServer(friend);
		SettingChatRecordActivity screen = open(R.id.setting_chatting_records, SettingChatRecordActivity.class);
		pushTaskNoticeToMe();
		SendMsgEntity chat = new SendMsgEntity();
		chat.setChatType(ChatType.TYPE_P2P);
		chat.setContent("明天见");
		// A one-to-one message from the friend to the user makes one chat history entry, which
		// clear record must remove.
		AppHost.pushAs(AppHost.userOnServer(friend).getXmppId(), MainApplication.getInstance().getCurrentUserInfo().getXmppId(), chat);
		host.deliverPushes();
		assertEquals(1, MainApplication.getInstance().getLocalMsgDao().getHistoryUserMessage().size());
		// The chat picture is expected to be deleted, while the two camera files, setting_bg1.jpg
		// and group_head.jpg, are expected to survive the cache clear.
		File picture = file(MainApplication.mChatPath + "/image", "p1.jpg");
		File kept = file(MainApplication.mImagePath + "/camera", "setting_bg1.jpg");
		File avatar = file(MainApplication.mImagePath + "/camera", "group_head.jpg");

		AppHost.click(screen, R.id.setting_bt_clear_cache);
		assertTrue(AppHost.confirm());
		// Clearing the cache ends with a success toast that comes later, so the test polls for it
		// with a limit of 10.
		host.waitFor("the cache cleared", 10, () -> string(R.string.setting_clear_cache_success).equals(AppHost.lastToast()));
		assertFalse(picture.exists());
		assertTrue(kept.exists() && avatar.exists());

		AppHost.click(screen, R.id.setting_bt_clear_all);
		assertTrue(AppHost.confirm());
		// Clearing notices and clearing records each confirm through a dialog and report with
		// their own toast.
		assertEquals(string(R.string.setting_clear_notice_success), AppHost.lastToast());
		assertTrue(MainApplication.getInstance().getNoticeDao().getHistoryNotice().isEmpty());

		AppHost.click(screen, R.id.setting_bt_clear_record);
		assertTrue(AppHost.confirm());
		assertEquals(string(R.string.setting_clear_record_success), AppHost.lastToast());
		assertTrue(MainApplication.getInstance().getLocalMsgDao().getHistoryUserMessage().isEmpty());
	}

	@Test
	public void aboutChecksForUpdates() {
		SettingAboutBangActivity about = open(R.id.setting_about_bangbang, SettingAboutBangActivity.class);
		assertEquals("1.0", text(about, R.id.setting_version_name));
		AppHost.click(about, R.id.setting_bt_check_updata);
		host.settle();
		// The installed version 1.0 matches the newest one, so the check only reports that the
		// version is current.
		assertEquals(string(R.string.setting_version_newest), AppHost.lastToast());

		// Lowering the installed versionName to 0.9 makes 1.0 newer, so the check shows the update
		// dialog with its version and size.
		shadowOf(host.app().getPackageManager()).getInternalMutablePackageInfo(host.app().getPackageName()).versionName = "0.9";
		AppHost.click(about, R.id.setting_bt_check_updata);
		host.settle();
		Dialog dialog = AppHost.lastDialog();
		assertEquals(string(R.string.setting_newest_version) + "1.0", text(dialog, R.id.tv_setting_version_name));
		assertEquals(string(R.string.setting_newest_size) + "8.6MB", text(dialog, R.id.tv_setting_version_size));
		assertTrue(AppHost.confirm(dialog));
		// Confirming starts AppUpgradeService with the package's address in the downloadUrl extra.
		Intent upgrade = shadowOf(host.app()).peekNextStartedService();
		assertEquals(AppUpgradeService.class.getName(), upgrade.getComponent().getClassName());
		assertEquals("http://open.teamapp.example/download/bangbang-1.0.apk", upgrade.getStringExtra("downloadUrl"));
	}

	@Test
	public void aboutSendsFeedbackAndReplaysTheWelcome() {
		SettingAboutBangActivity about = open(R.id.setting_about_bangbang, SettingAboutBangActivity.class);
		AppHost.click(about, R.id.setting_bt_help);
		// Empty feedback is refused with a toast; non-empty feedback is sent, reported with a
		// toast and closes the popup.
		AppHost.commitPopup("");
		assertEquals(string(R.string.setting_feedbacks_not_empty), AppHost.lastToast());
		PopupWindow window = AppHost.commitPopup("希望增加夜间模式");
		host.settle();
		assertEquals(string(R.string.setting_about_commit_success), AppHost.lastToast());
		assertFalse(window.isShowing());

		AppHost.click(about, R.id.setting_bt_wellcome);
		// Replaying the welcome closes About and starts WelcomeActivity with is_from_about set.
		assertTrue(about.isFinishing());
		WelcomeActivity welcome = host.follow(about, WelcomeActivity.class);
		assertTrue(welcome.getIntent().getBooleanExtra("is_from_about", false));
	}
}
