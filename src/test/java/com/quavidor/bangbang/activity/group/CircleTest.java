package com.quavidor.bangbang.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.contact.ContactManagerActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.request.DoGetRequestManager;
import com.quavidor.bangbang.request.DoPostRequestManager;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J8-J16: circles, from both sides (admin and member). */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	/** Waits until `from` starts a screen of the class, and opens it. */
	static <T extends Activity> T started(AppHost host, final Activity from, final Class<T> cls) {
		final Intent[] found = new Intent[1];
		host.waitFor(cls.getSimpleName(), 30, new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while (found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
					if (cls.getName().equals(i.getComponent().getClassName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return host.open(cls, found[0]);
	}

	/** Types the reason into the apply window that is up and commits it. */
	static void apply(AppHost host, String reason) {
		PopupWindow window = shadowOf(host.app()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		((TextView) window.getContentView().findViewById(R.id.popupwin_et_content)).setText(reason);
		window.getContentView().findViewById(R.id.popupwin_commit).performClick();
		host.settle();
	}

	/** The row view the list shows at `position`. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String name(String prefix) {
		return prefix + System.currentTimeMillis();
	}

	/** The member's employee record in the circle, as the API has it. */
	static UserInfoEntity employeeOnServer(AppHost.Account member, GroupEntity circle) throws Exception {
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		p.put("user_guid", AppHost.userOnServer(member).getUid());
		p.put("company_no", circle.getId() + "");
		return new DoGetRequestManager().getEmployeeInfo(p);
	}

	static GroupEntity circleOnServer(GroupEntity circle) throws Exception {
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		p.put("company_no", circle.getId() + "");
		return new DoGetRequestManager().getGroupInfo(p);
	}

	static void setStatusOnServer(AppHost.Account member, GroupEntity circle, int status) throws Exception {
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		p.put("status", status + "");
		p.put("employee_guid", employeeOnServer(member, circle).getEmployeeId());
		assertTrue(new DoPostRequestManager().updateEmployeeState(p).isStatusOk());
	}

	/** Takes the member's application to join the circle as far as the status: 0 applied, 1 in, 4 leaving. */
	static void memberOnServer(AppHost.Account member, GroupEntity circle, int status) throws Exception {
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		p.put("company_no", circle.getId() + "");
		p.put("user_guid", AppHost.userOnServer(member).getUid());
		p.put("join_reason", "加入");
		assertTrue(new DoPostRequestManager().joinGroup(p).isStatusOk());
		if (status != 0) {
			setStatusOnServer(member, circle, 1);
		}
		if (status == 4) {
			setStatusOnServer(member, circle, 4);
		}
	}

	@Test
	public void createCircle() throws Exception {
		AppHost.Account admin = AppHost.newAccount("王五");
		AppHost.registerOnServer(admin);
		MainActivity main = host.login(admin);
		GroupJoinActivity join = started(host, main, GroupJoinActivity.class);
		AppHost.click(join, R.id.ui_header_right_button);
		GroupCreateActivity create = host.follow(join, GroupCreateActivity.class);
		String name = name("测试圈");
		AppHost.type(create, R.id.group_detail_tv_name, name);
		AppHost.click(create, R.id.group_detail_type_layout);
		((ListView) AppHost.lastDialog().findViewById(R.id.ui_simple_list)).performItemClick(null, 1, 1);
		Gallery.pick(host, create, R.id.group_detail_iv_logo);
		AppHost.click(create, R.id.ui_header_right_button);
		GroupDetailActivity detail = started(host, create, GroupDetailActivity.class);
		host.settle();
		assertEquals(create.getString(R.string.group_create_success), AppHost.lastToast());
		assertEquals("王五", text(detail, R.id.group_detail_tv_admin));
		assertEquals(name, text(detail, R.id.group_detail_tv_name));
		GroupEntity onServer = circleOnServer((GroupEntity) detail.getIntent().getSerializableExtra("group"));
		assertEquals(2, onServer.getGroupType().getType());
		assertTrue(onServer.getGroupPic().startsWith("http://"));
		assertEquals(name, MainApplication.getInstance().getGroupDao().getDataById(onServer.getId()).getName());
	}

	@Test
	public void createRefusesAMissingNameOrLogo() throws Exception {
		GroupCreateActivity create = host.open(GroupCreateActivity.class);
		AppHost.click(create, R.id.ui_header_right_button);
		assertEquals(create.getString(R.string.group_name_not_null), AppHost.lastToast());
		AppHost.type(create, R.id.group_detail_tv_name, "无图圈");
		AppHost.click(create, R.id.ui_header_right_button);
		assertEquals(create.getString(R.string.group_photo_not_found), AppHost.lastToast());
		assertTrue(shadowOf(create).getNextStartedActivity() == null && !create.isFinishing());
	}

	@Test
	public void joinWithTheAdminsApproval() throws Exception {
		AppHost.Account admin = AppHost.newAccount("赵六");
		AppHost.registerOnServer(admin);
		String name = name("协作圈");
		GroupEntity circle = AppHost.createCircleOnServer(admin, name);
		AppHost.Account member = AppHost.newAccount("钱七");
		AppHost.registerOnServer(member);

		MainActivity main = host.login(member);
		GroupJoinActivity join = started(host, main, GroupJoinActivity.class);
		host.settle();
		AppHost.type(join, R.id.group_join_et_search, name);
		AppHost.click(join, R.id.group_join_bt_search);
		host.settle();
		ListView found = (ListView) join.findViewById(R.id.common_listview);
		assertEquals(1, found.getAdapter().getCount());
		row(found, 0).findViewById(R.id.group_join_listitem_join).performClick();
		host.settle();
		apply(host, "我是新同事");
		assertEquals(join.getString(R.string.group_join_requst_ok), AppHost.lastToast());
		assertTrue(join.isFinishing());
		assertEquals(0, employeeOnServer(member, circle).getStatus());

		MainActivity adminMain = host.login(admin);
		host.settle();
		AppHost.click(adminMain, R.id.main_tab_layout_3);
		host.settle();
		AppHost.click(adminMain, R.id.contact_manager_layout);
		ContactManagerActivity manager = started(host, adminMain, ContactManagerActivity.class);
		host.settle();
		ListView applicants = (ListView) manager.findViewById(R.id.common_listview);
		assertEquals(1, applicants.getAdapter().getCount());
		assertEquals("我是新同事", ((TextView) row(applicants, 0).findViewById(R.id.contact_manager_tv_content)).getText().toString());
		row(applicants, 0).findViewById(R.id.group_radio_button1).performClick();
		AppHost.lastDialog().findViewById(com.quavidor.lib.R.id.dialog_generic_btn_button2).performClick();
		host.settle();
		assertEquals(manager.getString(R.string.contact_manager_join_success), AppHost.lastToast());
		assertEquals(0, applicants.getAdapter().getCount());
		assertEquals(1, employeeOnServer(member, circle).getStatus());
	}

	@Test
	public void joinTellsStatesApartAndRefusesEmptyInput() throws Exception {
		AppHost.Account admin = AppHost.newAccount("孙八");
		AppHost.registerOnServer(admin);
		String key = name("状态圈");
		GroupEntity in = AppHost.createCircleOnServer(admin, key + "甲");
		GroupEntity applied = AppHost.createCircleOnServer(admin, key + "乙");
		GroupEntity leaving = AppHost.createCircleOnServer(admin, key + "丙");
		GroupEntity other = AppHost.createCircleOnServer(admin, key + "丁");
		AppHost.Account user = AppHost.newAccount("周九");
		AppHost.registerOnServer(user);
		memberOnServer(user, in, 1);
		memberOnServer(user, applied, 0);
		memberOnServer(user, leaving, 4);
		host.login(user);
		GroupJoinActivity join = host.open(GroupJoinActivity.class);
		host.settle();

		AppHost.click(join, R.id.group_join_bt_search);
		assertEquals(join.getString(R.string.group_search_notice), AppHost.lastToast());
		AppHost.type(join, R.id.group_join_et_search, key);
		AppHost.click(join, R.id.group_join_bt_search);
		host.settle();
		ListView found = (ListView) join.findViewById(R.id.common_listview);
		assertEquals(4, found.getAdapter().getCount());
		String[] told = { "您已经加入了该圈子", "您已经提加入申请，目前处于审核状态", "您已经提退出申请，目前处于审核状态" };
		for (int i = 0; i < 3; i++) {
			assertEquals(key + "甲乙丙".charAt(i), ((GroupEntity) found.getAdapter().getItem(i)).getName());
			row(found, i).findViewById(R.id.group_join_listitem_join).performClick();
			assertEquals(told[i], AppHost.lastToast());
			assertFalse(shadowOf(host.app()).getLatestPopupWindow() != null && shadowOf(host.app()).getLatestPopupWindow().isShowing());
		}
		row(found, 3).findViewById(R.id.group_join_listitem_join).performClick();
		assertTrue(shadowOf(host.app()).getLatestPopupWindow().isShowing());
		apply(host, "");
		assertEquals(join.getString(R.string.group_input_null), AppHost.lastToast());
		assertFalse(employeeOnServer(user, other).isOk());
	}
}
