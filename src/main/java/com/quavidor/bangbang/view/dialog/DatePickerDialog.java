/*
 * Shows a dialog with a date picker and a 24-hour time picker, both seeded from a private Calendar
 * and read back into it. The constructor copies the given calendar's time, then initView pushes
 * year, month, day, hour and minute into the pickers, and the initTime overloads reseed them
 * later. getContent, getTimeInForm and getContentMills each write the pickers' values back into
 * that same Calendar before reading it. Seconds and milliseconds left from the last seed therefore
 * carry through into every result.
 */
package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavidor.bangbang.R;
import com.quavidor.lib.view.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends BaseDialog {
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private TextView mDateLayout;
	private Context mContext;

	/**
	 * Owned by the dialog: the constructor copies only the caller's time into it, so the caller's
	 * Calendar is never written.
	 */
	private Calendar mCalendar;

	public DatePickerDialog(Context context, Calendar calendar) {
		super(context);
		mContext = context;
		setDialogContentView(R.layout.include_dialog_datepicker);
		setCanceledOnTouchOutside(true);
		mCalendar = Calendar.getInstance();
		mCalendar.setTime(calendar.getTime());

		initView();
		initData();
	}

	/**
	 * The time picker is made visible on every call, so hiding the date leaves only the time
	 * showing.
	 */
	public void setShowDatePicker(boolean isShow) {
		mTimePicker.setVisibility(View.VISIBLE);
		if (isShow) {
			mDatePicker.setVisibility(View.VISIBLE);
		} else {
			mDatePicker.setVisibility(View.GONE);
		}
	}

	public void setShowTimePicker(boolean isShow) {
		mDatePicker.setVisibility(View.VISIBLE);
		if (isShow) {
			mTimePicker.setVisibility(View.VISIBLE);
		} else {
			mTimePicker.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mDateLayout = (TextView) findViewById(R.id.date);
		mDatePicker = (DatePicker) findViewById(R.id.datePicker);
		// DatePicker and Calendar.MONTH both count months from zero, so March passes through as 2
		// with no offset; the null listener means picker changes are only seen when the getters
		// read them back.
		mDatePicker.init(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), null);
		mTimePicker = (TimePicker) findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
	}

	private void initData() {
	}

	public void initTime(Date date) {
		mCalendar.setTime(date);
		mDatePicker.init(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), null);
		mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
	}

	public void initTime(long mills) {
		mCalendar.setTimeInMillis(mills);
		mDatePicker.init(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), null);
		mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
	}

	/**
	 * Calendar.set with five fields leaves seconds and milliseconds as they were, so two calls
	 * with the same picker values return the same instant.
	 */
	public Date getContent() {
		mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(),
				mDatePicker.getDayOfMonth(), mTimePicker.getCurrentHour(),
				mTimePicker.getCurrentMinute());
		return mCalendar.getTime();

	}

	public String getTimeInForm() {
		mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(),
				mDatePicker.getDayOfMonth(), mTimePicker.getCurrentHour(),
				mTimePicker.getCurrentMinute());

		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = mCalendar.getTime();
		return dataFormat.format(date);
	}

	public long getContentMills() {
		return getContent().getTime();
	}

	public void setDateShowOrHide(boolean isShow) {
		if (isShow) {
			mDateLayout.setVisibility(View.VISIBLE);
		} else {
			mDateLayout.setVisibility(View.GONE);
		}
	}

}
