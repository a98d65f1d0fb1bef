/*
 * Static helpers that turn millisecond timestamps into interval categories, whole-unit
 * differences, day, week and month boundaries, and Chinese display strings. The calendar-based
 * methods read fields through a new Calendar or SimpleDateFormat in the default time zone and
 * locale, and several compare against System.currentTimeMillis(), so their results depend on the
 * device clock and zone. The display methods build on one another: getTimeSpace2(Long) combines
 * isToday, isSameDay, isSameWeek, getWeekOfDayString and the format helpers, and isSameDay defers
 * to TimeUtils.getDateNotMin. No state is kept between calls.
 */
package com.quavidor.bangbang.util;

import com.quavidor.lib.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyTimeUtils {
	
	/**
	 * 时间间隔类型
	 */
	public enum TimeSpaceType {
		/**
		 * 年间隔
		 */
		SPACE_YEAR,
		/**
		 * 月间隔
		 */
		SPACE_MONTH,
		/**
		 * 星期间隔
		 */
		SPACE_WEEK,
		/**
		 * 天间隔
		 */
		SPACE_DAY,
		/**
		 * 两天间隔
		 */
		SPACE_TOMMORROW,
		/**
		 * 小时间隔
		 */
		SPACE_HOUR,
		/**
		 * 分钟间隔
		 */
		SPACE_MIN,
		/**
		 * 现在
		 */
		NOW,
		/**
		 * 以前
		 */
		BEFORE
	}
	
	/**
	 * 计算时间间隔
	 * @param timeMill
	 * @return
	 */
	public static TimeSpaceType getTimeSpaceType(long timeMill){		
		// Classifies how far timeMill lies in the future. The offset is timeMill minus now, so any
		// past time returns BEFORE first. A later calendar year wins over every interval.
		// Otherwise thresholds are tested from largest to smallest, with a month taken as 30 days,
		// so each bucket covers up to the next larger threshold. Example: 50 hours ahead within
		// the same year fails month (720 h) and week (168 h) but passes 48 h, giving
		// SPACE_TOMMORROW; 30 hours ahead gives SPACE_DAY.
		Calendar c = Calendar.getInstance();		
		Long min = 1000 * 60l ;  				// 一分钟的毫秒值，根据毫秒值判断
		Long hour = min * 60l ;  				// 一小时的毫秒值		
		Long tommorrow = hour * 48l ; 			// 两天
		Long day = hour * 24l ; 				// 一天		
		Long month = day * 30l ; 				// 一月的毫秒值
		Long week = hour * 24l *7l ;       		// 一周		
		Long currentTime = System.currentTimeMillis() ;	// 当前时间毫秒数
		Long timeSpace = timeMill - currentTime;		// 时间间隔
		
		// 已过去的时间
		if(timeSpace < 0){
			return TimeSpaceType.BEFORE;
		}
		
		Date date = new Date(timeMill);
		// Date.getYear() counts from 1900, so adding 1900 gives the calendar year; a target one
		// minute into next year already yields SPACE_YEAR.
		if(date.getYear() + 1900 - c.get(Calendar.YEAR) > 0){
			int i = c.get(Calendar.YEAR) - date.getYear();
			return TimeSpaceType.SPACE_YEAR;
		} else if(timeSpace >= month){
			return TimeSpaceType.SPACE_MONTH;
		} else if(timeSpace >= week){
			return TimeSpaceType.SPACE_WEEK;
		} else if(timeSpace >= tommorrow  ){
			return TimeSpaceType.SPACE_TOMMORROW;
		} else if(timeSpace >= day){
			return TimeSpaceType.SPACE_DAY;
		} else if(timeSpace >= hour){
			return TimeSpaceType.SPACE_HOUR;
		} else if(timeSpace >= min){
			return TimeSpaceType.SPACE_MIN;		
		}else {
			return TimeSpaceType.NOW;
		}				
	}
	
	/**
	 * 计算两个天数之间间隔：相差的天数
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static int getTimeSpaceDay(long time1, long time2){		
		Calendar c = Calendar.getInstance();		
		Long min = 1000 * 60l ;  				// 一分钟的毫秒值，根据毫秒值判断
		Long hour = min * 60l ;  				// 一小时的毫秒值				
		Long day = hour * 24l ; 				// 一天				
		Long tommorow = day * 2l ; 				// 两天
		Long month = day * 30l ; 				// 一月的毫秒值
		Long week = hour * 24l *7l ;       		// 一周		
		// The absolute value makes argument order irrelevant, and the division truncates, so 47
		// hours apart gives 1; this counts elapsed 24-hour spans, not calendar dates crossed.
		Long timeSpace = Math.abs(time1 - time2);		
		return (int)(timeSpace /day);		
	}
	
	/**
	 * 计算两个时间相差的小时
	 * @param timeEnd
	 * @param timeBegin
	 * @return
	 */
	public static int getTimeSpanHour(long timeEnd, long timeBegin){
		// Integer division truncates toward zero, so 90 minutes gives 1 and an end before the
		// begin gives a negative count.
		int hour = (int)((timeEnd - timeBegin) / (3600*1000));//小时
		return hour;
	}
	
	/**
	 * 计算两个时间相差的分钟
	 * @param timeEnd
	 * @param timeBegin
	 * @return int
	 */
	public static int getTimeSpanMinutes(long timeEnd, long timeBegin){
		// Same truncation as getTimeSpanHour: 119 seconds gives 1, 59 seconds gives 0.
		int min = (int)((timeEnd - timeBegin) / (60 * 1000));//分钟
		return min;
	}
	
	/**
	 * 判断两个时间是否为同一天
	 */
	public static boolean isSameDay(long time1, long time2){
		// Two instants count as one day when TimeUtils.getDateNotMin renders them as equal
		// strings, so the day boundary follows that formatter.
		String str1 = TimeUtils.getDateNotMin(time1);
		String str2 = TimeUtils.getDateNotMin(time2);
		return str1.equals(str2);
	}
	
	/**
	 * 判断是否为今天
	 */
	public static boolean isToday(long time){
		return isSameDay(time, System.currentTimeMillis());
	}
	
	/**
	 * 获取指定时间当天零点的毫秒值，去掉 小时、分钟、秒
	 * 
	 */
	public static long getNotHourTime(long time){
		Calendar cal = Calendar.getInstance(); 
		cal.setTimeInMillis(time);
		Calendar cal2 = Calendar.getInstance();
		cal2.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE),0, 0, 0);
		// The six-argument set keeps the millisecond field from getInstance's current time, so it
		// is cleared here; otherwise the result would carry up to 999 stray milliseconds.
		cal2.set(Calendar.MILLISECOND, 0);
		return  cal2.getTimeInMillis();
	}
	
	/**
     * 判断是否为同一周  
     * @param time
     * @param time2
     * @return
     */
    public static boolean isSameWeek(long time, long time2) {
        Calendar ca = Calendar.getInstance();
        // 得到第一个日期
        Date date1 = new Date(time);
        Date date2 = new Date(time2);
        ca.setTime(date1);
        int week1 = ca.get(Calendar.WEEK_OF_YEAR);
        
     // 得到第二个日期
        ca.setTime(date2);
        int week2 = ca.get(Calendar.WEEK_OF_YEAR);
       // Equal week numbers alone would also match the same week in another year, so the two times
       // must also be under 7 days apart. Week boundaries follow the default locale's first day of
       // week.
       return week1 == week2 && Math.abs(time - time2) < 7l * 24l * 60l * 60l * 1000l;
    }
	
   /**
    * 获取同一周起始时间，开始时间和结束时间
    * @return
    */
   public static long[] getSameWeekStartAndEndTime() {
	   long[] date = { 0, 0 };
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// 星期日~星期六	1~7
		int day_of_week = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 ;
		cal.add(Calendar.DATE, -day_of_week);
		date[0] = cal.getTimeInMillis();

		// The end starts from the Monday just found, set to 23:59:59 and moved 6 days on to
		// Sunday; the millisecond stays 0 from the earlier clear.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 23, 59, 59);
		cal.add(Calendar.DATE, 6);
		date[1] = cal.getTimeInMillis();

		return date;
   }
   
   
   /**
    * 获取同一周起始时间，开始时间和结束时间
    * @return
    */
   public static long[] getSameWeekStartAndEndTime2() {
	   long[] date = { 0, 0 };
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// 星期日~星期六	1~7
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK) - 1 ;
		cal.add(Calendar.DATE, -day_of_week);
		date[0] = cal.getTimeInMillis();

		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 23, 59, 59);
		cal.add(Calendar.DATE, 6);
		date[1] = cal.getTimeInMillis();

		return date;
   }
   /**
    * 本周开始日期
    * @return
    */
   public static long getTimesWeekStart() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// 星期日~星期六	1~7
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK) - 1 ;
		cal.add(Calendar.DATE, -day_of_week);//本周开始 星期日
		return cal.getTimeInMillis();
	}
	/**
	 * 当天23:59:59往后推6天的时间
	 * @return
	 */
	public static long getTimesWeekEnd() {
		// Counts from today rather than from the week start, so it lands on the same day as the
		// end of getSameWeekStartAndEndTime2 only when today is Sunday.
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 23, 59, 59);
		cal.add(Calendar.DATE, 6);
		return cal.getTimeInMillis();
	}
	
	public static long getTimesMonthmorning(){
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// In the Gregorian calendar the actual minimum day is 1, giving 00:00:00.000 on the first
		// of the current month.
		cal.set(Calendar.DAY_OF_MONTH,   cal.getActualMinimum(Calendar.DATE));
		return cal.getTimeInMillis();
	}
	public static long getTimesMonthnight(){
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// 月末
		cal.set(Calendar.DAY_OF_MONTH,   cal.getActualMaximum(Calendar.DATE));
		// The default lenient calendar rolls hour 24 over to 00:00 of the next day, so the result
		// is the first instant of next month: in a 30-day month, day 30 hour 24 becomes day 1 of
		// the following month.
		cal.set(Calendar.HOUR_OF_DAY, 24);
		return cal.getTimeInMillis();
	}
	
	
   /**
    * 获取当前日期起始时间，开始时间和结束时间
    * @return
    */
   public static long[] getSameDayStartAndEndTime() {
		long[] date = { 0, 0 };
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		date[0] = cal.getTimeInMillis();

		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 23, 59, 59);
		date[1] = cal.getTimeInMillis();

		return date;
	}
   
   /**
    * 获取指定日期起始时间，开始时间和结束时间
    * @return
    */
   public static long[] getSameDayStartAndEndTime(long timeMills) {
		long[] date = { 0, 0 };
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMills);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		date[0] = cal.getTimeInMillis();

		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 23, 59, 59);
		date[1] = cal.getTimeInMillis();

		return date;
	}
	

	
	/**
	 * 根据传入的毫秒值，显示对应的时间格式及具体描述
	 * @param timeMill 毫秒值(ms)
	 * @return
	 */
	public static String getTimeSpace(long timeMill){		
		Calendar c = Calendar.getInstance();		
		Long min = 1000 * 60l ;  							// 一分钟的毫秒值，根据毫秒值判断
		Long hour = min * 60l ;  						 	// 一小时的毫秒值					 
		Long day = hour * 24l ; 							// 一天				
		Long month = day * 30l ; 							// 一月的毫秒值
		Long week = hour * 24l *7l ;       					// 一周		
		Long currentTime = System.currentTimeMillis() ;		// 当前时间毫秒数
		// Elapsed time since timeMill, the opposite sign from getTimeSpaceType. The tests use
		// strict greater-than, so exactly one hour ago reads as 60分钟前. Example: 3 hours ago is
		// 10,800,000 ms, more than an hour but less than a day, so 10,800,000 / 3,600,000 = 3
		// gives 3小时前.
		Long timeSpace = currentTime - timeMill;			// 时间间隔
		String time = null;
		
		Date date = new Date(timeMill);
		// Any earlier calendar year gives a whole-year count even when only a day has passed: on 1
		// January, the previous 31 December gives 1年前.
		if(c.get(Calendar.YEAR) - (date.getYear() + 1900) > 0){
			int i = c.get(Calendar.YEAR) - (date.getYear() + 1900);
			time = i + "年前";
		} else if(timeSpace > month){
			time = timeSpace/month + "月前";
		} else if(timeSpace > week  ){
			time = timeSpace/week + "周前";
		} else if(timeSpace > day){
			time = timeSpace/day + "天前";
		} else if(timeSpace > hour){
			time = timeSpace/hour + "小时前";
		} else if(timeSpace > min){
			time = timeSpace/min + "分钟前";
		} else{
			// Reached for under a minute, and also for any future time, whose negative span fails
			// every test.
			time = "刚刚";
		}
		return time;
	}
	
	/**
	 * 比较timeMil1和timeMill2的时分
	 * @param timeMills1
	 * @param timeMills2
	 * @return
	 * 	timeMills1 与其当天配上 timeMills2 时分的时间相差的分钟数
	 */
	public static long compareHourAndMin(long timeMills1, long timeMills2){
		Calendar calender1 = Calendar.getInstance();
		calender1.setTimeInMillis(timeMills1);
		Calendar calender2 = Calendar.getInstance();
		calender2.setTimeInMillis(timeMills2);
		
		Calendar calender3 = Calendar.getInstance();
		// Puts timeMills2's hour and minute on timeMills1's date with zero seconds, so the
		// subtraction compares time of day only.
		calender3.set(calender1.get(Calendar.YEAR), calender1.get(Calendar.MONTH), 
				calender1.get(Calendar.DAY_OF_MONTH), calender2.get(Calendar.HOUR_OF_DAY),
				calender2.get(Calendar.MINUTE), 0);
		calender3.set(Calendar.MILLISECOND, 0);

		// Division truncates toward zero: 10:30:45 against 09:15 is 75 minutes 45 seconds, giving
		// 75; an earlier time of day gives a negative result.
		return (calender1.getTimeInMillis()-calender3.getTimeInMillis())/60000;
	}

	
   public static String getDateENMin(long timeMills) {
	   SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
	   String date1 = format1.format(new Date(timeMills));
	   return date1;
   }
   
   
   public static String getWeekOfDayString(Calendar calendar){
	   
	   // Any value outside SUNDAY to SATURDAY falls to the default branch and returns the empty
	   // string.
	   int day = calendar.get(Calendar.DAY_OF_WEEK);
	   String weekofDay = "";
	   switch (day) {
		case Calendar.SUNDAY:
			weekofDay = "周日";
			break;
		case Calendar.MONDAY:
			weekofDay = "周一";
			break;
		case Calendar.TUESDAY:
			weekofDay = "周二";
			break;
		case Calendar.WEDNESDAY:
			weekofDay = "周三";
			break;
		case Calendar.THURSDAY:
			weekofDay = "周四";
			break;
		case Calendar.FRIDAY:
			weekofDay = "周五";
			break;
		case Calendar.SATURDAY:
			weekofDay = "周六";
			break;
		default:
			break;
		}
	   
	   return weekofDay;
   }
	/**
	 * 按 getTimeSpace 的规则显示对应的时间描述
	 * @param date
	 * @return
	 */
	public static String getTimeSpace2(Date date){		
		return getTimeSpace(date.getTime());
	}
	
	
	/**
	 * 显示对应的时间格式及具体描述，按要求
	 * @param timeMill 毫秒值(ms)
	 * @return
	 * 	两天内显示   今天/昨天 HH:mm
	 * 	一周内同一周显示周几，否则显示 MM月dd日；往年显示完整日期
	 */
	public static String getTimeSpace2(Long timeMill){		
		// A previous calendar year gives the full date, and more than 7 days gives month and day.
		// From 2 to 7 days, or from the day before yesterday, it gives the weekday when in the same
		// week as now, otherwise month and day. Today and yesterday give "今天" or "昨天" with HH:mm.
		Calendar c = Calendar.getInstance();		
		Long min = 1000 * 60l ;  							// 一分钟的毫秒值，根据毫秒值判断
		Long hour = min * 60l ;  						 	// 一小时的毫秒值					 
		Long day = hour * 24l ; 							// 一天		
		Long month = day * 30l ; 							// 一月的毫秒值
		Long week = day * 7l ;      						// 一周天数		
		Long currentTime = System.currentTimeMillis() ;		// 当前时间毫秒数
		// Unboxing a null timeMill throws here; the span is negative for a future time.
		Long timeSpace = currentTime - timeMill;			// 时间间隔
		String time = null;
		
		Date date = new Date(timeMill);
		if(c.get(Calendar.YEAR) - (date.getYear() + 1900) > 0){
			time = getDateENNotSecond(timeMill);
		} else if(timeSpace > week  ){
			time =  getDateCNNotYear(timeMill);
		} else if(timeSpace >= day + day || !isToday(timeMill) && !isSameDay(timeMill, currentTime - day)){
			 Calendar calendar = Calendar.getInstance();
			 calendar.setTimeInMillis(timeMill);
			// isSameWeek needs equal WEEK_OF_YEAR and a gap under 7 days, so a date from the
			// previous week shows as MM月dd日.
			if(isSameWeek(currentTime, timeMill)){
				time = getWeekOfDayString(calendar);
			}else{
				time =  MyTimeUtils.getDateCNNotYear(timeMill);
			}
		} else {// 两天内：今天或昨天
			// Reached only when under two days have passed and the time is today or yesterday.
			time = isToday(timeMill)? "今天 " + getDateENMin(timeMill):"昨天 "+ getDateENMin(timeMill);
		} 
		return time;
	}
	
	/**
	 * 展示样式  "yyyy年MM月dd HH:mm"
	 * @param timeMills
	 * @return
	 */
   public static String getDateENNotSecond(long timeMills) {
	   SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd HH:mm");
	   String date1 = format1.format(new Date(timeMills));
	   return date1;
   }
   
   /**
    * 展示样式  "MM月dd日"
    * @param timeMills
    * @return
    */
   public static String getDateCNNotYear(long timeMills) {
	   SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
	   String date = format.format(new Date(timeMills));
	   return date;
   }


   /**
    * 展示样式  "MM-dd"
    * @param timeMills
    * @return
    */
  public static String getDateCNNotYearCN(long timeMills) {
	  SimpleDateFormat format = new SimpleDateFormat("MM-dd");
	  String date = format.format(new Date(timeMills));
	  return date;
  }
  /**
   * 毫秒值转为时间戳，单位：s
   * @return
   */
  public static long getUnixStamp(long timeMills){
	  // Integer division truncates toward zero and drops the sub-second part: 1,999 ms gives 1.
	  return timeMills / 1000 ;
  }
	
}
