/*
 * Checks ScheduleTaskUtils on fixed dates and on times relative to now. The default zone and
 * locale are pinned before each test and restored after. The helpers build events: at makes a
 * cleared Calendar from a 1-based month, day makes noon of a date, rule makes a repeat rule,
 * routine spans 2031-06-02 to 2031-09-30, and soon starts an hour from now. Each test then asks
 * isTodayTask, isRouteScheduleComplete or calculateAlertTimeNew about the event, or checks that
 * copy leaves the original's times alone.
 */
package com.quavidor.bangbang.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity.RepeatType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Where a routine event falls (ScheduleTaskUtils.isTodayTask, used by every calendar view) for each
 * repeat type, and when an event's next reminder is due (calculateAlertTimeNew). A routine runs
 * from its start date to its end date, each occurrence at the start's and end's times of day.
 */
public class ScheduleTaskUtilsTest {
	/**
	 * Read when the instance is built, before setUp replaces them, so tearDown can put the
	 * machine's own values back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		// TimeZone and Locale defaults are JVM-wide, so without tearDown they would leak into
		// later tests in the same run.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		Locale.setDefault(Locale.CHINA);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	private static Calendar at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear drops the current seconds and milliseconds, so two calls with the same arguments
		// give equal instants. Calendar months are 0-based, hence month - 1: at(2031, 6, 2, 9, 0)
		// is June 2.
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c;
	}

	/** A day as the month grid asks for it: the date at some time of day. */
	private static Calendar day(int year, int month, int day) {
		// Noon lies outside the routine's 09:00–09:30 slot, so a true answer can only come from
		// the date matching.
		return at(year, month, day, 12, 0);
	}

	/** Whether the calendar views show the event on that day. */
	private static boolean on(ScheduleTaskEntity e, int year, int month, int day) {
		return ScheduleTaskUtils.isTodayTask(e, day(year, month, day));
	}

	private static TaskRepeatEntity rule(RepeatType type) {
		TaskRepeatEntity r = new TaskRepeatEntity();
		r.setType(type);
		return r;
	}

	/** A routine from 2031-06-02 (a Monday) to 2031-09-30, 09:00 to 09:30 each time. */
	private static ScheduleTaskEntity routine(TaskRepeatEntity... rules) {
		ScheduleTaskEntity e = new ScheduleTaskEntity();
		e.setStartCalendar(at(2031, 6, 2, 9, 0));
		e.setEndCalendar(at(2031, 9, 30, 9, 30));
		// Copied into an ArrayList because Arrays.asList returns a fixed-size view backed by the
		// varargs array.
		e.setRepeatType(new java.util.ArrayList<TaskRepeatEntity>(java.util.Arrays.asList(rules)));
		return e;
	}

	@Test
	public void oneOffEventCoversTheDaysFromItsStartToItsEnd() {
		ScheduleTaskEntity e = new ScheduleTaskEntity();
		e.setStartCalendar(at(2031, 6, 3, 22, 0));
		e.setEndCalendar(at(2031, 6, 4, 1, 0));
		// The event runs 22:00 on the 3rd to 01:00 on the 4th. It counts on both days, though only
		// one hour falls on the 4th.
		assertFalse(on(e, 2031, 6, 2));
		assertTrue(on(e, 2031, 6, 3));
		assertTrue(on(e, 2031, 6, 4));
		assertFalse(on(e, 2031, 6, 5));
	}

	@Test
	public void dailyEveryTwoDays() {
		TaskRepeatEntity r = rule(RepeatType.ByDay);
		r.setEvery_day(2);
		ScheduleTaskEntity e = routine(r);
		assertTrue(on(e, 2031, 6, 2));
		assertFalse(on(e, 2031, 6, 3));
		assertTrue(on(e, 2031, 6, 4));
		// Every second day from Monday June 2 gives 2, 4, 6 and so on. June 2 to September 28 is
		// 28 + 31 + 31 + 28 = 118 days, which is even, so the 28th is an occurrence.
		assertTrue(on(e, 2031, 9, 28));
		assertFalse("after the end date", on(e, 2031, 10, 1));
	}

