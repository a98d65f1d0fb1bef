package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.view.WheelView;
import com.quavidor.bangbang.view.other.OnWheelChangedListener;
import com.quavidor.lib.util.TimeUtils;
import com.quavidor.lib.view.BaseDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker made of wheels. The picker type chooses the wheels: 0 year, month, day,
 * hour and minute; 1 year, month and day; 2 hour and minute; 3 year and month. Fields without a
 * wheel keep the value of the initial time. The buttons do not close the dialog; their listeners
 * do. Built with {@link Builder}.
 */
public class DatePickWheelDialog extends BaseDialog {
	private static final int TYPE_DATE_TIME = 0;
	private static final int TYPE_DATE = 1;
	private static final int TYPE_TIME = 2;
	private static final int TYPE_YEAR_MONTH = 3;

	private static final int MIN_YEAR = 1970;
	private static final int MAX_YEAR = 2100;

	private WheelView mWvYear;
	private WheelView mWvMonth;
	private WheelView mWvDay;
	private WheelView mWvHour;
	private WheelView mWvMinute;

	private Calendar mCalendar;
	private int mPickerType;
	private boolean mChanged;
	private long mMinMills;

	private DatePickWheelDialog(Context context, int pickerType, boolean changed, Calendar init, long minMills) {
		super(context);
		setDialogContentView(R.layout.ui_dialog_date_pick_wheel);
		setCanceledOnTouchOutside(true);
		mPickerType = pickerType;
		mChanged = changed;
		mMinMills = minMills;
		// A copy, so the caller's Calendar is never changed by the wheels.
		mCalendar = Calendar.getInstance();
		mCalendar.setTime(init.getTime());
		initView();
	}

	private void initView() {
		mWvYear = (WheelView) findViewById(R.id.ui_wheel_year);
		mWvMonth = (WheelView) findViewById(R.id.ui_wheel_month);
		mWvDay = (WheelView) findViewById(R.id.ui_wheel_day);
		mWvHour = (WheelView) findViewById(R.id.ui_wheel_hour);
		mWvMinute = (WheelView) findViewById(R.id.ui_wheel_minute);

		mWvYear.setRange(MIN_YEAR, MAX_YEAR);
		mWvYear.setLabel(getContext().getString(R.string.ui_wheel_year));
		mWvMonth.setRange(1, 12);
		mWvMonth.setCyclic(true);
		mWvMonth.setLabel(getContext().getString(R.string.ui_wheel_month));
		mWvDay.setCyclic(true);
		mWvDay.setLabel(getContext().getString(R.string.ui_wheel_day));
		mWvHour.setRange(0, 23);
		mWvHour.setCyclic(true);
		mWvHour.setLabel(getContext().getString(R.string.ui_wheel_hour));
		mWvMinute.setRange(0, 59);
		mWvMinute.setCyclic(true);
		mWvMinute.setLabel(getContext().getString(R.string.ui_wheel_minute));

		boolean date = mPickerType != TYPE_TIME;
		boolean time = mPickerType == TYPE_DATE_TIME || mPickerType == TYPE_TIME;
		mWvYear.setVisibility(date ? View.VISIBLE : View.GONE);
		mWvMonth.setVisibility(date ? View.VISIBLE : View.GONE);
		mWvDay.setVisibility(date && mPickerType != TYPE_YEAR_MONTH ? View.VISIBLE : View.GONE);
		mWvHour.setVisibility(time ? View.VISIBLE : View.GONE);
		mWvMinute.setVisibility(time ? View.VISIBLE : View.GONE);

		showCalendar(mCalendar);

		// The day wheel follows the length of the month picked.
		OnWheelChangedListener monthListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		mWvYear.addChangingListener(monthListener);
		mWvMonth.addChangingListener(monthListener);
	}

	private void showCalendar(Calendar calendar) {
		int year = Math.max(MIN_YEAR, Math.min(MAX_YEAR, calendar.get(Calendar.YEAR)));
		mWvYear.setCurrentItem(year - MIN_YEAR);
		mWvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
		updateDays();
		mWvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		mWvHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		mWvMinute.setCurrentItem(calendar.get(Calendar.MINUTE));
	}

