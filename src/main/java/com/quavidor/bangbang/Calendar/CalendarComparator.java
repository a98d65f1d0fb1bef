/*
 * Orders schedule tasks by start time, with full-day tasks placed ahead of timed tasks that start
 * on the same day; compare decides by day first and hands same-day pairs to isSameDayCompare.
 */
package com.quavidor.bangbang.Calendar;

import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.util.MyTimeUtils;

import java.util.Calendar;
import java.util.Comparator;

/**
 * 日程默认按开始时间升序排序
 */
public class CalendarComparator implements Comparator<ScheduleTaskEntity> {
	@Override
	public int compare(ScheduleTaskEntity lhs, ScheduleTaskEntity rhs) {

		// Day equality is checked on the raw start milliseconds, and tasks on different days are
		// ordered by their full start calendars.
		long time1=lhs.getStartCalendar().getTimeInMillis(),time2=rhs.getStartCalendar().getTimeInMillis();
		boolean isSameDay= MyTimeUtils.isSameDay(time1,time2);
		if(!isSameDay){
				return lhs.getStartCalendar().compareTo(rhs.getStartCalendar());
		}
		else{
			return isSameDayCompare(lhs, rhs);
		}
	}

	/**
	 * 同一天的若为全天全天优先，其次按开始时间升序
	 */
	private int isSameDayCompare(ScheduleTaskEntity lhs,ScheduleTaskEntity rhs){
		//同一天的若为全天全天优先，其次按开始时间升序
		if(lhs.isFullDayTask()&&rhs.isFullDayTask()){
			// Two full-day tasks on the same day count as equal, so their start times are not
			// compared.
			return 0;
		}
		else if(lhs.isFullDayTask()&&!rhs.isFullDayTask()){
			// Example: on one day, a full-day task and a task starting at 09:00 return -1, so the
			// full-day task comes first.
			return -1;
		}
		else if(!lhs.isFullDayTask()&&rhs.isFullDayTask()){
			return 1;
		}
		return lhs.getStartCalendar().compareTo(rhs.getStartCalendar());
	}
	
	/**
	 * 把日程的开始时间移到今天并返回
	 */
	private long getTodayStartTime(ScheduleTaskEntity taskEntity){
		Calendar calendar = taskEntity.getStartCalendar();
		Calendar endCalendar = taskEntity.getEndCalendar();
		// Only year and day of year are replaced with today's values, so the task's hour and
		// minute are kept on today's date.
		Calendar calendarNow = Calendar.getInstance();		
		calendar.set(Calendar.YEAR, calendarNow.get(Calendar.YEAR));
		calendar.set(Calendar.DAY_OF_YEAR, calendarNow.get(Calendar.DAY_OF_YEAR));
		
		return calendar.getTimeInMillis();
	}
	
	/**
	 * 比较今天的日程
	 */
	private int isToday(ScheduleTaskEntity lhs,ScheduleTaskEntity rhs){
		Calendar calendar1 =lhs.getStartCalendar();
		Calendar calendar2 =rhs.getStartCalendar();
		long lht=getTodayStartTime(lhs);
		long rht=getTodayStartTime(rhs);

		lhs.setStartTime_utc(lht);
		rhs.setEndTime_utc(rht);
		return isSameDayCompare(lhs,rhs);
		
	}

}
