/*
 * Checks what the new-event screen (TaskEditActivity) and the edit-event screen
 * (ScheduleTaskEditActivity) refuse to save. These are an empty title, a 250-character
 * description, an end before the start, and a routine whose daily start is not before its end.
 * Each rule is checked through the last toast, together with the screen staying open or the time
 * picker staying up. The edit screen receives its event through MainApplication.store, under a key
 * named in the intent, as editOf sets up.
 */
package com.quavidor.bangbang.activity.appcenter.schedule;

import static com.quavidor.bangbang.AppHost.pickTime;
import static com.quavidor.bangbang.activity.appcenter.schedule.ScheduleScreens.at;
import static com.quavidor.bangbang.activity.appcenter.schedule.ScheduleScreens.normalPage;
import static com.quavidor.bangbang.activity.appcenter.schedule.ScheduleScreens.routinePage;
import static com.quavidor.bangbang.activity.appcenter.schedule.ScheduleScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import java.util.Arrays;
import java.util.Calendar;

/** What the new-event and edit-event screens refuse to save. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleEditRulesTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Builds 250 copies of one character; the tests expect this length to be refused with the
	 * description toast.
	 */
	private static String longText() {
		char[] c = new char[250];
		Arrays.fill(c, '字');
		return new String(c);
	}

	/**
	 * Both screens save through the header's right button.
	 */
	private static void save(android.app.Activity screen) {
		AppHost.click(screen, R.id.ui_header_right_button);
	}

	@Test
	public void newEventNeedsATitleAShortDescriptionAndAnEndAfterItsStart() {
		TaskEditActivity edit = host.open(TaskEditActivity.class);
		View page = normalPage(edit);
		save(edit);
		assertEquals("任务名不能为空", AppHost.lastToast());

		type(page, R.id.task_name, "周会");
		type(page, R.id.description, longText());
		save(edit);
		assertEquals("描述不能超过250个字符！", AppHost.lastToast());
		assertFalse(edit.isFinishing());

		// The start comes from the screen's own entity, so the chosen end falls exactly one hour
		// before it.
		Calendar start = edit.mTaskEntity.getStartCalendar();
		page.findViewById(R.id.time_task_end_time).performClick();
		Dialog picker = AppHost.lastDialog();
		Calendar before = (Calendar) start.clone();
		before.add(Calendar.HOUR_OF_DAY, -1);
		pickTime(before);
		assertEquals("结束时间不能小于开始时间", AppHost.lastToast());
		// A refused end time keeps the picker open instead of closing it.
		assertTrue("the picker stays open", picker.isShowing());
	}

	@Test
	public void newRoutineMustStartBeforeItEndsEachDay() {
		TaskEditActivity edit = host.open(TaskEditActivity.class);
		AppHost.click(edit, R.id.route_tab);
		View page = routinePage(edit);
		type(page, R.id.task_name, "晨会");
		page.findViewById(R.id.repeat).performClick();
		Dialog repeat = AppHost.lastDialog();
		((Spinner) repeat.findViewById(R.id.repeat_set)).setSelection(2);
		((CheckBox) repeat.findViewById(R.id.monday)).setChecked(true);
		AppHost.confirm(repeat);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		page.findViewById(R.id.repeat_start_time).performClick();
		pickTime(tomorrow);
		// The end follows the start an hour later: past midnight, so it ends before it starts.
		page.findViewById(R.id.start_time_text).performClick();
		// For example, picking 23:30 tomorrow puts the end at 00:30, which is earlier in the day
		// than the start.
		pickTime(at(tomorrow, 23, 30));
		save(edit);
		assertEquals("例行事务的开始时间不能小于等于结束时间", AppHost.lastToast());
		assertFalse(edit.isFinishing());
	}

	/** The edit screen with an event handed over as the detail screen hands it. */
	private ScheduleTaskEditActivity editOf(ScheduleTaskEntity event) {
		// The event is put in the application store, and the intent carries only the key it is
		// stored under.
		MainApplication.store.put("task_entity", event);
		Intent intent = new Intent(host.app(), ScheduleTaskEditActivity.class);
		intent.putExtra("name", "task_entity");
		return host.open(ScheduleTaskEditActivity.class, intent);
	}

	private static ScheduleTaskEntity event(Calendar start, Calendar end) {
		ScheduleTaskEntity e = new ScheduleTaskEntity();
		e.setId(7);
		e.setTitle("周会");
		e.setTaskStatus(ScheduleTaskEntity.ScheduleTaskStatus.GOING);
		e.setStartCalendar(start);
		e.setEndCalendar(end);
		return e;
	}

	@Test
	public void editedEventHasTheSameRules() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 2);
		// The event runs from 10:00 to 11:00 two days ahead, so the 9:00 end picked below falls
		// before its start.
		ScheduleTaskEditActivity edit = editOf(event(at(day, 10, 0), at(day, 11, 0)));
		AppHost.type(edit, R.id.task_name, "");
		save(edit);
		assertEquals("任务名不能为空", AppHost.lastToast());

		AppHost.type(edit, R.id.task_name, "周会");
		AppHost.type(edit, R.id.description, longText());
		save(edit);
		assertEquals("描述不能超过250个字符！", AppHost.lastToast());

		AppHost.click(edit, R.id.time_task_end_time);
		pickTime(at(day, 9, 0));
		assertEquals("结束时间不能小于开始时间", AppHost.lastToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void editedRoutineMustStartBeforeItEndsEachDay() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 2);
		Calendar last = (Calendar) day.clone();
		last.add(Calendar.DATE, 14);
		// The routine spans two weeks and runs 9:00 to 9:30 each day, weekly on the weekday of its
		// first day. Moving the start to 23:30 puts it after the daily end.
		ScheduleTaskEntity routine = event(at(day, 9, 0), at(last, 9, 30));
		TaskRepeatEntity weekly = new TaskRepeatEntity();
		weekly.setType(TaskRepeatEntity.RepeatType.ByWeek);
		weekly.setEvery_week(1);
		weekly.setDayofweek(day.get(Calendar.DAY_OF_WEEK));
		routine.setRepeatType(Arrays.asList(weekly));
		ScheduleTaskEditActivity edit = editOf(routine);
		AppHost.click(edit, R.id.start_time_text);
		pickTime(at(day, 23, 30));
		save(edit);
		assertEquals("例行事务的开始时间不能小于等于结束时间", AppHost.lastToast());
		assertFalse(edit.isFinishing());
	}
}
