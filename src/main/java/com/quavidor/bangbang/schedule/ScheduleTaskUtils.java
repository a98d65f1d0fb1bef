/*
 * Decides whether a schedule entry falls on a given moment, and computes when its next alert
 * should fire, for one-off entries and for entries that repeat by year, month, week or day. For a
 * repeating entry, both public calculators read the type and interval of the first repeat rule
 * only; the by-week path also reads the weekday of every rule. Each calculator places a first
 * occurrence relative to the entry's start, then steps occurrence by occurrence until the window
 * reaches the target moment or passes the entry's end. isTodayTask leaves the window it settled on
 * in the public static startTime and endTime fields, which callers read afterwards and which each
 * call replaces; isRouteScheduleComplete calls it once per day across an entry's span.
 * calculateAlertTimeNew keeps its own local windows and widens them by the entry's before and
 * after alert minutes.
 */
package com.quavidor.bangbang.schedule;

import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.bangbang.util.MyTimeUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Every member is static, and the only state is the startTime/endTime pair written by isTodayTask,
 * so callers must read that pair before the next isTodayTask call.
 */
public class ScheduleTaskUtils {

	// isTodayTask 计算得到的开始和结束时间
	public static Calendar startTime;
	/**
	 * Along with startTime, this is replaced by a fresh Calendar on every isTodayTask call and
	 * holds the occurrence window it last examined: hour 0 minute 0 to hour 23 minute 59 of that
	 * day, with seconds and milliseconds kept from the calendar copied. When a repeat loop returns
	 * false, the pair holds the first occurrence already past the entry's end.
	 */
	public static Calendar endTime;

