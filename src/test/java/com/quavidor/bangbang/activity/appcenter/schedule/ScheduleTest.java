/*
 * Robolectric tests that drive the schedule screens through AppHost the way a user would. Each
 * test checks results both on screen and through the request managers the app itself uses to reach
 * the server. A test signs up or logs in, opens the schedule from the home page and, whenever a
 * screen it started finishes, hands that screen's result back with returnTo and lets background
 * work settle. Offline cases call AppHost.serverOutOfReach and later put back the http.proxyPort
 * system property saved at construction; tearDown puts it back too and closes the host.
 */
package com.quavidor.bangbang.activity.appcenter.schedule;

import static com.quavidor.bangbang.AppHost.text;
import static com.quavidor.bangbang.AppHost.confirm;
import static com.quavidor.bangbang.AppHost.pickTime;
import static com.quavidor.bangbang.activity.appcenter.schedule.ScheduleScreens.at;
import static com.quavidor.bangbang.activity.appcenter.schedule.ScheduleScreens.badge;
import static com.quavidor.bangbang.activity.appcenter.schedule.ScheduleScreens.cell;
import static com.quavidor.bangbang.activity.appcenter.schedule.ScheduleScreens.message;
import static com.quavidor.bangbang.activity.appcenter.schedule.ScheduleScreens.normalPage;
import static com.quavidor.bangbang.activity.appcenter.schedule.ScheduleScreens.routinePage;
import static com.quavidor.bangbang.activity.appcenter.schedule.ScheduleScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavidor.bangbang.AppHost;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.db.DaoHelper;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.request.DoGetRequestManager;
import com.quavidor.bangbang.request.DoPostRequestManager;
import com.quavidor.lib.net.util.RequestParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The schedule ("事务管理"): the calendar views and their sync with the server, a new event or
 * routine, editing, completing, deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own host, closed in
	 * tearDown.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Read when the instance is built, before any test changes it, so the value can be restored
	 * afterwards.
	 */
	private final String proxyPort = System.getProperty("http.proxyPort");

	@After
	public void tearDown() {
		// Restored only when a value existed at the start; System.setProperty throws
		// NullPointerException on a null value.
		if (proxyPort != null) {
			System.setProperty("http.proxyPort", proxyPort);
		}
		host.close();
	}

	/** The schedule opened from the home page's "today" counter, its first sync done. */
	private ScheduleActivity openSchedule(MainActivity main) {
		// The click has to come first: follow returns the activity that main started.
		AppHost.click(main, R.id.main_task_today_layout);
		ScheduleActivity schedule = host.follow(main, ScheduleActivity.class);
		host.settle();
		return schedule;
	}

	/** Hands the result of a finished screen to the one that started it. */
	private void returnTo(Activity caller, Activity finished) {
		// The finished screen's starting intent lets Robolectric match the request code the caller
		// used. It is sent with result code 0 and the data host.resultOf takes from the finished
		// screen. settle then lets the caller's reaction, such as an upload or a list refresh,
		// finish.
		shadowOf(caller).receiveResult(finished.getIntent(), 0, host.resultOf(finished));
		host.settle();
	}

	/** Edits the title from the detail screen while the server is out of reach, so the upload fails. */
	private void failedEdit(ScheduleTaskDeitailActivity detail, String title) throws Exception {
		// The port is restored only after returnTo, so the upload the detail screen tries while
		// handling the result still fails. This helper needs proxyPort to be non-null, since
		// setProperty rejects null.
		AppHost.serverOutOfReach();
		AppHost.click(detail, R.id.ui_header_right_button);
		ScheduleTaskEditActivity failed = host.follow(detail, ScheduleTaskEditActivity.class);
		AppHost.type(failed, R.id.task_name, title);
		AppHost.click(failed, R.id.ui_header_right_button);
		returnTo(detail, failed);
		System.setProperty("http.proxyPort", proxyPort);
	}

	/** Adds an event from the "+" button: the normal page with a title, a day and times. */
	private void newEvent(ScheduleActivity schedule, String title, Calendar start, Calendar end) {
		// The same steps as the first test's event, without an address, description or reminder.
		AppHost.click(schedule, R.id.schedule_head_bt_add);
		TaskEditActivity edit = host.follow(schedule, TaskEditActivity.class);
		View page = normalPage(edit);
		type(page, R.id.task_name, title);
		page.findViewById(R.id.time_task_start_time).performClick();
		pickTime(start);
		page.findViewById(R.id.time_task_end_time).performClick();
		pickTime(end);
		AppHost.click(edit, R.id.ui_header_right_button);
		returnTo(schedule, edit);
	}

	/** Shows a month in the month tab, picked from the title's month picker. */
	private void showMonth(ScheduleActivity schedule, Calendar month) {
		final ViewGroup root = (ViewGroup) schedule.findViewById(R.id.rootview);
		// A refresh asked for while the month is being built is dropped; the second one comes after.
		for (int i = 0; i < 2; i++) {
			// Remembers the current first child so the wait can tell when the month view has been
			// replaced by a new one.
			final View grid = root.getChildAt(0);
			AppHost.click(schedule, R.id.current_year);
			pickTime(month);
			// The wait ends once the root's first child is a different view from the one before
			// the pick.
			host.waitFor("the month view", 30, new Callable<Boolean>() {
				public Boolean call() {
					return root.getChildAt(0) != grid;
				}
			});
		}
	}

	/** Taps a day of the month shown and returns the events listed under the month. */
	private List<View> tapDay(ScheduleActivity schedule, Calendar day) {
		// cell has to find the day among the shown cells, so the day's month must already be on
		// screen through showMonth.
		cell(schedule.findViewById(R.id.rootview), day).performClick();
		host.idle();
		ViewGroup root = (ViewGroup) schedule.findViewById(R.id.rootview);
		List<View> rows = new ArrayList<View>();
		// Index 0 of rootview is the month grid, so the event rows start at index 1.
		for (int i = 1; i < root.getChildCount(); i++) {
			rows.add(root.getChildAt(i));
		}
		return rows;
	}

	private String dayBadge(ScheduleActivity schedule, Calendar day) {
		return badge(cell(schedule.findViewById(R.id.rootview), day));
	}

	private static boolean shows(View root, String text) {
		// Compares trimmed text exactly and searches depth-first, so "10:00~11:00" has to be the
		// whole text of one TextView, not part of it.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static List<String> listed(ScheduleActivity schedule) {
		ListView list = (ListView) schedule.findViewById(R.id.list);
		List<String> titles = new ArrayList<String>();
		// Only ScheduleTaskEntity items are kept, so other adapter items drop out and the titles
		// keep adapter order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ScheduleTaskEntity) {
				titles.add(((ScheduleTaskEntity) item).getTitle());
			}
		}
		return titles;
	}

	/** The user's events on the API stand-in. */
	@SuppressWarnings("unchecked")
	private static List<ScheduleTaskEntity> onServer(String userGuid) throws Exception {
		// Fetches page 1 with a page size of 100 in ascending order. The result is cast unchecked
		// to the paged JSON wrapper.
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		p.put("user_guid", userGuid);
		p.put("page_index", "1");
		p.put("page_size", "100");
		p.put("repeat_type", "-1");
		p.put("keyword", "");
		p.put("order_by", "asc");
		return ((JsonResultEntity<PagedResultEntity<ScheduleTaskEntity>>) new DoGetRequestManager().getScheduleTaskList(p))
				.getData().getList();
	}

	private static ScheduleTaskEntity onServer(String userGuid, String title) throws Exception {
		// Returns the first event whose title is equal, or null if none. Callers dereference the
		// result directly, so a missing title fails the test with a NullPointerException.
		for (ScheduleTaskEntity e : onServer(userGuid)) {
			if (title.equals(e.getTitle())) {
				return e;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<TaskRepeatEntity> rulesOnServer(int eventId) throws Exception {
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		// The id goes as a string built by concatenation, as do all numbers these helpers send.
		p.put("event_id", "" + eventId);
		return (List<TaskRepeatEntity>) new DoGetRequestManager().getScheduleTaskRepeatType(p);
	}

	private static String finishDatesOnServer(int eventId) throws Exception {
		RequestParams p = new RequestParams();
		p.put("access_token", AppHost.token());
		p.put("event_id", "" + eventId);
		// The finish dates come back in the response's message. The routine test expects one date
		// in epoch seconds followed by a comma.
		return new DoGetRequestManager().getCalenderFinishTime(p).getMessage();
	}

	/**
	 * Compares by year and day-of-year in the default time zone, so any time within the day
	 * matches.
	 */
	private static boolean sameDay(Calendar day, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}

	private static String gid() {
		// Reads the stored "gid" preference, or "" when it is absent. The tests use it as the
		// signed-in user's id in server queries.
		return com.quavidor.lib.util.PreferencesUtils.getString(MainApplication.getInstance(), "gid", "");
	}

	@Test
	public void newEventShowsOnItsDayInEveryViewAndOnTheServerAndIsCompleted() throws Exception {
		ScheduleActivity schedule = openSchedule(host.signUp(AppHost.newAccount("王五")));
		Calendar day = Calendar.getInstance();
		// Two days from now; showMonth picks that day's month, so a month end in between does not
		// matter.
		day.add(Calendar.DATE, 2);

		AppHost.click(schedule, R.id.schedule_head_bt_add);
		TaskEditActivity edit = host.follow(schedule, TaskEditActivity.class);
		View page = normalPage(edit);
		type(page, R.id.task_name, "周会");
		type(page, R.id.task_address, "三楼会议室");
		type(page, R.id.description, "本周进度");
		page.findViewById(R.id.time_task_start_time).performClick();
		pickTime(at(day, 10, 0));
		page.findViewById(R.id.time_task_end_time).performClick();
		pickTime(at(day, 11, 0));
		page.findViewById(R.id.remind_before).performClick();
		Dialog remind = AppHost.lastDialog();
		((Spinner) remind.findViewById(R.id.remind_set)).setSelection(4);
		confirm(remind);
		assertEquals("15分钟", text(page, R.id.remind_before_time_text));
		AppHost.click(edit, R.id.ui_header_right_button);
		returnTo(schedule, edit);

		ScheduleTaskEntity stored = onServer(gid(), "周会");
		assertEquals("三楼会议室", stored.getAddress());
		assertEquals("本周进度", stored.getDescription());
		assertEquals(15, stored.getAlert_minitus_before());
		// Compared in whole minutes, because at keeps the seconds and milliseconds of the current
		// time.
		assertEquals(at(day, 10, 0).getTimeInMillis() / 60000, stored.getStartTime_utc() / 60000);
		// The new event comes first in the schedule's in-memory list and carries the id the server
		// gave it.
		assertEquals(stored.getId(), schedule.mTaskList.get(0).getId());

		showMonth(schedule, day);
		assertEquals("1", dayBadge(schedule, day));
		List<View> rows = tapDay(schedule, day);
		assertEquals(1, rows.size());
		assertTrue(shows(rows.get(0), "周会"));
		assertTrue(shows(rows.get(0), "10:00~11:00"));
		AppHost.click(schedule, R.id.day);
		host.idle();
		// Everything up to the last "月" is removed from the title, so only the day part, such as
		// "5日", is compared.
		assertEquals(day.get(Calendar.DAY_OF_MONTH) + "日", schedule.mTvTitle.getText().toString().replaceAll(".*月", ""));
		assertTrue(shows(schedule.findViewById(R.id.task_view), "周会"));
		// a new event from the first hour keeps the shown day
		schedule.findViewById(R.id.table_row_0).findViewById(R.id.table_col_2).performClick();
		assertEquals("是否新建事务？", message(AppHost.lastDialog()));
		confirm();
		// The edit screen opened from the hour cell is closed without saving; only the shown day
		// is checked afterwards.
		host.follow(schedule, TaskEditActivity.class).finish();
		assertEquals(day.get(Calendar.DAY_OF_YEAR), schedule.getCurrentCalendar().get(Calendar.DAY_OF_YEAR));
		AppHost.click(schedule, R.id.schedule);
		host.idle();
		assertEquals(java.util.Arrays.asList("周会"), listed(schedule));

		// done from its detail screen
		AppHost.click(schedule, R.id.month);
		host.idle();
		// Back in the month tab, the event is still the day's only row, so it is at index 0.
		tapDay(schedule, day).get(0).performClick();
		ScheduleTaskDeitailActivity detail = host.follow(schedule, ScheduleTaskDeitailActivity.class);
		AppHost.click(detail, R.id.schedule_bt_complete);
		assertEquals("确定已完成该事务?", message(AppHost.lastDialog()));
		confirm();
		host.settle();
		assertEquals("更新状态成功", AppHost.lastToast());
		// Completing the event closes the detail screen on its own.
		assertTrue(detail.isFinishing());
		assertEquals(ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE, onServer(gid(), "周会").getTaskStatus());
		// The month is shown again so the grid is rebuilt with the new status.
		showMonth(schedule, day);
		assertTrue(shows(tapDay(schedule, day).get(0), "已完成"));
	}

	@Test
	public void weeklyRoutineShowsOnItsWeekdaysAndOneOccurrenceIsCompleted() throws Exception {
		MainActivity main = host.signUp(AppHost.newAccount("赵六"));
		ScheduleActivity schedule = openSchedule(main);
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, 1);
		Calendar to = (Calendar) from.clone();
		// from and to span 28 days inclusive, so every weekday falls within the range four times.
		to.add(Calendar.DATE, 27);

		AppHost.click(schedule, R.id.schedule_head_bt_add);
		TaskEditActivity edit = host.follow(schedule, TaskEditActivity.class);
		AppHost.click(edit, R.id.route_tab);
		View page = routinePage(edit);
		type(page, R.id.task_name, "晨会");
		page.findViewById(R.id.repeat).performClick();
		Dialog repeat = AppHost.lastDialog();
		((Spinner) repeat.findViewById(R.id.repeat_set)).setSelection(2);
		((CheckBox) repeat.findViewById(R.id.monday)).setChecked(true);
		((CheckBox) repeat.findViewById(R.id.thursday)).setChecked(true);
		confirm(repeat);
		assertEquals("每1个周的星期一、星期四", text(page, R.id.repeat_text));
		page.findViewById(R.id.repeat_start_time).performClick();
		pickTime(from);
		page.findViewById(R.id.repeat_end_time).performClick();
		pickTime(to);
		page.findViewById(R.id.start_time_text).performClick();
		pickTime(at(from, 9, 0));
		page.findViewById(R.id.end_time_text).performClick();
		pickTime(at(from, 9, 30));
		AppHost.click(edit, R.id.ui_header_right_button);
		returnTo(schedule, edit);

		ScheduleTaskEntity stored = onServer(gid(), "晨会");
		List<TaskRepeatEntity> rules = rulesOnServer(stored.getId());
		// One rule per checked weekday, in week order, using Calendar's weekday constants.
		assertEquals(2, rules.size());
		assertEquals(Calendar.MONDAY, rules.get(0).getDayofweek());
		assertEquals(Calendar.THURSDAY, rules.get(1).getDayofweek());
		assertTrue("the rule ends with the routine", sameDay(to, rules.get(0).getEndDate()));

		Calendar monday = (Calendar) from.clone();
		// Finds the first Monday on or after from, at most 6 days later. tuesday and thursday fall
		// 1 and 3 days after it, at most 9 days after from, so all three lie before to.
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			monday.add(Calendar.DATE, 1);
		}
		Calendar tuesday = (Calendar) monday.clone();
		tuesday.add(Calendar.DATE, 1);
		Calendar thursday = (Calendar) monday.clone();
		thursday.add(Calendar.DATE, 3);
		for (Calendar d : new Calendar[] { monday, tuesday, thursday }) {
			showMonth(schedule, d);
			// Tuesday is not a chosen weekday, so it shows no badge. Each date gets its own
			// showMonth because the three days can straddle a month end.
			assertEquals(d == tuesday ? "" : "1", dayBadge(schedule, d));
		}

		// this Monday's meeting is done
		showMonth(schedule, monday);
		tapDay(schedule, monday).get(0).performClick();
		ScheduleTaskDeitailActivity detail = host.follow(schedule, ScheduleTaskDeitailActivity.class);
		AppHost.click(detail, R.id.schedule_bt_complete);
		confirm();
		host.settle();
		assertEquals("更新状态成功", AppHost.lastToast());
		// The server records the finish as that Monday's local midnight; seconds and milliseconds
		// are zeroed here because at keeps them from the current time.
		Calendar mondayStart = at(monday, 0, 0);
		mondayStart.set(Calendar.SECOND, 0);
		mondayStart.set(Calendar.MILLISECOND, 0);
		assertEquals(mondayStart.getTimeInMillis() / 1000 + ",", finishDatesOnServer(stored.getId()));
		showMonth(schedule, monday);
		assertTrue(shows(tapDay(schedule, monday).get(0), "已完成"));
		showMonth(schedule, thursday);
		// Completing one occurrence leaves Thursday's occurrence still counted.
		assertEquals("1", dayBadge(schedule, thursday));

		// an edit whose upload failed is sent again when the schedule opens, and the rules stay
		tapDay(schedule, thursday).get(0).performClick();
		detail = host.follow(schedule, ScheduleTaskDeitailActivity.class);
		failedEdit(detail, "早会");
		// Closing both screens and opening the schedule again makes it send the edit that failed.
		// Afterwards the server has the new title under the same id, with both rules kept.
		detail.finish();
		schedule.finish();
		openSchedule(main);
		assertEquals(stored.getId(), onServer(gid(), "早会").getId());
		assertEquals(2, rulesOnServer(stored.getId()).size());
	}

	@Test
	public void editAndDeleteReachTheServer() throws Exception {
		ScheduleActivity schedule = openSchedule(host.signUp(AppHost.newAccount("李雷")));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 3);
		newEvent(schedule, "评审", at(day, 14, 0), at(day, 15, 0));

		AppHost.click(schedule, R.id.schedule);
		host.idle();
		ListView list = (ListView) schedule.findViewById(R.id.list);
		// The single event sits at adapter position 1.
		list.performItemClick(null, 1, 0);
		ScheduleTaskDeitailActivity detail = host.follow(schedule, ScheduleTaskDeitailActivity.class);
		// an edit whose upload fails leaves the next edit free to reach the server
		failedEdit(detail, "评审会");

		AppHost.click(detail, R.id.ui_header_right_button);
		ScheduleTaskEditActivity edit = host.follow(detail, ScheduleTaskEditActivity.class);
		AppHost.type(edit, R.id.task_name, "设计评审");
		// Switches the event to full-day, which the server check and the "全天" time label below
		// rely on.
		AppHost.click(edit, R.id.fullday_task);
		AppHost.click(edit, R.id.ui_header_right_button);
		returnTo(detail, edit);
		assertEquals("修改成功", AppHost.lastToast());
		assertTrue(onServer(gid(), "设计评审").isFullDayTask());
		assertEquals(java.util.Arrays.asList("设计评审"), listed(schedule));
		assertEquals("全天", text(list.getAdapter().getView(1, null, list), R.id.task_time));

		AppHost.click(detail, R.id.schedule_bt_delete);
		assertEquals("确定要删除该事务？", message(AppHost.lastDialog()));
		confirm();
		host.settle();
		assertEquals("删除事务成功", AppHost.lastToast());
		// Deleting clears the event from the server, the shown list and the local database alike.
		assertTrue(onServer(gid()).isEmpty());
		assertTrue(listed(schedule).isEmpty());
		assertTrue(DaoHelper.getTaskList(host.app()).isEmpty());
	}

	@Test
	public void openingFetchesTheServersEventsPageByPageAfterConfirming() throws Exception {
		AppHost.Account account = AppHost.newAccount("钱七");
		UserInfoEntity user = AppHost.registerOnServer(account);
		String token = AppHost.token();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		Calendar eight = at(day, 8, 0);
		// Ten half-hour meetings one hour apart from 08:00 tomorrow; for example, meeting 9 runs
		// 17:00 to 17:30.
		for (int i = 0; i < 10; i++) {
			AppHost.eventOnServer(user.getUid(), "会议" + i, eight.getTimeInMillis() + i * 3600000L, eight.getTimeInMillis() + i * 3600000L + 1800000L, 0);
		}
		// A daily report for a week, done on its first day
		int report = AppHost.eventOnServer(user.getUid(), "日报", at(day, 18, 0).getTimeInMillis(), at(day, 18, 10).getTimeInMillis(), 1);
		RequestParams p = new RequestParams();
		p.put("access_token", token);
		p.put("event_id", "" + report);
		p.put("repeat_type", "1");
		p.put("every_day", "1");
		p.put("is_workday", "false");
		// The repeat runs from 18:00 on day to 18:10 six days later, in epoch seconds, with 6 *
		// 86400 being six days of seconds. That gives seven daily occurrences.
		p.put("begindate_utc", "" + at(day, 18, 0).getTimeInMillis() / 1000);
		p.put("enddate_utc", "" + (at(day, 18, 10).getTimeInMillis() / 1000 + 6 * 86400));
		new DoPostRequestManager().addScheduleTaskRepeat(p);
		p = new RequestParams();
		p.put("access_token", token);
		p.put("event_id", "" + report);
		// Marks the first day's occurrence finished, giving that day's midnight in seconds.
		p.put("finish_date", "" + at(day, 0, 0).getTimeInMillis() / 1000);
		new DoPostRequestManager().addCalenderFinishTime(p);

		ScheduleActivity schedule = openSchedule(host.login(account));
		Dialog ask = AppHost.lastDialog();
		// 11 is the ten meetings plus the report. Fetching them takes two pages, so the page size
		// lies between 6 and 10.
		assertEquals("检测到云端有 11条数据需要同步，是否立即同步？（这可能会花费几分钟，请使用Wifi同步）", message(ask));
		confirm(ask);
		assertEquals("数据同步中(1/2页)，请不要退出当前页...",
				text(AppHost.lastDialog(), com.quavidor.lib.R.id.loadingdialog_htv_text));
		host.settle();
		assertEquals("数据同步完成！", AppHost.lastToast());
		assertEquals(11, schedule.mTaskList.size());
		ScheduleTaskEntity local = DaoHelper.getTaskById(report);
		assertTrue(local.isRoute());
		// The local end time is the repeat's end, not the first occurrence's end, compared in
		// seconds.
		assertEquals(at(day, 18, 10).getTimeInMillis() / 1000 + 6 * 86400, local.getEndTime_utc() / 1000);
		assertEquals(1, local.getCompleteTimeLong().length);

		Calendar second = (Calendar) day.clone();
		second.add(Calendar.DATE, 1);
		showMonth(schedule, day);
		// the ten meetings and the report, done that day
		assertEquals(11, tapDay(schedule, day).size());
		// A day holding 11 events shows "9+" rather than the number.
		assertEquals("9+", dayBadge(schedule, day));
		showMonth(schedule, second);
		// Only the report repeats onto the next day, so that day shows one event.
		assertEquals("1", dayBadge(schedule, second));
	}

	private static void pull(ListView list) {
		// A simulated drag: down at y=10, moving to 200 and then 900, and up within 30 ms. The
		// travel is long enough for the list to refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	@Test
	public void pulledEventEditedAfterItsServerDeleteIsDeletedHere() throws Exception {
		AppHost.Account account = AppHost.newAccount("孙八");
		ScheduleActivity schedule = openSchedule(host.signUp(account));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 3);
		String token = AppHost.token();
		// Added on the server after the first sync, so only the pull below brings it into the
		// list.
		int id = AppHost.eventOnServer(gid(), "外部会议", at(day, 9, 0).getTimeInMillis(), at(day, 10, 0).getTimeInMillis(), 0);

		AppHost.click(schedule, R.id.schedule);
		host.idle();
		ListView list = (ListView) schedule.findViewById(R.id.list);
		pull(list);
		host.settle();
		assertEquals("刷新成功", AppHost.lastToast());
		assertEquals(java.util.Arrays.asList("外部会议"), listed(schedule));

		// another client deletes it, then it is edited here
		RequestParams p = new RequestParams();
		p.put("access_token", token);
		p.put("event_id", "" + id);
		// The delete goes straight to the server, so the app still holds its local copy.
		assertTrue(new DoPostRequestManager().deleteCalenderTask(p).isStatusOk());
		list.performItemClick(null, 1, 0);
		ScheduleTaskDeitailActivity detail = host.follow(schedule, ScheduleTaskDeitailActivity.class);
		AppHost.click(detail, R.id.ui_header_right_button);
		ScheduleTaskEditActivity edit = host.follow(detail, ScheduleTaskEditActivity.class);
		AppHost.type(edit, R.id.task_name, "外部会议（改）");
		AppHost.click(edit, R.id.ui_header_right_button);
		returnTo(detail, edit);
		// Handling the edit result, the app learns the event is gone and removes its local copy.
		assertEquals("该事务已不存在", AppHost.lastToast());
		assertNull(DaoHelper.getTaskById(id));
	}

	private static void network(boolean connected) {
		Context app = MainApplication.getInstance();
		// Sets the shadowed active network to Wi-Fi, connected or not. It then broadcasts
		// CONNECTIVITY_ACTION so the app's receivers react to the change.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void eventsMadeOfflineAreKeptAndTheUndeletedOneIsUploadedWhenTheNetworkIsBack() throws Exception {
		ScheduleActivity schedule = openSchedule(host.signUp(AppHost.newAccount("周九")));
		// No network: requests go nowhere
		AppHost.serverOutOfReach();
		network(false);
		host.idle();

		Calendar start = Calendar.getInstance();
		// An hour from now, lasting 30 minutes; both offline events use the same times.
		start.add(Calendar.HOUR_OF_DAY, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MINUTE, 30);
		newEvent(schedule, "离线一", start, end);
		assertEquals("同步事务失败，联网后自动同步", AppHost.lastToast());
		newEvent(schedule, "离线二", start, end);
		// Events saved without the server get negative local ids and the WAIT_SUBMIT status, and
		// the newest one comes first.
		assertTrue(schedule.mTaskList.get(0).getId() < 0);
		assertEquals(ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT, DaoHelper.getTaskById(schedule.mTaskList.get(0).getId()).getTaskStatus());

		// an event the server never had is deleted here only
		AppHost.click(schedule, R.id.schedule);
		host.idle();
		ListView list = (ListView) schedule.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Clicks each row titled "离线二"; there is only one.
			if (item instanceof ScheduleTaskEntity && "离线二".equals(((ScheduleTaskEntity) item).getTitle())) {
				list.performItemClick(null, i, 0);
			}
		}
		ScheduleTaskDeitailActivity detail = host.follow(schedule, ScheduleTaskDeitailActivity.class);
		AppHost.click(detail, R.id.schedule_bt_delete);
		assertEquals("确定删除本地事务“离线二”?", message(AppHost.lastDialog()));
		confirm();
		assertTrue(detail.isFinishing());
		assertEquals(java.util.Arrays.asList("离线一"), listed(schedule));

		// The network is back: what waits is uploaded
		System.setProperty("http.proxyPort", proxyPort);
		network(true);
		host.settle();
		// After the upload, the remaining event holds a positive id from the server.
		assertTrue(schedule.mTaskList.get(0).getId() > 0);
		List<ScheduleTaskEntity> stored = onServer(gid());
		assertEquals(1, stored.size());
		assertEquals("离线一", stored.get(0).getTitle());
		// Once uploaded, the event is stored locally with the GOING status.
		assertEquals(ScheduleTaskEntity.ScheduleTaskStatus.GOING, DaoHelper.getTaskById(stored.get(0).getId()).getTaskStatus());
	}
}
