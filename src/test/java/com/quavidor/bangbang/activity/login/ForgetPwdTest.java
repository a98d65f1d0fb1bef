/*
 * Drives password recovery from the login screen: askFor types an account, follows to
 * ForgetPwdActivity, enters an address in the dialog, confirms and settles. The tests then read
 * the toast, the panel visibility and the masked address. A malformed address is refused locally,
 * and an unknown one gets the server's message.
 */
package com.quavidor.bangbang.activity.login;

import static com.quavidor.bangbang.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.CommonWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recovering a password by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	/** From the login screen with the account typed: "forgot password", then the address in the dialog. */
	private ForgetPwdActivity askFor(String account, String address) {
		LoginActivity login = host.open(LoginActivity.class);
		AppHost.type(login, R.id.login_et_email, account);
		AppHost.click(login, R.id.login_tv_forget_pwd);
		// follow returns the ForgetPwdActivity that the tap on login started.
		ForgetPwdActivity forget = host.follow(login, ForgetPwdActivity.class);
		AppHost.click(forget, R.id.login_bt_find_pwd);
		Dialog dialog = AppHost.lastDialog();
		((TextView) dialog.findViewById(R.id.edittext_remark)).setText(address);
		assertTrue(AppHost.confirm(dialog));
		host.settle();
		return forget;
	}

	@Test
	public void aKnownAddressShowsTheSentPanel() {
		AppHost.Account account = AppHost.newAccount("孙七");
		AppHost.registerOnServer(account);
		ForgetPwdActivity forget = askFor(account.email, account.email);
		assertEquals("发送成功", AppHost.lastToast());
		// Success swaps the find button for the result panel.
		assertEquals(View.VISIBLE, forget.findViewById(R.id.forgetpwd_layout_email_result).getVisibility());
		assertEquals(View.GONE, forget.findViewById(R.id.login_bt_find_pwd).getVisibility());
		String shown = text(forget, R.id.login_tv_forget_question);
		// The address is shown masked inside the login_find_password_email format.
		assertEquals(forget.getString(R.string.login_find_password_email, "u****@team.example"), shown);
		// This link opens CommonWebActivity on a mail page.
		AppHost.click(forget, R.id.login_tv_enter_email);
		CommonWebActivity mail = host.follow(forget, CommonWebActivity.class);
		assertEquals("http://www.appsite.example/mail.htm", shadowOf((WebView) mail.findViewById(R.id.ui_common_web_webview)).getLastLoadedUrl());
	}

	@Test
	public void aMalformedAddressIsRefusedAndAnUnknownOneGetsTheServersMessage() {
		askFor("nobody", "nobody.team.example");
		assertEquals("输入邮箱格式不正确，请填入正确邮箱", AppHost.lastToast());
		// The malformed address leaves the dialog open; the second askFor opens a new login screen
		// rather than reusing this one.
		assertTrue(AppHost.lastDialog().isShowing());
		askFor("nobody", "nobody@team.example");
		assertEquals("该邮箱未注册", AppHost.lastToast());
	}
}