	@Test
	public void workdaysSkipTheWeekend() {
		TaskRepeatEntity r = rule(RepeatType.ByDay);
		// An interval of 0 with the workday flag set means Monday to Friday. June 6, 2031 is a
		// Friday, the 7th and 8th are the weekend, and the 9th is a Monday.
		r.setEvery_day(0);
		r.setWorkday(true);
		ScheduleTaskEntity e = routine(r);
		assertTrue(on(e, 2031, 6, 6));
		assertFalse(on(e, 2031, 6, 7));
		assertFalse(on(e, 2031, 6, 8));
		assertTrue(on(e, 2031, 6, 9));
	}

	@Test
	public void weeklyOnTuesdayAndFriday() {
		TaskRepeatEntity tue = rule(RepeatType.ByWeek);
		tue.setEvery_week(1);
		// Weekdays use Calendar's constants, with Sunday as 1. June 3 and 10 are Tuesdays. July 18
		// is 46 days after Monday June 2, which is six weeks and four days, so a Friday.
		tue.setDayofweek(Calendar.TUESDAY);
		TaskRepeatEntity fri = rule(RepeatType.ByWeek);
		fri.setEvery_week(1);
		fri.setDayofweek(Calendar.FRIDAY);
		ScheduleTaskEntity e = routine(tue, fri);
		assertFalse(on(e, 2031, 6, 2));
		assertTrue(on(e, 2031, 6, 3));
		assertFalse(on(e, 2031, 6, 4));
		assertTrue(on(e, 2031, 6, 6));
		assertTrue(on(e, 2031, 6, 10));
		assertTrue(on(e, 2031, 7, 18));
	}

	@Test
	public void monthlyOnTheFifteenth() {
		TaskRepeatEntity r = rule(RepeatType.ByMonth);
		r.setEvery_month(1);
		r.setDay(15);
		ScheduleTaskEntity e = routine(r);
		assertTrue(on(e, 2031, 6, 15));
		assertFalse(on(e, 2031, 6, 16));
		assertTrue(on(e, 2031, 7, 15));
		assertTrue(on(e, 2031, 9, 15));
	}

	@Test
	public void monthlyOnTheSecondWednesday() {
		TaskRepeatEntity r = rule(RepeatType.ByMonth);
		r.setEvery_month(1);
		// The week number counts occurrences of the weekday within the month. June 4 is the first
		// Wednesday and June 11 the second. In July, the 9th is the second Wednesday and the 16th
		// the third.
		r.setWeekofmonth(2);
		r.setDayofweek(Calendar.WEDNESDAY);
		ScheduleTaskEntity e = routine(r);
		assertFalse(on(e, 2031, 6, 4));
		assertTrue(on(e, 2031, 6, 11));
		assertTrue("July 1st is a Tuesday", on(e, 2031, 7, 9));
		assertFalse(on(e, 2031, 7, 16));

		TaskRepeatEntity first = rule(RepeatType.ByMonth);
		first.setEvery_month(1);
		first.setWeekofmonth(1);
		first.setDayofweek(Calendar.MONDAY);
		assertTrue("the start day is the first Monday", on(routine(first), 2031, 6, 2));
	}

	@Test
	public void yearlyOnADateAndOnTheFirstMondayOfAMonth() {
		TaskRepeatEntity date = rule(RepeatType.ByYear);
		date.setEvery_year(1);
		// The rule's month is 1-based, unlike Calendar's: 7 here matches July 20.
		date.setMonth(7);
		date.setDay(20);
		ScheduleTaskEntity e = routine(date);
		// The end is moved to 2033 so that the 2032 occurrence still lies inside the routine's
		// span.
		e.setEndCalendar(at(2033, 12, 31, 9, 30));
		assertTrue(on(e, 2031, 7, 20));
		assertFalse(on(e, 2031, 7, 21));
		assertTrue(on(e, 2032, 7, 20));

		TaskRepeatEntity weekday = rule(RepeatType.ByYear);
		weekday.setEvery_year(1);
		weekday.setMonth(9);
		weekday.setWeekofmonth(1);
		weekday.setDayofweek(Calendar.MONDAY);
		e = routine(weekday);
		e.setEndCalendar(at(2033, 12, 31, 9, 30));
		// September 1, 2031 is 91 days, or 13 weeks, after Monday June 2, so it is the first
		// Monday of that September.
		assertTrue(on(e, 2031, 9, 1));
		assertFalse(on(e, 2031, 9, 8));
		assertTrue("2032-09-01 is a Wednesday", on(e, 2032, 9, 6));

		// The same rule object is reused with June, so the routine's own start date must count as
		// its first occurrence.
		weekday.setMonth(6);
		assertTrue("the start day is the first Monday of June", on(routine(weekday), 2031, 6, 2));
	}

