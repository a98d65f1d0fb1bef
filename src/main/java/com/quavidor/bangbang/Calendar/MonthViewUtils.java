package com.quavidor.bangbang.Calendar;

import com.quavidor.bangbang.util.MyTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the week rows of a month grid.
 */
public class MonthViewUtils {

	/**
	 * Week rows from the Sunday on or before the 1st to the week of the month's last day, at most
	 * 6; days of the neighbouring months fill the first and last rows and are not current-month
	 * or selectable. The day of selected is marked selected if it lies in the month. Each cell's
	 * date is its day at the time of day of the month's date.
	 */
	public static List<List<MonthCellDescriptor>> getMonthCells(MonthDescriptor month, Calendar selected) {
		// The cells keep the time of day of the month's date: callers test a task against a cell
		// with ScheduleTaskUtils.isTodayTask, whose day window keeps a task's seconds.
		Calendar cal = Calendar.getInstance();
		cal.setTime(month.getDate());
		cal.set(month.getYear(), month.getMonth(), 1);
		Calendar nextMonth = (Calendar) cal.clone();
		nextMonth.add(Calendar.MONTH, 1);
		// The header's weekday names start on Sunday.
		cal.add(Calendar.DATE, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));

		List<List<MonthCellDescriptor>> cells = new ArrayList<List<MonthCellDescriptor>>();
		while (cal.before(nextMonth) && cells.size() < 6) {
			List<MonthCellDescriptor> week = new ArrayList<MonthCellDescriptor>();
			for (int c = 0; c < 7; c++) {
				boolean isCurrentMonth = cal.get(Calendar.MONTH) == month.getMonth();
				boolean isSelected = isCurrentMonth && MyTimeUtils.isSameDay(cal.getTimeInMillis(), selected.getTimeInMillis());
				boolean isToday = MyTimeUtils.isToday(cal.getTimeInMillis());
				week.add(new MonthCellDescriptor(cal.getTime(), isCurrentMonth, isCurrentMonth, isSelected, isToday,
						false, cal.get(Calendar.DAY_OF_MONTH), MonthCellDescriptor.RangeState.NONE));
				cal.add(Calendar.DATE, 1);
			}
			cells.add(week);
		}
		return cells;
	}
}
