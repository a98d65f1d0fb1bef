/*
 * Checks the calendar reminder path end to end. Two events are stored for the user whose guid is
 * also written to the "gid" preference: one completed and one going. Each has a one-minute
 * reminder that falls due a few seconds after the test starts. The test polls until a notification
 * with id 4 appears. It then checks that the notification text carries only the going event's
 * title, and that the notice-remind DAO holds a single calendar reminder, for task 2.
 */
package com.quavidor.bangbang.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.entity.NoticeRemindEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.lib.util.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * TaskManagerService hands the stored events to ScheduleJobManager, whose loop notifies an
 * event's reminder when it is due and passes over completed events.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleReminderTest {
	/**
	 * A fresh host for each test instance, closed in tearDown so the next test does not inherit
	 * its state.
	 */
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	/** An event of the user, stored as a sync stores it, reminded a minute before it starts. */
	private static void stored(int id, String title, int dueInSeconds, ScheduleTaskEntity.ScheduleTaskStatus status) {
		ScheduleTaskEntity e = new ScheduleTaskEntity();
		e.setId(id);
		e.setTitle(title);
		e.setUser_guid("u-reminder");
		e.setTaskStatus(status);
		Calendar start = Calendar.getInstance();
		// The start is pushed a minute past the wanted due time so the one-minute reminder lands
		// on it. For example, dueInSeconds 5 gives a start at now + 65 s and a reminder at now + 5
		// s.
		start.add(Calendar.SECOND, 60 + dueInSeconds);
		e.setStartCalendar(start);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.HOUR_OF_DAY, 1);
		e.setEndCalendar(end);
		// One minute before the start, matching the extra 60 seconds added to the start above.
		e.setAlert_minitus_before(1);
		MainApplication.getInstance().getScheduleTaskDao().insert(e);
	}

	@Test
	public void aDueReminderIsNotifiedAndACompletedEventIsPassedOver() {
		PreferencesUtils.putString(host.app(), "gid", "u-reminder");
		// The completed event falls due first, at about 3 s, so the loop meets it before the going
		// event, which is due at about 5 s.
		stored(1, "已完成的事务", 3, ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE);
		stored(2, "周报", 5, ScheduleTaskEntity.ScheduleTaskStatus.GOING);

		final NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// MainApplication started TaskManagerService; it loads the stored events when it runs.
		host.waitFor("the reminder", 60, new Callable<Boolean>() {
			public Boolean call() {
				// Polled instead of asserted once, because the reminder loop runs on its own
				// schedule after the events are loaded.
				return shadowOf(manager).getNotification(4) != null;
			}
		});
		Notification notification = shadowOf(manager).getNotification(4);
		// Two events fell due, yet the expected text names only the going event with a count of
		// one, so the completed event added nothing.
		assertEquals("[1条]周报", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		List<NoticeRemindEntity> reminders = MainApplication.getInstance().getNoticeRemindDao()
				.getNoticeRemindByType(NoticeRemindEntity.RemindType.REMIND_CANLENDER);
		// Exactly one calendar-type reminder row is expected, and it must belong to event 2, the
		// going one.
		assertEquals(1, reminders.size());
		assertEquals(2, reminders.get(0).getTaskId());
	}
}