	@Test
	public void aRoutineIsCompleteWhenEveryOccurrenceIsDone() {
		TaskRepeatEntity r = rule(RepeatType.ByDay);
		r.setEvery_day(1);
		ScheduleTaskEntity e = routine(r);
		// Shortened to three daily occurrences, June 2 to June 4. Completion needs a done stamp
		// for each of them.
		e.setEndCalendar(at(2031, 6, 4, 9, 30));
		// The stamps are noon of each day, not the 09:00 occurrence times, so completion is
		// matched by date.
		long[] two = { day(2031, 6, 2).getTimeInMillis(), day(2031, 6, 3).getTimeInMillis() };
		assertFalse(ScheduleTaskUtils.isRouteScheduleComplete(e, two));
		long[] three = { two[0], two[1], day(2031, 6, 4).getTimeInMillis() };
		assertTrue(ScheduleTaskUtils.isRouteScheduleComplete(e, three));
	}

	/** A one-off event starting in an hour and ending in two, with the given reminders. */
	private static ScheduleTaskEntity soon(long before, long after) {
		ScheduleTaskEntity e = new ScheduleTaskEntity();
		// Relative to now, so the reminder times below land on the right side of the current
		// moment whenever the test runs.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR_OF_DAY, 1);
		e.setStartCalendar(start);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.HOUR_OF_DAY, 1);
		e.setEndCalendar(end);
		e.setAlert_minitus_before(before);
		e.setAlert_minitus_after(after);
		return e;
	}

	@Test
	public void theReminderIsDueBeforeTheStartThenAfterTheEnd() {
		// With both offsets at zero there is no reminder, and null comes back instead of a time.
		assertNull("no reminder set", ScheduleTaskUtils.calculateAlertTimeNew(soon(0, 0)));

		ScheduleTaskEntity e = soon(15, 30);
		// Fifteen minutes before a start an hour away is still in the future, so the reminder is
		// due then.
		assertEquals(e.getStartTime_utc() - 15 * 60000, ScheduleTaskUtils.calculateAlertTimeNew(e).getTimeInMillis());

		// 120 minutes before the start is an hour in the past, so the result moves to 30 minutes
		// after the end.
		e = soon(120, 30);
		assertEquals("the time before the start has passed", e.getEndTime_utc() + 30 * 60000,
				ScheduleTaskUtils.calculateAlertTimeNew(e).getTimeInMillis());
	}

	@Test
	public void aCopyMovedLaterLeavesTheOriginalsTimes() {
		ScheduleTaskEntity original = soon(15, 30);
		long start = original.getStartTime_utc();
		long end = original.getEndTime_utc();
		ScheduleTaskEntity copy = new ScheduleTaskEntity();
		copy.copy(original);
		// The copy is shifted by 3600000 ms, one hour. The original's values must stay unchanged,
		// so the two cannot share mutable time state.
		copy.setStartTime_utc(start + 3600000L);
		copy.setEndTime_utc(end + 3600000L);
		assertEquals(start, original.getStartTime_utc());
		assertEquals(end, original.getEndTime_utc());
	}

	@Test
	public void aRoutineIsRemindedAtItsNextOccurrence() {
		// daily for ten days from three days ago, each time half an hour from the whole hour one to
		// two hours from now: the three occurrences before are over, the next has not begun
		ScheduleTaskEntity e = new ScheduleTaskEntity();
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR_OF_DAY, 2);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		start.add(Calendar.DATE, -3);
		e.setStartCalendar(start);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DATE, 10);
		end.set(Calendar.MINUTE, 30);
		e.setEndCalendar(end);
		TaskRepeatEntity r = rule(RepeatType.ByDay);
		r.setEvery_day(1);
		e.setRepeatType(new java.util.ArrayList<TaskRepeatEntity>(java.util.Arrays.asList(r)));
		e.setAlert_minitus_before(10);

		// For example, at 10:20 now the start is 12:00 three days ago. The fourth occurrence is
		// today at 12:00, so the reminder is due at 11:50, still ahead of 10:20.
		Calendar next = (Calendar) start.clone();
		next.add(Calendar.DATE, 3);
		next.add(Calendar.MINUTE, -10);
		assertEquals(next.getTime(), ScheduleTaskUtils.calculateAlertTimeNew(e).getTime());
	}
}