	/**
	 * 判断行程在指定日期是否有安排<br/>
	 * 非循环行程：按行程的开始和结束时间判断<br/>
	 * 循环行程：按重复规则找到最近的一次行程后再判断<br/>
	 */
	public static boolean isTodayTask(ScheduleTaskEntity item,
			Calendar todayCalendar) {
		// Builds a one-day window on the entry's start date, moves it to the first occurrence
		// allowed by the rule, then steps it forward until its end reaches todayCalendar. Stepping
		// returns false once an occurrence would begin after the entry's end. For example, an
		// every-3-days entry starting on day 1 and checked at noon on day 7 gives windows on days
		// 1, 4 and 7; day 7's 00:00–23:59 holds noon, so the result is true. Checked at noon on
		// day 8, the walk stops at day 10 and the result is false.
		boolean result = false;

		// A repeating entry needs at least one rule; a repeating flag with a null or empty rule
		// list falls to the one-off branch.
		if (item.isRoute() && item.getRepeatType() != null
				&& item.getRepeatType().size() > 0) {

			// 获取行程结束的时间
			Calendar endLimit = Calendar.getInstance();
			// Copied so the loops compare against the entry's full end moment, time of day
			// included, without altering the entry's own calendar.
			endLimit.setTime(item.getEndCalendar().getTime());

			// New instances are assigned rather than reused, so a Calendar a caller kept from an
			// earlier call is not changed by this one.
			startTime = Calendar.getInstance();
			endTime = Calendar.getInstance();
			startTime.setTime(item.getStartCalendar().getTime());
			// The window runs from midnight to 23:59 so it covers the whole start day whatever the
			// entry's clock times; the end's time of day plays no part in a repeating window.
			startTime.set(Calendar.HOUR_OF_DAY,
					startTime.getMinimum(Calendar.HOUR_OF_DAY));
			startTime.set(Calendar.MINUTE,
					startTime.getMinimum(Calendar.MINUTE));

			endTime.setTime(item.getStartCalendar().getTime());
			endTime.set(Calendar.HOUR_OF_DAY,
					endTime.getMaximum(Calendar.HOUR_OF_DAY));
			endTime.set(Calendar.MINUTE, endTime.getMaximum(Calendar.MINUTE));

			List<TaskRepeatEntity> taskRepeatEntities = item.getRepeatType();
			// Relies on the non-empty check above.
			TaskRepeatEntity taskRepeatEntity = taskRepeatEntities.get(0);

			// Each case first places the window on the first occurrence on or after the start,
			// then loops. Leaving a loop by break means the window's end is at or after
			// todayCalendar, and the containment check after the switch decides the result.
			switch (taskRepeatEntity.getType()) {
			case ByYear:
				// A positive day selects a fixed month-and-day rule; otherwise the rule is a
				// weekday in a given week of the month.
				if (taskRepeatEntity.getDay() > 0) {
					// 每年几.几的格式
					Calendar compareStartCalendar = Calendar.getInstance();
					// The probe is the rule's date in the start year. If it falls before the start
					// day (both at midnight), this year's occurrence is past and the window moves
					// on a year. With the start on the 20th of the rule month and rule day 5, the
					// first occurrence is next year's 5th.
					compareStartCalendar.setTime(startTime.getTime());
					compareStartCalendar.set(Calendar.MONTH,
							taskRepeatEntity.getMonth() - 1);
					compareStartCalendar.set(Calendar.DAY_OF_MONTH,
							taskRepeatEntity.getDay());
					// 先调整到今年或者明年来（依据行程建立时间）
					if (compareStartCalendar.compareTo(startTime) < 0) {
						startTime.add(Calendar.YEAR, 1);

						endTime.add(Calendar.YEAR, 1);
					}
					// Month and day are applied after any year shift; Calendar months are
					// zero-based, hence the minus one.
					startTime.set(Calendar.MONTH, taskRepeatEntity.getMonth() - 1);
					startTime.set(Calendar.DAY_OF_MONTH, taskRepeatEntity.getDay());

					endTime.set(Calendar.MONTH, taskRepeatEntity.getMonth() - 1);
					endTime.set(Calendar.DAY_OF_MONTH, taskRepeatEntity.getDay());

					do {
						// A window ending before todayCalendar lies in the past and is skipped;
						// the first window ending at or after it is the one judged.
						if (endTime.compareTo(todayCalendar) >= 0) {
							// 找到最近的一天了
							break;
						}

						// An interval of zero or less falls back to every year.
						if (taskRepeatEntity.getEvery_year() > 0) {
							// 每隔几年
							startTime.add(Calendar.YEAR,
									taskRepeatEntity.getEvery_year());
							endTime.add(Calendar.YEAR,
									taskRepeatEntity.getEvery_year());
						} else {
							startTime.add(Calendar.YEAR, 1);
							endTime.add(Calendar.YEAR, 1);
						}

						// The entry's end is tested only after a step, so the first placed
						// occurrence is judged by the containment check alone.
						if (startTime.compareTo(endLimit) > 0) {
							// 下一次开始日期大于结束日期，结束
							return false;
						}
					} while (true);

				} else {
					// 每年1月第1个星期一的格式
					startTime.set(Calendar.MONTH, taskRepeatEntity.getMonth() - 1);
					endTime.set(Calendar.MONTH, taskRepeatEntity.getMonth() - 1);

					// Calendar counts a month's partial first week as week 1, so when day 1 falls
					// after the wanted weekday, that weekday's first occurrence is in week 2, and
					// getWeekOffset adds that 1. With Sunday-first weeks, a month beginning on
					// Wednesday and a rule of first Monday give offset 1, so week 2 is set.
					int t = getWeekOffset(startTime,
							taskRepeatEntity.getDayofweek());

					// 计算出第几个星期几是几号
					startTime.set(Calendar.WEEK_OF_MONTH,
							taskRepeatEntity.getWeekofmonth() + t);
					// Setting week of month and then weekday after the month makes Calendar
					// resolve the date from those fields rather than from the old day of month.
					startTime.set(Calendar.DAY_OF_WEEK,
							taskRepeatEntity.getDayofweek());

					// 计算出第几个星期几是几号
					endTime.set(Calendar.WEEK_OF_MONTH,
							taskRepeatEntity.getWeekofmonth() + t);
					// endTime gets the same date so the window stays one day wide; its 23:59 time
					// of day is kept.
					endTime.set(Calendar.DAY_OF_WEEK,
							taskRepeatEntity.getDayofweek());

					// 先调整到今年或者明年来（依据行程建立时间）
					if (endTime.compareTo(item.getStartCalendar()) < 0) {
						// This year's occurrence ended before the entry's start moment, so the
						// whole placement is redone in the next year, because the nth weekday
						// lands on a different date each year.
						startTime.add(Calendar.YEAR, 1);
						endTime.add(Calendar.YEAR, 1);

						startTime.set(Calendar.MONTH, taskRepeatEntity.getMonth() - 1);
						endTime.set(Calendar.MONTH, taskRepeatEntity.getMonth() - 1);

						t = getWeekOffset(startTime,
								taskRepeatEntity.getDayofweek());

						// 计算出第几个星期几是几号
						startTime.set(Calendar.WEEK_OF_MONTH,
								taskRepeatEntity.getWeekofmonth() + t);
						startTime.set(Calendar.DAY_OF_WEEK,
								taskRepeatEntity.getDayofweek());

						// 计算出第几个星期几是几号
						endTime.set(Calendar.WEEK_OF_MONTH,
								taskRepeatEntity.getWeekofmonth() + t);
						endTime.set(Calendar.DAY_OF_WEEK,
								taskRepeatEntity.getDayofweek());
					}

					do {
						if (endTime.compareTo(todayCalendar) >= 0) {
							// 找到最近的一天了
							break;
						}

						// Each step re-places the rule in the new year instead of only adding
						// years, since the nth weekday of a month moves to another date every
						// year.
						if (taskRepeatEntity.getEvery_year() > 0) {
							// 每隔几年
							startTime.add(Calendar.YEAR,
									taskRepeatEntity.getEvery_year());
							endTime.add(Calendar.YEAR,
									taskRepeatEntity.getEvery_year());

							startTime.set(Calendar.MONTH, taskRepeatEntity.getMonth() - 1);
							endTime.set(Calendar.MONTH, taskRepeatEntity.getMonth() - 1);

							t = getWeekOffset(startTime,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							startTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);
							startTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							endTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);
							endTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());
						} else {
							// 每年几月第几个星期几的格式
							startTime.add(Calendar.YEAR, 1);
							endTime.add(Calendar.YEAR, 1);

							startTime.set(Calendar.MONTH, taskRepeatEntity.getMonth() - 1);
							endTime.set(Calendar.MONTH, taskRepeatEntity.getMonth() - 1);

							t = getWeekOffset(startTime,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							startTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);
							startTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							endTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);
							endTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());
						}

						if (startTime.compareTo(endLimit) > 0) {
							// 下一次开始日期大于结束日期，结束
							return false;
						}
					} while (true);
				}

				break;

			case ByMonth:
				// A positive week of month selects the nth weekday of each month; otherwise the
				// rule is a fixed day of each month.
				if (taskRepeatEntity.getWeekofmonth() > 0) {
					// 每月第几个星期几的格式
					int t = getWeekOffset(startTime,
							taskRepeatEntity.getDayofweek());

					// 计算出第几个星期几是几号
					startTime.set(Calendar.WEEK_OF_MONTH,
							taskRepeatEntity.getWeekofmonth() + t);
					startTime.set(Calendar.DAY_OF_WEEK,
							taskRepeatEntity.getDayofweek());

					// 计算出第几个星期几是几号
					endTime.set(Calendar.WEEK_OF_MONTH,
							taskRepeatEntity.getWeekofmonth() + t);
					endTime.set(Calendar.DAY_OF_WEEK,
							taskRepeatEntity.getDayofweek());

					// The window's end is compared with the entry's full start moment, so an
					// occurrence falling on the start day itself is kept.
					if (endTime.compareTo(item.getStartCalendar()) < 0) {
						// 得到的开始时间在录入时间之前
						startTime.add(Calendar.MONTH, 1);
						// This month's occurrence is past, so the placement is redone one month on
						// with a fresh week offset for that month.
						endTime.add(Calendar.MONTH, 1);

						t = getWeekOffset(startTime,
								taskRepeatEntity.getDayofweek());

						// 计算出第几个星期几是几号
						startTime.set(Calendar.WEEK_OF_MONTH,
								taskRepeatEntity.getWeekofmonth() + t);
						startTime.set(Calendar.DAY_OF_WEEK,
								taskRepeatEntity.getDayofweek());

						// 计算出第几个星期几是几号
						endTime.set(Calendar.WEEK_OF_MONTH,
								taskRepeatEntity.getWeekofmonth() + t);
						endTime.set(Calendar.DAY_OF_WEEK,
								taskRepeatEntity.getDayofweek());
					}

					do {
						if (endTime.compareTo(todayCalendar) >= 0) {
							// 找到最近的一天了
							break;
						}

						// An interval of zero or less falls back to every month.
						if (taskRepeatEntity.getEvery_month() > 0) {
							// 每隔几月
							startTime.add(Calendar.MONTH,
									taskRepeatEntity.getEvery_month());
							endTime.add(Calendar.MONTH,
									taskRepeatEntity.getEvery_month());

							// Re-placed after each month step, because the nth weekday lands on a
							// different date in each month.
							t = getWeekOffset(startTime,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							startTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);
							startTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							endTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);
							endTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());
						} else {
							startTime.add(Calendar.MONTH, 1);
							endTime.add(Calendar.MONTH, 1);

							t = getWeekOffset(startTime,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							startTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);
							startTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							endTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);
							endTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());
						}

						if (startTime.compareTo(endLimit) > 0) {
							// 下一次开始日期大于结束日期，结束
							return false;
						}
					} while (true);
				} else {
					// 每月的2号这样的格式（每个月几号）
					Calendar compareStartCalendar = Calendar.getInstance();
					// The probe is the rule day in the start month. If it precedes the start day,
					// the first occurrence is next month's. With a start on the 20th, rule day 5
					// gives next month's 5th, while rule day 25 stays in this month.
					compareStartCalendar.setTime(startTime.getTime());
					compareStartCalendar.set(Calendar.DAY_OF_MONTH,
							taskRepeatEntity.getDay());
					// 先调整到本月或者下月来（依据行程建立时间）
					if (compareStartCalendar.compareTo(startTime) < 0) {
						startTime.add(Calendar.MONTH, 1);
						endTime.add(Calendar.MONTH, 1);
					}
					startTime.set(Calendar.DAY_OF_MONTH, taskRepeatEntity.getDay());
					endTime.set(Calendar.DAY_OF_MONTH, taskRepeatEntity.getDay());
					do {
						if (endTime.compareTo(todayCalendar) >= 0) {
							// 找到最近的一天了
							break;
						}
						if (taskRepeatEntity.getEvery_month() > 0) {
							// 每隔几月
							startTime.add(Calendar.MONTH,
									taskRepeatEntity.getEvery_month());
							endTime.add(Calendar.MONTH,
									taskRepeatEntity.getEvery_month());

						} else {
							startTime.add(Calendar.MONTH, 1);
							endTime.add(Calendar.MONTH, 1);
						}
						if (startTime.compareTo(endLimit) > 0) {
							// 下一次开始日期大于结束日期，结束
							return false;
						}
					} while (true);
				}
				break;

			// Every rule supplies one weekday. The list is taken as sorted by ascending
			// DAY_OF_WEEK (Sunday 1 to Saturday 7): the last rule counts as the latest weekday and
			// the first as the earliest.
			case ByWeek:
				// 每周几
				// 先移动开始时间到现在这天过后的星期几
				if (startTime.get(Calendar.DAY_OF_WEEK) <= taskRepeatEntities
						.get(taskRepeatEntities.size() - 1).getDayofweek()) {
					// 还在这一周
					for (int i = 0; i < taskRepeatEntities.size(); i++) {
						// Picks the first rule weekday on or after the start's weekday within the
						// same week. Rules for Monday (2) and Thursday (5) with a Tuesday (3)
						// start give Thursday.
						if (startTime.get(Calendar.DAY_OF_WEEK) <= taskRepeatEntities
								.get(i).getDayofweek()) {
							startTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntities.get(i).getDayofweek());
							break;
						}
					}
				} else {
					// 到下一周去了
					startTime.add(Calendar.WEEK_OF_YEAR, 1);

					// The start's weekday is past every rule, so the first occurrence is the
					// earliest rule weekday of the following week. With Sunday-first weeks, a
					// Saturday start and those rules give the Monday two days later.
					startTime.set(Calendar.DAY_OF_WEEK,
							taskRepeatEntities.get(0).getDayofweek());
				}

				// Only the date is copied into endTime, so it keeps its 23:59 time and the window
				// stays one day wide.
				endTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
				endTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
				endTime.set(Calendar.DAY_OF_MONTH,
						startTime.get(Calendar.DAY_OF_MONTH));

				do {
					if (endTime.compareTo(todayCalendar) >= 0) {
						break;
					}

					// Carries a stop found in the inner loop out through the enclosing do-while.
					boolean isBreak = false;

					// Walks the rule weekdays left in the current week. Because the list is
					// ascending, once one matches, every later one does too, so the window visits
					// each remaining rule day in turn.
					for (int i = 0; i < taskRepeatEntities.size(); i++) {
						if (startTime.get(Calendar.DAY_OF_WEEK) <= taskRepeatEntities
								.get(i).getDayofweek()) {
							// 找到适合开始日期
							startTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntities.get(i).getDayofweek());

							endTime.set(Calendar.YEAR,
									startTime.get(Calendar.YEAR));
							endTime.set(Calendar.MONTH,
									startTime.get(Calendar.MONTH));
							endTime.set(Calendar.DAY_OF_MONTH,
									startTime.get(Calendar.DAY_OF_MONTH));

							if (startTime.compareTo(endLimit) > 0) {
								// 下一次开始日期大于结束日期，结束
								return false;
							}

							// Stops on the first rule day of this week whose window ends after
							// todayCalendar; the check after the switch then decides whether that
							// window contains it.
							if (endTime.compareTo(todayCalendar) > 0) {
								isBreak = true;
								break;
							}
						}
					}

					if (isBreak) {
						// 跳到外层进行返回
						break;
					}

					// 把下一次开始时间设置到第一次的日期上
					startTime.set(Calendar.DAY_OF_WEEK, taskRepeatEntities
							.get(0).getDayofweek());

					// With no rule day left in this week, the window goes back to the earliest
					// rule weekday before the week step, so the next pass starts from the head of
					// the rule list.
					endTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
					endTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
					endTime.set(Calendar.DAY_OF_MONTH,
							startTime.get(Calendar.DAY_OF_MONTH));

					// A positive every_week skips that many weeks, otherwise one. With every_week
					// 2, Monday and Thursday rules recur in alternate weeks.
					if (taskRepeatEntity.getEvery_week() > 0) {
						startTime.add(Calendar.WEEK_OF_YEAR,
								taskRepeatEntity.getEvery_week());

						endTime.add(Calendar.WEEK_OF_YEAR,
								taskRepeatEntity.getEvery_week());
					} else {
						startTime.add(Calendar.WEEK_OF_YEAR, 1);

						endTime.add(Calendar.WEEK_OF_YEAR, 1);
					}

					if (startTime.compareTo(endLimit) > 0) {
						// 下一次开始日期大于结束日期，结束
						return false;
					}
				} while (true);

				break;

			case ByDay:
				// A positive every_day steps that many days; otherwise the rule means Monday to
				// Friday.
				if (taskRepeatEntity.getEvery_day() > 0) {
					// 每隔几天
					do {
						if (endTime.compareTo(todayCalendar) >= 0) {
							// 找到最近的一天了
							break;
						}

						if (taskRepeatEntity.getEvery_day() > 0) {
							// 每隔多少天重复
							startTime.add(Calendar.DAY_OF_YEAR,
									taskRepeatEntity.getEvery_day());
							endTime.add(Calendar.DAY_OF_YEAR,
									taskRepeatEntity.getEvery_day());
						} else {
							startTime.add(Calendar.DAY_OF_YEAR, 1);
							endTime.add(Calendar.DAY_OF_YEAR, 1);
						}

						if (startTime.compareTo(endLimit) > 0) {
							// 下一次开始日期大于结束日期，结束
							return false;
						}
					} while (true);
				} else {
					// 每周几天，周一到周五
					if (startTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
						// 现在是周日，跳到星期一
						startTime.add(Calendar.DAY_OF_WEEK, 1);
						// Adding to DAY_OF_WEEK advances whole days across the week boundary, so a
						// Sunday start moves one day and a Saturday start two days, both reaching
						// the next Monday.
						endTime.add(Calendar.DAY_OF_WEEK, 1);
					} else if (startTime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
						// 现在是周六，跳到星期一
						startTime.add(Calendar.DAY_OF_WEEK, 2);
						endTime.add(Calendar.DAY_OF_WEEK, 2);
					}

					do {
						if (endTime.compareTo(todayCalendar) >= 0) {
							// 找到最近的一天了
							break;
						}
						boolean isBreak = false;

						// 循环对周一到周五
						for (int i = Calendar.MONDAY; i < Calendar.SATURDAY; i++) {
							// Monday (2) through Friday (6) of the current week are tried in
							// order, with endTime following onto each date. The first weekday
							// whose window ends at or after todayCalendar ends the walk, and one
							// past the entry's end returns false.
							startTime.set(Calendar.DAY_OF_WEEK, i);
							endTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
							endTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
							endTime.set(Calendar.DAY_OF_MONTH,
									startTime.get(Calendar.DAY_OF_MONTH));
							if (startTime.compareTo(endLimit) > 0) {
								// 下一次开始日期大于结束日期，结束
								return false;
							}
							if (endTime.compareTo(todayCalendar) >= 0) {
								isBreak = true;
								break;
							}
						}
						if (isBreak) {
							break;
						}

						// 再次移动到下一周
						startTime.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
						// Reset to Monday before the week step so the next pass covers a full
						// Monday–Friday run.
						startTime.add(Calendar.WEEK_OF_YEAR, 1);
						endTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
						endTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
						endTime.set(Calendar.DAY_OF_MONTH,
								startTime.get(Calendar.DAY_OF_MONTH));

						if (startTime.compareTo(endLimit) > 0) {
							// 下一次开始日期大于结束日期，结束
							return false;
						}
					} while (true);
				}
				break;
			}
		} else {
			// 非循环行程的
			startTime = Calendar.getInstance();
			endTime = Calendar.getInstance();

			startTime.setTime(item.getStartCalendar().getTime());
			startTime.set(Calendar.HOUR_OF_DAY,
					startTime.getMinimum(Calendar.HOUR_OF_DAY));
			startTime.set(Calendar.MINUTE,
					startTime.getMinimum(Calendar.MINUTE));

			endTime.setTime(item.getEndCalendar().getTime());
			endTime.set(Calendar.HOUR_OF_DAY,
					endTime.getMaximum(Calendar.HOUR_OF_DAY));
			endTime.set(Calendar.MINUTE, endTime.getMaximum(Calendar.MINUTE));
		}

		// Only this final comparison checks for null; here a null todayCalendar leaves the result
		// false.
		if (todayCalendar != null) {

			// Start at or before and end strictly after: a todayCalendar exactly equal to the
			// window's end counts as outside.
			if (startTime.compareTo(todayCalendar) <= 0) {
				// 如果行程的开始时间在指定时间前或者相等

				if (endTime.compareTo(todayCalendar) > 0) {
					// 如果行程结束时间在指定时间后，是为今日行程

					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 计算单个行程的下一次提醒时间
	 * 
	 * @param item
	 * @return 提醒时间,未开启提醒时返回null<br/>
	 */
	public static Calendar calculateAlertTimeNew(ScheduleTaskEntity item) {
		// A repeating occurrence runs from the start's clock time to the end's clock time on the
		// occurrence date. It is widened by the before and after minutes and stepped until its
		// widened end is at or after now. The result is the widened start when that is still ahead
		// and before-minutes is positive, and the widened end otherwise. When stepping reaches the
		// entry's end, a copy of the entry's end moment is returned instead.
		Calendar result = null;

		if (item.isAlert()) {
			// Captured once so every comparison in this call uses the same now.
			Calendar currCalendar = Calendar.getInstance();
			Calendar tempTime = Calendar.getInstance();
			// These locals shadow the static fields of the same name, so this method leaves the
			// fields written by isTodayTask untouched.
			Calendar startTime = Calendar.getInstance();
			Calendar endTime = Calendar.getInstance();
			Calendar Alert_startTime = Calendar.getInstance();
			Calendar Alert_endTime = Calendar.getInstance();

			// Holds the entry's end moment, which is both the stepping limit and the value
			// returned once that limit is reached.
			tempTime.setTime(item.getEndCalendar().getTime());

			if (item.isRoute() && item.getRepeatType() != null
					&& item.getRepeatType().size() > 0) {
				startTime.setTime(item.getStartCalendar().getTime());
				// endTime is the start date carrying the end's hour and minute, so each occurrence
				// keeps the entry's clock span; its seconds and milliseconds stay those of the
				// start.
				endTime.setTime(item.getStartCalendar().getTime());
				endTime.set(Calendar.HOUR_OF_DAY,
						tempTime.get(Calendar.HOUR_OF_DAY));
				endTime.set(Calendar.MINUTE, tempTime.get(Calendar.MINUTE));
				Alert_startTime.setTime(startTime.getTime());
				Alert_endTime.setTime(startTime.getTime());
				// 考虑加载的行程是”循环“行程
				List<TaskRepeatEntity> taskRepeatEntities = item
						.getRepeatType();
				TaskRepeatEntity taskRepeatEntity = taskRepeatEntities.get(0);

				switch (taskRepeatEntity.getType()) {
				case ByYear:
					if (taskRepeatEntity.getDay() > 0) {
						// 每年几.几的格式
						Calendar compareStartCalendar = Calendar.getInstance();
						compareStartCalendar.setTime(startTime.getTime());
						compareStartCalendar.set(Calendar.MONTH,
								taskRepeatEntity.getMonth() - 1);
						compareStartCalendar.set(Calendar.DAY_OF_MONTH,
								taskRepeatEntity.getDay());
						// 先调整到今年或者明年来（依据行程建立时间）
						if (compareStartCalendar.compareTo(startTime) < 0) {
							startTime.add(Calendar.YEAR, 1);

							endTime.add(Calendar.YEAR, 1);
						}
						startTime.set(Calendar.MONTH,
								taskRepeatEntity.getMonth() - 1);
						startTime.set(Calendar.DAY_OF_MONTH,
								taskRepeatEntity.getDay());

						endTime.set(Calendar.MONTH,
								taskRepeatEntity.getMonth() - 1);
						endTime.set(Calendar.DAY_OF_MONTH,
								taskRepeatEntity.getDay());

						// Alert minutes become milliseconds at 60000 per minute. With 15
						// before-minutes, an occurrence at 09:00 gets a widened start of 08:45.
						Alert_startTime.setTimeInMillis(startTime
								.getTimeInMillis()
								- item.getAlert_minitus_before() * 60000);
						Alert_endTime
								.setTimeInMillis(endTime.getTimeInMillis()
										+ item.getAlert_minitus_after() * 60000);

						do {
							// The test uses the widened end against now, so an occurrence whose
							// after-alert is still pending is kept even when the occurrence itself
							// has ended.
							if (Alert_endTime.compareTo(currCalendar) >= 0) {
								// 找到最近的一天了

								break;
							}
							if (taskRepeatEntity.getEvery_year() > 0) {
								// 每隔几年
								startTime.add(Calendar.YEAR,
										taskRepeatEntity.getEvery_year());

								endTime.add(Calendar.YEAR,
										taskRepeatEntity.getEvery_year());
							} else {
								startTime.add(Calendar.YEAR, 1);

								endTime.add(Calendar.YEAR, 1);
							}
							Alert_startTime
									.setTimeInMillis(startTime
											.getTimeInMillis()
											- item.getAlert_minitus_before()
											* 60000);
							Alert_endTime
									.setTimeInMillis(endTime
											.getTimeInMillis()
											+ item.getAlert_minitus_after()
											* 60000);

							// Reaching the entry's end stops stepping and returns the end moment
							// directly, without the alert-window choice at the bottom.
							if (startTime.compareTo(tempTime) >= 0) {
								return tempTime;
							}

						} while (true);
					} else {
						// 每年1月第1个星期一的格式
						startTime.set(Calendar.MONTH,
								taskRepeatEntity.getMonth() - 1);

						endTime.set(Calendar.MONTH,
								taskRepeatEntity.getMonth() - 1);

						// Same week-of-month placement as in isTodayTask, but the year shift below
						// compares the start moment rather than the window end.
						int t = getWeekOffset(startTime,
								taskRepeatEntity.getDayofweek());

						// 计算出第几个星期几是几号
						startTime.set(Calendar.WEEK_OF_MONTH,
								taskRepeatEntity.getWeekofmonth() + t);

						startTime.set(Calendar.DAY_OF_WEEK,
								taskRepeatEntity.getDayofweek());

						// 计算出第几个星期几是几号
						endTime.set(Calendar.WEEK_OF_MONTH,
								taskRepeatEntity.getWeekofmonth() + t);

						endTime.set(Calendar.DAY_OF_WEEK,
								taskRepeatEntity.getDayofweek());

						// 先调整到今年或者明年来（依据行程建立时间）
						if (startTime.compareTo(item.getStartCalendar()) < 0) {
							startTime.add(Calendar.YEAR, 1);

							endTime.add(Calendar.YEAR, 1);

							startTime.set(Calendar.MONTH,
									taskRepeatEntity.getMonth() - 1);

							endTime.set(Calendar.MONTH,
									taskRepeatEntity.getMonth() - 1);

							t = getWeekOffset(startTime,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							startTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);

							startTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							endTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);

							endTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());
						}
						Alert_startTime.setTimeInMillis(startTime
								.getTimeInMillis()
								- item.getAlert_minitus_before() * 60000);
						Alert_endTime
								.setTimeInMillis(endTime.getTimeInMillis()
										+ item.getAlert_minitus_after() * 60000);

						do {
							if (Alert_endTime.compareTo(currCalendar) >= 0) {
								break;
							}

							if (taskRepeatEntity.getEvery_year() > 0) {
								// 每隔几年
								startTime.add(Calendar.YEAR,
										taskRepeatEntity.getEvery_year());
								endTime.add(Calendar.YEAR,
										taskRepeatEntity.getEvery_year());

								startTime.set(Calendar.MONTH,
										taskRepeatEntity.getMonth() - 1);
								endTime.set(Calendar.MONTH,
										taskRepeatEntity.getMonth() - 1);

								t = getWeekOffset(startTime,
										taskRepeatEntity.getDayofweek());

								// 计算出第几个星期几是几号
								startTime.set(Calendar.WEEK_OF_MONTH,
										taskRepeatEntity.getWeekofmonth() + t);
								startTime.set(Calendar.DAY_OF_WEEK,
										taskRepeatEntity.getDayofweek());

								// 计算出第几个星期几是几号
								endTime.set(Calendar.WEEK_OF_MONTH,
										taskRepeatEntity.getWeekofmonth() + t);
								endTime.set(Calendar.DAY_OF_WEEK,
										taskRepeatEntity.getDayofweek());
							} else {
								// 每年几月第几个星期几的格式
								startTime.add(Calendar.YEAR, 1);
								endTime.add(Calendar.YEAR, 1);

								startTime.set(Calendar.MONTH,
										taskRepeatEntity.getMonth() - 1);
								endTime.set(Calendar.MONTH,
										taskRepeatEntity.getMonth() - 1);

								t = getWeekOffset(startTime,
										taskRepeatEntity.getDayofweek());

								// 计算出第几个星期几是几号
								startTime.set(Calendar.WEEK_OF_MONTH,
										taskRepeatEntity.getWeekofmonth() + t);
								startTime.set(Calendar.DAY_OF_WEEK,
										taskRepeatEntity.getDayofweek());

								// 计算出第几个星期几是几号
								endTime.set(Calendar.WEEK_OF_MONTH,
										taskRepeatEntity.getWeekofmonth() + t);
								endTime.set(Calendar.DAY_OF_WEEK,
										taskRepeatEntity.getDayofweek());
							}

							Alert_startTime
									.setTimeInMillis(startTime
											.getTimeInMillis()
											- item.getAlert_minitus_before()
											* 60000);
							Alert_endTime
									.setTimeInMillis(endTime
											.getTimeInMillis()
											+ item.getAlert_minitus_after()
											* 60000);

							if (startTime.compareTo(tempTime) >= 0) {
								return tempTime;
							}
						} while (true);
					}
					break;
				case ByMonth:
					if (taskRepeatEntity.getWeekofmonth() > 0) {
						// 每月第几个星期几的格式
						int t = getWeekOffset(startTime,
								taskRepeatEntity.getDayofweek());

						// 计算出第几个星期几是几号
						startTime.set(Calendar.WEEK_OF_MONTH,
								taskRepeatEntity.getWeekofmonth() + t);
						startTime.set(Calendar.DAY_OF_WEEK,
								taskRepeatEntity.getDayofweek());

						// 计算出第几个星期几是几号
						endTime.set(Calendar.WEEK_OF_MONTH,
								taskRepeatEntity.getWeekofmonth() + t);
						endTime.set(Calendar.DAY_OF_WEEK,
								taskRepeatEntity.getDayofweek());

						// Compares the start moment with the entry's start; an occurrence on the
						// start date keeps the entry's own start time, so it is not pushed to the
						// next month.
						if (startTime.compareTo(item.getStartCalendar()) < 0) {
							// 得到的开始时间在录入时间之前
							startTime.add(Calendar.MONTH, 1);
							endTime.add(Calendar.MONTH, 1);

							t = getWeekOffset(startTime,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							startTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);
							startTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());

							// 计算出第几个星期几是几号
							endTime.set(Calendar.WEEK_OF_MONTH,
									taskRepeatEntity.getWeekofmonth() + t);
							endTime.set(Calendar.DAY_OF_WEEK,
									taskRepeatEntity.getDayofweek());
						}

						// 先录入开始和结束时间
						Alert_startTime.setTimeInMillis(startTime
								.getTimeInMillis()
								- item.getAlert_minitus_before() * 60000);
						Alert_endTime
								.setTimeInMillis(endTime.getTimeInMillis()
										+ item.getAlert_minitus_after() * 60000);

						do {
							if (Alert_endTime.compareTo(currCalendar) >= 0) {
								// 找到最近的一天了
								break;
							}

							if (taskRepeatEntity.getEvery_month() > 0) {
								// 每隔几月
								startTime.add(Calendar.MONTH,
										taskRepeatEntity.getEvery_month());
								endTime.add(Calendar.MONTH,
										taskRepeatEntity.getEvery_month());

								t = getWeekOffset(startTime,
										taskRepeatEntity.getDayofweek());

								// 计算出第几个星期几是几号
								startTime.set(Calendar.WEEK_OF_MONTH,
										taskRepeatEntity.getWeekofmonth() + t);
								startTime.set(Calendar.DAY_OF_WEEK,
										taskRepeatEntity.getDayofweek());

								// 计算出第几个星期几是几号
								endTime.set(Calendar.WEEK_OF_MONTH,
										taskRepeatEntity.getWeekofmonth() + t);
								endTime.set(Calendar.DAY_OF_WEEK,
										taskRepeatEntity.getDayofweek());
							} else {
								startTime.add(Calendar.MONTH, 1);
								endTime.add(Calendar.MONTH, 1);

								t = getWeekOffset(startTime,
										taskRepeatEntity.getDayofweek());

								// 计算出第几个星期几是几号
								startTime.set(Calendar.WEEK_OF_MONTH,
										taskRepeatEntity.getWeekofmonth() + t);
								startTime.set(Calendar.DAY_OF_WEEK,
										taskRepeatEntity.getDayofweek());

								// 计算出第几个星期几是几号
								endTime.set(Calendar.WEEK_OF_MONTH,
										taskRepeatEntity.getWeekofmonth() + t);
								endTime.set(Calendar.DAY_OF_WEEK,
										taskRepeatEntity.getDayofweek());
							}
							Alert_startTime
									.setTimeInMillis(startTime
											.getTimeInMillis()
											- item.getAlert_minitus_before()
											* 60000);
							Alert_endTime
									.setTimeInMillis(endTime
											.getTimeInMillis()
											+ item.getAlert_minitus_after()
											* 60000);
							if (startTime.compareTo(tempTime) >= 0) {
								return tempTime;
							}
						} while (true);
					} else {
						// 每月的2号这样的格式（每个月几号）
						if (taskRepeatEntity.getDay() < startTime
								.get(Calendar.DAY_OF_MONTH)) {
							// A plain day-number comparison: a rule day below the start's day of
							// month means this month's occurrence is past, so the first one is
							// next month's, while an equal day stays in this month.
							startTime.add(Calendar.MONTH, 1);
							endTime.add(Calendar.MONTH, 1);
						}
						startTime.set(Calendar.DAY_OF_MONTH,
								taskRepeatEntity.getDay());
						endTime.set(Calendar.DAY_OF_MONTH,
								taskRepeatEntity.getDay());
						// The day is set in the start month, or in the next one when it falls
						// before the start day. The loop below moves forward only
						// while the alert window ends before now.
						Alert_startTime.setTimeInMillis(startTime
								.getTimeInMillis()
								- item.getAlert_minitus_before() * 60000);
						Alert_endTime
								.setTimeInMillis(endTime.getTimeInMillis()
										+ item.getAlert_minitus_after() * 60000);

						do {
							if (Alert_endTime.compareTo(currCalendar) >= 0) {
								// 找到最近的一天了
								break;
							}

							if (taskRepeatEntity.getEvery_month() > 0) {
								// 每隔几月
								startTime.add(Calendar.MONTH,
										taskRepeatEntity.getEvery_month());

								endTime.add(Calendar.MONTH,
										taskRepeatEntity.getEvery_month());
							} else {
								startTime.add(Calendar.MONTH, 1);

								endTime.add(Calendar.MONTH, 1);
							}
							Alert_startTime
									.setTimeInMillis(startTime
											.getTimeInMillis()
											- item.getAlert_minitus_before()
											* 60000);
							Alert_endTime
									.setTimeInMillis(endTime
											.getTimeInMillis()
											+ item.getAlert_minitus_after()
											* 60000);
							if (startTime.compareTo(tempTime) >= 0) {
								return tempTime;
							}
						} while (true);
					}
					break;

				case ByWeek:
					// 每周几
					// 先移动开始时间到现在这天过后的星期几
					if (startTime.get(Calendar.DAY_OF_WEEK) <= taskRepeatEntities
							.get(taskRepeatEntities.size() - 1).getDayofweek()) {
						// 还在这一周

						for (int i = 0; i < taskRepeatEntities.size(); i++) {
							// Same placement as in isTodayTask: the first rule weekday on or after
							// the start's weekday, or else the earliest rule weekday of the next
							// week.
							if (startTime.get(Calendar.DAY_OF_WEEK) <= taskRepeatEntities
									.get(i).getDayofweek()) {
								startTime.set(Calendar.DAY_OF_WEEK,
										taskRepeatEntities.get(i)
												.getDayofweek());
								break;
							}
						}
					} else {
						// 到下一周去了
						startTime.add(Calendar.WEEK_OF_YEAR, 1);

						startTime.set(Calendar.DAY_OF_WEEK, taskRepeatEntities
								.get(0).getDayofweek());
					}

					endTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
					endTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
					endTime.set(Calendar.DAY_OF_MONTH,
							startTime.get(Calendar.DAY_OF_MONTH));

					Alert_startTime.setTimeInMillis(startTime
							.getTimeInMillis()
							- item.getAlert_minitus_before() * 60000);
					Alert_endTime
							.setTimeInMillis(endTime.getTimeInMillis()
									+ item.getAlert_minitus_after() * 60000);

					do {
						if (Alert_endTime.compareTo(currCalendar) >= 0) {
							break;
						}

						boolean isBreak = false;

						for (int i = 0; i < taskRepeatEntities.size(); i++) {
							if (startTime.get(Calendar.DAY_OF_WEEK) <= taskRepeatEntities
									.get(i).getDayofweek()) {
								// 找到适合开始日期
								startTime.set(Calendar.DAY_OF_WEEK,
										taskRepeatEntities.get(i)
												.getDayofweek());

								endTime.set(Calendar.YEAR,
										startTime.get(Calendar.YEAR));
								endTime.set(Calendar.MONTH,
										startTime.get(Calendar.MONTH));
								endTime.set(Calendar.DAY_OF_MONTH,
										startTime.get(Calendar.DAY_OF_MONTH));

								// Within the week walk, the limit is tested before the alert
								// window is rebuilt, so a rule day at or after the entry's end
								// returns the end moment at once.
								if (startTime.compareTo(tempTime) >= 0) {
									return tempTime;
								}

								Alert_startTime
										.setTimeInMillis(startTime
												.getTimeInMillis()
												- item.getAlert_minitus_before()
												* 60000);
								Alert_endTime
										.setTimeInMillis(endTime
												.getTimeInMillis()
												+ item.getAlert_minitus_after()
												* 60000);

								// A widened end strictly after now settles on this rule day;
								// otherwise the walk goes on to the next rule weekday or the next
								// week.
								if (Alert_endTime.compareTo(currCalendar) > 0) {
									isBreak = true;
									break;
								}
							}
						}

						if (isBreak) {
							// 跳到外层进行返回
							break;
						}

						// 把下一次开始时间设置到第一次的日期上
						startTime.set(Calendar.DAY_OF_WEEK, taskRepeatEntities
								.get(0).getDayofweek());

						endTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
						endTime.set(Calendar.MONTH,
								startTime.get(Calendar.MONTH));
						endTime.set(Calendar.DAY_OF_MONTH,
								startTime.get(Calendar.DAY_OF_MONTH));

						if (taskRepeatEntity.getEvery_week() > 0) {
							startTime.add(Calendar.WEEK_OF_YEAR,
									taskRepeatEntity.getEvery_week());

							endTime.add(Calendar.WEEK_OF_YEAR,
									taskRepeatEntity.getEvery_week());
						} else {
							startTime.add(Calendar.WEEK_OF_YEAR, 1);

							endTime.add(Calendar.WEEK_OF_YEAR, 1);
						}

						Alert_startTime
								.setTimeInMillis(startTime.getTimeInMillis()
										- item.getAlert_minitus_before()
										* 60000);
						Alert_endTime
								.setTimeInMillis(endTime.getTimeInMillis()
										+ item.getAlert_minitus_after() * 60000);

						if (startTime.compareTo(tempTime) >= 0) {
							return tempTime;
						}
					} while (true);

					break;

				case ByDay:
					// This branch is entered only with a positive every_day, so each pass steps
					// exactly that many days.
					if (taskRepeatEntity.getEvery_day() > 0) {
						// 每隔几天
						Alert_startTime.setTimeInMillis(startTime
								.getTimeInMillis()
								- item.getAlert_minitus_before() * 60000);
						Alert_endTime
								.setTimeInMillis(endTime.getTimeInMillis()
										+ item.getAlert_minitus_after() * 60000);
						do {
							if (Alert_endTime.compareTo(currCalendar) >= 0) {
								// 找到最近的一天了

								break;
							}

							startTime.add(Calendar.DAY_OF_YEAR,
									taskRepeatEntity.getEvery_day());
							endTime.add(Calendar.DAY_OF_YEAR,
									taskRepeatEntity.getEvery_day());
							Alert_startTime
									.setTimeInMillis(startTime
											.getTimeInMillis()
											- item.getAlert_minitus_before()
											* 60000);
							Alert_endTime
									.setTimeInMillis(endTime
											.getTimeInMillis()
											+ item.getAlert_minitus_after()
											* 60000);
							if (startTime.compareTo(tempTime) >= 0) {
								return tempTime;
							}
						} while (true);
					} else {
						// 每周几天，周一到周五
						if (startTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
							// 现在是周日，跳到星期一
							startTime.add(Calendar.DAY_OF_WEEK, 1);
							endTime.add(Calendar.DAY_OF_WEEK, 1);
						} else if (startTime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
							// 现在是周六，跳到星期一
							startTime.add(Calendar.DAY_OF_WEEK, 2);
							endTime.add(Calendar.DAY_OF_WEEK, 2);
						}

						Alert_startTime.setTimeInMillis(startTime
								.getTimeInMillis()
								- item.getAlert_minitus_before() * 60000);
						Alert_endTime
								.setTimeInMillis(endTime.getTimeInMillis()
										+ item.getAlert_minitus_after() * 60000);

						do {
							if (Alert_endTime.compareTo(currCalendar) >= 0) {
								// 找到最近的一天了
								break;
							}
							boolean isBreak = false;

							// 循环对周一到周五
							for (int i = Calendar.MONDAY; i < Calendar.SATURDAY; i++) {
								// Each weekday from Monday to Friday is tried with its alert
								// window rebuilt, and the first whose widened end is at or after
								// now is kept.
								startTime.set(Calendar.DAY_OF_WEEK, i);
								endTime.set(Calendar.YEAR,
										startTime.get(Calendar.YEAR));
								endTime.set(Calendar.MONTH,
										startTime.get(Calendar.MONTH));
								endTime.set(Calendar.DAY_OF_MONTH,
										startTime.get(Calendar.DAY_OF_MONTH));

								Alert_startTime
										.setTimeInMillis(startTime
												.getTimeInMillis()
												- item.getAlert_minitus_before()
												* 60000);
								Alert_endTime
										.setTimeInMillis(endTime
												.getTimeInMillis()
												+ item.getAlert_minitus_after()
												* 60000);
								if (startTime.compareTo(tempTime) >= 0) {
									return tempTime;
								}

								if (Alert_endTime.compareTo(currCalendar) >= 0) {
									isBreak = true;
									break;
								}
							}
							if (isBreak) {
								break;
							}
							// 再次移动到下一周
							startTime.set(Calendar.DAY_OF_WEEK,
									Calendar.MONDAY);
							// Back to Monday and then one week on, so the next pass begins a fresh
							// Monday–Friday run.
							startTime.add(Calendar.WEEK_OF_YEAR, 1);

							endTime.set(Calendar.YEAR,
									startTime.get(Calendar.YEAR));
							endTime.set(Calendar.MONTH,
									startTime.get(Calendar.MONTH));
							endTime.set(Calendar.DAY_OF_MONTH,
									startTime.get(Calendar.DAY_OF_MONTH));

							Alert_startTime.setTimeInMillis(startTime
									.getTimeInMillis()
									- item.getAlert_minitus_before() * 60000);
							Alert_endTime.setTimeInMillis(endTime
									.getTimeInMillis()
									+ item.getAlert_minitus_after() * 60000);
							if (startTime.compareTo(tempTime) >= 0) {
								return tempTime;
							}

						} while (true);
					}
					break;
				}
			} else {
				// 非循环行程的
				startTime.setTime(item.getStartCalendar().getTime());
				Alert_startTime.setTime(startTime.getTime());
				endTime.setTime(item.getEndCalendar().getTime());
				Alert_endTime.setTime(endTime.getTime());
				// A one-off entry is not stepped, so its widened window may lie wholly in the
				// past; the choice below then still returns its widened end.
				Alert_startTime.setTimeInMillis(startTime.getTimeInMillis()
						- item.getAlert_minitus_before() * 60000);
				Alert_endTime.setTimeInMillis(endTime.getTimeInMillis()
						+ item.getAlert_minitus_after() * 60000);
			}

			// With 10 before-minutes, no after-minutes and an occurrence from 09:00 to 10:00: at
			// 08:00 the widened start of 08:50 is ahead, so 08:50 is returned. At 09:30 it has
			// passed, so 10:00 is returned.
			if (Alert_startTime.compareTo(currCalendar) > 0
					&& item.getAlert_minitus_before() > 0) {
				result = Alert_startTime;
			} else if (Alert_endTime.compareTo(currCalendar) > 0
					&& item.getAlert_minitus_after() > 0) {
				// When the widened start has passed or before-minutes is not positive, both
				// remaining branches yield the widened end, so an enabled alert never yields null.
				result = Alert_endTime;
			} else
				result = Alert_endTime;
		}

		return result;
	}

	/**
	 * 计算calendar所属月的1号是否在指定星期几之后，是则周偏移为1，否则为0
	 * 
	 * @param calendar
	 * @param weekDay
	 * @return
	 */
	private static int getWeekOffset(Calendar calendar, int weekDay) {
		// Works on a copy so the caller's calendar is untouched. It moves the copy to day 1 of its
		// month and compares that weekday with weekDay, both Calendar constants from Sunday 1 to
		// Saturday 7. A month starting on Friday (6) gives 1 for Tuesday (3) and 0 for Saturday
		// (7).
		Calendar tmpCalendar = Calendar.getInstance();
		tmpCalendar.setTime(calendar.getTime());
		tmpCalendar.set(Calendar.DAY_OF_MONTH, 1);
		return tmpCalendar.get(Calendar.DAY_OF_WEEK) <= weekDay ? 0 : 1;
	}

	/**
	 * 计算两个时间的天数差
	 * 
	 * @param time1
	 * @param time2
	 * @return 天数差
	 */
	private static int getDiffDay(Calendar time1, Calendar time2) {
		// Counts whole days from time1 to time2 by truncating the millisecond gap. time1 moves to
		// hour 0 and time2 to hour 1 of their own days, with minutes and seconds kept. The extra
		// hour keeps a span shortened by a one-hour daylight-saving shift at its full day count.
		// From 15:40 on day 10 to 08:05 on day 13, the copies are 00:40 and 01:05, three days and
		// 25 minutes apart, giving 3.
		Calendar tmpCalendar = Calendar.getInstance();
		tmpCalendar.setTime(time1.getTime());
		tmpCalendar.set(Calendar.HOUR_OF_DAY, 0);

		Calendar tmpCalendar2 = Calendar.getInstance();
		tmpCalendar2.setTime(time2.getTime());
		tmpCalendar2.set(Calendar.HOUR_OF_DAY, 1);

		return (int) ((tmpCalendar2.getTimeInMillis() - tmpCalendar
				.getTimeInMillis()) / (1000 * 60 * 60 * 24));
	}

	// 前者晚于后者，且相差不超过15秒
	public static boolean compare(Calendar time1, Calendar time2) {
		// True only when time1 is later than time2 by more than 0 and at most 15000 milliseconds.
		// A difference of 15000 gives true, while 0, 15001 or any negative difference gives false.
		boolean result = false;

		long diff = time1.getTimeInMillis() - time2.getTimeInMillis();
		if (diff <= 15000L && (diff > 0)) {
			result = true;
		}

		return result;
	}

	/**
	 * 循环行程的每个行程日是否都在给定的日期列表中
	 * 
	 * @param task
	 * @param day
	 * @return
	 */
	public static boolean isRouteScheduleComplete(ScheduleTaskEntity task,
			long[] day) {
		// Walks calendar days from the task's start to its end and asks isTodayTask whether each
		// is an occurrence. Every occurrence day must match some entry of day by
		// MyTimeUtils.isSameDay, and the first unmatched one returns false. A null task or a null
		// or empty day array returns false before walking, and a span with no occurrences returns
		// true.
		boolean result = false;

		if (day == null || day.length == 0) {
			return result;
		}

		if (task == null) {
			return result;
		}

		// The task's own calendars are read without copying; only tempTime is advanced.
		Calendar startTime = task.getStartCalendar();
		Calendar endTime = task.getEndCalendar();
		Calendar tempTime = Calendar.getInstance();
		// tempTime keeps the start's time of day on every step, so each day is probed at that
		// clock time. For a one-off entry, this makes every day from start to end an occurrence.
		tempTime.setTime(startTime.getTime());

		// Inclusive: a probe exactly at the end moment is still checked.
		while (tempTime.compareTo(endTime) <= 0) {
			// 看看当前是否是行程日期
			if (ScheduleTaskUtils.isTodayTask(task, tempTime)) { // 是行程日期
				// The isTodayTask call above replaces the static startTime and endTime on each
				// probed day, so afterwards they describe the last day probed.
				boolean isHave = false;
				// Linear search for an entry on the same calendar day as the probe.
				for (int i = 0; i < day.length; i++) {
					if (MyTimeUtils.isSameDay(tempTime.getTimeInMillis(),
							day[i])) {
						isHave = true;
						break;
					}
				}

				if (!isHave) {
					return result;
				}
			}

			// 移到明天
			tempTime.add(Calendar.DAY_OF_YEAR, 1);
		}

		// Reached when every occurrence in the span was matched, or when there was none.
		return true;
	}

}
