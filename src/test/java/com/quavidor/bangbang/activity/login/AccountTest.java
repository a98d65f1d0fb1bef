/*
 * Tests login, registration and the registration captcha against the server that AppHost reaches.
 * Accounts are made with newAccount and, where a test needs an existing user, created on the
 * server first with registerOnServer. Refusals are checked by the last toast and by
 * MainService.allTask staying empty, which shows that no request was queued. host.settle is called
 * before reading a server reply, and waitFor polls a condition with a limit.
 */
package com.quavidor.bangbang.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.service.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Logging in, registering, and the registration captcha. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void registerLogsInAndStoresTheUser() {
		// signUp runs the whole registration and returns the main screen; the stored user must
		// carry the typed real name and an xmpp id of at least 10000.
		AppHost.Account account = AppHost.newAccount("张三");
		MainActivity main = host.signUp(account);
		assertEquals("张三", MainApplication.getInstance().getCurrentUserInfo().getRealName());
		assertTrue(MainApplication.getInstance().getCurrentUserInfo().getXmppId() >= 10000);
	}

	@Test
	public void loginStoresTheUserAndItsCircles() {
		AppHost.Account account = AppHost.newAccount("李四");
		AppHost.registerOnServer(account);
		// The circle is created on the server before login, so login itself must fetch it, make it
		// current_group and store one group under the user's gid.
		com.quavidor.bangbang.entity.GroupEntity circle = AppHost.createCircleOnServer(account, "研发部");
		host.login(account);
		assertEquals(circle.getId(), com.quavidor.lib.util.PreferencesUtils.getInt(host.app(), "current_group", 0));
		assertEquals(1, MainApplication.getInstance().getGroupDao().getGroupListByGid(
				com.quavidor.lib.util.PreferencesUtils.getString(host.app(), "gid", "")).size());
	}

	@Test
	public void loginRefusesAnEmptyAccountOrPassword() {
		LoginActivity login = host.open(LoginActivity.class);
		// With both fields empty the account message comes first; only after an account is typed
		// does the missing password get its own message.
		AppHost.click(login, R.id.login_bt_login);
		assertEquals(login.getString(R.string.login_username_not_null), AppHost.lastToast());
		AppHost.type(login, R.id.login_et_email, "someone@team.example");
		AppHost.click(login, R.id.login_bt_login);
		assertEquals(login.getString(R.string.register_password_not_null), AppHost.lastToast());
		assertTrue(MainService.allTask.isEmpty());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		AppHost.Account account = AppHost.newAccount("王五");
		AppHost.registerOnServer(account);
		LoginActivity login = host.open(LoginActivity.class);
		AppHost.type(login, R.id.login_et_email, account.email);
		AppHost.type(login, R.id.login_et_password, "wrong-1");
		AppHost.click(login, R.id.login_bt_login);
		// The wrong password is only detected by the server, so the reply must settle before the
		// toast is read.
		host.settle();
		assertEquals("密码错误", AppHost.lastToast());
		// A failed login stays on the login screen and starts nothing.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerRefusesEachInvalidForm() {
		RegisterActivity register = host.open(RegisterActivity.class);
		String ok = "new@team.example", name = "赵六", pwd = "secret1";
		// Each call changes one field of an otherwise valid form; refused retypes all four fields,
		// so no earlier value carries over.
		refused(register, "", name, pwd, pwd, R.string.register_not_null);
		refused(register, ok, "", pwd, pwd, R.string.register_not_null);
		refused(register, ok, name, "", "", R.string.register_password_not_null);
		refused(register, ok, name, pwd, "secret2", R.string.register_password_not_match);
		refused(register, "new.team.example", name, pwd, pwd, R.string.register_email_error);
		// A five-character password is refused as too short.
		refused(register, ok, name, "abc12", "abc12", R.string.register_password_length_short);
		// This name has 21 characters and is refused as too long.
		refused(register, ok, "一二三四五六七八九十一二三四五六七八九十一", pwd, pwd, R.string.register_username_too_long);
		((CheckBox) register.findViewById(R.id.register_tv_note)).setChecked(false);
		refused(register, ok, name, pwd, pwd, R.string.register_username_service_notice);
		assertTrue(MainService.allTask.isEmpty());

		// the terms link shows the terms; agreeing checks the box
		TextView terms = (TextView) register.findViewById(R.id.register_tv_note_text);
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
		Dialog dialog = AppHost.lastDialog();
		assertEquals("http://terms.example/Common/Terms",
				shadowOf((WebView) dialog.findViewById(R.id.ui_web_dialog_webview)).getLastLoadedUrl());
		// The dialog's first button agrees: it checks the terms box and dismisses the dialog.
		assertTrue(dialog.findViewById(com.quavidor.lib.R.id.dialog_generic_btn_button1).performClick());
		assertTrue(((CheckBox) register.findViewById(R.id.register_tv_note)).isChecked());
		assertFalse(dialog.isShowing());
	}

	private void refused(Activity register, String email, String name, String pwd, String pwd2, int toast) {
		AppHost.type(register, R.id.register_et_username, email);
		AppHost.type(register, R.id.register_et_realname, name);
		AppHost.type(register, R.id.register_et_password, pwd);
		AppHost.type(register, R.id.register_et_password_confirm, pwd2);
		AppHost.click(register, R.id.btn_confirm);
		// Compares with the string resource, so the check follows the app's translations.
		assertEquals(register.getString(toast), AppHost.lastToast());
	}

	@Test
	public void theCaptchaIsSentToAWellFormedAddress() {
		RegisterActivity register = host.open(RegisterActivity.class);
		// An empty address and a malformed one are each refused with a toast before anything is
		// sent.
		AppHost.click(register, R.id.register_send_register_captcha);
		assertEquals(register.getString(R.string.register_not_null), AppHost.lastToast());
		AppHost.type(register, R.id.register_et_username, "new.team.example");
		AppHost.click(register, R.id.register_send_register_captcha);
		assertEquals(register.getString(R.string.register_email_error), AppHost.lastToast());
		AppHost.type(register, R.id.register_et_username, AppHost.newAccount("x").email);
		// The toast count is taken before sending, so an unchanged count after the progress dialog
		// closes means the send showed no error toast.
		int toasts = ShadowToast.shownToastCount();
		AppHost.click(register, R.id.register_send_register_captcha);
		final Dialog sending = AppHost.lastDialog();
		assertTrue(sending.isShowing());
		// The progress dialog stays up while the mail is sent, so its closing marks the end of the
		// request; the limit is 30.
		host.waitFor("the captcha mail", 30, new Callable<Boolean>() {
			public Boolean call() {
				return !sending.isShowing();
			}
		});
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
