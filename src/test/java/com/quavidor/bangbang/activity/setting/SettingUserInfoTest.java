/*
 * Drives the user info screen end to end through AppHost. Each test signs a fresh account up,
 * walks from the main screen's fourth tab into the screen, and acts on its dialogs and popups. It
 * then checks the toast, the text on the screen and the user record the server holds. The password
 * test also reads the server's log to fetch the mailed captcha, then signs in again over XMPP to
 * see that the new password holds on both sides.
 */
package com.quavidor.bangbang.activity.setting;

import static com.quavidor.bangbang.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.Gallery;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.imagefactory.ImageCropActivity;
import com.quavidor.bangbang.activity.imagefactory.ImageFactoryActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.request.DoGetRequestManager;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.XmppLoginTask;
import com.quavidor.lib.net.util.RequestParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The user info screen (name, signature, avatar, bang number, password, background). */
@RunWith(RobolectricTestRunner.class)
public class SettingUserInfoTest {
	/**
	 * JUnit makes a new test instance for every test method, so each test gets a host of its own.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Set by open(); tests use it later to look the user up on the server and to fill the password
	 * dialog with its email and password.
	 */
	private AppHost.Account account;

	@After
	public void tearDown() {
		// Closing the host after every test ends what it started, so the next test signs up from
		// scratch.
		host.close();
	}

	/** Signs a new user up and opens Settings → user info. */
	private SettingUserInfoActivity open() {
		// Each step needs the screen the previous one left: the tab must be shown before its user
		// info row can be clicked, and follow then picks up the activity that click started.
		account = AppHost.newAccount("钱七");
		MainActivity main = host.signUp(account);
		host.settle();
		AppHost.click(main, R.id.main_tab_layout_4);
		host.idle();
		AppHost.click(main, R.id.setting_user_info);
		return host.follow(main, SettingUserInfoActivity.class);
	}

	/**
	 * Expected toasts are read from the app's own string resources, so the asserts follow any
	 * change to the wording.
	 */
	private static String string(int id) {
		return MainApplication.getInstance().getString(id);
	}

	@Test
	public void editNameAndSignature() {
		final SettingUserInfoActivity screen = open();
		AppHost.click(screen, R.id.setting_user_name);
		Dialog dialog = AppHost.lastDialog();
		// The first confirm is sent with the name field left empty, so the screen refuses it with
		// the empty-name toast and the same dialog is used for the second try.
		assertTrue(AppHost.confirm(dialog));
		assertEquals(string(R.string.setting_user_name_is_empty), AppHost.lastToast());
		((TextView) dialog.findViewById(R.id.edittext_remark)).setText("钱小七");
		assertTrue(AppHost.confirm(dialog));
		// settle lets the request return before the success toast and the new name are checked.
		host.settle();
		assertEquals(string(R.string.setting_modify_username_success), AppHost.lastToast());
		assertEquals("钱小七", text(screen, R.id.setting_user_name_content));

		AppHost.click(screen, R.id.setting_user_signature);
		// An empty signature is refused with a toast; commitPopup returns the popup so that the
		// accepted commit can be checked for having closed it.
		AppHost.commitPopup("");
		assertEquals(string(R.string.setting_modify_signa_empty), AppHost.lastToast());
		PopupWindow window = AppHost.commitPopup("今天也要加油");
		host.settle();
		assertFalse(window.isShowing());
		assertEquals("今天也要加油", text(screen, R.id.setting_user_signature_content));
		// Both edits are checked against the server's copy of the user, not only against the
		// screen.
		assertEquals("钱小七", AppHost.userOnServer(account).getRealName());
		assertEquals("今天也要加油", AppHost.userOnServer(account).getSign());
	}

