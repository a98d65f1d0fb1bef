/*
 * Shows one month of schedule tasks as a calendar grid, with the tasks of one chosen day listed
 * below it. A month change (swipe listener, date dialog or refreshData) moves showingCalendar, and
 * initMonthData then builds the cell grid and runs MonthTask. MonthTask's background step loads
 * the tasks covering the grid's days and counts open and completed tasks per cell. Its UI step
 * redraws the month view and fills the task rows. mTaskList is shared by both steps, isRun blocks
 * a second concurrent load, and refreshes that arrive while the fragment is not resumed wait for
 * onResume through isNeedRefresh.
 */
package com.quavidor.bangbang.activity.appcenter.schedule.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.bangbang.Calendar.CalendarCellView;
import com.quavidor.bangbang.Calendar.MonthCellDescriptor;
import com.quavidor.bangbang.Calendar.MonthDescriptor;
import com.quavidor.bangbang.Calendar.MonthViewUtils;
import com.quavidor.bangbang.Calendar.MyMonthView;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleActivity;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleTaskDeitailActivity;
import com.quavidor.bangbang.db.dao.ScheduleTaskDaoI;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.schedule.ScheduleTaskUtils;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.dialog.DatePickWheelDialog;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.task.UserTask;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MonthFragment extends BaseFragment {

	private View BaseView;

	private ScheduleTaskDaoI mScheduleTaskDaoI;
	/**
	 * Month being shown; the month listeners move it in place with add(MONTH, ±1) before
	 * reloading.
	 */
	private Calendar showingCalendar;
	/**
	 * Tasks of taskListCalendar's day, rebuilt by getTodayTask on every showTaskList call, with
	 * full-day tasks placed first.
	 */
	private List<ScheduleTaskEntity> todayList;
	private Point mMovePoint;
	private MyMonthView mMonthView;
	/**
	 * Day whose tasks are listed: reset to showingCalendar on refreshData and set to the tapped
	 * cell's date on a cell click.
	 */
	private Calendar taskListCalendar;
	/**
	 * Starts as the activity's list and is replaced by the DAO result for the grid's date range on
	 * every load.
	 */
	private java.util.List<ScheduleTaskEntity> mTaskList;
	/**
	 * Child 0 is the month view; children from index 1 onward are task rows, which showTaskList
	 * relies on when clearing.
	 */
	private LinearLayout mLayout;
	private DatePickWheelDialog mDateDialog;
	/**
	 * Set when refreshData is called while not resumed, so onResume can run the refresh later.
	 */
	private boolean isNeedRefresh = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first MonthTask of this fragment shows a non-cancelable loading dialog; later loads
		// do not.
		isFirst = true;
		mScheduleTaskDaoI = MainApplication.getInstance().getScheduleTaskDao();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		BaseView = inflater.inflate(R.layout.fragment_schedule_monthtab, container, false);
		showingCalendar = ((ScheduleActivity) getActivity()).getCurrentCalendar();
		// A separate Calendar copied from showingCalendar, so picking a day in the grid never
		// moves the month being shown.
		taskListCalendar=Calendar.getInstance();
		taskListCalendar.setTime(showingCalendar.getTime());
		mTaskList=((ScheduleActivity) getActivity()).mTaskList;
		todayList=new ArrayList<ScheduleTaskEntity>();
		initView();
		initData();
		return BaseView;
	}

	@Override
	public void initView() {
		mLayout = (LinearLayout) BaseView.findViewById(R.id.rootview);
		DateFormat weekdayNameFormat = new SimpleDateFormat(mContext.getString(R.string.day_name_format), Locale.getDefault());
		mMonthView=MyMonthView.create(mLayout, getActivity(), weekdayNameFormat,15);  
		mMonthView.setmDensity(mDensity);
		// Each month step moves showingCalendar by one month and then reloads through refreshData;
		// initMonthListener installs the same behaviour again after each load.
		mMonthView.setChangeMonthLIstener(new MyMonthView.ChangeMonthListener() {
			@Override
			public void enterPrevMonth() {
				showingCalendar.add(Calendar.MONTH, -1);
				refreshData();
			}

			@Override
			public void enterNextMonth() {
				showingCalendar.add(Calendar.MONTH, 1);
				refreshData();
			}
		});
		// Added first so the month view sits at index 0 of mLayout.
		mLayout.addView(mMonthView);

	}

	@Override
	public void initData() {
		initMonthData(true);
		
	}
	@SuppressLint("NewApi")
	private void initMonthData(boolean isRefreshView){
		Calendar currentCalendar = Calendar.getInstance(); 
		currentCalendar.set(Calendar.YEAR, showingCalendar.get(Calendar.YEAR)); 
		currentCalendar.set(Calendar.MONTH, showingCalendar.get(Calendar.MONTH));
		currentCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.getMinimum(Calendar.DAY_OF_MONTH));
		Calendar nextMonth = Calendar.getInstance(); 
		nextMonth.set(Calendar.YEAR, showingCalendar.get(Calendar.YEAR)); 
		nextMonth.set(Calendar.MONTH, showingCalendar.get(Calendar.MONTH));
		nextMonth.set(Calendar.DAY_OF_MONTH, currentCalendar.getMinimum(Calendar.DAY_OF_MONTH));
		nextMonth.add(Calendar.MONTH, 1);
		DateFormat weekdayNameFormat = new SimpleDateFormat(getActivity().getString(R.string.month_name_format),
				Locale.getDefault());
		// Calendar.MONTH is 0-based here, and the title is showingCalendar's time formatted with
		// month_name_format.
		MonthDescriptor month = new MonthDescriptor(showingCalendar.get(Calendar.MONTH),
				showingCalendar.get(Calendar.YEAR), showingCalendar.getTime(),
				weekdayNameFormat.format(showingCalendar.getTime()));
		List<List<MonthCellDescriptor>> cells = MonthViewUtils.getMonthCells(month, showingCalendar);
		// While a MonthTask is running, no new task is started and this request is not queued;
		// only the listeners are reinstalled below.
		if(!isRun){
			// From Honeycomb on, the task is given the platform's shared thread-pool executor
			// explicitly; older releases use plain execute().
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				new MonthTask(cells, month,isRefreshView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				new MonthTask(cells, month,isRefreshView).execute();
			}
		}
		initMonthListener();
	}
	
	/**
	 * True from onPreExecute until onPostExecute finishes, including the early return when the
	 * fragment is detached.
	 */
	private boolean isRun=false;
	private boolean isFirst = true;
	/**
	 * Loads task counts for one month grid off the UI thread, then draws it; isRefresh true makes
	 * onPostExecute replace the month view with a new one.
	 */
	private class MonthTask extends UserTask<Boolean, Integer, Boolean> {

		private List<List<MonthCellDescriptor>> cells;
		private MonthDescriptor month;
		private boolean isRefresh=false;
		public MonthTask(List<List<MonthCellDescriptor>> cells,
				MonthDescriptor month,boolean isRefresh) {
			super();
			this.cells = cells;
			this.month = month;
			this.isRefresh=isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRun=true;
			if(isFirst){
				showLoadingDialogNotCancel("正在初始化视图...");
				isFirst = false;
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Counts are written into the cell descriptors here, before onPostExecute hands the
			// same cells to the month view.
			selectTaskDay(cells);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissLoadingDialog();
			// With no activity, the running flag is still cleared so later loads can start, and
			// all view work is skipped.
			if(getActivity() == null){
				isRun=false;
				return;
			}
			// removeAllViews also drops the old task rows; a fresh MyMonthView carries no
			// selection or cell state from the previous month.
			if(isRefresh == true){
				mLayout.removeAllViews();
				DateFormat weekdayNameFormat = new SimpleDateFormat(mContext.getString(R.string.day_name_format), Locale.getDefault());
				mMonthView = MyMonthView.create(mLayout, getActivity(), weekdayNameFormat,15);
				mLayout.addView(mMonthView);
			}
			// A newly created view has no listeners yet, so the month and cell listeners must be
			// attached again.
			initMonthListener();
			mMonthView.setmDensity(mDensity);
			mMonthView.setCurrentCalendar(showingCalendar);
			mMonthView.init(month, cells);
			mMonthView.invalidate();
			// Passing cells makes showTaskList query the DAO again on the UI thread before listing
			// taskListCalendar's tasks.
			showTaskList(taskListCalendar,cells);
			isRun=false;
		}
	}
	
	/**
	 * Attaches the month-step listener and the cell-click listener to the current mMonthView; call
	 * again whenever the view is recreated.
	 */
	private void initMonthListener(){
		mMonthView.setChangeMonthLIstener(new MyMonthView.ChangeMonthListener() {	
			@Override
			public void enterPrevMonth() {
				showingCalendar.add(Calendar.MONTH, -1);
				refreshData();
			}
			
			@Override
			public void enterNextMonth() {
				showingCalendar.add(Calendar.MONTH, 1);
				refreshData();
			}
		});
		mMonthView.setListener(new MyMonthView.Listener() { 
			@Override
			public void handleClick(CalendarCellView cell) { 
				// Each cell's tag holds its MonthCellDescriptor, which supplies the tapped date.
				MonthCellDescriptor cellDate = (MonthCellDescriptor) cell.getTag();
				((ScheduleActivity) getActivity()).mCurrentCalendar.setTime(cellDate.getDate());
				((ScheduleActivity) getActivity()).getCurrentCalendar().setTime(cellDate.getDate());
				taskListCalendar.setTime(cellDate.getDate());
				// Called without cells, so the list is rebuilt from the already loaded mTaskList
				// with no database query.
				showTaskList(taskListCalendar);
				// Moves the selection: the previous cell is cleared, the tapped cell is marked,
				// the current cell loses its mark if it was not the one tapped, and the tapped
				// cell is remembered.
				CalendarCellView selectedCalendarCellView = mMonthView.getSelectedCell();
				if(selectedCalendarCellView!=null){
					selectedCalendarCellView.setSelected(false);
				}
				cell.setSelected(true);
				if(!cell.equals(mMonthView.getCurrentCell())){
					mMonthView.setCurrentCellSelected(false);
				}
				mMonthView.setSelectedCell(cell);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0){
			if(data != null){
				Bundle bundle = data.getExtras();
				// Only a result for request code 0 whose extras have isChanged true and a non-null
				// name is passed on to the activity's addTask.
				if(bundle != null && bundle.getBoolean("isChanged") && bundle.get("name") != null){
					((ScheduleActivity)getActivity()).addTask(bundle.get("name"));
				}
			}
		}
	}
	
	/**
	 * 月任务tab，任务显示
	 * @param calendar
	 * @param cells
	 */
	private void showTaskList(Calendar calendar, List<List<MonthCellDescriptor>> cells) {
		// Removes only the task rows from index 1 onward and keeps the month view at index 0.
		if(mLayout.getChildCount() > 1){
			mLayout.removeViewsInLayout(1, mLayout.getChildCount()-1);
			mLayout.invalidate();
		}
		// Null cells come from the cell-click path, which keeps the current mTaskList.
		if(cells!=null){
			refreshCurrentMonthLocalData(cells);
		}
		getTodayTask(calendar);
		for (int i = 0; i < todayList.size(); i++) {
			final ScheduleTaskEntity entity = todayList.get(i);
			// Inflated without attaching, so the layout params come from mLayout; the row is added
			// at the end of the loop.
			View converView=LayoutInflater.from(getActivity()).inflate(R.layout.schedule_task_item, mLayout,false);
			TextView textview =(TextView)converView.findViewById(R.id.date);
			textview.setVisibility(View.GONE);
			textview =(TextView)converView.findViewById(R.id.task_time);
			// Full-day tasks show a fixed label; otherwise each field is zero-padded by /10 and
			// %10, e.g. 9:05 to 14:30 gives "09:05~14:30". If either calendar is null, the
			// layout's default text stays.
			if(entity.isFullDayTask()){
				textview.setText("全天");
			}else {
				if(entity.getStartCalendar()!=null&&entity.getEndCalendar()!=null){
					textview.setText(""+entity.getStartCalendar().get(Calendar.HOUR_OF_DAY)/10+entity.getStartCalendar().get(Calendar.HOUR_OF_DAY)%10+":"+entity.getStartCalendar().get(Calendar.MINUTE)/10+entity.getStartCalendar().get(Calendar.MINUTE)%10+"~"+entity.getEndCalendar().get(Calendar.HOUR_OF_DAY)/10+entity.getEndCalendar().get(Calendar.HOUR_OF_DAY)%10+":"+entity.getEndCalendar().get(Calendar.MINUTE)/10+entity.getEndCalendar().get(Calendar.MINUTE)%10);
				}
			}
			textview =(TextView)converView.findViewById(R.id.task_time_day);
			setDay(textview, entity);
			textview =(TextView)converView.findViewById(R.id.task_title);
			if(entity.getTitle()!=null){
				textview.setText(entity.getTitle());
			}
			// The description fills the task_address view, which is hidden when the description is
			// empty.
			textview =(TextView)converView.findViewById(R.id.task_address);
			if(!TextUtils.isEmpty(entity.getDescription())){
				textview.setText(entity.getDescription());
			}else{
				textview.setVisibility(View.GONE);
			}
			textview =(TextView)converView.findViewById(R.id.task_host);
			// For non-route tasks the label comes from getStatusString; only the colours and
			// background change with status (completed, waiting to submit, or anything else).
			if(!entity.isRoute()){
				textview.setText(ScheduleTaskEntity.ScheduleTaskStatus.getStatusString(mContext, entity.getTaskStatus()));
				if(entity.getTaskStatus()==ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE){
					textview.setBackgroundResource(R.drawable.bg_schedule_status_complete);
				}else if(entity.getTaskStatus()==ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT){
					textview.setTextColor(Color.parseColor("#767b76"));
					textview.setBackgroundResource(R.drawable.bg_schedule_status_no_sync);
				}else{
					textview.setTextColor(Color.parseColor("#3cc442"));
					textview.setBackgroundResource(R.drawable.bg_schedule_status_sync);
				}
			}else{
				if(entity.getTaskStatus()==ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE ){
					textview.setBackgroundResource(R.drawable.bg_schedule_status_complete);
					textview.setText("已完成");
				}else if(entity.getTaskStatus()==ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT){
					textview.setText("未同步");
					textview.setTextColor(Color.parseColor("#767b76"));
					textview.setBackgroundResource(R.drawable.bg_schedule_status_no_sync);
				}else{
					// For route tasks that are neither complete nor waiting, completion is judged
					// per listed day: with completion times of yesterday and today, listing today
					// shows 已完成 and listing tomorrow shows 已同步.
					long[] completeTime = entity.getCompleteTimeLong();
					boolean isComplete = false;
					if (completeTime.length != 0) {
						for (int k = 0; k < completeTime.length; k++) {
							if (MyTimeUtils.isSameDay(calendar.getTimeInMillis(),
									completeTime[k])) {
								isComplete = true;
								break;
							}
						}
						if (isComplete) {
							textview.setBackgroundResource(R.drawable.bg_schedule_status_complete);
							textview.setText("已完成");
						}else {
							textview.setText("已同步");
							textview.setTextColor(Color.parseColor("#3cc442"));
							textview.setBackgroundResource(R.drawable.bg_schedule_status_sync);
						}
					}else {
						textview.setText("已同步");
						textview.setTextColor(Color.parseColor("#3cc442"));
						textview.setBackgroundResource(R.drawable.bg_schedule_status_sync);
					}
				}
			}
			final ImageView mIvClock = (ImageView)converView.findViewById(R.id.schedule_iv_clock);
			if(entity.isAlert()){
				mIvClock.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned.
				mIvClock.setVisibility(View.INVISIBLE);
			}
			converView.setClickable(true);
			converView.setBackgroundResource(R.drawable.bg_schedule_task_item);
			converView.setTag(entity);
			converView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // The entity is passed through MainApplication.store under "task_entity"; the
					 // bundle carries that key under "name" and the activity's current date in
					 // millis under "time".
					 ScheduleTaskEntity entity = (ScheduleTaskEntity) v.getTag();
						if(entity!=null) {
							Bundle mBundle = new Bundle();
							mBundle.putString("name", "task_entity");
							mBundle.putLong("time", ((ScheduleActivity) getActivity()).mCurrentCalendar.getTimeInMillis());
							MainApplication.store.put("task_entity", entity);
							Intent intent = new Intent();
							intent.setClass(getActivity(), ScheduleTaskDeitailActivity.class);
							intent.putExtras(mBundle);
							getActivity().startActivity(intent);
						}
				}
			});
			mLayout.addView(converView);
		}
	}
	/**
	 * Lists tasks from the loaded mTaskList without reloading it.
	 */
	private void showTaskList(Calendar calendar) {
		showTaskList(calendar,null);
	}
	
	/**
	 * Requires both start and end calendars to be non-null. When the task spans several days (e.g.
	 * 3 May to 5 May), both dates are shown without a year; otherwise the view is hidden.
	 */
	private void setDay(TextView textView,ScheduleTaskEntity task){
		long time1=task.getStartCalendar().getTimeInMillis();
		long time2=task.getEndCalendar().getTimeInMillis();
		boolean isSameDay=MyTimeUtils.isSameDay(time1, time2);
		if(!isSameDay){
			textView.setVisibility(View.VISIBLE);
			textView.setText(TimeUtils.getDateNotYear(time1)+"~"+TimeUtils.getDateNotYear(time2));
		}else{
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Always rebuilds the month view, because it passes isRefreshView true.
	 */
	private void refreshMonthView(){
		initMonthData(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			
		}
	}
	
	/**
	 * 获取日历表数据
	 * @param cells
	 */
	private void refreshCurrentMonthLocalData(List<List<MonthCellDescriptor>> cells){
		// The range runs from 00:00:00.000 of the grid's first cell to 23:59:59.999 of its last
		// cell, so days of neighbouring months shown in the grid are covered. cells and its last
		// row must be non-empty.
		Calendar dayStartTime = Calendar.getInstance();
		dayStartTime.setTime(cells.get(0).get(0).getDate());
		dayStartTime.set(Calendar.HOUR_OF_DAY, 0);
		dayStartTime.set(Calendar.MINUTE, 0);
		dayStartTime.set(Calendar.SECOND, 0);
		dayStartTime.set(Calendar.MILLISECOND, 0);
		Calendar dayEndTime = Calendar.getInstance();
		dayEndTime.setTime(cells.get(cells.size()-1).get(cells.get(cells.size()-1).size()-1).getDate());
		dayEndTime.set(Calendar.HOUR_OF_DAY, 23);
		dayEndTime.set(Calendar.MINUTE, 59);
		dayEndTime.set(Calendar.SECOND, 59);
		dayEndTime.set(Calendar.MILLISECOND, 999);
		long startTime = dayStartTime.getTimeInMillis();
		long endTime = dayEndTime.getTimeInMillis();
		// Queries by the "gid" preference; the result replaces mTaskList wholesale.
		mTaskList = mScheduleTaskDaoI.getAllUserData(PreferencesUtils.getString(getActivity(), "gid", ""),startTime,endTime);
	}
	
	/**
	 * Checks every task against every cell using isTodayTask. A match adds to completeNum when the
	 * task status is COMPLETE and to taskNum otherwise. Route tasks that are not complete add
	 * nothing on a day that has one of their completion times.
	 */
	private void selectTaskDay(final List<List<MonthCellDescriptor>> cells){
		refreshCurrentMonthLocalData(cells);
		for (int i = 0; i < mTaskList.size(); i++) {
			for (int j = 0; j < cells.size(); j++) {
				List<MonthCellDescriptor> list=cells.get(j);
				for (int l = 0; l < list.size(); l++) {
					// A fresh Calendar per cell, set to that cell's date for the day comparisons.
					Calendar dayTime=Calendar.getInstance();
					MonthCellDescriptor monthCellDescriptor=list.get(l);
					ScheduleTaskEntity schedule = mTaskList.get(i);
					dayTime.setTime(monthCellDescriptor.getDate());
					if(!monthCellDescriptor.isCurrentMonth()){
					}
					if(!schedule.isRoute()){
						if(ScheduleTaskUtils.isTodayTask(schedule,dayTime)){
							if(schedule.getTaskStatus()!=ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE){
								monthCellDescriptor.setTaskNum(monthCellDescriptor.getTaskNum()+1);
							}else{
								monthCellDescriptor.setCompleteNum(monthCellDescriptor.getCompleteNum()+1);
							}
						}
					}else{
						if(ScheduleTaskUtils.isTodayTask(schedule,dayTime)){
							if(schedule.getTaskStatus()!=ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE){
								long[] complete = schedule.getCompleteTimeLong();
								if (complete.length != 0) {
									boolean isComplete = false;
									for (int k = 0; k < complete.length; k++) {
										if (MyTimeUtils.isSameDay(complete[k],
												dayTime.getTimeInMillis())) {
											isComplete = true;
											break;
										}
									}
									if (!isComplete) {
										monthCellDescriptor.setTaskNum(monthCellDescriptor.getTaskNum()+1);
									}
								}else {
									monthCellDescriptor.setTaskNum(monthCellDescriptor.getTaskNum()+1);
								}
							}else{
								monthCellDescriptor.setCompleteNum(monthCellDescriptor.getCompleteNum()+1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces any open picker with a new one that starts at the shown month; confirming copies
	 * the picked date into showingCalendar and reloads.
	 */
	public void showMonthDialog() {
		if(mDateDialog!=null){
			mDateDialog.dismiss();
			mDateDialog=null;
		}
		DatePickWheelDialog.Builder builder = new DatePickWheelDialog.Builder(
				getActivity());
		builder.setShowPickerType(3);
		builder.initTime(showingCalendar.getTime());
		builder.setTitle(getResources().getString(R.string.month_date_select));
		builder.setPositiveButton("确认",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDateDialog is assigned before show(), so it is already set when the button can
				// be pressed.
				showingCalendar.setTime(mDateDialog.getSetCalendar().getTime());
				refreshData();
				mDateDialog.dismiss();
			}
		});
		mDateDialog = builder.create();
		mDateDialog.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs the refresh that was deferred while the fragment was not resumed.
		if(isNeedRefresh == true){
			refreshData();
			isNeedRefresh = false;
		}
	}
	
	/**
	 * When resumed, and only while the activity's currentTab is 0, the title becomes "year年month月"
	 * with month+1 (Calendar.MONTH 4 gives 5月). The listed day is then reset to showingCalendar
	 * and the grid reloaded; otherwise the refresh waits for onResume.
	 */
	public void refreshData(){
		if(isResumed()){
			if(((ScheduleActivity)getActivity()).currentTab==0){
				((ScheduleActivity) getActivity()).mTvTitle.setText(showingCalendar.get(Calendar.YEAR)+"年"+(showingCalendar.get(Calendar.MONTH)+1)+"月");
			}
			taskListCalendar.setTime(showingCalendar.getTime());
			refreshMonthView();
		}else{
			isNeedRefresh = true;
		}
	}

	/**
	 * 获得今天的任务数据
	 * @param calendar 当前时间
	 */
	private void getTodayTask(Calendar calendar){
		// Keeps only tasks that isTodayTask matches for the given day; full-day tasks go to the
		// front and the list is re-sorted after each addition.
		todayList.clear();
		for (int i = 0; i < mTaskList.size(); i++) {
			ScheduleTaskEntity entity = mTaskList.get(i);
			if(ScheduleTaskUtils.isTodayTask(entity, calendar)){
				if(entity.isFullDayTask()){
					todayList.add(0, entity);
				}else{
					todayList.add(entity);
				}
				Collections.sort(todayList, new TaskComparator());
			}
		}
	}
	
	/**
	 * Full-day tasks compare as earlier than any other. Timed tasks are ordered by
	 * compareHourAndMin on their start times, with the result cast to int.
	 */
	private class TaskComparator implements Comparator<ScheduleTaskEntity>{
		@Override
		public int compare(ScheduleTaskEntity lhs, ScheduleTaskEntity rhs) {
			if(lhs.isFullDayTask()){
				return -1;
			}else if(rhs.isFullDayTask()){
				return 1;
			}else{
				long compare = MyTimeUtils.compareHourAndMin(lhs.getStartCalendar().getTimeInMillis(), rhs.getStartCalendar().getTimeInMillis());
				return (int)compare;
			}
		}
	}



}