	private void updateDays() {
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(mWvYear.getCurrentValue(), mWvMonth.getCurrentValue() - 1, 1);
		mWvDay.setRange(1, month.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The initial time with the picked fields set. For the year-month picker the day is kept, cut
	 * to the length of the picked month. When a minimum time was given and changes are limited
	 * (setChanged(true), the default), a pick before the minimum, compared on the fields shown,
	 * gives the minimum's fields instead.
	 */
	public Calendar getSetCalendar() {
		Calendar calendar = pickedCalendar();
		if (mChanged && mMinMills > 0) {
			Calendar min = Calendar.getInstance();
			min.setTimeInMillis(mMinMills);
			if (shownKey(calendar) < shownKey(min)) {
				if (mPickerType != TYPE_TIME) {
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					calendar.set(Calendar.YEAR, min.get(Calendar.YEAR));
					calendar.set(Calendar.MONTH, min.get(Calendar.MONTH));
					if (mPickerType != TYPE_YEAR_MONTH) {
						calendar.set(Calendar.DAY_OF_MONTH, min.get(Calendar.DAY_OF_MONTH));
					} else {
						calendar.set(Calendar.DAY_OF_MONTH, Math.min(mCalendar.get(Calendar.DAY_OF_MONTH),
								calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
					}
				}
				if (mPickerType == TYPE_DATE_TIME || mPickerType == TYPE_TIME) {
					calendar.set(Calendar.HOUR_OF_DAY, min.get(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE, min.get(Calendar.MINUTE));
				}
			}
		}
		return calendar;
	}

	private Calendar pickedCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mCalendar.getTime());
		if (mPickerType != TYPE_TIME) {
			int year = mWvYear.getCurrentValue();
			int month = mWvMonth.getCurrentValue() - 1;
			int day = mWvDay.getCurrentValue();
			if (mPickerType == TYPE_YEAR_MONTH) {
				day = mCalendar.get(Calendar.DAY_OF_MONTH);
			}
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		if (mPickerType == TYPE_DATE_TIME || mPickerType == TYPE_TIME) {
			calendar.set(Calendar.HOUR_OF_DAY, mWvHour.getCurrentValue());
			calendar.set(Calendar.MINUTE, mWvMinute.getCurrentValue());
		}
		return calendar;
	}

	/**
	 * Orders calendars by the fields the picker shows (the date always counts for the time
	 * picker, whose date comes from the initial time).
	 */
	private long shownKey(Calendar c) {
		long key = c.get(Calendar.YEAR) * 100L + c.get(Calendar.MONTH);
		if (mPickerType == TYPE_YEAR_MONTH) {
			return key;
		}
		key = key * 100 + c.get(Calendar.DAY_OF_MONTH);
		if (mPickerType == TYPE_DATE) {
			return key;
		}
		return (key * 100 + c.get(Calendar.HOUR_OF_DAY)) * 100 + c.get(Calendar.MINUTE);
	}

	public Date getContent() {
		return getSetCalendar().getTime();
	}

	public long getContentMills() {
		return getContent().getTime();
	}

	/**
	 * Zero-padded, 24-hour, minute precision, e.g. "2015-03-09 08:05".
	 */
	public String getTimeInForm() {
		return TimeUtils.getDateENNotSecond(getContentMills());
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mPositiveText;
		private View.OnClickListener mPositiveListener;
		private String mNegativeText;
		private View.OnClickListener mNegativeListener;
		private int mPickerType = TYPE_DATE_TIME;
		private boolean mChanged = true;
		private Calendar mInitCalendar = Calendar.getInstance();
		private long mMinMills = 0;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		/**
		 * The right button. Its listener gets no view (null) and must dismiss the dialog itself.
		 */
		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		/**
		 * The left button. Its listener gets no view (null) and must dismiss the dialog itself.
		 */
		public Builder setNegativeButton(String text, View.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/**
		 * 0 date and time (default), 1 date, 2 time, 3 year and month.
		 */
		public Builder setShowPickerType(int type) {
			mPickerType = type;
			return this;
		}

		/**
		 * false lets the pick go before the minimum time given to initTime(Date, long).
		 */
		public Builder setChanged(boolean changed) {
			mChanged = changed;
			return this;
		}

		public Builder initTime(Date date) {
			mInitCalendar.setTime(date);
			return this;
		}

		public Builder initTime(long mills) {
			mInitCalendar.setTimeInMillis(mills);
			return this;
		}

		/**
		 * Initial time plus the earliest time that may be picked.
		 */
		public Builder initTime(Date date, long minMills) {
			mInitCalendar.setTime(date);
			mMinMills = minMills;
			return this;
		}

		public Builder setInitTime(Calendar calendar) {
			mInitCalendar.setTime(calendar.getTime());
			return this;
		}

		public DatePickWheelDialog create() {
			DatePickWheelDialog dialog = new DatePickWheelDialog(mContext, mPickerType, mChanged, mInitCalendar,
					mMinMills);
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mNegativeText != null) {
				dialog.setButton1(mNegativeText, wrap(mNegativeListener));
			}
			if (mPositiveText != null) {
				dialog.setButton2(mPositiveText, wrap(mPositiveListener));
			}
			return dialog;
		}

		private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onClick(null);
					}
				}
			};
		}
	}
}