	@Test
	public void changeAvatarWithTheCamera() throws Exception {
		SettingUserInfoActivity screen = open();
		// Gallery.shoot taps the avatar row and answers through ImageFactoryActivity; settle then
		// waits for the upload and the profile update.
		Gallery.shoot(host, screen, R.id.setting_user_avatar, ImageFactoryActivity.class);
		host.settle();
		assertEquals(string(R.string.setting_modify_avatar_success), AppHost.lastToast());
		String avatar = AppHost.userOnServer(account).getHeadPic();
		// The server answers the upload with a file address, and the next line checks that the app
		// keeps that same address in its current user.
		assertTrue(avatar, avatar.startsWith("http://open.teamapp.example/files/"));
		assertEquals(avatar, MainApplication.getInstance().getCurrentUserInfo().getHeadPic());
	}

	@Test
	public void profileBackgroundStaysOnTheDevice() throws Exception {
		SettingUserInfoActivity screen = open();
		// The reminder is shown while no background has been set.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_user_bg_remind).getVisibility());
		// No settle follows: the reminder must hide at once, with the picture saved as a local
		// file named after the user's XMPP id.
		Gallery.shoot(host, screen, R.id.setting_user_bg, ImageCropActivity.class);
		assertEquals(View.GONE, screen.findViewById(R.id.setting_user_bg_remind).getVisibility());
		int me = MainApplication.getInstance().getCurrentUserInfo().getXmppId();
		// For an XMPP id of 10002, for example, the file is setting_bg10002.jpg under the camera
		// folder.
		assertTrue(new File(AppConstants.IMAGE_CAMERA_PATH + "setting_bg" + me + ".jpg").exists());
		// A new screen instance must find the same file and keep the reminder hidden.
		SettingUserInfoActivity again = host.open(SettingUserInfoActivity.class);
		assertEquals(View.GONE, again.findViewById(R.id.setting_user_bg_remind).getVisibility());
	}

	@Test
	public void bangNumberIsSetOnlyOnce() {
		SettingUserInfoActivity screen = open();
		// The time-based suffix keeps the bang number unique on the server from one run to the
		// next.
		String bang = "bang" + System.currentTimeMillis();
		AppHost.click(screen, R.id.setting_user_bangnumber);
		Dialog dialog = AppHost.lastDialog();
		assertTrue(AppHost.confirm(dialog));
		assertEquals(string(R.string.setting_user_bang_is_empty), AppHost.lastToast());
		((TextView) dialog.findViewById(R.id.edittext_remark)).setText(bang);
		assertTrue(AppHost.confirm(dialog));
		host.settle();
		assertEquals(string(R.string.setting_modify_bang_success), AppHost.lastToast());
		assertEquals(bang, text(screen, R.id.setting_user_bangnumber_content));
		assertEquals(bang, AppHost.userOnServer(account).getUserNo());

		// Once a bang number is set, a second tap only gives the set-once toast.
		AppHost.click(screen, R.id.setting_user_bangnumber);
		assertEquals(string(R.string.setting_bang_change_only_one), AppHost.lastToast());
	}

	/** The code the stand-in mailed last to the address (its mails go to its log). */
	private static String mailedCaptcha(String email) throws Exception {
		// Reads the log named after the HTTP proxy port, under the folder given in
		// BANGBANG_STUBS_RUN or else /tmp/bangbang-stubs. It returns the last six-digit code
		// mailed to the address, or null if there is none.
		String run = System.getenv("BANGBANG_STUBS_RUN") == null ? "/tmp/bangbang-stubs" : System.getenv("BANGBANG_STUBS_RUN");
		List<String> log = Files.readAllLines(Paths.get(run, "api-" + System.getProperty("http.proxyPort") + ".log"), StandardCharsets.UTF_8);
		String code = null;
		for (String line : log) {
			// Pattern.quote keeps dots and plus signs in the address literal; the greedy .* makes
			// the group take the last six-digit run on the line.
			Matcher m = Pattern.compile("MAIL to " + Pattern.quote(email) + ": .* (\\d{6})").matcher(line);
			if (m.find()) {
				// Later lines overwrite earlier ones, so a resent captcha wins.
				code = m.group(1);
			}
		}
		return code;
	}

