/*
 * Checks the Home list, which mixes announcements, system notices and chat conversations, and how
 * pushed messages reach it. Each test calls circle() and then loginAdmin() before using list().
 * push() sends a message from another account to the admin, and the app receives it when
 * deliverPushes() is called. row() and rowView() read the list through its adapter. The last test
 * checks that a client id broadcast to the push receiver is bound to the logged-in user on the
 * server.
 */
package com.quavidor.bangbang.activity.home;

import static com.quavidor.bangbang.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.contact.ContactManagerActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.push.PushReceiver;
import com.quavidor.bangbang.request.DoPostRequestManager;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity.DetailNoticeType;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.quavidor.lib.net.Caller;
import com.quavidor.lib.net.util.RequestParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home, reading a notice from it, and notices by push. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private final AppHost host = new AppHost();
	private final AppHost.Account admin = AppHost.newAccount("陈一");
	private final AppHost.Account colleague = AppHost.newAccount("褚二");
	/**
	 * Set by circle() and loginAdmin(); list() and everything built on it need both.
	 */
	private GroupEntity circle;
	private MainActivity main;

	@After
	public void tearDown() {
		host.close();
	}

	/** A circle (its admin and one colleague) on the API. */
	private void circle() {
		circle = AppHost.circleOf(admin, "家园", 6, colleague);
	}

	/** The admin logs in; the contacts tab is visited once, then Home shown. */
	private void loginAdmin() {
		main = host.login(admin);
		host.settle();
		AppHost.click(main, R.id.main_tab_layout_3);
		// Waits, with a limit of 30, until the colleague's employee record is in the local DAO,
		// then returns to the Home tab.
		host.waitFor("the contacts", 30, () -> !MainApplication.getInstance().getUserDao().getEmployeeByName(0, colleague.realName).isEmpty());
		AppHost.click(main, R.id.main_tab_layout_1);
		host.idle();
	}

	private static int userNo(AppHost.Account a) {
		// The XMPP id is the address used for the sender and receiver of pushes.
		return AppHost.userOnServer(a).getXmppId();
	}

	/** `from` (on their own device) pushes a message of the type to the admin. */
	private void push(AppHost.Account from, MsgType type, DetailNoticeType detail, long extId, String content) {
		SendMsgEntity msg = new SendMsgEntity();
		msg.setChatType(ChatType.TYPE_P2P);
		msg.setMsgType(type);
		// The detail notice type travels in fileLength and the related id, such as a circle or
		// task id, in fileTime. Plain chats send DEFAULT and 0.
		msg.setFileLength(detail.getType());
		msg.setFileTime(extId);
		msg.setContent(content);
		AppHost.pushAs(userNo(from), userNo(admin), msg);
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.common_listview);
	}

	/** The row of the first item of that class. */
	private int row(Class<?> kind) {
		// Returns the first position whose item is of that class, and throws if there is none.
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			if (kind.isInstance(list().getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("no " + kind.getSimpleName() + " row");
	}

	private View rowView(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	@Test
	public void homeShowsAnnouncementsNoticesChatsAndCounters() throws Exception {
		circle();
		announce("周五大扫除");
		AppHost.taskOnServer(circle, admin, colleague, "整理仓库");
		long now = System.currentTimeMillis();
		AppHost.eventOnServer(AppHost.userOnServer(admin).getUid(), "晨会", now + 60000, now + 120000, 0);

		loginAdmin();
		push(colleague, MsgType.TYPE_TEXT, DetailNoticeType.DEFAULT, 0, "在吗");
		push(colleague, MsgType.TYPE_TEXT, DetailNoticeType.DEFAULT, 0, "仓库钥匙在哪");
		push(colleague, MsgType.TYPE_GROUP, DetailNoticeType.GROUP_EXIT_APPLY, circle.getId(), "褚二#申请退出圈子#家园#");
		// deliverPushes returns how many pushes it handed to the app: two chats and one notice.
		assertEquals(3, host.deliverPushes());

		// The announcement sits at the top, in row 0.
		assertTrue(list().getAdapter().getItem(0) instanceof GroupNoticeEntity);
		assertEquals("周五大扫除", text(rowView(0), R.id.main_listitem_tv_content));
		View notice = rowView(row(NoticeEntity.class));
		// The '#' separators are dropped when shown, so "褚二#申请退出圈子#家园#" shows as "褚二申请退出圈子家园".
		assertEquals("褚二申请退出圈子家园", text(notice, R.id.main_listitem_tv_content));
		assertEquals("1", text(notice, R.id.main_listitem_tv_num));
		View chat = rowView(row(LocalMsgEntity.class));
		assertEquals("褚二", text(chat, R.id.main_listitem_tv_title));
		assertEquals("仓库钥匙在哪", text(chat, R.id.main_listitem_tv_content));
		// Both chats from the colleague share one row, which shows the newer text and a count of
		// 2.
		assertEquals("2", text(chat, R.id.main_listitem_tv_num));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_layout_1).findViewById(R.id.main_tab_item_badge).getVisibility());

		assertEquals("0/1", text(main, R.id.main_title_tv_today_num));
		AppHost.click(main, R.id.main_tab_task);
		host.settle();
		assertEquals("我创建的", text(main, R.id.main_tab_tv_today));
		assertEquals("1", text(main, R.id.main_title_tv_today_num));
		assertEquals("0", text(main, R.id.main_title_tv_week_num));
	}

	/** The admin publishes an announcement in the circle. */
	private void announce(String title) {
		AppHost.noticeOnServer(admin, circle, title, "<p>请大家准时参加</p>");
	}

	@Test
	public void homeShowsTheNewestOfTwoAnnouncements() throws Exception {
		circle();
		announce("周一例会");
		// The short pause gives the two announcements distinct times, so the newer one can be told
		// apart.
		Thread.sleep(5); // published one after the other
		announce("周五大扫除");
		loginAdmin();
		assertEquals("周五大扫除", text(rowView(row(GroupNoticeEntity.class)), R.id.main_listitem_tv_content));
	}

	@Test
	public void longPressDeletesAConversationOrANoticeType() {
		circle();
		loginAdmin();
		push(colleague, MsgType.TYPE_TEXT, DetailNoticeType.DEFAULT, 0, "在吗");
		push(colleague, MsgType.TYPE_GROUP, DetailNoticeType.GROUP_EXIT_APPLY, circle.getId(), "褚二#申请退出圈子#家园#");
		host.deliverPushes();
		// Counted after the pushes arrive, so each delete should lower it by exactly one.
		int rows = list().getAdapter().getCount();

		longPress(row(LocalMsgEntity.class));
		Dialog dialog = AppHost.lastDialog();
		// The long-press dialog is titled with the conversation partner's name, and option 0
		// deletes.
		assertEquals("褚二", text(dialog, com.quavidor.lib.R.id.dialog_generic_htv_title));
		AppHost.choose(0);
		assertEquals(rows - 1, list().getAdapter().getCount());
		// Deleting the row also removes the colleague's messages from the local message DAO, and
		// deleting the notice row empties the notice history.
		assertTrue(MainApplication.getInstance().getLocalMsgDao().getMsgByUser(userNo(colleague)).isEmpty());

		longPress(row(NoticeEntity.class));
		AppHost.choose(0);
		assertEquals(rows - 2, list().getAdapter().getCount());
		assertTrue(MainApplication.getInstance().getNoticeDao().getHistoryNotice().isEmpty());
	}

	private void longPress(int position) {
		// Calls the long-click listener directly with a freshly built row view.
		list().getOnItemLongClickListener().onItemLongClick(list(), rowView(position), position, position);
	}


	@Test
	public void aJoinApplicationLeadsTheAdminToTheApplicants() throws Exception {
		circle();
		loginAdmin();
		AppHost.Account newcomer = AppHost.newAccount("卫三");
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		p.put("company_no", circle.getId() + "");
		p.put("user_guid", AppHost.registerOnServer(newcomer).getUid());
		p.put("join_reason", "新同事");
		// The join request exists on the server before the notice arrives, so the applicants
		// screen has something to show.
		assertTrue(new DoPostRequestManager().joinGroup(p).isStatusOk());
		push(newcomer, MsgType.TYPE_GROUP, DetailNoticeType.GROUP_JOIN_APPLY, circle.getId(), "卫三#申请加入圈子#" + circle.getName() + "#");
		host.deliverPushes();

		int position = row(NoticeEntity.class);
		list().performItemClick(rowView(position), position, position);
		MsgListActivity notices = host.follow(main, MsgListActivity.class);
		ListView rows = (ListView) notices.findViewById(R.id.common_listview);
		assertEquals(1, rows.getAdapter().getCount());
		// performClick returns true only when a click listener handled the click.
		assertTrue(rows.getAdapter().getView(0, null, rows).performClick());
		ContactManagerActivity applicants = host.follow(notices, ContactManagerActivity.class);
		// The applicants screen is opened for this circle's id, and once it settles no notice is
		// left unread.
		assertEquals(circle.getId(), applicants.getIntent().getIntExtra("companyId", 0));
		host.settle();
		assertEquals(0, MainApplication.getInstance().getNoticeDao().getFromMsgCountByReadStatus(false));
	}

	@Test
	public void aNewTaskNoticeFetchesTheTaskAndItsReminders() throws Exception {
		circle();
		loginAdmin();
		final TaskEntity task = AppHost.taskOnServer(circle, colleague, admin, "盘点库存");
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		p.put("task_id", task.getId() + "");
		// The reminder time is in seconds, one hour ahead: currentTimeMillis()/1000 + 3600 is
		// added as numbers before the empty string turns it into text.
		p.put("alert_date", System.currentTimeMillis() / 1000 + 3600 + "");
		new DoPostRequestManager().addAlertDate(p);
		push(colleague, MsgType.TYPE_TASK, DetailNoticeType.TASK_NEW_TASK, task.getId(), "褚二#下发了任务#盘点库存");
		host.deliverPushes();
		// 65 task_info, then 75 its reminders
		host.waitFor("the task's reminders", 30, () -> MainApplication.getInstance().getTaskRemindDao().getDataByTaskId(task.getId()).size() == 1);
		assertEquals("盘点库存", MainApplication.getInstance().getTaskDao().getDataById(task.getId()).getTaskName());
	}

	@Test
	public void aNewPushClientIdIsBoundToTheUser() throws Exception {
		circle();
		loginAdmin();
		String client = "install" + System.nanoTime(); // the stand-in keeps what no test pulled
		Intent intent = new Intent("com.igexin.sdk.action");
		// Action 10002 carries a new client id, which the receiver is handed directly.
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", client);
		new PushReceiver().onReceive(host.app(), intent);
		host.settle();
		push(colleague, MsgType.TYPE_TEXT, DetailNoticeType.DEFAULT, 0, "换手机了？");
		// Pulling by that client id returns exactly the one message pushed to the admin
		// afterwards, which shows the id is bound to the admin.
		JSONObject pulled = new JSONObject(Caller.doGet("http://open.teamapp.example/api/getui/pull?client_id=" + client, null));
		assertEquals(1, pulled.getJSONArray("data").length());
	}
}
