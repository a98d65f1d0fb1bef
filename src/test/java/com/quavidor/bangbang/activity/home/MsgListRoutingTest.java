/*
 * Checks that MsgListActivity, opened with a notice kind or a reminder kind, sends a tap on its
 * first row to the right screen and clears the unread state. Each test stores rows through the
 * MainApplication DAOs, calls open, and inspects the Intent that the Robolectric shadow records as
 * the next started activity. signedIn writes the preferences the screens read for the current user
 * and circle, and tearDown closes the shared AppHost. Rows must be stored before open, because
 * open taps row 0 of whatever the list shows.
 */
package com.quavidor.bangbang.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleActivity;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleTaskDeitailActivity;
import com.quavidor.bangbang.activity.appcenter.task.TaskOpratorManagerActivity;
import com.quavidor.bangbang.activity.appcenter.task.detail.TaskDetailActivity;
import com.quavidor.bangbang.activity.contact.ContactManagerActivity;
import com.quavidor.bangbang.activity.setting.SettingGroupActivity;
import com.quavidor.bangbang.db.DaoHelper;
import com.quavidor.bangbang.entity.NoticeRemindEntity;
import com.quavidor.bangbang.entity.NoticeRemindEntity.RemindType;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity.DetailNoticeType;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity.NoticeType;
import com.quavidor.lib.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where a notice or reminder of each kind leads from MsgListActivity, and reading marks it read. */
@RunWith(RobolectricTestRunner.class)
public class MsgListRoutingTest {
	/**
	 * Written as xmpp_id and set as the current user of each stored notice, so the notices belong
	 * to the signed-in user.
	 */
	private static final int ME = 10001;
	/**
	 * Written as current_group; tasks stored with this company stay in the current circle, while
	 * aTaskOfAnotherCircleSwitchesTheCurrentCircle uses 10009 to force a switch.
	 */
	private static final int CIRCLE = 10007;

	private final AppHost host = new AppHost();

