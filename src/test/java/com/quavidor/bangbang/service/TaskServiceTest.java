/*
 * Checks which alarms TaskService sets for stored task reminders. Each test stores tasks, each
 * with one reminder, through the DAOs. It then starts the service with an action, idles the host,
 * and inspects Team.reminderAlarms. The expected results are: closed and ended tasks, and
 * reminders already past, get no alarm. A cancel run drops the alarms of deleted reminders. Two
 * reminders at the same instant keep separate alarms, each told apart by the task serialized into
 * its intent.
 */
package com.quavidor.bangbang.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.activity.appcenter.task.Team;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which stored reminders TaskService sets alarms for, and which it cancels. */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	/** A stored task in the given state with one reminder `minutes` from now; returns the reminder's time (ms). */
	private long storeTask(int id, TaskEntity.TaskStatus status, int minutes) {
		// Truncated to whole seconds because the reminder stores seconds (at / 1000). For example,
		// 123456 ms becomes 123000, so the returned value equals the alarm's trigger time exactly.
		return storeTaskAt(id, status, Team.inMinutes(minutes).getTimeInMillis() / 1000 * 1000);
	}

	/** A stored task in the given state with one reminder at `at` (ms, whole seconds); returns `at`. */
	private long storeTaskAt(int id, TaskEntity.TaskStatus status, long at) {
		TaskEntity task = new TaskEntity();
		task.setId(id);
		task.setTaskName("任务" + id);
		task.setTaskStatus(status);
		MainApplication.getInstance().getTaskDao().insert(task);
		// Both id arguments take the task's id, which lets a test name a reminder by its task's
		// number, as deleteById(1) does.
		MainApplication.getInstance().getTaskRemindDao().insert(new TaskRemindEntity(id, id, at / 1000));
		return at;
	}

	private void run(String action) {
		TaskService.startService(host.app(), action);
		// Idling lets the started service finish its work before the test reads the alarms.
		host.idle();
	}

	@Test
	public void remindersOfFinishedTasksGetNoAlarmButLaterOnesStill() {
		storeTask(1, TaskEntity.TaskStatus.CLOSE, 60);
		storeTask(2, TaskEntity.TaskStatus.END, 90);
		long going = storeTask(3, TaskEntity.TaskStatus.GOING, 120);
		// A new task, but its reminder lies an hour in the past, so it must not be scheduled
		// either.
		storeTask(4, TaskEntity.TaskStatus.NEW, -60);
		run(TaskService.ACTION_UPDATE);
		assertEquals(1, Team.reminderAlarms(host.app()).size());
		assertEquals(going, Team.reminderAlarms(host.app()).get(0).getTriggerAtMs());
	}

	@Test
	public void cancelDropsTheAlarmsOfRemovedReminders() {
		storeTask(1, TaskEntity.TaskStatus.NEW, 60);
		long kept = storeTask(2, TaskEntity.TaskStatus.GOING, 120);
		run(TaskService.ACTION_UPDATE);
		assertEquals(2, Team.reminderAlarms(host.app()).size());
		// Only the stored row is removed here. Its alarm stays until the cancel run below.
		MainApplication.getInstance().getTaskRemindDao().deleteById(1);
		run(TaskService.ACTION_CANCEL);
		assertEquals(1, Team.reminderAlarms(host.app()).size());
		assertEquals(kept, Team.reminderAlarms(host.app()).get(0).getTriggerAtMs());
	}

	@Test
	public void twoTasksRemindedAtTheSameTimeKeepAnAlarmEach() {
		long at = storeTask(1, TaskEntity.TaskStatus.NEW, 60);
		storeTaskAt(2, TaskEntity.TaskStatus.GOING, at);
		run(TaskService.ACTION_UPDATE);
		assertEquals(2, Team.reminderAlarms(host.app()).size());
		MainApplication.getInstance().getTaskRemindDao().deleteById(1);
		run(TaskService.ACTION_CANCEL);
		assertEquals(1, Team.reminderAlarms(host.app()).size());
		// Both alarms share one trigger time, so the remaining one is identified by the task saved
		// in its pending intent.
		TaskEntity left = (TaskEntity) shadowOf(Team.reminderAlarms(host.app()).get(0).operation).getSavedIntent().getSerializableExtra("task");
		assertEquals(2, left.getId());
	}
}
