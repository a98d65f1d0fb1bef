package com.quavidor.bangbang.activity.appcenter.task;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.request.DoGetRequestManager;
import com.quavidor.bangbang.request.DoPostRequestManager;
import com.quavidor.bangbang.schedule.TaskNoticeReceiver;
import com.quavidor.lib.net.util.RequestParams;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Two users of one circle on the API stand-in, a creator (the circle's owner) and an executor, with
 * what the other party does through the app's request managers; and helpers to work the task screens.
 */
public class Team {
	public final AppHost.Account creator = AppHost.newAccount("王创建");
	public final AppHost.Account executor = AppHost.newAccount("李执行");
	public final GroupEntity circle;
	public final String creatorEid;
	public final String executorEid;

	public Team() {
		circle = AppHost.circleOf(creator, "任务圈", 6, executor);
		creatorEid = AppHost.employeeOnServer(creator, circle).getEmployeeId();
		executorEid = AppHost.employeeOnServer(executor, circle).getEmployeeId();
	}

	/** The creator gives the executor a task ending in a day, on the API. */
	public TaskEntity addTask(String name) {
		return AppHost.taskOnServer(circle, creator, executor, name);
	}

	/** Moves a task to a state on the API, as the employee `by`. */
	public void setState(int taskId, TaskEntity.TaskStatus status, String by, String comment) {
		try {
			RequestParams p = new RequestParams();
			p.put("access_token", AppHost.token());
			p.put("id", taskId + "");
			p.put("status", status.getStatus() + "");
			p.put("comment", comment);
			p.put("updatedby", by);
			assertTrue(new DoPostRequestManager().updateTaskStatus(p).isStatusOk());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The task as the API holds it. */
	public TaskEntity onServer(int taskId) {
		try {
			RequestParams p = new RequestParams();
			p.put("access_token", AppHost.token());
			p.put("task_id", taskId + "");
			return new DoGetRequestManager().getTaskDetail(p);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The tasks assigned to the employee in a state, on the API. */
	@SuppressWarnings("unchecked")
	public List<TaskEntity> tasksOnServer(String inCharge, TaskEntity.TaskStatus status) {
		try {
			RequestParams p = new RequestParams();
			p.put("access_token", AppHost.token());
			p.put("created_by", "");
			p.put("in_charge", inCharge);
			p.put("status", status.getStatus() + "");
			p.put("page_index", "1");
			p.put("page_size", "10");
			return ((JsonResultEntity<PagedResultEntity<TaskEntity>>) new DoGetRequestManager()
					.getTaskList(p)).getData().getList();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The task's comments (newest first) or attachments on the API. */
	public List<Object> onServer(int taskId, boolean comments) {
		try {
			RequestParams p = new RequestParams();
			p.put("access_token", AppHost.token());
			p.put("task_id", taskId + "");
			p.put("page_index", "1");
			p.put("page_size", "100");
			return comments ? new DoGetRequestManager().getTaskCommentList(p) : new DoGetRequestManager().getTaskAttachmentList(p);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** `a` attaches a file to the task on the API. */
	public void attach(AppHost.Account a, int taskId, File file) {
		try {
			RequestParams p = new RequestParams();
			p.put("access_token", AppHost.token());
			p.put("task_id", taskId + "");
			p.put("user_guid", AppHost.userOnServer(a).getUid());
			p.put("doc", file);
			assertTrue(new DoPostRequestManager().uploadAttachment(p).isOk());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A time `minutes` from now. */
	public static Calendar inMinutes(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	/** Hands `result` to the screen that `caller` started for a result last, as the picked answer. */
	public static void answer(Activity caller, Intent result) {
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, result);
	}

	/** Picks the first member the task editor's contact list offers (the executor) as its result comes back. */
	public static void pickExecutor(AppHost host, Activity edit) {
		AppHost.click(edit, R.id.task_detail_info_user_layout);
		TaskContactActivity contacts = host.follow(edit, TaskContactActivity.class);
		host.settle();
		((ListView) contacts.findViewById(R.id.common_listview)).performItemClick(null, 0, 0);
		answer(edit, shadowOf(contacts).getResultIntent());
	}

	/** The task list the screen shows now (of the tab selected), without the pull header and footer. */
	public static ListAdapter shownTasks(Activity screen) {
		return ((HeaderViewListAdapter) shownList(screen).getAdapter()).getWrappedAdapter();
	}

	/** The list shown now among the screen's lists named common_listview (in a tab's page). */
	public static ListView shownList(Activity screen) {
		ListView list = shownList(screen.getWindow().getDecorView());
		assertTrue("no list is shown", list != null);
		return list;
	}

	private static ListView shownList(View view) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof ListView && view.getId() != View.NO_ID) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = shownList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A row of the task list the screen shows, as the list would draw it. */
	public static View taskRow(Activity screen, int position) {
		return shownTasks(screen).getView(position, null, shownList(screen));
	}

	/** The alarms set for task reminders (those that go to TaskNoticeReceiver). */
	public static List<ShadowAlarmManager.ScheduledAlarm> reminderAlarms(Context app) {
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent sent = shadowOf(alarm.operation).getSavedIntent();
			if (sent.getComponent() != null && sent.getComponent().getClassName().equals(TaskNoticeReceiver.class.getName())) {
				found.add(alarm);
			}
		}
		return found;
	}
}
