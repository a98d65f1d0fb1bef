/*
 * Persists one schedule entry as a row of the ORMLite table "schedule" and keeps several
 * overlapping views of its data in step. Start and end times are stored as millisecond longs,
 * while Calendar objects are built lazily from them and, once present, become the source that the
 * getters read back into the longs. Alert offsets are kept both as minute counts and as AlertType
 * constants, and paired converters rewrite one from the other. Repeat rules live only in memory as
 * a list of TaskRepeatEntity copies, and the route flag is recomputed from that list whenever it
 * is read. Completion times accumulate in a comma-separated string that is split back into
 * millisecond values on demand.
 */
package com.quavidor.bangbang.entity;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.schedule.ScheduleTaskUtils;
import com.quavidor.lib.bean.BaseEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@DatabaseTable(tableName = "schedule")
public class ScheduleTaskEntity extends BaseEntity {

	/**
	 * Each constant carries a code from 0 to 7 equal to its declaration position; the minute
	 * counts they stand for live in the converters further down, not in the enum.
	 */
	public enum AlertType {
		none(0), minute1(1), minute5(2), minute10(3), minute15(4), minute30(5), hour1(
				6), hour2(7);

		int type;

		AlertType(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}

		/**
		 * Maps a code back to its constant; any code outside 0 to 7, such as 8 or -1, falls back
		 * to none instead of throwing.
		 */
		public static AlertType getAlertType(int groupType) {
			AlertType type = AlertType.none;
			switch (groupType) {
			case 0:
				type = AlertType.none;
				break;
			case 1:
				type = AlertType.minute1;
				break;
			case 2:
				type = AlertType.minute5;
				break;
			case 3:
				type = AlertType.minute10;
				break;
			case 4:
				type = AlertType.minute15;
				break;
			case 5:
				type = AlertType.minute30;
				break;
			case 6:
				type = AlertType.hour1;
				break;
			case 7:
				type = AlertType.hour2;
				break;
			default:
				type = AlertType.none;
				break;

			}
			return type;
		}
	}

	private static final long serialVersionUID = 1L;
	@DatabaseField(canBeNull = false, id = true, unique = true)
	private int id;
	@DatabaseField
	private int company_no;
	@DatabaseField
	private long startTime_utc;
	@DatabaseField
	private long endTime_utc;
	@DatabaseField
	private String Title;
	@DatabaseField
	private String Address;
	@DatabaseField
	private String Host;
	@DatabaseField
	private String Description;
	/**
	 * Alert offsets in minutes before and after the task; only 0, 1, 5, 10, 15, 30, 60 and 120
	 * have a matching AlertType, and any other count maps to none when the type is derived.
	 */
	@DatabaseField
	private long alert_minitus_before;
	@DatabaseField
	private long alert_minitus_after;
	/**
	 * If the stored enum name matches no constant, ORMLite loads none instead.
	 */
	@DatabaseField(unknownEnumName = "none")
	private AlertType alert_type_before;
	@DatabaseField(unknownEnumName = "none")
	private AlertType alert_type_after;

	/**
	 * Not a database column, so repeat rules are not saved with this row and must be attached
	 * separately after loading.
	 */
	private List<TaskRepeatEntity> repeatType;
	@DatabaseField
	private boolean isRoute;
	@DatabaseField
	private boolean isAlert;
	@DatabaseField
	private boolean isFullDayTask;
	/**
	 * Unknown stored names load as WAIT_SUBMIT, the same status every constructor here starts a
	 * task with.
	 */
	@DatabaseField(unknownEnumName = "WAIT_SUBMIT")
	private ScheduleTaskStatus taskStatus;

	@DatabaseField
	private String user_guid;
	@DatabaseField
	private long updatedon_utc;
	/**
	 * Not persisted; rebuilt on demand from the millisecond fields. Callers of the getters receive
	 * these same instances, so changing one moves the task's times.
	 */
	private Calendar StartCalendar;
	private Calendar EndCalendar;

	/**
	 * In-memory mirrors of the start and end millis, refreshed by the calendar getters and
	 * setters; the copy constructor resets them to 0.
	 */
	private long startRepeat;
	private long endRepeat;

	// 完成日期, 时间毫秒数
	@DatabaseField(defaultValue = "")
	private String completeTime;

