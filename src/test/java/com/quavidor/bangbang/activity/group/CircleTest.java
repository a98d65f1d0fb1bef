/*
 * Drives the circle screens under Robolectric against the live API, using the AppHost helper and
 * the GET and POST request managers. Each test first creates accounts, circles and memberships
 * directly on the server. It then logs in through the UI, clicks through the activities, and
 * checks toasts, list rows and the server's own records. The member status codes these tests rely
 * on are: 0 applied, 1 in, 2 after an approved leave, 3 after a refused join, and 4 applied to
 * leave. The single host is closed after every test.
 */
package com.quavidor.bangbang.activity.group;

import static com.quavidor.bangbang.AppHost.employeeOnServer;
import static com.quavidor.bangbang.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.Gallery;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.contact.ContactManagerActivity;
import com.quavidor.bangbang.activity.imagefactory.ImageFactoryActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.request.DoGetRequestManager;
import com.quavidor.bangbang.request.DoPostRequestManager;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Circles, from both sides (admin and member). */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own AppHost.
	 */
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	/** Types the reason into the apply window that is up and commits it. */
	static void apply(AppHost host, String reason) {
		// Fails at once if no popup is up, so a missing apply window cannot pass unnoticed.
		assertTrue(AppHost.lastPopup().isShowing());
		AppHost.commitPopup(reason);
		// Lets the request started by the commit finish before callers read the toast or the
		// server state.
		host.settle();
	}

	/** The row view the list shows at `position`. */
	static View row(ListView list, int position) {
		// Asks the adapter directly with no convertView, so a row can be checked even though the
		// ListView never laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	static String name(String prefix) {
		// The millisecond suffix keeps names unique across runs against the same server. A search
		// for the prefix then matches only this run's circles.
		return prefix + System.currentTimeMillis();
	}

	/**
	 * Reads the circle back from the server by its id, sent as company_no. Assertions therefore
	 * compare against what the server stored, not the local copy.
	 */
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
		// The member is addressed by their employee record in this circle, so they must already
		// have applied to it.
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
		// Every non-zero status passes through 1 first. For status 4 the steps are join (0), set
		// 1, then set 4; for status 0 it stops after the join; any other value ends at 1.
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
		GroupJoinActivity join = host.started(main, GroupJoinActivity.class);
		AppHost.click(join, R.id.ui_header_right_button);
		GroupCreateActivity create = host.follow(join, GroupCreateActivity.class);
		String name = name("测试圈");
		AppHost.type(create, R.id.group_detail_tv_name, name);
		AppHost.click(create, R.id.group_detail_type_layout);
		// Type index 1 comes back from the server as type 2, checked further down; in
		// editCircleAsAdmin index 0 comes back as 1.
		AppHost.choose(1);
		// a camera shot the user cancels gives no logo, so nothing is created yet
		Gallery.choose(create, R.id.group_detail_iv_logo, 1);
		// Answers the camera request with RESULT_CANCELED for the very intent the screen started,
		// so the screen treats it as its own request's reply and gets no image.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		AppHost.click(create, R.id.ui_header_right_button);
		host.settle();
		assertEquals(create.getString(R.string.group_photo_not_found), AppHost.lastToast());
		// This time a picture goes through ImageFactoryActivity, so the logo is set and the next
		// save goes ahead.
		Gallery.pick(host, create, R.id.group_detail_iv_logo, ImageFactoryActivity.class);
		AppHost.click(create, R.id.ui_header_right_button);
		GroupDetailActivity detail = host.started(create, GroupDetailActivity.class);
		host.settle();
		assertEquals(create.getString(R.string.group_create_success), AppHost.lastToast());
		assertEquals("王五", text(detail, R.id.group_detail_tv_admin));
		assertEquals(name, text(detail, R.id.group_detail_tv_name));
		assertEquals(detail.getResources().getStringArray(R.array.group_type)[1], text(detail, R.id.group_detail_tv_type));
		// The detail screen receives the new circle in its "group" extra; its id is what fetches
		// the server copy.
		GroupEntity onServer = circleOnServer((GroupEntity) detail.getIntent().getSerializableExtra("group"));
		assertEquals(2, onServer.getGroupType().getType());
		// The logo was uploaded, so the server holds a URL for it.
		assertTrue(onServer.getGroupPic().startsWith("http://"));
		// The new circle is also cached in the local group DAO under the server id.
		assertEquals(name, MainApplication.getInstance().getGroupDao().getDataById(onServer.getId()).getName());
	}

	@Test
	public void createRefusesAMissingNameOrLogo() throws Exception {
		// Opened without logging in. The name is checked before the logo, so the first save, with
		// neither set, reports the missing name.
		GroupCreateActivity create = host.open(GroupCreateActivity.class);
		AppHost.click(create, R.id.ui_header_right_button);
		assertEquals(create.getString(R.string.group_name_not_null), AppHost.lastToast());
		AppHost.type(create, R.id.group_detail_tv_name, "无图圈");
		AppHost.click(create, R.id.ui_header_right_button);
		assertEquals(create.getString(R.string.group_photo_not_found), AppHost.lastToast());
		// Neither refusal leaves the screen or starts another one.
		assertTrue(shadowOf(create).getNextStartedActivity() == null && !create.isFinishing());
	}

	/** Contacts → the applications to join or leave the circle, as its admin sees them. */
	private ContactManagerActivity applications(MainActivity main) {
		// Settles first so the login's loading has finished before the contacts tab is clicked.
		host.settle();
		AppHost.click(main, R.id.main_tab_layout_3);
		host.settle();
		AppHost.click(main, R.id.contact_manager_layout);
		ContactManagerActivity manager = host.started(main, ContactManagerActivity.class);
		host.settle();
		return manager;
	}

	/** Agrees to (button1) or refuses (button2) the first application, and confirms. */
	private void decide(ListView applications, int button) {
		// Always acts on row 0. A decided application leaves the list, so calling this again
		// reaches the next one.
		row(applications, 0).findViewById(button).performClick();
		AppHost.confirm();
		host.settle();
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
		GroupJoinActivity join = host.started(main, GroupJoinActivity.class);
		host.settle();
		AppHost.type(join, R.id.group_join_et_search, name);
		AppHost.click(join, R.id.group_join_bt_search);
		host.settle();
		ListView found = (ListView) join.findViewById(R.id.common_listview);
		// The timestamped name matches only this circle.
		assertEquals(1, found.getAdapter().getCount());
		row(found, 0).findViewById(R.id.group_join_listitem_join).performClick();
		host.settle();
		apply(host, "我是新同事");
		assertEquals(join.getString(R.string.group_join_requst_ok), AppHost.lastToast());
		// A sent application closes the join screen and leaves the member at status 0, pending.
		assertTrue(join.isFinishing());
		assertEquals(0, employeeOnServer(member, circle).getStatus());

		MainActivity adminMain = host.login(admin);
		ContactManagerActivity manager = applications(adminMain);
		ListView applicants = (ListView) manager.findViewById(R.id.common_listview);
		assertEquals(1, applicants.getAdapter().getCount());
		assertEquals("我是新同事", text(row(applicants, 0), R.id.contact_manager_tv_content));
		decide(applicants, R.id.group_radio_button1);
		assertEquals(manager.getString(R.string.contact_manager_join_success), AppHost.lastToast());
		// The approved row leaves the list and the member's status becomes 1.
		assertEquals(0, applicants.getAdapter().getCount());
		assertEquals(1, employeeOnServer(member, circle).getStatus());
		host.settle();
		ListView contacts = (ListView) adminMain.findViewById(R.id.contact_layout).findViewById(R.id.common_listview);
		// The admin's contacts now hold two people, the admin and the new member.
		assertEquals(2, contacts.getAdapter().getCount());
	}

	@Test
	public void joinTellsStatesApartAndRefusesEmptyInput() throws Exception {
		AppHost.Account admin = AppHost.newAccount("孙八");
		AppHost.registerOnServer(admin);
		String key = name("状态圈");
		// Four circles share the key and differ only by a final character, so one search finds
		// them all.
		GroupEntity in = AppHost.createCircleOnServer(admin, key + "甲");
		GroupEntity applied = AppHost.createCircleOnServer(admin, key + "乙");
		GroupEntity leaving = AppHost.createCircleOnServer(admin, key + "丙");
		GroupEntity other = AppHost.createCircleOnServer(admin, key + "丁");
		AppHost.Account user = AppHost.newAccount("周九");
		AppHost.registerOnServer(user);
		// The user ends up in, applied to and leaving the first three circles, and has nothing to
		// do with the fourth.
		memberOnServer(user, in, 1);
		memberOnServer(user, applied, 0);
		memberOnServer(user, leaving, 4);
		host.login(user);
		GroupJoinActivity join = host.open(GroupJoinActivity.class);
		host.settle();

		// Searching with an empty box is refused with a notice.
		AppHost.click(join, R.id.group_join_bt_search);
		assertEquals(join.getString(R.string.group_search_notice), AppHost.lastToast());
		AppHost.type(join, R.id.group_join_et_search, key);
		AppHost.click(join, R.id.group_join_bt_search);
		host.settle();
		ListView found = (ListView) join.findViewById(R.id.common_listview);
		assertEquals(4, found.getAdapter().getCount());
		// Both arrays follow the row order: row i shows shown[i], and tapping it gives told[i].
		// The fourth row has no told entry because it opens the apply window instead.
		String[] told = { "您已经加入了该圈子", "您已经提加入申请，目前处于审核状态", "您已经提退出申请，目前处于审核状态" };
		String[] shown = { "已加入", "等待审核", "等待退出", "申请加入" };
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i], text(row(found, i), R.id.group_join_listitem_join));
		}
		for (int i = 0; i < 3; i++) {
			assertTrue(((GroupEntity) found.getAdapter().getItem(i)).getName().startsWith(key + "甲乙丙".charAt(i)));
			row(found, i).findViewById(R.id.group_join_listitem_join).performClick();
			assertEquals(told[i], AppHost.lastToast());
			// Rows for circles the user is already tied to never open the apply window.
			assertFalse(AppHost.lastPopup() != null && AppHost.lastPopup().isShowing());
		}
		row(found, 3).findViewById(R.id.group_join_listitem_join).performClick();
		assertTrue(AppHost.lastPopup().isShowing());
		// An empty reason is refused, and no employee record is made for that circle.
		apply(host, "");
		assertEquals(join.getString(R.string.group_input_null), AppHost.lastToast());
		assertFalse(employeeOnServer(user, other).isOk());

		// Tapping the row itself, not its button, opens the details; the quit button stays hidden
		// for a non-member.
		found.performItemClick(null, 3, 3);
		GroupDetailActivity detail = host.started(join, GroupDetailActivity.class);
		host.settle();
		assertEquals("孙八", text(detail, R.id.group_detail_tv_admin));
		assertEquals(View.GONE, detail.findViewById(R.id.group_bt_quit).getVisibility());
	}

	@Test
	public void switchCircleFromHome() throws Exception {
		AppHost.Account user = AppHost.newAccount("吴十");
		AppHost.registerOnServer(user);
		GroupEntity first = AppHost.createCircleOnServer(user, name("一圈"));
		GroupEntity second = AppHost.createCircleOnServer(user, name("二圈"));
		AppHost.taskOnServer(second, user, user, "周报");
		MainActivity main = host.login(user);
		host.settle();
		// After login the first circle created is the current one. The task lives in the second
		// circle, so the count reads 0 here.
		assertEquals(first.getId(), PreferencesUtils.getInt(main, "current_group", 0));
		AppHost.click(main, R.id.main_tab_task);
		host.settle();
		assertEquals("0", text(main, R.id.main_title_tv_today_num));

		AppHost.click(main, R.id.main_head_bt_spinner);
		ListView circles = (ListView) AppHost.lastPopup().getContentView().findViewById(R.id.common_listview);
		// Three rows: the two circles, then a last entry that opens the join screen.
		assertEquals(3, circles.getAdapter().getCount());
		circles.performItemClick(null, 1, 1);
		host.settle();
		assertEquals("已更换到" + second.getName() + "圈子", AppHost.lastToast());
		assertEquals(second.getId(), PreferencesUtils.getInt(main, "current_group", 0));
		// Switching also stores the user's employee id in the new circle, and the title and task
		// count follow the new circle.
		assertEquals(employeeOnServer(user, second).getEmployeeId(), PreferencesUtils.getString(main, "current_employee_id", ""));
		assertEquals(second.getName(), text(main, R.id.main_title_tv_middle));
		assertEquals("1", text(main, R.id.main_title_tv_today_num));

		AppHost.click(main, R.id.main_head_bt_spinner);
		// Position 2, the entry after both circles, leads to GroupJoinActivity.
		circles.performItemClick(null, 2, 2);
		host.started(main, GroupJoinActivity.class);
	}

	/** Opens Settings → circle management from the main screen. */
	static com.quavidor.bangbang.activity.setting.SettingGroupActivity myCircles(AppHost host, MainActivity main) {
		// Tab 4 holds the settings, and circle management is reached from there.
		AppHost.click(main, R.id.main_tab_layout_4);
		host.idle();
		AppHost.click(main, R.id.setting_group_manage);
		com.quavidor.bangbang.activity.setting.SettingGroupActivity mine = host.started(main,
				com.quavidor.bangbang.activity.setting.SettingGroupActivity.class);
		host.settle();
		return mine;
	}

	@Test
	public void settingsListMyCirclesAndTheAdminCannotLeave() throws Exception {
		AppHost.Account admin = AppHost.newAccount("郑一");
		AppHost.registerOnServer(admin);
		GroupEntity theirs = AppHost.createCircleOnServer(admin, name("他圈"));
		AppHost.Account user = AppHost.newAccount("冯二");
		AppHost.registerOnServer(user);
		GroupEntity mine = AppHost.createCircleOnServer(user, name("我圈"));
		memberOnServer(user, theirs, 1);
		com.quavidor.bangbang.activity.setting.SettingGroupActivity list = myCircles(host, host.login(user));
		ListView circles = (ListView) list.findViewById(R.id.common_listview);
		// The list holds the user's own circle and the joined one, with the own circle first.
		assertEquals(2, circles.getAdapter().getCount());
		assertEquals(mine.getName(), ((GroupEntity) circles.getAdapter().getItem(0)).getName());

		row(circles, 0).findViewById(R.id.setting_group_listitem_quit).performClick();
		host.settle();
		// The admin of a circle is refused when trying to quit it from this list.
		assertEquals(list.getString(R.string.setting_group_admin_not_exit), AppHost.lastToast());

		// Row 1 is the circle the user joined as a member. Its details show the other admin's name
		// and email, and a visible quit button.
		circles.performItemClick(null, 1, 1);
		GroupDetailActivity detail = host.started(list, GroupDetailActivity.class);
		host.settle();
		assertEquals(theirs.getName(), text(detail, R.id.group_detail_tv_name));
		assertEquals("郑一", text(detail, R.id.group_detail_tv_admin));
		assertEquals(admin.email, text(detail, R.id.group_detail_tv_email));
		assertEquals("退出圈子", text(detail, R.id.group_bt_quit));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.group_bt_quit).getVisibility());
	}

	/** The account logs in and opens its first circle's details from Settings. */
	private GroupDetailActivity firstCircleDetail(AppHost.Account account) {
		// Opens row 0, which is the only circle for a member of just one circle and the own circle
		// for an admin.
		com.quavidor.bangbang.activity.setting.SettingGroupActivity list = myCircles(host, host.login(account));
		((ListView) list.findViewById(R.id.common_listview)).performItemClick(null, 0, 0);
		GroupDetailActivity detail = host.started(list, GroupDetailActivity.class);
		host.settle();
		return detail;
	}

	@Test
	public void leaveWithTheAdminsApproval() throws Exception {
		AppHost.Account admin = AppHost.newAccount("陈三"), member = AppHost.newAccount("褚四");
		GroupEntity circle = AppHost.circleOf(admin, name("离圈"), 6, member);
		GroupDetailActivity detail = firstCircleDetail(member);
		AppHost.click(detail, R.id.group_bt_quit);
		host.settle();
		// The empty reason is refused, but the popup stays up; the second apply asserts that it is
		// still showing.
		apply(host, "");
		assertEquals(detail.getString(R.string.group_input_null), AppHost.lastToast());
		apply(host, "另有安排");
		assertEquals(detail.getString(R.string.setting_group_quit_success), AppHost.lastToast());
		// Once the leave is sent, the quit button hides and the server status is 4.
		assertEquals(View.GONE, detail.findViewById(R.id.group_bt_quit).getVisibility());
		assertEquals(4, employeeOnServer(member, circle).getStatus());

		ContactManagerActivity manager = applications(host.login(admin));
		ListView leavers = (ListView) manager.findViewById(R.id.common_listview);
		assertEquals(1, leavers.getAdapter().getCount());
		decide(leavers, R.id.group_radio_button1);
		// Approving a leave shows the same success text as approving a join, and moves the member
		// to status 2.
		assertEquals(manager.getString(R.string.contact_manager_join_success), AppHost.lastToast());
		assertEquals(2, employeeOnServer(member, circle).getStatus());
	}

	@Test
	public void editCircleAsAdmin() throws Exception {
		AppHost.Account admin = AppHost.newAccount("卫五");
		AppHost.registerOnServer(admin);
		GroupEntity circle = AppHost.createCircleOnServer(admin, name("旧圈"));
		String oldLogo = circleOnServer(circle).getGroupPic();
		GroupDetailActivity detail = firstCircleDetail(admin);
		// For the admin the same button reads as transfer, not quit.
		assertEquals("转让圈子", text(detail, R.id.group_bt_quit));
		AppHost.click(detail, R.id.ui_header_right_button);
		GroupDetailEditActivity edit = host.started(detail, GroupDetailEditActivity.class);
		AppHost.click(edit, R.id.ui_header_right_button);
		// Saving with nothing changed is refused.
		assertEquals(edit.getString(R.string.group_detail_not_changed), AppHost.lastToast());

		String name = name("新圈");
		AppHost.type(edit, R.id.group_detail_tv_name, name);
		AppHost.click(edit, R.id.group_detail_type_layout);
		AppHost.choose(0);
		Gallery.shoot(host, edit, R.id.group_detail_iv_logo, ImageFactoryActivity.class);
		AppHost.click(edit, R.id.ui_header_right_button);
		host.settle();
		assertEquals(edit.getString(R.string.group_modify_success), AppHost.lastToast());
		assertTrue(edit.isFinishing());
		GroupEntity onServer = circleOnServer(circle);
		assertEquals(name, onServer.getName());
		// Index 0 comes back from the server as type 1, and the new photo replaces the old logo
		// URL.
		assertEquals(1, onServer.getGroupType().getType());
		assertNotEquals(oldLogo, onServer.getGroupPic());

		// Resuming the details screen reloads it, so the new name shows.
		host.resume(detail);
		host.settle();
		assertEquals(name, text(detail, R.id.group_detail_tv_name));
	}

	@Test
	public void transferCircleToAMember() throws Exception {
		AppHost.Account admin = AppHost.newAccount("蒋六"), member = AppHost.newAccount("沈七");
		GroupEntity circle = AppHost.circleOf(admin, name("让圈"), 6, member);
		GroupDetailActivity detail = firstCircleDetail(admin);

		AppHost.click(detail, R.id.group_bt_quit);
		com.quavidor.bangbang.activity.appcenter.task.TaskContactActivity picker = host.started(detail,
				com.quavidor.bangbang.activity.appcenter.task.TaskContactActivity.class);
		// Backing out of the picker returns RESULT_CANCELED with no contact, which the details
		// screen rejects with a toast.
		picker.onBackPressed();
		shadowOf(detail).receiveResult(picker.getIntent(), Activity.RESULT_CANCELED, host.resultOf(picker));
		assertEquals("选择联系人为空，不能转让", AppHost.lastToast());

		AppHost.click(detail, R.id.group_bt_quit);
		picker = host.started(detail, com.quavidor.bangbang.activity.appcenter.task.TaskContactActivity.class);
		host.settle();
		ListView members = (ListView) picker.findViewById(R.id.common_listview);
		// The picker lists only the one member, not the admin.
		assertEquals(1, members.getAdapter().getCount());
		members.performItemClick(null, 0, 0);
		shadowOf(detail).receiveResult(picker.getIntent(), Activity.RESULT_OK, host.resultOf(picker));
		host.settle();
		assertEquals("转让圈子成功", AppHost.lastToast());
		assertEquals("沈七", text(detail, R.id.group_detail_tv_admin));
		// After the transfer the old admin loses the button, and the server names the member as
		// admin.
		assertEquals(View.GONE, detail.findViewById(R.id.group_bt_quit).getVisibility());
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		p.put("company_no", circle.getId() + "");
		assertEquals(AppHost.userOnServer(member).getUid(), new DoGetRequestManager().getGroupAdminInfo(p).getUid());
	}

	@Test
	public void adminRefusesAJoinAndALeave() throws Exception {
		AppHost.Account admin = AppHost.newAccount("韩八");
		AppHost.registerOnServer(admin);
		GroupEntity circle = AppHost.createCircleOnServer(admin, name("拒圈"));
		AppHost.Account joiner = AppHost.newAccount("杨九");
		AppHost.registerOnServer(joiner);
		memberOnServer(joiner, circle, 0);
		AppHost.Account leaver = AppHost.newAccount("朱十");
		AppHost.registerOnServer(leaver);
		memberOnServer(leaver, circle, 4);
		ContactManagerActivity manager = applications(host.login(admin));
		ListView rows = (ListView) manager.findViewById(R.id.common_listview);
		// One join applicant and one leave applicant make two rows.
		assertEquals(2, rows.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			decide(rows, R.id.group_radio_button2);
		}
		assertEquals(0, rows.getAdapter().getCount());
		// A refused join goes to status 3, and a refused leave goes back to 1.
		assertEquals(3, employeeOnServer(joiner, circle).getStatus());
		assertEquals(1, employeeOnServer(leaver, circle).getStatus());
	}
}
