/*
 * Checks the task editor for creating and for modifying. Creating goes from the manager's add
 * button through the contact picker, the time pickers and an attachment. The result is read back
 * from local storage, from the API and from the alarm the reminder sets. Separate tests walk the
 * editor's input checks in the order it applies them, and cover what a modification needs before
 * it is sent. modifyFirstTask opens the editor from a task's detail screen and stores that screen
 * in detail, so a test can hand the editor's result back to it.
 */
package com.quavidor.bangbang.activity.appcenter.task.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.task.TaskContactActivity;
import com.quavidor.bangbang.activity.appcenter.task.TaskOpratorManagerActivity;
import com.quavidor.bangbang.activity.appcenter.task.Team;
import com.quavidor.bangbang.entity.NoticeRemindEntity;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** Creating and assigning a task (with its reminder and its attachment), and modifying it. */
@RunWith(RobolectricTestRunner.class)
public class TaskEditTest {
	private final AppHost host = new AppHost();
	/**
	 * Set by modifyFirstTask, so a test can pass the editor's result intent back to the detail
	 * screen that started it.
	 */
	private TaskDetailActivity detail;

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void createAssignsATaskWithAReminderAndAnAttachment() throws Exception {
		Team team = new Team();
		host.loginTo(team.circle, team.creator);
		TaskOpratorManagerActivity manager = host.open(TaskOpratorManagerActivity.class);
		host.settle();
		AppHost.click(manager, R.id.task_head_bt_add);
		final TaskDetailEditActivity edit = host.follow(manager, TaskDetailEditActivity.class);
		AppHost.type(edit, R.id.task_detail_info_tv_name, "写周报");
		AppHost.type(edit, R.id.task_detail_info_tv_detail_info, "本周工作");

		AppHost.click(edit, R.id.task_detail_info_user_layout);
		TaskContactActivity contacts = host.follow(edit, TaskContactActivity.class);
		host.settle();
		ListView people = (ListView) contacts.findViewById(R.id.common_listview);
		// The circle has the creator and the executor, yet the picker lists one person, the
		// executor.
		assertEquals(1, people.getAdapter().getCount());
		assertEquals(team.executor.realName, ((UserInfoEntity) people.getAdapter().getItem(0)).getRealName());
		people.performItemClick(null, 0, 0);
		// The picker's own result intent is handed back to the editor, as if the contact screen
		// had returned it.
		Team.answer(edit, shadowOf(contacts).getResultIntent());

		AppHost.click(edit, R.id.task_detail_info_end_time_layout);
		AppHost.pickTime(Team.inMinutes(24 * 60));
		Calendar remind = Team.inMinutes(60);
		AppHost.click(edit, R.id.task_detail_info_iv_clock);
		AppHost.pickTime(remind);
		// attach returns the file it picked, and the name of that file must match the attachment's
		// name on the API.
		File doc = AppHost.attach(edit, R.id.task_detail_info_annex_layout, "计划");
		edit.findViewById(R.id.ui_header_right_button).performClick();
		host.waitFinishing(edit);
		host.settle();

		List<TaskEntity> mine = MainApplication.getInstance().getTaskDao().getTaskMyCreateNotComplete(team.creatorEid, team.circle.getId());
		assertEquals(1, mine.size());
		TaskEntity task = team.onServer(mine.get(0).getId());
		assertEquals("写周报", task.getTaskName());
		assertEquals(team.executorEid, task.getInchargeEmployeeId());
		assertEquals(TaskEntity.TaskStatus.NEW, task.getTaskStatus());
		List<Object> files = team.onServer(task.getId(), false);
		assertEquals(1, files.size());
		assertEquals(doc.getName(), ((TaskAttachmentEntity) files.get(0)).getFileName());

		// the reminder is set as an alarm; when it goes off the app notifies and keeps a notice
		List<ShadowAlarmManager.ScheduledAlarm> reminders = Team.reminderAlarms(host.app());
		assertEquals(1, reminders.size());
		// Compared by whole minutes because the picker sets a time to the minute: a reminder at
		// 10:00:37 and an alarm at 10:00:00 both divide down to the same minute count.
		assertEquals(remind.getTimeInMillis() / 60000, reminders.get(0).getTriggerAtMs() / 60000);
		// Firing the alarm stands in for the reminder time arriving; after idling, one unread task
		// reminder notice exists and a notification with ticker "任务提醒" is posted.
		shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(reminders.get(0));
		host.idle();
		assertEquals(1, MainApplication.getInstance().getNoticeRemindDao().getUnreadedNoticeRemindByType(NoticeRemindEntity.RemindType.REMIND_TASK));
		NotificationManager notices = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("任务提醒", shadowOf(notices).getNotification(3).tickerText.toString());
	}