	/**
	 * Cache for the computed alert moment; see getAlertTime.
	 */
	private Calendar AlertTime;

	private String message;

	@DatabaseField
	private long finishedon_utc;

	public String getMessage() {
		return message;
	}

	public long getFinishedon_utc() {
		return finishedon_utc;
	}

	public long getStartRepeat() {
		return startRepeat;
	}

	public long getEndRepeat() {
		return endRepeat;
	}

	public void setFinishedon_utc(long finishedon_utc) {
		this.finishedon_utc = finishedon_utc;
	}

	public String getCompleteTime() {
		return completeTime;
	}

	// 完成的日期，可能为多个
	public long[] getCompleteTimeLong() {
		// An entry of exactly 10 characters is taken as seconds and scaled by 1000; any other
		// length is already milliseconds, so "12345" stays 12345. An entry that fails to parse
		// leaves 0 in its slot rather than shortening the array, and an empty string gives an
		// empty array.
		long[] comleteTimes = new long[0];
		if (!TextUtils.isEmpty(completeTime)) {
			String[] completeTimeString = completeTime.split(",");
			comleteTimes = new long[completeTimeString.length];
			for (int i = 0; i < completeTimeString.length; i++) {
				try {
					if (completeTimeString[i].length() == 10)
						comleteTimes[i] = Long.parseLong(completeTimeString[i]) * 1000;
					else
						comleteTimes[i] = Long.parseLong(completeTimeString[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return comleteTimes;
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
		// Strips a single trailing comma, so "100,200," is stored as "100,200".
		if (!TextUtils.isEmpty(completeTime) && completeTime.endsWith(",")) {
			this.completeTime = completeTime.substring(0,
					completeTime.length() - 1);
		}
	}

	public void appendCompleteTime(long completeTime) {
		// Adds a separator only when the list is non-empty and does not already end in one: ""
		// plus 200 gives "200", and "100" plus 200 gives "100,200". The current string must not be
		// null.
		StringBuilder sb = new StringBuilder(this.completeTime);
		if (this.completeTime.length() > 0 && !this.completeTime.endsWith(","))
			sb.append(",");
		sb.append(completeTime + "");
		this.completeTime = sb.toString();
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ScheduleTaskStatus getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(ScheduleTaskStatus status) {
		taskStatus = status;
	}

	public void setTaskStatus(int status) {
		taskStatus = ScheduleTaskStatus.getTaskStatus(status);
	}

	/**
	 * Codes 0 to 3 index the schedule_status string array, so that resource must list its labels
	 * in code order; DEFAULT, with -1, has no label.
	 */
	public enum ScheduleTaskStatus {
		DEFAULT(-1), DELETE(0), GOING(1), COMPLETE(2), WAIT_SUBMIT(3);

		int status;

		ScheduleTaskStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return this.status;
		}

		public static String getStatusString(Context context,
				ScheduleTaskStatus status) {
			String[] statusString = context.getResources().getStringArray(
					R.array.schedule_status);
			// Keeps DEFAULT from indexing the array at -1; it gets an empty label instead.
			if (status.status < 0)
				return "";
			return statusString[status.status];
		}

		/**
		 * Unknown codes, such as 4, map to DEFAULT rather than failing.
		 */
		public static ScheduleTaskStatus getTaskStatus(int status) {
			ScheduleTaskStatus taskStatus = ScheduleTaskStatus.DEFAULT;
			switch (status) {
			case 0:
				taskStatus = ScheduleTaskStatus.DELETE;
				break;
			case 1:
				taskStatus = ScheduleTaskStatus.GOING;
				break;
			case 2:
				taskStatus = ScheduleTaskStatus.COMPLETE;
				break;
			case 3:
				taskStatus = ScheduleTaskStatus.WAIT_SUBMIT;
				break;
			default:
				taskStatus = ScheduleTaskStatus.DEFAULT;
				break;
			}
			return taskStatus;
		}
	}

	/**
	 * Starts every field at an empty or zero value and the status at WAIT_SUBMIT; the calendars
	 * stay null until first requested.
	 */
	public ScheduleTaskEntity() {
		super();
		company_no = 0;
		startTime_utc = 0;
		endTime_utc = 0;
		repeatType = new ArrayList<TaskRepeatEntity>();
		isRoute = false;
		isAlert = false;
		isFullDayTask = false;
		Title = "";
		Address = "";
		Host = "";
		Description = "";
		alert_minitus_before = 0;
		alert_minitus_after = 0;
		alert_type_before = AlertType.none;
		alert_type_after = AlertType.none;

		taskStatus = ScheduleTaskStatus.WAIT_SUBMIT;
		user_guid = "";
		startRepeat = 0;
		endRepeat = 0;
		completeTime = "";
	}

	/**
	 * Deep copy including the id: calendars are fresh instances and each repeat entry is copied,
	 * so edits to the copy leave the source alone. Reading through getStartCalendar and
	 * getEndCalendar builds the source's calendars if they were still null. finishedon_utc,
	 * message and the cached alert time are not carried over. A null source yields the same
	 * defaults as the no-argument constructor.
	 */
	public ScheduleTaskEntity(ScheduleTaskEntity entity) {
		super();
		if (entity != null) {
			this.id = entity.id;
			this.company_no = entity.company_no;
			StartCalendar = Calendar.getInstance();
			StartCalendar.setTime(entity.getStartCalendar().getTime());
			startTime_utc = entity.getStartCalendar().getTimeInMillis();

			EndCalendar = Calendar.getInstance();
			EndCalendar.setTime(entity.getEndCalendar().getTime());
			endTime_utc = entity.getEndCalendar().getTimeInMillis();
			this.Title = entity.getTitle();
			this.Address = entity.getAddress();
			this.Host = entity.getHost();
			this.Description = entity.getDescription();
			this.isRoute = entity.isRoute;
			this.isAlert = entity.isAlert;
			this.isFullDayTask = entity.isFullDayTask;
			this.alert_minitus_before = entity.getAlert_minitus_before();
			this.alert_minitus_after = entity.getAlert_minitus_after();
			// Types are derived after the minutes are copied, so an offset of 45 minutes becomes
			// none here.
			setAlertTypeBefore();
			setAlertTypeAfter();
			this.repeatType = new ArrayList<TaskRepeatEntity>();
			if (entity.getRepeatType() != null) {
				for (int i = 0; i < entity.getRepeatType().size(); i++) {
					this.repeatType.add(new TaskRepeatEntity(entity
							.getRepeatType().get(i)));
				}
			}
			taskStatus = entity.getTaskStatus();
			user_guid = entity.getUser_guid();
			updatedon_utc = entity.getUpdatedon_utc();
			startRepeat = 0;
			endRepeat = 0;
			completeTime = entity.getCompleteTime();
		} else {
			this.company_no = 0;
			this.startTime_utc = 0;
			this.endTime_utc = 0;
			this.repeatType = new ArrayList<TaskRepeatEntity>();
			this.isRoute = false;
			this.isAlert = false;
			this.isFullDayTask = false;
			this.Title = "";
			this.Address = "";
			this.Host = "";
			this.Description = "";
			this.alert_minitus_before = 0;
			this.alert_minitus_after = 0;
			this.alert_type_before = AlertType.none;
			this.alert_type_after = AlertType.none;
			taskStatus = ScheduleTaskStatus.WAIT_SUBMIT;
			user_guid = "";
			startRepeat = 0;
			endRepeat = 0;
			completeTime = "";
		}
	}

	/**
	 * Parses both strings with the pattern "yyyy-MM-dd   HH:mm", three spaces included, the layout
	 * getStartTime and getEndTime produce. If either fails to parse, the four millisecond fields
	 * stay 0 while the calendars keep the current time or, when only the end fails, the parsed
	 * start.
	 */
	public ScheduleTaskEntity(String title, String start_time, String end_time) {
		super();
		this.company_no = 0;
		alert_minitus_before = 0;
		alert_minitus_after = 0;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
		StartCalendar = Calendar.getInstance();
		EndCalendar = Calendar.getInstance();
		try {
			StartCalendar.setTime(df.parse(start_time));

			EndCalendar.setTime(df.parse(end_time));
			startRepeat = StartCalendar.getTimeInMillis();
			startTime_utc = startRepeat;
			endRepeat = EndCalendar.getTimeInMillis();
			endTime_utc = endRepeat;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.repeatType = new ArrayList<TaskRepeatEntity>();
		this.isRoute = false;
		this.isAlert = false;
		this.isFullDayTask = false;
		this.Title = title;
		this.Address = "";
		this.Host = "";
		this.Description = "";
		this.alert_type_before = AlertType.none;
		// With both types none, these calls set both offsets to 0 and clear isAlert.
		setAlertTimeBefore();
		this.alert_type_after = AlertType.none;
		setAlertTimeAfter();
		taskStatus = ScheduleTaskStatus.WAIT_SUBMIT;
		user_guid = "";
		completeTime = "";
	}

	/**
	 * Overwrites this task with the source's data but keeps this task's id, and unlike the copy
	 * constructor it sets the repeat millis to the copied times. The source's repeat list must not
	 * be null.
	 */
	public void copy(ScheduleTaskEntity entity) {
		this.company_no = entity.company_no;
		// The calendars are copied, not shared, so later changes to one task's calendars do not
		// show in the other. The id is left as it was.
		StartCalendar = (Calendar) entity.getStartCalendar().clone();
		startTime_utc = StartCalendar.getTimeInMillis();
		startRepeat = startTime_utc;
		EndCalendar = (Calendar) entity.getEndCalendar().clone();
		endTime_utc = EndCalendar.getTimeInMillis();
		endRepeat = endTime_utc;
		this.Title = entity.getTitle();
		this.Address = entity.getAddress();
		this.Host = entity.getHost();
		this.Description = entity.getDescription();
		this.isRoute = entity.isRoute;
		this.isAlert = entity.isAlert;
		this.isFullDayTask = entity.isFullDayTask;
		this.alert_minitus_before = entity.getAlert_minitus_before();
		this.alert_minitus_after = entity.getAlert_minitus_after();
		setAlertTypeBefore();
		setAlertTypeAfter();
		this.repeatType = new ArrayList<TaskRepeatEntity>();
		for (TaskRepeatEntity item : entity.getRepeatType()) {
			repeatType.add(new TaskRepeatEntity(item));
		}
		taskStatus = entity.getTaskStatus();
		user_guid = entity.getUser_guid();
		updatedon_utc = entity.getUpdatedon_utc();
		completeTime = entity.getCompleteTime();
	}

	/**
	 * Reads the field directly, so the start calendar must already exist. Each two-digit part is
	 * written as value/10 followed by value%10: month value 3 gives "0" then "3", and hour 9 with
	 * minute 5 gives "09:05". The year is not padded, and a full-day task always shows 00:00.
	 */
	public String getStartTime() {
		String start_time = "";
		if (!isFullDayTask) {
			start_time = StartCalendar.get(Calendar.YEAR)
					+ "-"
					+ (StartCalendar.get(Calendar.MONTH) + 1) / 10
					+ (StartCalendar.get(Calendar.MONTH) + 1) % 10
					+ "-"
					+ StartCalendar.get(Calendar.DAY_OF_MONTH) / 10
					+ StartCalendar.get(Calendar.DAY_OF_MONTH) % 10

					+ "   "
					+ StartCalendar.get(Calendar.HOUR_OF_DAY) / 10
					+ StartCalendar.get(Calendar.HOUR_OF_DAY) % 10
					+ ":"
					+ StartCalendar.get(Calendar.MINUTE) / 10
					+ StartCalendar.get(Calendar.MINUTE) % 10;
		} else {
			start_time = StartCalendar.get(Calendar.YEAR)
					+ "-"
					+ (StartCalendar.get(Calendar.MONTH) + 1) / 10
					+ (StartCalendar.get(Calendar.MONTH) + 1) % 10
					+ "-"
					+ StartCalendar.get(Calendar.DAY_OF_MONTH) / 10
					+ StartCalendar.get(Calendar.DAY_OF_MONTH) % 10 + "   "
					+ "00:00";
		}
		return start_time;
	}

	/**
	 * Same layout as getStartTime, again reading the field directly; a full-day task ends at 23:59
	 * so the range covers the whole day.
	 */
	public String getEndTime() {
		String end_time = "";
		if (!isFullDayTask) {
			end_time = EndCalendar.get(Calendar.YEAR)
					+ "-"
					+ (EndCalendar.get(Calendar.MONTH) + 1) / 10
					+ (EndCalendar.get(Calendar.MONTH) + 1) % 10
					+ "-"
					+ EndCalendar.get(Calendar.DAY_OF_MONTH) / 10
					+ EndCalendar.get(Calendar.DAY_OF_MONTH) % 10
					+ "   "
					+ EndCalendar.get(Calendar.HOUR_OF_DAY) / 10
					+ EndCalendar.get(Calendar.HOUR_OF_DAY) % 10
					+ ":"
					+ EndCalendar.get(Calendar.MINUTE) / 10
					+ EndCalendar.get(Calendar.MINUTE) % 10;
		} else {
			end_time = EndCalendar.get(Calendar.YEAR)
					+ "-"
					+ (EndCalendar.get(Calendar.MONTH) + 1) / 10
					+ (EndCalendar.get(Calendar.MONTH) + 1) % 10
					+ "-"
					+ EndCalendar.get(Calendar.DAY_OF_MONTH) / 10
					+ EndCalendar.get(Calendar.DAY_OF_MONTH) % 10 + "   "
					+ "23:59";
		}
		return end_time;
	}

	/**
	 * The cast to int truncates the long, and any count without an exact case, such as 45, becomes
	 * none.
	 */
	private void setAlertTypeBefore() {
		switch ((int) alert_minitus_before) {
		case 0:
			alert_type_before = AlertType.none;
			break;
		case 1:
			alert_type_before = AlertType.minute1;
			break;
		case 5:
			alert_type_before = AlertType.minute5;
			break;
		case 10:
			alert_type_before = AlertType.minute10;
			break;
		case 15:
			alert_type_before = AlertType.minute15;
			break;
		case 30:
			alert_type_before = AlertType.minute30;
			break;
		case 60:
			alert_type_before = AlertType.hour1;
			break;
		case 60 * 2:
			alert_type_before = AlertType.hour2;
			break;
		default:
			alert_type_before = AlertType.none;
			break;

		}
	}

	private void setAlertTypeAfter() {
		switch ((int) alert_minitus_after) {
		case 0:
			alert_type_after = AlertType.none;
			break;
		case 1:
			alert_type_after = AlertType.minute1;
			break;
		case 5:
			alert_type_after = AlertType.minute5;
			break;
		case 10:
			alert_type_after = AlertType.minute10;
			break;
		case 15:
			alert_type_after = AlertType.minute15;
			break;
		case 30:
			alert_type_after = AlertType.minute30;
			break;
		case 60:
			alert_type_after = AlertType.hour1;
			break;
		case 60 * 2:
			alert_type_after = AlertType.hour2;
			break;
		default:
			alert_type_after = AlertType.none;
			break;

		}
	}

	/**
	 * Inverse of setAlertTypeBefore: hour1 becomes 60 and hour2 becomes 120. The flag is raised
	 * first and lowered only for none.
	 */
	public void setAlertTimeBefore() {
		isAlert = true;
		switch (alert_type_before) {
		case none:
			alert_minitus_before = 0;
			isAlert = false;
			break;
		case minute1:
			alert_minitus_before = 1;
			break;
		case minute5:
			alert_minitus_before = 5;
			break;
		case minute10:
			alert_minitus_before = 10;
			break;
		case minute15:
			alert_minitus_before = 15;
			break;
		case minute30:
			alert_minitus_before = 30;
			break;
		case hour1:
			alert_minitus_before = 60;
			break;
		case hour2:
			alert_minitus_before = 60 * 2;
			break;
		default:
			alert_minitus_before = 0;
			isAlert = false;
			break;
		}
	}

	/**
	 * Same mapping for the after offset, but it only clears isAlert for none and never raises it;
	 * raising is done by setAlert_type_after.
	 */
	public void setAlertTimeAfter() {
		switch (alert_type_after) {
		case none:
			alert_minitus_after = 0;
			isAlert = false;
			break;
		case minute1:
			alert_minitus_after = 1;
			break;
		case minute5:
			alert_minitus_after = 5;
			break;
		case minute10:
			alert_minitus_after = 10;
			break;
		case minute15:
			alert_minitus_after = 15;
			break;
		case minute30:
			alert_minitus_after = 30;
			break;
		case hour1:
			alert_minitus_after = 60;
			break;
		case hour2:
			alert_minitus_after = 60 * 2;
			break;
		default:
			alert_minitus_after = 0;
			isAlert = false;
			break;
		}
	}

	@Override
	public int getId() {
		return id;
	}

	/**
	 * Pushes the id into each repeat entry currently held; entries attached later through
	 * setRepeatType keep the event id they were copied with.
	 */
	@Override
	public void setId(int id) {
		this.id = id;
		for (int i = 0; i < repeatType.size(); i++) {
			repeatType.get(i).setEvent_id(id);
		}
	}

	public int getCompany_no() {
		return company_no;
	}

	public void setCompany_no(int company_no) {
		this.company_no = company_no;
	}

	/**
	 * Builds the calendar on first use; a stored start of 0 or less leaves it at the current time.
	 * Each call also refreshes startRepeat from the calendar.
	 */
	public Calendar getStartCalendar() {
		if (StartCalendar == null) {
			StartCalendar = Calendar.getInstance();
			if (startTime_utc > 0)
				StartCalendar.setTimeInMillis(startTime_utc);
		}
		startRepeat = StartCalendar.getTimeInMillis();
		return StartCalendar;
	}

	/**
	 * Keeps the passed instance itself and mirrors its time into the persisted field and
	 * startRepeat.
	 */
	public void setStartCalendar(Calendar startCalendar) {
		StartCalendar = startCalendar;
		startTime_utc = StartCalendar.getTimeInMillis();
		startRepeat = startTime_utc;
	}

	/**
	 * Same lazy rule as getStartCalendar, applied to the end time and endRepeat.
	 */
	public Calendar getEndCalendar() {
		if (EndCalendar == null) {
			EndCalendar = Calendar.getInstance();
			if (endTime_utc > 0)
				EndCalendar.setTimeInMillis(endTime_utc);
		}
		endRepeat = EndCalendar.getTimeInMillis();
		return EndCalendar;
	}

	public void setEndCalendar(Calendar endCalendar) {
		EndCalendar = endCalendar;
		endTime_utc = endCalendar.getTimeInMillis();
		endRepeat = endTime_utc;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getHost() {
		return Host;
	}

	public void setHost(String host) {
		Host = host;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	/**
	 * The stored flag is rewritten on every read: true only if the list has an entry and the first
	 * entry's type is not None; later entries are not checked.
	 */
	public boolean isRoute() {
		if (repeatType != null && repeatType.size() > 0
				&& repeatType.get(0).getType() != TaskRepeatEntity.RepeatType.None)
			isRoute = true;
		else
			isRoute = false;
		return isRoute;
	}

	/**
	 * Passing false also empties the repeat list, so isRoute() stays false afterwards; passing
	 * true sets only the flag, which the next isRoute() call replaces with the value derived from
	 * the list.
	 */
	public void setRoute(boolean isRoute) {
		if (!isRoute) {
			repeatType.clear();
		}
		this.isRoute = isRoute;
	}

	/**
	 * Recomputes the flag from the minute offsets, replacing anything set through setAlert: both
	 * offsets 0 gives false, either nonzero gives true.
	 */
	public boolean isAlert() {
		if (alert_minitus_after == 0 && alert_minitus_before == 0)
			isAlert = false;
		else
			isAlert = true;
		return isAlert;
	}

	public void setAlert(boolean isAlert) {
		this.isAlert = isAlert;
	}

	public boolean isFullDayTask() {
		return isFullDayTask;
	}

	/**
	 * 是否是单天的日程
	 * 
	 * @return true，重复日程或开始与结束在同一天, false，跨天
	 */
	public boolean isOneDayTask() {
		getStartCalendar();
		getEndCalendar();
		// && binds tighter than ||, so this means a repeating task, or a start and end in the same
		// year and day of year; the two getter calls above ensure both calendars exist before the
		// fields are read.
		return isRoute()
				|| StartCalendar.get(Calendar.YEAR) == EndCalendar
						.get(Calendar.YEAR) && StartCalendar
						.get(Calendar.DAY_OF_YEAR) == EndCalendar
						.get(Calendar.DAY_OF_YEAR);
	}

	public void setFullDayTask(boolean isFullDayTask) {
		this.isFullDayTask = isFullDayTask;
	}

	public List<TaskRepeatEntity> getRepeatType() {
		return repeatType;
	}

	/**
	 * Stores copies of the passed entries only when the first one has a type other than None;
	 * otherwise the list is left empty and isRoute cleared.
	 */
	public void setRepeatType(List<TaskRepeatEntity> repeat_type) {
		repeatType.clear();
		if (repeat_type != null && repeat_type.size() > 0
				&& repeat_type.get(0).getType() != TaskRepeatEntity.RepeatType.None) {
			isRoute = true;
			for (int i = 0; i < repeat_type.size(); i++) {
				this.repeatType.add(new TaskRepeatEntity(repeat_type.get(i)));
			}
		} else
			isRoute = false;
	}

	/**
	 * Once a calendar exists it is the source of truth: the persisted field is refreshed from it
	 * before being returned.
	 */
	public long getStartTime_utc() {
		if (StartCalendar != null)
			startTime_utc = StartCalendar.getTimeInMillis();
		return startTime_utc;
	}

	/**
	 * Updates the field, startRepeat and the calendar together, creating the calendar if needed,
	 * so later calendar reads agree with the new value.
	 */
	public void setStartTime_utc(long startTime_utc) {
		this.startTime_utc = startTime_utc;
		startRepeat = startTime_utc;
		if (StartCalendar == null)
			StartCalendar = Calendar.getInstance();
		StartCalendar.setTimeInMillis(startTime_utc);
	}

	public long getEndTime_utc() {
		if (EndCalendar != null)
			endTime_utc = EndCalendar.getTimeInMillis();
		return endTime_utc;
	}

	public void setEndTime_utc(long endTime_utc) {
		this.endTime_utc = endTime_utc;
		endRepeat = endTime_utc;
		if (EndCalendar == null)
			EndCalendar = Calendar.getInstance();
		EndCalendar.setTimeInMillis(endTime_utc);
	}

	public String getUser_guid() {
		return user_guid;
	}

	public void setUser_guid(String user_guid) {
		this.user_guid = user_guid;
	}

	public long getAlert_minitus_before() {
		return alert_minitus_before;
	}

	/**
	 * Sets only the minutes; alert_type_before keeps its old constant until setAlertTypeBefore
	 * runs, which happens in the copy paths.
	 */
	public void setAlert_minitus_before(long alert_minitus_before) {
		this.alert_minitus_before = alert_minitus_before;
	}

	public long getAlert_minitus_after() {
		return alert_minitus_after;
	}

	public void setAlert_minitus_after(long alert_minitus_after) {
		this.alert_minitus_after = alert_minitus_after;
	}

	/**
	 * Passes the stored constant through its code and back, which returns the same constant.
	 */
	public AlertType getAlert_type_after() {
		return AlertType.getAlertType(alert_type_after.getType());
	}

	/**
	 * Sets the flag from the type, then converts the type into minutes; choosing none also zeroes
	 * the after offset.
	 */
	public void setAlert_type_after(AlertType alert_type_after) {
		if (alert_type_after == AlertType.none)
			isAlert = false;
		else
			isAlert = true;
		this.alert_type_after = alert_type_after;
		setAlertTimeAfter();
	}

	public AlertType getAlert_type_before() {
		return AlertType.getAlertType(alert_type_before.getType());
	}

	public void setAlert_type_before(AlertType alert_type_before) {
		if (alert_type_before == AlertType.none)
			isAlert = false;
		else
			isAlert = true;
		this.alert_type_before = alert_type_before;
		setAlertTimeBefore();
	}

	public void setAlertTime(Calendar alertTime) {
		AlertTime = alertTime;
	}

	/**
	 * Computed through ScheduleTaskUtils on the first call and then cached; later edits to times
	 * or offsets leave the cached value unchanged unless setAlertTime replaces it.
	 */
	public Calendar getAlertTime() {
		if (AlertTime == null)
			setAlertTime(ScheduleTaskUtils.calculateAlertTimeNew(this));
		return AlertTime;
	}

	public long getUpdatedon_utc() {
		return updatedon_utc;
	}

	public void setUpdatedon_utc(long updatedon_utc) {
		this.updatedon_utc = updatedon_utc;
	}

}