	@Before
	public void signedIn() {
		PreferencesUtils.putInt(host.app(), "xmpp_id", ME);
		PreferencesUtils.putString(host.app(), "gid", "my-guid");
		PreferencesUtils.putInt(host.app(), "current_group", CIRCLE);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** A notice as the receivers store one (transLocalMsgToNotice). */
	private static NoticeEntity notice(NoticeType type, DetailNoticeType detail, long extId) {
		NoticeEntity n = new NoticeEntity();
		n.setCurrentUser(ME);
		n.setNoticeType(type);
		n.setNoticeId(detail);
		n.setExtId(extId);
		n.setContent("冯二#申请#测试#");
		n.setTime(System.currentTimeMillis());
		// Insert is asserted so a failed write fails here rather than later as an empty list; the
		// '#'-separated content is stored as given.
		assertTrue(MainApplication.getInstance().getNoticeDao().insert(n));
		return n;
	}

	private static NoticeRemindEntity remind(RemindType type, int id) {
		NoticeRemindEntity r = new NoticeRemindEntity();
		// The list looks this id up when a reminder is tapped:
		// calendarRemindersOpenTheirEventOrTheSchedule stores an event for 31 but not for 32, and
		// the two ids open different screens.
		r.setTaskId(id);
		// The title is taken from the type itself, so each reminder kind gets its own title.
		r.setTitle(RemindType.getRemindType(type));
		r.setContent("周会");
		r.setType(type);
		assertTrue(MainApplication.getInstance().getNoticeRemindDao().insert(r));
		return r;
	}

	private static TaskEntity task(int id, int company, TaskEntity.TaskStatus status) {
		TaskEntity t = new TaskEntity();
		t.setId(id);
		t.setTaskName("周报");
		t.setCompanyId(company);
		t.setTaskStatus(status);
		// Unlike the other helpers, the result of this insert is not asserted.
		MainApplication.getInstance().getTaskDao().insert(t);
		return t;
	}

	/** Opens the list of the kind (as the Home rows do), taps its first row and returns the screen that opened. */
	private Intent open(String extra, int kind) {
		// Notices are chosen with the "noticeType" extra and reminders with "type"; the tests pass
		// the matching key for each kind.
		MsgListActivity list = host.open(MsgListActivity.class, new Intent(host.app(), MsgListActivity.class).putExtra(extra, kind));
		ListView rows = (ListView) list.findViewById(R.id.common_listview);
		// getView builds row 0 fresh; performClick returns true only if the row has a click
		// listener, so the assertion also proves the row is tappable.
		assertTrue(rows.getAdapter().getView(0, null, rows).performClick());
		// This is null when the tap starts nothing, which systemNoticesOnlyGetRead relies on.
		return shadowOf(list).getNextStartedActivity();
	}

	private static void assertScreen(Class<?> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	@Test
	public void applicationsLeadToTheApplicantsOfTheirCircle() {
		// The extId becomes the companyId extra of ContactManagerActivity, so CIRCLE stored here
		// is expected back there.
		notice(NoticeType.TYPE_GROUP, DetailNoticeType.GROUP_EXIT_APPLY, CIRCLE);
		Intent started = open("noticeType", NoticeType.TYPE_GROUP.getType());
		assertScreen(ContactManagerActivity.class, started);
		assertEquals(CIRCLE, started.getIntExtra("companyId", 0));
		// An unread count of 0 after the tap shows that reading a row marks it read.
		assertEquals(0, MainApplication.getInstance().getNoticeDao().getUnreadedCountByType(NoticeType.TYPE_GROUP));
	}

	@Test
	public void answersToMyApplicationsLeadToMyCircles() {
		notice(NoticeType.TYPE_GROUP, DetailNoticeType.GROUP_JOIN_AGREE, CIRCLE);
		assertScreen(SettingGroupActivity.class, open("noticeType", NoticeType.TYPE_GROUP.getType()));
		// The tap sets this preference so the circles screen reloads its list.
		assertTrue(PreferencesUtils.getBoolean(host.app(), "is_should_fresh_setting_group"));
	}

	@Test
	public void taskNoticesOpenTheTaskInTheirMode() {
		// Task 21 is stored, so TASK_RECEIVE and TASK_END open it in TASK_MODIFY and TASK_READ;
		// task 22 is never stored, and TASK_NEW_TASK still opens in TASK_REFRESH with a task of id
		// 22.
		task(21, CIRCLE, TaskEntity.TaskStatus.GOING);
		notice(NoticeType.TYPE_TASK, DetailNoticeType.TASK_RECEIVE, 21);
		Intent started = open("noticeType", NoticeType.TYPE_TASK.getType());
		assertScreen(TaskDetailActivity.class, started);
		assertEquals(TaskDetailActivity.TASK_MODIFY, started.getIntExtra("type", -1));
		assertEquals(21, ((TaskEntity) started.getSerializableExtra("task")).getId());

		// Emptying the notices keeps the next notice at row 0, since open always taps the first
		// row.
		MainApplication.getInstance().getNoticeDao().deleteAll();
		notice(NoticeType.TYPE_TASK, DetailNoticeType.TASK_END, 21);
		assertEquals(TaskDetailActivity.TASK_READ, open("noticeType", NoticeType.TYPE_TASK.getType()).getIntExtra("type", -1));

		MainApplication.getInstance().getNoticeDao().deleteAll();
		notice(NoticeType.TYPE_TASK, DetailNoticeType.TASK_NEW_TASK, 22);
		started = open("noticeType", NoticeType.TYPE_TASK.getType());
		assertEquals(TaskDetailActivity.TASK_REFRESH, started.getIntExtra("type", -1));
		assertEquals(22, ((TaskEntity) started.getSerializableExtra("task")).getId());
	}

	@Test
	public void aTaskOfAnotherCircleSwitchesTheCurrentCircle() {
		task(23, 10009, TaskEntity.TaskStatus.COMPLETE);
		notice(NoticeType.TYPE_TASK, DetailNoticeType.TASK_COMPLETE, 23);
		assertScreen(TaskDetailActivity.class, open("noticeType", NoticeType.TYPE_TASK.getType()));
		// The task's company, 10009, replaces CIRCLE as current_group once its notice is opened.
		assertEquals(10009, PreferencesUtils.getInt(host.app(), "current_group", -1));
	}

	@Test
	public void systemNoticesOnlyGetRead() {
		notice(NoticeType.TYPE_SYSTEM, DetailNoticeType.DEFAULT, 0);
		assertNull(open("noticeType", NoticeType.TYPE_SYSTEM.getType()));
		assertEquals(0, MainApplication.getInstance().getNoticeDao().getUnreadedCountByType(NoticeType.TYPE_SYSTEM));
	}

	@Test
	public void calendarRemindersOpenTheirEventOrTheSchedule() {
		ScheduleTaskEntity event = new ScheduleTaskEntity();
		event.setId(31);
		event.setTitle("周会");
		assertTrue(DaoHelper.insertTask(host.app(), event));
		NoticeRemindEntity r = remind(RemindType.REMIND_CANLENDER, 31);
		assertScreen(ScheduleTaskDeitailActivity.class, open("type", RemindType.REMIND_CANLENDER.getType()));
		// The event reaches the detail screen through MainApplication.store under "task_entity",
		// not as an Intent extra.
		assertEquals(31, ((ScheduleTaskEntity) MainApplication.store.get("task_entity")).getId());
		assertEquals(0, MainApplication.getInstance().getNoticeRemindDao().getUnreadedNoticeRemindByType(RemindType.REMIND_CANLENDER));

		// Clearing leaves only the reminder for 32, which has no stored event, so the tap falls
		// back to ScheduleActivity.
		MainApplication.getInstance().getNoticeRemindDao().clearAll();
		remind(RemindType.REMIND_CANLENDER, 32);
		assertScreen(ScheduleActivity.class, open("type", RemindType.REMIND_CANLENDER.getType()));
	}

	@Test
	public void taskRemindersOpenTheirTaskOrTheTaskManager() {
		task(24, CIRCLE, TaskEntity.TaskStatus.GOING);
		remind(RemindType.REMIND_TASK, 24);
		Intent started = open("type", RemindType.REMIND_TASK.getType());
		assertScreen(TaskDetailActivity.class, started);
		// A task reminder opens a stored task in TASK_READ mode; task 25 below is not stored, so
		// TaskOpratorManagerActivity opens instead.
		assertEquals(TaskDetailActivity.TASK_READ, started.getIntExtra("type", -1));

		MainApplication.getInstance().getNoticeRemindDao().clearAll();
		remind(RemindType.REMIND_TASK, 25);
		assertScreen(TaskOpratorManagerActivity.class, open("type", RemindType.REMIND_TASK.getType()));
	}

	@Test
	public void markAllAsRead() {
		notice(NoticeType.TYPE_TASK, DetailNoticeType.TASK_CLOSE, 26);
		notice(NoticeType.TYPE_TASK, DetailNoticeType.TASK_END, 27);
		MsgListActivity list = host.open(MsgListActivity.class,
				new Intent(host.app(), MsgListActivity.class).putExtra("noticeType", NoticeType.TYPE_TASK.getType()));
		// The header's right text asks for confirmation; after confirming, both task notices, of
		// two different detail types, count as read.
		AppHost.click(list, R.id.ui_header_right_text);
		assertTrue(AppHost.confirm());
		assertEquals(0, MainApplication.getInstance().getNoticeDao().getUnreadedCountByType(NoticeType.TYPE_TASK));
	}
}