	@Test
	public void createRefusesIncompleteOrInconsistentInput() {
		// A user registered alone, with no Team, since only the editor's checks run here and the
		// editor is opened directly as a new task.
		AppHost.Account user = AppHost.newAccount("王创建");
		AppHost.registerOnServer(user);
		host.login(user);
		TaskDetailEditActivity edit = host.open(TaskDetailEditActivity.class,
				new Intent(host.app(), TaskDetailEditActivity.class).putExtra("type", TaskDetailEditActivity.TASK_NEW));
		// Submitting a blank form reports the missing time first, so times are checked before the
		// executor and the name.
		edit.findViewById(R.id.ui_header_right_button).performClick();
		assertEquals(edit.getString(R.string.task_detail_edit_error_time_not_select), AppHost.lastToast());

		AppHost.click(edit, R.id.task_detail_info_iv_clock);
		// A reminder picked before any end time is refused with "请选择结束时间", and its dialog is
		// dismissed by hand.
		AppHost.pickTime(Team.inMinutes(60));
		assertEquals("请选择结束时间", AppHost.lastToast());
		AppHost.lastDialog().dismiss();

		AppHost.click(edit, R.id.task_detail_info_end_time_layout);
		AppHost.pickTime(Team.inMinutes(-60));
		// An end time one hour in the past is refused; the next pick follows with no new click.
		assertEquals("任务结束时间不能小于当前时间", AppHost.lastToast());
		AppHost.pickTime(Team.inMinutes(24 * 60));
		AppHost.click(edit, R.id.task_detail_info_iv_clock);
		// A reminder at 48 hours is later than the 24-hour end and is refused with the clock
		// error.
		AppHost.pickTime(Team.inMinutes(48 * 60));
		assertEquals(edit.getString(R.string.task_detail_edit_error_clock), AppHost.lastToast());
		AppHost.lastDialog().dismiss();

		edit.findViewById(R.id.ui_header_right_button).performClick();
		// With valid times, the missing executor is reported next.
		assertEquals(edit.getString(R.string.task_detail_edit_error_user_not_select), AppHost.lastToast());
		AppHost.click(edit, R.id.task_detail_info_user_layout);
		UserInfoEntity executor = new UserInfoEntity();
		executor.setEmployeeId("e-1");
		executor.setRealName("李执行");
		// A hand-built user with employee id "e-1" is returned as the picker's answer, so no
		// contact screen is needed.
		Team.answer(edit, new Intent().putExtra("user", executor));
		edit.findViewById(R.id.ui_header_right_button).performClick();
		// With times and an executor set, the empty name is the last error reported.
		assertEquals(edit.getString(R.string.task_detail_edit_error_taskname), AppHost.lastToast());
	}

	/** Opens the manager's first task and, from its details, the editor (修改). */
	private TaskDetailEditActivity modifyFirstTask() {
		TaskOpratorManagerActivity manager = host.open(TaskOpratorManagerActivity.class);
		host.settle();
		Team.taskRow(manager, 0).performClick();
		detail = host.follow(manager, TaskDetailActivity.class);
		host.settle();
		Button modify = (Button) detail.findViewById(R.id.task_info_bt_2);
		// For the creator of a NEW task, the second button on the detail screen opens the editor.
		assertEquals("修改", modify.getText().toString());
		modify.performClick();
		return host.follow(detail, TaskDetailEditActivity.class);
	}

	@Test
	public void modifyANewTaskOnlyWhenSomethingChanged() {
		Team team = new Team();
		TaskEntity task = team.addTask("周报");
		host.loginTo(team.circle, team.creator);
		TaskDetailEditActivity edit = modifyFirstTask();
		// In modify mode the submit control is ui_header_right_text, not the create mode's
		// ui_header_right_button; unchanged input is refused without a request.
		edit.findViewById(R.id.ui_header_right_text).performClick();
		assertEquals("任务没有修改，无需提交", AppHost.lastToast());
		AppHost.type(edit, R.id.task_detail_info_tv_name, "周报（修订）");
		// The same executor is picked again; together with the new name, this makes the form count
		// as changed.
		Team.pickExecutor(host, edit);
		edit.findViewById(R.id.ui_header_right_text).performClick();
		host.waitFinishing(edit);
		host.settle();
		assertEquals(edit.getString(R.string.task_detail_edit_modify_success), AppHost.lastToast());
		assertEquals("周报（修订）", team.onServer(task.getId()).getTaskName());
		// Returning the editor's result to the detail screen makes that screen finish too.
		Team.answer(detail, shadowOf(edit).getResultIntent());
		assertTrue(detail.isFinishing());
	}

	/** Right after signing in the circle's members are not loaded: the editor still finishes without the executor's notice. */
	@Test
	public void modifyBeforeTheExecutorIsKnownLocally() {
		Team team = new Team();
		TaskEntity task = team.addTask("周报");
		host.loginTo(team.circle, team.creator);
		// The executor has no local user row at this point, which is the case this test covers.
		assertNull(MainApplication.getInstance().getUserDao().getDataByEmployeeId(team.executorEid));
		TaskDetailEditActivity edit = modifyFirstTask();
		AppHost.type(edit, R.id.task_detail_info_tv_name, "周报（第二版）");
		edit.findViewById(R.id.ui_header_right_text).performClick();
		host.waitFinishing(edit);
		assertEquals(edit.getString(R.string.task_detail_edit_modify_success), AppHost.lastToast());
		assertEquals("周报（第二版）", team.onServer(task.getId()).getTaskName());
	}

	@Test
	public void onlyANewTaskMayBeModified() {
		Team team = new Team();
		// The task is read back from the API so the editor gets a full entity.
		TaskEntity task = team.onServer(team.addTask("周报").getId());
		host.loginTo(team.circle, team.creator);
		// Only the copy handed to the editor says GOING; the API still holds NEW.
		task.setTaskStatus(TaskEntity.TaskStatus.GOING);
		TaskDetailEditActivity edit = host.open(TaskDetailEditActivity.class, new Intent(host.app(), TaskDetailEditActivity.class)
				.putExtra("type", TaskDetailEditActivity.TASK_MODIFY).putExtra("entity", task));
		AppHost.type(edit, R.id.task_detail_info_tv_name, "改名");
		edit.findViewById(R.id.ui_header_right_text).performClick();
		// The rename is refused for the GOING task, even though the name changed.
		assertEquals("无法修改当前任务", AppHost.lastToast());
	}
}
