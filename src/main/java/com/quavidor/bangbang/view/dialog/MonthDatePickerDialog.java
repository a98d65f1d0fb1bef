/*
 * Shows a date-only picker and returns the chosen day as a Date, a millisecond value or a
 * Calendar. One Calendar, set to the current moment at construction, seeds the picker in initView
 * and again in initTime. Each getter writes the picker's year, month and day back into it before
 * reading. Hour, minute and smaller fields stay as last seeded, so the result keeps the time of
 * day from construction or from the last initTime call.
 */
package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.quavidor.bangbang.R;
import com.quavidor.lib.view.BaseDialog;

import java.util.Calendar;
import java.util.Date;

public class MonthDatePickerDialog extends BaseDialog {
	private Context mContext;
	private LinearLayout mDateLayout;
	private DatePicker mDatePicker;
	private Calendar mCalendar;

	public MonthDatePickerDialog(Context context) {
		super(context);
		mContext = context;
		setDialogContentView(R.layout.dialog_calender_month_select);
		setCanceledOnTouchOutside(true);
		mCalendar = Calendar.getInstance();
		mCalendar.setTime(mCalendar.getTime());
		initView();
		initData();

	}

	private void initData() {
	}

	public void initTime(Date date) {
		mCalendar.setTime(date);
		mDatePicker.init(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), null);
	}

	private void initView() {
		mDateLayout = (LinearLayout) findViewById(R.id.month_date);
		mDatePicker = (DatePicker) findViewById(R.id.month_datePicker);
		mDatePicker.init(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), null);
	}

	public Date getContent() {
		mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(),
				mDatePicker.getDayOfMonth());
		return mCalendar.getTime();
	}

	/**
	 * Returns the dialog's own Calendar, not a copy, so changes the caller makes to it also change
	 * later results from this dialog.
	 */
	public Calendar getContentCalendar() {
		mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(),
				mDatePicker.getDayOfMonth());
		return mCalendar;
	}

	public long getContentMills() {
		return getContent().getTime();
	}
}
