package com.quavidor.bangbang.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.imagefactory.ImageCropActivity;
import com.quavidor.bangbang.activity.imagefactory.ImageFactoryActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.request.DoGetRequestManager;
import com.quavidor.lib.net.util.RequestParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J54-J58: the user info screen (name, signature, avatar, bang number, password, background). */
@RunWith(RobolectricTestRunner.class)
public class SettingUserInfoTest {
	private final AppHost host = new AppHost();
	private AppHost.Account account;

	@After
	public void tearDown() {
		host.close();
	}

	/** Signs a new user up and opens Settings → user info. */
	private SettingUserInfoActivity open() {
		account = AppHost.newAccount("钱七");
		MainActivity main = host.signUp(account);
		host.settle();
		AppHost.click(main, R.id.main_tab_layout_4);
		host.idle();
		AppHost.click(main, R.id.setting_user_info);
		return host.follow(main, SettingUserInfoActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void press(Dialog dialog, int button) {
		assertTrue(dialog.findViewById(button).performClick());
	}

	private static String string(int id) {
		return MainApplication.getInstance().getString(id);
	}

	@Test
	public void editNameAndSignature() {
		final SettingUserInfoActivity screen = open();
		AppHost.click(screen, R.id.setting_user_name);
		Dialog dialog = AppHost.lastDialog();
		press(dialog, com.quavidor.lib.R.id.dialog_generic_btn_button2);
		assertEquals(string(R.string.setting_user_name_is_empty), AppHost.lastToast());
		((TextView) dialog.findViewById(R.id.edittext_remark)).setText("钱小七");
		press(dialog, com.quavidor.lib.R.id.dialog_generic_btn_button2);
		host.settle();
		assertEquals(string(R.string.setting_modify_username_success), AppHost.lastToast());
		assertEquals("钱小七", text(screen, R.id.setting_user_name_content));

		AppHost.click(screen, R.id.setting_user_signature);
		PopupWindow window = shadowOf(host.app()).getLatestPopupWindow();
		View content = window.getContentView();
		assertTrue(content.findViewById(R.id.popupwin_commit).performClick());
		assertEquals(string(R.string.setting_modify_signa_empty), AppHost.lastToast());
		((TextView) content.findViewById(R.id.popupwin_et_content)).setText("今天也要加油");
		assertTrue(content.findViewById(R.id.popupwin_commit).performClick());
		host.settle();
		assertFalse(window.isShowing());
		assertEquals("今天也要加油", text(screen, R.id.setting_user_signature_content));
		assertEquals("钱小七", AppHost.userOnServer(account).getRealName());
		assertEquals("今天也要加油", AppHost.userOnServer(account).getSign());
	}

	/** Picks a row of the chooser dialog (0 gallery, 1 camera). */
	private static void choose(Dialog dialog, int position) {
		ListView list = (ListView) dialog.findViewById(R.id.ui_simple_list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * The device's media provider, as far as the camera intent needs it: an app targeting API 19
	 * hands the camera a file: URI, which the platform has the media scanner register first.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Plays the camera app: writes a photo where the screen asked for it and answers OK. */
	private static void takePhoto(Activity screen) throws Exception {
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Confirms the crop screen the user info screen opened and hands its result back. */
	private <T extends Activity> void crop(Activity screen, Class<T> cropScreen) {
		Intent request = shadowOf(screen).peekNextStartedActivity();
		T crop = host.follow(screen, cropScreen);
		AppHost.click(crop, R.id.imagefactory_btn_right);
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, host.resultOf(crop));
		host.idle();
	}

	@Test
	public void changeAvatarWithTheCamera() throws Exception {
		SettingUserInfoActivity screen = open();
		AppHost.click(screen, R.id.setting_user_avatar);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		choose(AppHost.lastDialog(), 1);
		takePhoto(screen);
		crop(screen, ImageFactoryActivity.class);
		host.settle();
		assertEquals(string(R.string.setting_modify_avatar_success), AppHost.lastToast());
		String avatar = AppHost.userOnServer(account).getHeadPic();
		assertTrue(avatar, avatar.startsWith("http://open.teamapp.example/files/"));
		assertEquals(avatar, MainApplication.getInstance().getCurrentUserInfo().getHeadPic());
	}

	@Test
	public void profileBackgroundStaysOnTheDevice() throws Exception {
		SettingUserInfoActivity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_user_bg_remind).getVisibility());
		AppHost.click(screen, R.id.setting_user_bg);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		choose(AppHost.lastDialog(), 1);
		takePhoto(screen);
		crop(screen, ImageCropActivity.class);
		assertEquals(View.GONE, screen.findViewById(R.id.setting_user_bg_remind).getVisibility());
		int me = MainApplication.getInstance().getCurrentUserInfo().getXmppId();
		assertTrue(new File(AppConstants.IMAGE_CAMERA_PATH + "setting_bg" + me + ".jpg").exists());
		SettingUserInfoActivity again = host.open(SettingUserInfoActivity.class);
		assertEquals(View.GONE, again.findViewById(R.id.setting_user_bg_remind).getVisibility());
	}

	@Test
	public void bangNumberIsSetOnlyOnce() {
		SettingUserInfoActivity screen = open();
		String bang = "bang" + System.currentTimeMillis();
		AppHost.click(screen, R.id.setting_user_bangnumber);
		Dialog dialog = AppHost.lastDialog();
		press(dialog, com.quavidor.lib.R.id.dialog_generic_btn_button2);
		assertEquals(string(R.string.setting_user_bang_is_empty), AppHost.lastToast());
		((TextView) dialog.findViewById(R.id.edittext_remark)).setText(bang);
		press(dialog, com.quavidor.lib.R.id.dialog_generic_btn_button2);
		host.settle();
		assertEquals(string(R.string.setting_modify_bang_success), AppHost.lastToast());
		assertEquals(bang, text(screen, R.id.setting_user_bangnumber_content));
		assertEquals(bang, AppHost.userOnServer(account).getUserNo());

		AppHost.click(screen, R.id.setting_user_bangnumber);
		assertEquals(string(R.string.setting_bang_change_only_one), AppHost.lastToast());
	}

	/** The code the stand-in mailed last to the address (its mails go to its log). */
	private static String mailedCaptcha(String email) throws Exception {
		String run = System.getenv("BANGBANG_STUBS_RUN") == null ? "/tmp/bangbang-stubs" : System.getenv("BANGBANG_STUBS_RUN");
		List<String> log = Files.readAllLines(Paths.get(run, "api-" + System.getProperty("http.proxyPort") + ".log"), StandardCharsets.UTF_8);
		String code = null;
		for (String line : log) {
			Matcher m = Pattern.compile("MAIL to " + Pattern.quote(email) + ": .* (\\d{6})").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	private static void fillPassword(Dialog dialog, String old, String pwd, String confirm, String captcha) {
		((TextView) dialog.findViewById(R.id.setting_et_oldpwd)).setText(old);
		((TextView) dialog.findViewById(R.id.setting_et_newpwd)).setText(pwd);
		((TextView) dialog.findViewById(R.id.setting_et_newpwd_confirm)).setText(confirm);
		((TextView) dialog.findViewById(R.id.register_captcha)).setText(captcha);
		press(dialog, com.quavidor.lib.R.id.dialog_generic_btn_button2);
	}

	@Test
	public void changePasswordWithTheMailedCaptcha() throws Exception {
		SettingUserInfoActivity screen = open();
		AppHost.click(screen, R.id.setting_user_changepwd);
		Dialog dialog = AppHost.lastDialog();
		assertTrue(dialog.findViewById(R.id.register_send_register_captcha).performClick());
		host.settle();
		assertEquals(string(R.string.register_send_captcha_success), AppHost.lastToast());
		assertFalse(dialog.findViewById(R.id.register_send_register_captcha).isEnabled());
		fillPassword(dialog, account.password, "newpass8", "newpass8", mailedCaptcha(account.email));
		host.settle();
		assertEquals(string(R.string.setting_modify_pwd_success), AppHost.lastToast());
		RequestParams login = new RequestParams();
		login.put("email", account.email);
		login.put("password", "newpass8");
		login.put("access_token", AppHost.token());
		assertTrue(new DoGetRequestManager().loginServer(login).isOk());
	}

	@Test
	public void passwordDialogRefusesBadInput() {
		SettingUserInfoActivity screen = open();
		AppHost.click(screen, R.id.setting_user_changepwd);
		Dialog dialog = AppHost.lastDialog();
		fillPassword(dialog, account.password, "newpass8", "newpass8", "");
		assertEquals(string(R.string.setting_pwd_is_empty), AppHost.lastToast());
		fillPassword(dialog, account.password, "short", "short", "123456");
		assertEquals(string(R.string.setting_pwd_is_too_short), AppHost.lastToast());
		fillPassword(dialog, account.password, "seventeen-chars-x", "seventeen-chars-x", "123456");
		assertEquals(string(R.string.setting_pwd_is_to_long), AppHost.lastToast());
		fillPassword(dialog, account.password, "newpass8", "newpass9", "123456");
		assertEquals(string(R.string.setting_pwd_is_not_same), AppHost.lastToast());
		assertTrue(dialog.isShowing());
		fillPassword(dialog, "wrongold", "newpass8", "newpass8", "123456");
		host.settle();
		assertEquals(string(R.string.setting_modify_pwd_fail) + "原密码错误", AppHost.lastToast());
	}
}
