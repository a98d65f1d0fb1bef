/*
 * Draws one week of the schedule as a grid of 24 hour rows plus an all-day row, each with seven
 * day columns, over which ScheduleWeekTaskView places the tasks. The shown week is held in the
 * Calendar returned by ScheduleActivity.getCurrentCalendar, and the task list is the activity's
 * own list object. The back and next labels step that calendar by a week. The day-column cases set
 * it to a day in that week before switching the activity to tab 3. On every resume the header and
 * grid are reset, and the task view is given the calendar and the list again.
 */
package com.quavidor.bangbang.activity.appcenter.schedule.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleActivity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.view.ScheduleWeekTaskView;
import com.quavidor.lib.activity.BaseFragment;

import java.util.Calendar;
import java.util.List;

public class WeekFragment extends BaseFragment {
	private View BaseView;

	private TextView mYear;
	private TextView mBack;
	private TextView mNext;

	private ScheduleWeekTaskView mTaskView;
	/**
	 * Moved in place by the back, next and day-column cases; refreshData reads it again each time.
	 */
	private Calendar showingCalendar;

	/**
	 * The activity's list object rather than a copy, passed to the task view on every refresh.
	 */
	public List<ScheduleTaskEntity> mTaskList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BaseView = inflater.inflate(R.layout.fragment_schedule_weektab, container, false);
		showingCalendar = ((ScheduleActivity) (getActivity())).getCurrentCalendar();
		mTaskList = ((ScheduleActivity) (getActivity())).mTaskList;
		initView();
		initData();
		return BaseView;
	}

	@Override
	public void initView() {
		mYear = (TextView) BaseView.findViewById(R.id.current_year);
		// Calendar.MONTH counts from 0, hence the + 1. For example, MONTH 0 with WEEK_OF_MONTH 2
		// shows month 1, week 2.
		mYear.setText(showingCalendar.get(Calendar.YEAR) + "年" + (showingCalendar.get(Calendar.MONTH) + 1) + "月" + showingCalendar.get(Calendar.WEEK_OF_MONTH)
				+ "周");
		mBack = (TextView) BaseView.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mNext = (TextView) BaseView.findViewById(R.id.next);
		mNext.setOnClickListener(this);

		mTaskView = (ScheduleWeekTaskView) BaseView.findViewById(R.id.task_view);

		// Passes 0 to 23 fill the hour rows, each labelled with its number; pass 24 fills the
		// all-day row, which is found by its own id. Every pass blanks the seven day cells and
		// sets them to white, so calling initView again clears the grid before the task view draws
		// on it.
		for (int i = 0; i < 25; i++) {
			TableRow table_row = null;
			TextView row_col = null;
			if (i < 24) {
				table_row = getTableRow(i);
				row_col = (TextView) table_row.findViewById(R.id.table_col_1);
				row_col.setText(i + "");
			} else {
				table_row = (TableRow) BaseView.findViewById(R.id.table_row);
				row_col = (TextView) table_row.findViewById(R.id.table_col_1);
				row_col.setText(getResources().getString(R.string.fullday));
			}

			row_col = (TextView) table_row.findViewById(R.id.table_col_2);
			row_col.setText("");
			row_col.setBackgroundColor(Color.WHITE);
			row_col = (TextView) table_row.findViewById(R.id.table_col_3);
			row_col.setText("");
			row_col.setBackgroundColor(Color.WHITE);
			row_col = (TextView) table_row.findViewById(R.id.table_col_4);
			row_col.setText("");
			row_col.setBackgroundColor(Color.WHITE);
			row_col = (TextView) table_row.findViewById(R.id.table_col_5);
			row_col.setText("");
			row_col.setBackgroundColor(Color.WHITE);
			row_col = (TextView) table_row.findViewById(R.id.table_col_6);
			row_col.setText("");
			row_col.setBackgroundColor(Color.WHITE);
			row_col = (TextView) table_row.findViewById(R.id.table_col_7);
			row_col.setText("");
			row_col.setBackgroundColor(Color.WHITE);
			row_col = (TextView) table_row.findViewById(R.id.table_col_8);
			row_col.setText("");
			row_col.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public void initData() {
		// Called once from onCreateView; onResume repeats the same setup through refreshData.
		mTaskView.replaceTaskList(mTaskList);
		mTaskView.setCalendar(showingCalendar);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			// add on WEEK_OF_MONTH moves seven days and carries into month and year, so stepping
			// back from a month's first week lands in the previous month.
			showingCalendar.add(Calendar.WEEK_OF_MONTH, -1);
			refreshData();
			break;
		case R.id.next:
			showingCalendar.add(Calendar.WEEK_OF_MONTH, 1);
			refreshData();
			break;
		case R.id.table_col_2:
			// getMinimum(DAY_OF_WEEK) is Calendar.SUNDAY, so col_2 maps to Sunday and each later
			// column adds one more day, up to Sunday plus six for col_8. Which week that Sunday
			// falls in follows the calendar's first-day-of-week setting.
			showingCalendar.set(Calendar.DAY_OF_WEEK, showingCalendar.getMinimum(Calendar.DAY_OF_WEEK));
			((ScheduleActivity) getActivity()).setTabSelectedStates(3);
			break;
		case R.id.table_col_3:
			showingCalendar.set(Calendar.DAY_OF_WEEK, showingCalendar.getMinimum(Calendar.DAY_OF_WEEK));
			showingCalendar.add(Calendar.DAY_OF_WEEK, 1);
			((ScheduleActivity) getActivity()).setTabSelectedStates(3);
			break;
		case R.id.table_col_4:
			showingCalendar.set(Calendar.DAY_OF_WEEK, showingCalendar.getMinimum(Calendar.DAY_OF_WEEK));
			showingCalendar.add(Calendar.DAY_OF_WEEK, 2);
			((ScheduleActivity) getActivity()).setTabSelectedStates(3);
			break;
		case R.id.table_col_5:
			showingCalendar.set(Calendar.DAY_OF_WEEK, showingCalendar.getMinimum(Calendar.DAY_OF_WEEK));
			showingCalendar.add(Calendar.DAY_OF_WEEK, 3);
			((ScheduleActivity) getActivity()).setTabSelectedStates(3);
			break;
		case R.id.table_col_6:
			showingCalendar.set(Calendar.DAY_OF_WEEK, showingCalendar.getMinimum(Calendar.DAY_OF_WEEK));
			showingCalendar.add(Calendar.DAY_OF_WEEK, 4);
			((ScheduleActivity) getActivity()).setTabSelectedStates(3);
			break;
		case R.id.table_col_7:
			showingCalendar.set(Calendar.DAY_OF_WEEK, showingCalendar.getMinimum(Calendar.DAY_OF_WEEK));
			showingCalendar.add(Calendar.DAY_OF_WEEK, 5);
			((ScheduleActivity) getActivity()).setTabSelectedStates(3);
			break;
		case R.id.table_col_8:
			showingCalendar.set(Calendar.DAY_OF_WEEK, showingCalendar.getMinimum(Calendar.DAY_OF_WEEK));
			showingCalendar.add(Calendar.DAY_OF_WEEK, 6);
			((ScheduleActivity) getActivity()).setTabSelectedStates(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps an hour from 0 to 23 to its row view; any other index returns row 0, so the all-day row
	 * has to be looked up separately.
	 */
	public TableRow getTableRow(int index) {
		TableRow table_row = null;
		switch (index) {
		case 0:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_0);
			break;
		case 1:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_1);
			break;
		case 2:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_2);
			break;
		case 3:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_3);
			break;
		case 4:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_4);
			break;
		case 5:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_5);
			break;
		case 6:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_6);
			break;
		case 7:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_7);
			break;
		case 8:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_8);
			break;
		case 9:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_9);
			break;
		case 10:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_10);
			break;
		case 11:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_11);
			break;
		case 12:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_12);
			break;
		case 13:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_13);
			break;
		case 14:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_14);
			break;
		case 15:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_15);
			break;
		case 16:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_16);
			break;
		case 17:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_17);
			break;
		case 18:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_18);
			break;
		case 19:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_19);
			break;
		case 20:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_20);
			break;
		case 21:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_21);
			break;
		case 22:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_22);
			break;
		case 23:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_23);
			break;
		default:
			table_row = (TableRow) BaseView.findViewById(R.id.table_row_0);
			break;
		}
		return table_row;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	/**
	 * Runs only while the fragment is resumed. It rebuilds the header and blank grid through
	 * initView, which also sets the click listeners again, then hands the same calendar and list
	 * to the task view.
	 */
	public void refreshData() {
		if (isResumed()) {
			mYear.setText(showingCalendar.get(Calendar.YEAR) + "年" + (showingCalendar.get(Calendar.MONTH) + 1) + "月"
					+ showingCalendar.get(Calendar.WEEK_OF_MONTH) + "周");
			initView();
			mTaskView.setCalendar(showingCalendar);
			mTaskView.replaceTaskList(mTaskList);
		}

	}

}
