/*
 * Logs a fresh account in, either in a circle of its own or in none and optionally with apps
 * already added on the server, then opens the app center tab to work on its two grids: "my" apps
 * and the catalogue. Helpers find a tile by its name in a grid's app list, tap it or long-press it
 * through the grid's listeners, and read the next screen started from the main screen. Adds and
 * removes are checked three ways: by the toast, by the server's list of my apps fetched with a
 * real request, and by the local app store.
 */
package com.quavidor.bangbang.activity.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.CommonWebActivity;
import com.quavidor.bangbang.activity.appcenter.form.FormNonstandardManagerActivity;
import com.quavidor.bangbang.activity.appcenter.form.FormStandardManagerActivity;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleActivity;
import com.quavidor.bangbang.activity.appcenter.task.TaskOpratorManagerActivity;
import com.quavidor.bangbang.activity.group.GroupJoinActivity;
import com.quavidor.bangbang.activity.group.notice.GroupNoticeListActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.entity.AppEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.request.DoGetRequestManager;
import com.quavidor.bangbang.request.DoPostRequestManager;
import com.quavidor.bangbang.view.other.AppGridView;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.view.ScrollViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app center: adding an app to my list, and removing one. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
	/**
	 * The app id pre-added in the removal test and compared with the uid the local app store
	 * keeps.
	 */
	private static final String ATTENDANCE = "5d0c7a52-3f1e-4b8a-9c61-2a7e4f0d9b13";

	private final AppHost host = new AppHost();
	/**
	 * Set by open; null before it runs.
	 */
	private MainActivity main;
	private AppHost.Account account;

	@After
	public void tearDown() {
		host.close();
	}

	/** Logs a new user in (in a circle of their own, or in none) and opens the app center tab. */
	private void open(boolean inCircle, String... myApps) throws Exception {
		account = AppHost.newAccount("吴十");
		UserInfoEntity user = AppHost.registerOnServer(account);
		// Only the test for the task tile without a circle passes false.
		if (inCircle) {
			AppHost.createCircleOnServer(account, "应用组");
		}
		// Each id is added through the real request before login, and the status must be OK, so
		// the app finds these apps in the user's list when it loads.
		for (String app : myApps) {
			RequestParams p = new RequestParams();
			p.put("access_token", AppHost.token());
			p.put("user_guid", user.getUid());
			p.put("app_guid", app);
			assertTrue(new DoPostRequestManager().addAppItem(p).isStatusOk());
		}
		main = host.login(account);
		host.settle();
		// getNextStartedActivity removes each intent it returns. Draining until null clears the
		// screens the login started, so opened() later sees only what a tap started.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// screens the login itself opened
		}
		// Tab 2 is the app center tab.
		AppHost.click(main, R.id.main_tab_layout_2);
		host.settle();
	}

	private AppGridView grid(int id) {
		return (AppGridView) main.findViewById(id);
	}

	/**
	 * Returns the index of the first app with that name. If none matches it throws with the whole
	 * list, so a missing tile fails the test and shows what was there.
	 */
	private static int position(AppGridView grid, String name) {
		List<AppEntity> apps = grid.getAllApp();
		for (int i = 0; i < apps.size(); i++) {
			if (name.equals(apps.get(i).getName())) {
				return i;
			}
		}
		throw new AssertionError("no tile " + name + " in " + apps);
	}

	/**
	 * Builds a new view for the position through the adapter rather than reading a shown child. It
	 * reflects the adapter's current state, such as the select or delete mode.
	 */
	private static View tile(AppGridView grid, int position) {
		GridView g = (GridView) grid.findViewById(R.id.appcenter_gridview);
		return g.getAdapter().getView(position, null, g);
	}

	private static void tap(AppGridView grid, String name) {
		GridView g = (GridView) grid.findViewById(R.id.appcenter_gridview);
		int pos = position(grid, name);
		g.performItemClick(tile(grid, pos), pos, pos);
	}

	/**
	 * Calls the grid's long-click listener directly, so that listener must be set.
	 */
	private static void longPress(AppGridView grid, String name) {
		GridView g = (GridView) grid.findViewById(R.id.appcenter_gridview);
		int pos = position(grid, name);
		g.getOnItemLongClickListener().onItemLongClick(g, tile(grid, pos), pos, pos);
	}

	/**
	 * Takes the next started screen off the queue, so each started screen is returned only once.
	 * Null means nothing was started.
	 */
	private String opened() {
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Asks for page 1 with up to 100 entries and returns the app names in the order the server
	 * sends them.
	 */
	private List<String> myAppsOnServer() throws Exception {
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		p.put("user_guid", AppHost.userOnServer(account).getUid());
		p.put("page_index", "1");
		p.put("page_size", "100");
		p.put("client_type", "0");
		List<String> names = new ArrayList<String>();
		for (Object o : new DoGetRequestManager().getMyAppItemList(p)) {
			names.add(((AppEntity) o).getName());
		}
		return names;
	}

	@Test
	public void builtInTilesOpenTheirScreens() throws Exception {
		open(true);
		AppGridView my = grid(R.id.appcenter_page_my);
		// Six built-in tiles in this order, with the add tile last. Each icon is checked by the
		// resource id its drawable was made from.
		String[] names = { "事务管理", "任务管理", "公告管理", "工作请示", "流程审批", "添加应用" };
		int[] logos = { 2130837685, 2130837692, 2130837760, 2130837688, 2130837689, 2130837684 };
		// Five screens, one for each tile except the last: the add tile opens no screen but moves
		// the pager to page 1, the catalogue.
		Class<?>[] screens = { ScheduleActivity.class, TaskOpratorManagerActivity.class, GroupNoticeListActivity.class,
				FormNonstandardManagerActivity.class, FormStandardManagerActivity.class };
		assertEquals(names.length, my.getAllApp().size());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], my.getAllApp().get(i).getName());
			ImageView icon = (ImageView) tile(my, i).findViewById(R.id.appcenter_iv_icon);
			assertEquals(logos[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		for (int i = 0; i < screens.length; i++) {
			tap(my, names[i]);
			assertEquals(screens[i].getName(), opened());
		}
		tap(my, "添加应用");
		assertEquals(1, ((ScrollViewPager) main.findViewById(R.id.appcenter_viewpager)).getCurrentItem());
	}

	@Test
	public void taskTileWithoutACircleOffersToJoinOne() throws Exception {
		open(false);
		// Without a circle the task tile starts nothing and shows a dialog; accepting it opens the
		// screen for joining a circle.
		tap(grid(R.id.appcenter_page_my), "任务管理");
		assertNull(opened());
		Dialog dialog = AppHost.lastDialog();
		assertTrue(dialog.isShowing());
		assertTrue(AppHost.confirm(dialog));
		assertEquals(GroupJoinActivity.class.getName(), opened());
	}

	@Test
	public void addAnAppFromTheCatalogueAndOpenIt() throws Exception {
		open(true);
		AppHost.click(main, R.id.appcenter_not_add_app);
		AppGridView all = grid(R.id.appcenter_page_all);
		// The catalogue offers exactly two apps to this account.
		assertEquals(2, all.getAllApp().size());
		// The header's right text switches the grid into select mode, in which a tile's checkbox
		// adds its app.
		AppHost.click(main, R.id.ui_header_right_text);
		((CompoundButton) tile(all, position(all, "考勤打卡")).findViewById(R.id.appcenter_select_app)).setChecked(true);
		host.settle();
		assertEquals(MainApplication.getInstance().getString(R.string.appcenter_add_app_success), AppHost.lastToast());
		// The server now lists exactly this one app as mine.
		assertEquals(List.of("考勤打卡"), myAppsOnServer());
		AppGridView my = grid(R.id.appcenter_page_my);
		// The added app sits at index 5, after the five built-in tiles, and pushes the add tile
		// from 5 to 6.
		assertEquals(5, position(my, "考勤打卡"));
		assertEquals(6, position(my, "添加应用"));
		assertEquals(ATTENDANCE, MainApplication.getInstance().getAppDao().getAllAppList().get(0).getUid());

		tap(my, "考勤打卡");
		CommonWebActivity web = host.follow(main, CommonWebActivity.class);
		// Opening an added app shows a web screen that loads that app's page in its web view.
		assertEquals("http://www.appsite.example/apps/attendance", shadowOf((android.webkit.WebView) web.findViewById(R.id.ui_common_web_webview)).getLastLoadedUrl());
	}

	@Test
	public void removeAnAppButNotABuiltInTile() throws Exception {
		open(true, ATTENDANCE);
		AppGridView my = grid(R.id.appcenter_page_my);
		assertEquals(ATTENDANCE, MainApplication.getInstance().getAppDao().getMyAppList().get(0).getUid());
		// Long-pressing a built-in tile must not open a dialog, so the last dialog is still the
		// same object as before.
		Dialog before = AppHost.lastDialog();
		longPress(my, "任务管理");
		assertSame(before, AppHost.lastDialog());
		// In edit mode only added apps show the delete badge. The second click leaves edit mode
		// before the long-press.
		AppHost.click(main, R.id.ui_header_right_text);
		assertEquals(View.GONE, tile(my, position(my, "任务管理")).findViewById(R.id.appcenter_delete_app).getVisibility());
		assertEquals(View.VISIBLE, tile(my, position(my, "考勤打卡")).findViewById(R.id.appcenter_delete_app).getVisibility());
		AppHost.click(main, R.id.ui_header_right_text);

		// Long-pressing an added app asks for confirmation. Once the removal is accepted and
		// settled, six tiles remain, and the server and local lists are both empty.
		longPress(my, "考勤打卡");
		assertTrue(AppHost.confirm());
		host.settle();
		assertEquals("移除应用成功", AppHost.lastToast());
		assertEquals(6, my.getAllApp().size());
		assertTrue(myAppsOnServer().isEmpty());
		assertTrue(MainApplication.getInstance().getAppDao().getAllAppList().isEmpty());
	}

	@Test
	public void tappingATileInSelectModeAddsItOnce() throws Exception {
		open(true);
		AppHost.click(main, R.id.appcenter_not_add_app);
		AppGridView all = grid(R.id.appcenter_page_all);
		AppHost.click(main, R.id.ui_header_right_text);
		// performClick returning true shows that a click listener is set on the tile's content.
		// The server then lists the app exactly once, so the click added it a single time.
		assertTrue(tile(all, position(all, "通讯录导出")).findViewById(R.id.appcenter_layout_content).performClick());
		host.settle();
		assertEquals(MainApplication.getInstance().getString(R.string.appcenter_add_app_success), AppHost.lastToast());
		assertEquals(List.of("通讯录导出"), myAppsOnServer());
	}
}
