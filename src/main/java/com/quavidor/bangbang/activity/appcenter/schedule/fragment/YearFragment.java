/*
 * Shows one whole year as twelve small month grids laid out in four rows of three. It reads the
 * date to show and the task list from the hosting ScheduleActivity. initView builds the empty
 * month views once, and initData fills each one with cells from MonthViewUtils, highlights today
 * and wires a click handler. A tap moves showingCalendar to the tapped date, asks the activity to
 * refresh and switches it to tab 1. The back and next buttons move the year by one and refill the
 * grids, and onResume refills them when the calendar's year differs from the last one drawn.
 */
package com.quavidor.bangbang.activity.appcenter.schedule.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.bangbang.Calendar.CalendarCellView;
import com.quavidor.bangbang.Calendar.MonthCellDescriptor;
import com.quavidor.bangbang.Calendar.MonthDescriptor;
import com.quavidor.bangbang.Calendar.MonthViewUtils;
import com.quavidor.bangbang.Calendar.MyMonthView;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleActivity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.lib.activity.BaseFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class YearFragment extends BaseFragment {

	private View BaseView;
	private boolean isNeedRefresh = false;

	private TextView mYear;
	private TextView mBack, mNext;

	/**
	 * Calendar object obtained from ScheduleActivity.getCurrentCalendar(); its year picks the
	 * twelve months drawn, and clicks and back/next change it in place.
	 */
	private Calendar showingCalendar;
	/**
	 * Year last drawn; onResume compares it with showingCalendar to decide whether a redraw is
	 * needed.
	 */
	private int year;
	public List<ScheduleTaskEntity> mTaskList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		BaseView = inflater.inflate(R.layout.fragment_schedule_yeartab,
		        container, false);		
		// The cast requires the host activity to be a ScheduleActivity, otherwise a
		// ClassCastException is thrown here.
		showingCalendar = ((ScheduleActivity) getActivity())
		        .getCurrentCalendar();
		year = showingCalendar.get(Calendar.YEAR);
		mTaskList = ((ScheduleActivity) getActivity()).mTaskList;
		
		// initView must run before initData, because initData reads children 0 to 2 of each row,
		// which only exist once initView has added them.
		initView();
		initData();
		return BaseView;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mYear = (TextView) BaseView.findViewById(R.id.current_year);
		mYear.setText(showingCalendar.get(Calendar.YEAR) + "年");
		mBack = (TextView) BaseView.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mNext = (TextView) BaseView.findViewById(R.id.next);
		mNext.setOnClickListener(this);

		DateFormat weekdayNameFormat = new SimpleDateFormat(
		        mContext.getString(R.string.day_name_format), Locale.getDefault());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 on each of the three views shares a row's spare width equally among them.
		params.weight = 1.0F;

		// Four rows of three views give twelve month views, one per month; the row order comes
		// from getRowLayout.
		for (int i = 0; i < 4; i++) {
			LinearLayout mLayout = getRowLayout(i);

			MyMonthView mMonthView = MyMonthView.create(mLayout,
			        getActivity(), weekdayNameFormat, 8.0F);
			mMonthView.setLayoutParams(params);
			mLayout.addView(mMonthView);
			mMonthView = MyMonthView.create(mLayout, getActivity(),
			        weekdayNameFormat, 8.0F);
			mMonthView.setLayoutParams(params);
			mLayout.addView(mMonthView);
			mMonthView = MyMonthView
			        .create(mLayout, getActivity(), weekdayNameFormat, 8.0F);
			mMonthView.setLayoutParams(params);
			mLayout.addView(mMonthView);
		}
	}

	@Override
	public void initData() {
		final DateFormat monthNameFormat = new SimpleDateFormat(getActivity()
		        .getString(R.string.month_name_format), Locale.getDefault());

		for (int i = 0; i < 4; i++) {
			LinearLayout mLayout = getRowLayout(i);

			// A separate Calendar per row, so the month additions below never move showingCalendar
			// itself.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(showingCalendar.getTime());
			// Day 1 is set before the month so a lenient Calendar cannot roll over; for example
			// day 31 with the month set to April would otherwise become May 1.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// getMinimum(MONTH) is JANUARY (0) for the Gregorian calendar, so row i starts at
			// month 3*i: row 0 is January, row 1 April, row 2 July and row 3 October.
			calendar.set(Calendar.MONTH, calendar.getMinimum(Calendar.MONTH)
			        + i * 3);

			new SimpleDateFormat(
			        mContext.getString(R.string.day_name_format), Locale
			                .getDefault());

			// Child 0 is the first of the three month views that initView added to this row.
			MyMonthView mMonthView = (MyMonthView) mLayout.getChildAt(0);

			MonthDescriptor month = new MonthDescriptor(
			        calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR),
			        calendar.getTime(), monthNameFormat.format(calendar.getTime()));
			List<List<MonthCellDescriptor>> cells = MonthViewUtils
			        .getMonthCells(month, calendar);
			// Runs before init so the highlight flag is already set in the cells the view
			// receives.
			selectTaskDay(cells);
			mMonthView.init(month, cells);

			// The clicked cell's tag is its MonthCellDescriptor; its date is copied into
			// showingCalendar before the activity redraws all tabs and selects tab 1.
			mMonthView.setListener(new MyMonthView.Listener() {

				@Override
				public void handleClick(CalendarCellView v) {
					showingCalendar.setTime(((MonthCellDescriptor) v.getTag())
					        .getDate());
					((ScheduleActivity) getActivity()).refreshAllViews();
					((ScheduleActivity) getActivity())
					        .setTabSelectedStates(1);
				}
			});

			// Moves to the row's second month, for example January to February; day 1 keeps the
			// addition from skipping a month.
			calendar.add(Calendar.MONTH, 1);
			MyMonthView mMonthView1 = (MyMonthView) mLayout.getChildAt(1);
			
			MonthDescriptor month1 = new MonthDescriptor(
			        calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR),
			        calendar.getTime(), monthNameFormat.format(calendar.getTime()));
			cells = MonthViewUtils.getMonthCells(month1, calendar);
			selectTaskDay(cells);

			mMonthView1.init(month1, cells);
			mMonthView1.setListener(new MyMonthView.Listener() {

				@Override
				public void handleClick(CalendarCellView v) {
					showingCalendar.setTime(((MonthCellDescriptor) v.getTag())
					        .getDate());
					((ScheduleActivity) getActivity()).refreshAllViews();
					((ScheduleActivity) getActivity())
					        .setTabSelectedStates(1);
				}
			});

			// Third month of the row, for example March in the first row.
			calendar.add(Calendar.MONTH, 1);
			MyMonthView mMonthView2 = (MyMonthView) mLayout.getChildAt(2);
			MonthDescriptor month2 = new MonthDescriptor(
			        calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR),
			        calendar.getTime(), monthNameFormat.format(calendar.getTime()));
			cells = MonthViewUtils.getMonthCells(month2, calendar);
			selectTaskDay(cells);

			mMonthView2.init(month2, cells);
			mMonthView2.setListener(new MyMonthView.Listener() {

				@Override
				public void handleClick(CalendarCellView v) {
					showingCalendar.setTime(((MonthCellDescriptor) v.getTag())
					        .getDate());
					((ScheduleActivity) getActivity()).refreshAllViews();
					((ScheduleActivity) getActivity())
					        .setTabSelectedStates(1);
				}
			});
		}
	}
	
	/**
	 * Maps row index 0 to 3 onto calendar_row_1 to calendar_row_4; any other value falls back to
	 * the first row.
	 */
	private LinearLayout getRowLayout(int i){
		LinearLayout mLayout;
		switch (i) {
		case 1:
			mLayout = (LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_2);
			break;

		case 2:
			mLayout = (LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_3);
			break;

		case 3:
			mLayout = (LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_4);
			break;
		default:
			mLayout = (LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_1);
			break;
		}
		
		return mLayout;		
	}
	
	/**
	 * Marks today's cell as highlighted if today falls in this month. Only cells of the month
	 * itself are compared, so a filler day from a neighbouring month shown in this grid is never
	 * marked. It stops at the first match.
	 */
	private void selectTaskDay(List<List<MonthCellDescriptor>> cells){
		Calendar currTime = Calendar.getInstance();
		
		for(int j=0;j<cells.size();j++){
			List<MonthCellDescriptor> list = cells.get(j);
			
			for(int l=0;l<list.size();l++){
				Calendar cell = Calendar.getInstance();
				
				if(!list.get(l).isCurrentMonth())
					continue;
				
				cell.setTime(list.get(l).getDate());
				// Year, month and day are compared in the default time zone that
				// Calendar.getInstance() uses.
				if((currTime.get(Calendar.YEAR) == 
						cell.get(Calendar.YEAR)) && 
				   (currTime.get(Calendar.MONTH) == 
				    cell.get(Calendar.MONTH)) && 
				   (currTime.get(Calendar.DATE) == 
				    cell.get(Calendar.DATE))){
					list.get(l).setHighlighted(true);
					return;
				}
			}			
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Back and next move showingCalendar one year and keep the year counter in step, so
		// onResume does not redraw again for the same change.
		case R.id.back:
			showingCalendar.add(Calendar.YEAR, -1);
			year--;
			refreshData();
			break;
		case R.id.next:
			showingCalendar.add(Calendar.YEAR, 1);
			year++;
			refreshData();
			break;
		default:
			break;
		}
	}

	/**
	 * Index 0 to 11 picks row index/3 and child index%3; for example 7 gives calendar_row_3, child
	 * 1. Any other index gives the first view of the first row.
	 */
	private MyMonthView getMonthView(int type) {
		MyMonthView month_view;
		switch (type) {
		case 0:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_1)).getChildAt(0);
			break;
		case 1:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_1)).getChildAt(1);
			break;
		case 2:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_1)).getChildAt(2);
			break;

		case 3:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_2)).getChildAt(0);
			break;
		case 4:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_2)).getChildAt(1);
			break;
		case 5:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_2)).getChildAt(2);
			break;
		case 6:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_3)).getChildAt(0);
			break;
		case 7:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_3)).getChildAt(1);
			break;
		case 8:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_3)).getChildAt(2);
			break;

		case 9:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_4)).getChildAt(0);
			break;
		case 10:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_4)).getChildAt(1);
			break;
		case 11:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_4)).getChildAt(2);
			break;

		default:
			month_view = (MyMonthView) ((LinearLayout) BaseView
			        .findViewById(R.id.calendar_row_1)).getChildAt(0);
			break;
		}
		return month_view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws only when the calendar's year differs from the one drawn, for example after the
		// activity moved to a date in another year.
		if (year != showingCalendar.get(Calendar.YEAR)) {
			refreshData();
			year = showingCalendar.get(Calendar.YEAR);
		}
	}

	public void refreshData() {
		// Does nothing unless the fragment is resumed, so updates made while it is hidden are not
		// drawn here.
		if (isResumed()) {
			mYear.setText(showingCalendar.get(Calendar.YEAR) + "年");
			initData();
		}

	}

}