	/**
	 * Fills all four fields and confirms; the caller reads the toast for the outcome.
	 */
	private static void fillPassword(Dialog dialog, String old, String pwd, String confirm, String captcha) {
		((TextView) dialog.findViewById(R.id.setting_et_oldpwd)).setText(old);
		((TextView) dialog.findViewById(R.id.setting_et_newpwd)).setText(pwd);
		((TextView) dialog.findViewById(R.id.setting_et_newpwd_confirm)).setText(confirm);
		((TextView) dialog.findViewById(R.id.register_captcha)).setText(captcha);
		assertTrue(AppHost.confirm(dialog));
	}

	@Test
	public void changePasswordWithTheMailedCaptcha() throws Exception {
		SettingUserInfoActivity screen = open();
		AppHost.click(screen, R.id.setting_user_changepwd);
		Dialog dialog = AppHost.lastDialog();
		// The captcha must be sent first, since it is read from the log only after settle has let
		// the send finish.
		assertTrue(dialog.findViewById(R.id.register_send_register_captcha).performClick());
		host.settle();
		assertEquals(string(R.string.register_send_captcha_success), AppHost.lastToast());
		// The send button is disabled after a successful send.
		assertFalse(dialog.findViewById(R.id.register_send_register_captcha).isEnabled());
		fillPassword(dialog, account.password, "newpass8", "newpass8", mailedCaptcha(account.email));
		host.settle();
		assertEquals(string(R.string.setting_modify_pwd_success), AppHost.lastToast());
		// Signing in over HTTP with the new password shows the server has changed it.
		RequestParams login = new RequestParams();
		login.put("email", account.email);
		login.put("password", "newpass8");
		login.put("access_token", AppHost.token());
		assertTrue(new DoGetRequestManager().loginServer(login).isOk());

		// prosody ends the session; a new connection signs in with the password the app stored
		host.waitFor("the session's end", 30, () -> !XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		// The old connection is dropped so that the sign-in below opens a new one.
		XmppConnectionManager.getInstance().disconnect();
		// The one-slot array lets the callback lambda write its result; 0 means no answer yet.
		final int[] signIn = {0};
		// run on this thread, so that no reconnect of the app's services signs in on the connection beside it
		new XmppLoginTask(host.app(), (msg, param) -> signIn[0] = msg.what).executeOnExecutor(Runnable::run);
		host.waitFor("the XMPP sign-in", 30, () -> signIn[0] != 0);
		// Success here shows that the password the app stored after the change is the new one.
		assertEquals(XmppLoginTask.LOGIN_SECCESS, signIn[0]);
	}

	@Test
	public void passwordDialogRefusesBadInput() {
		// The first four toasts are read without settle, so they come from checks made before any
		// request; only the wrong old password reaches the server, whose reason is appended to the
		// failure toast.
		SettingUserInfoActivity screen = open();
		AppHost.click(screen, R.id.setting_user_changepwd);
		Dialog dialog = AppHost.lastDialog();
		fillPassword(dialog, account.password, "newpass8", "newpass8", "");
		assertEquals(string(R.string.setting_pwd_is_empty), AppHost.lastToast());
		fillPassword(dialog, account.password, "short", "short", "123456");
		assertEquals(string(R.string.setting_pwd_is_too_short), AppHost.lastToast());
		// seventeen-chars-x is 17 characters, over the upper limit, just as short, at 5, is under
		// the lower one.
		fillPassword(dialog, account.password, "seventeen-chars-x", "seventeen-chars-x", "123456");
		assertEquals(string(R.string.setting_pwd_is_to_long), AppHost.lastToast());
		fillPassword(dialog, account.password, "newpass8", "newpass9", "123456");
		assertEquals(string(R.string.setting_pwd_is_not_same), AppHost.lastToast());
		// The dialog stays open through all four refusals.
		assertTrue(dialog.isShowing());
		fillPassword(dialog, "wrongold", "newpass8", "newpass8", "123456");
		host.settle();
		assertEquals(string(R.string.setting_modify_pwd_fail) + "原密码错误", AppHost.lastToast());
	}
}
