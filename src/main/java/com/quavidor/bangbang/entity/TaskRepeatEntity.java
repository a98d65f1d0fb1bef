/*
 * Holds one repeat rule for an event as a row of the ORMLite table "taskRepeatType". The rule is a
 * RepeatType plus interval counts and calendar positions. The no-arg constructor and init() set
 * every persisted repeat setting to None, zero or false. The copy constructor copies only the id
 * and the annotated fields. RepeatType converts to and from int codes, and any unknown code
 * becomes None. The annotated type column reads any stored name it does not recognise as None.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "taskRepeatType")
public class TaskRepeatEntity {

	/* ========== 0:无循环;1:按天循环;2:按周循环;3:按月循环;4:按年循环 ==========  */
	public enum RepeatType {
		/**
		 * Each constant carries the int code listed in the comment above, and getType() returns
		 * that code.
		 */
		None(0), ByDay(1), ByWeek(2), ByMonth(3), ByYear(4);
		int type;

		RepeatType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		/**
		 * The switch starts from None, so a code outside 0..4 such as 7 or -1 matches no case and
		 * returns None, never null.
		 */
		public static RepeatType getRepeatType(int type_temp) {
			RepeatType type = RepeatType.None;
			switch (type_temp) {
			case 0:
				type = RepeatType.None;
				break;
			case 1:
				type = RepeatType.ByDay;
				break;
			case 2:
				type = RepeatType.ByWeek;
				break;
			case 3:
				type = RepeatType.ByMonth;
				break;
			case 4:
				type = RepeatType.ByYear;
				break;
			}
			return type;
		}
	}

	/* ========== 重复表主键ID ========== */
	@DatabaseField(canBeNull = false, unique = true, id = true)
	private int id;
	/* ========== 外键日程表ID ========== */
	@DatabaseField
	private int event_id;

	/* ========== 按年重复间隔 ========== */
	@DatabaseField
	private int every_year;

	/* ========== 按月重复间隔 ========== */
	@DatabaseField
	private int every_month;

	/* ========== 按周重复间隔 ========== */
	@DatabaseField
	private int every_week;

	/* ========== 按日重复间隔 ========== */
	@DatabaseField
	private int every_day;

	/* ========== 仅在工作日 ========== */
	@DatabaseField
	private boolean is_workday;

	/* ========== 第几月 ========== */
	@DatabaseField
	private int month;

	/* ========== 当月的第几天 ========== */
	@DatabaseField
	private int day;

	/* ========== 第几个星期几 ========== */
	@DatabaseField
	private int weekofmonth;

	/* ========== 星期几 ========== */
	@DatabaseField
	private int dayofweek;

	/* ========== 重复类型 ========== */
	@DatabaseField(unknownEnumName = "None")
	private RepeatType type;

	/* ========== 重复型提醒文字 ========== */
	private String message;
	private long startDate;
	private long endDate;
	private int enddate_utc;

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * ORMLite builds rows through this no-arg constructor. The id field is declared id = true
	 * rather than generatedId, so the caller must set it before saving.
	 */
	public TaskRepeatEntity() {
		super();
		type = RepeatType.None;
		every_year = 0;
		every_month = 0;
		every_week = 0;
		every_day = 0;
		is_workday = false;
		month = 0;
		day = 0;
		weekofmonth = 0;
		dayofweek = 0;
	}

	/**
	 * The copy keeps the same id, so it maps to the same primary key as the source. message,
	 * startDate, endDate and enddate_utc are not copied and stay null or 0.
	 */
	public TaskRepeatEntity(TaskRepeatEntity task) {
		this.id = task.getId();
		this.event_id = task.getEvent_id();
		this.type = task.getType();
		this.every_year = task.getEvery_year();
		this.every_month = task.getEvery_month();
		this.every_week = task.getEvery_week();
		this.every_day = task.getEvery_day();
		this.is_workday = task.isWorkday();
		this.month = task.getMonth();
		this.day = task.getDay();
		this.weekofmonth = task.getWeekofmonth();
		this.dayofweek = task.getDayofweek();
	}

	/**
	 * Resets only the repeat settings, the same ones the no-arg constructor sets. id, event_id and
	 * the non-persisted fields keep their values, so the row can be cleared to None in place.
	 */
	public void init() {
		type = RepeatType.None;
		every_year = 0;
		every_month = 0;
		every_week = 0;
		every_day = 0;
		is_workday = false;
		month = 0;
		day = 0;
		weekofmonth = 0;
		dayofweek = 0;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEvent_id() {
		return event_id;
	}

	public void setEvent_id(int event_id) {
		this.event_id = event_id;
	}

	public int getEvery_year() {
		return every_year;
	}

	public void setEvery_year(int every_year) {
		this.every_year = every_year;
	}

	public int getEvery_month() {
		return every_month;
	}

	public void setEvery_month(int every_month) {
		this.every_month = every_month;
	}

	public int getEvery_week() {
		return every_week;
	}

	public void setEvery_week(int every_week) {
		this.every_week = every_week;
	}

	public int getEvery_day() {
		return every_day;
	}

	public void setEvery_day(int every_day) {
		this.every_day = every_day;
	}

	public boolean isWorkday() {
		return is_workday;
	}

	public void setWorkday(boolean is_workday) {
		this.is_workday = is_workday;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getDayofweek() {
		return dayofweek;
	}

	public void setDayofweek(int dayofweek) {
		this.dayofweek = dayofweek;
	}

	public int getEnddate_utc() {
		return enddate_utc;
	}

	public void setEnddate_utc(int enddate_utc) {
		this.enddate_utc = enddate_utc;
	}

	public RepeatType getType() {
		return type;
	}

	public void setType(RepeatType type) {
		this.type = type;
	}

	/**
	 * Goes through getRepeatType, so setType(3) gives ByMonth and setType(9) gives None.
	 */
	public void setType(int type) {
		this.type = RepeatType.getRepeatType(type);
	}

	public int getWeekofmonth() {
		return weekofmonth;
	}

	public void setWeekofmonth(int weekofmonth) {
		this.weekofmonth = weekofmonth;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * startDate and endDate are left out of this text.
	 */
	@Override
	public String toString() {
		return "TaskRepeatEntity [id=" + id + ", type=" + type + ", event_id=" + event_id + ", every_year=" + every_year + ", every_month=" + every_month + ", every_week=" + every_week
				+ ", every_day=" + every_day + ", is_workday=" + is_workday + ", month=" + month + ", day=" + day + ", weekofmonth=" + weekofmonth + ", dayofweek=" + dayofweek + ", message="
				+ message + ", enddate_utc=" + enddate_utc + "]";
	}

}
