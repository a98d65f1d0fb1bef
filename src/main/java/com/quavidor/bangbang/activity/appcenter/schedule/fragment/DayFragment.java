/*
 * Shows one day of the schedule: 24 hourly rows that can be tapped to create a task, a strip of
 * all-day and multi-day tasks on top, and a ScheduleTaskView that draws the timed tasks. The shown
 * day and the task list come from the hosting ScheduleActivity; the list is kept by reference, so
 * refreshData redraws from whatever the activity currently holds. Horizontal swipes on the scroll
 * view, the task view's day-change callbacks and the date dialog move showingCalendar and then
 * redraw. A tapped row opens TaskEditActivity for a result, and a saved result is passed to the
 * activity's addTask under the returned store key.
 */
package com.quavidor.bangbang.activity.appcenter.schedule.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleActivity;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleTaskDeitailActivity;
import com.quavidor.bangbang.activity.appcenter.schedule.TaskEditActivity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.schedule.ScheduleTaskUtils;
import com.quavidor.bangbang.view.ScheduleTaskView;
import com.quavidor.bangbang.view.dialog.DatePickWheelDialog;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.view.BaseDialog;

import java.util.Calendar;
import java.util.List;

/** 
 * @ClassName: DayFragment 
 * @Description: 日tab调用的界面，显示一天的事务安排
 */
public class DayFragment extends BaseFragment {
	/**
	 * Set to true when refreshData is called while the fragment is not resumed.
	 */
	private boolean isNeedRefresh = false;

	/**
	 * Allows one day change per touch gesture; it is cleared when a swipe fires and set again on
	 * ACTION_UP.
	 */
	private boolean isMove = true;
	private View BaseView;
	private Calendar showingCalendar;
	private DatePickWheelDialog mDateDialog;
	public List<ScheduleTaskEntity> mTaskList;
	/**
	 * Touch-down coordinates that swipe distances are measured from.
	 */
	private float firstX;
	private float firstY;
	private ScrollView mScrollView;
	private ScheduleTaskView mTaskView;
	/**
	 * Number of labels added in the current showFullDayTask pass; the first label gets top margin
	 * 1, the rest get 2.
	 */
	private int dayNum = 0;
    private LinearLayout mAllTask;
	/**
	 * 
	 * 重写BaseFragment的onCreateView方法，管理项目的初始化方式，该Fragment中获取得今日的时间
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BaseView = inflater.inflate(R.layout.fragment_schedule_daytab, container, false);
		// showingCalendar and mTaskList must be set before initView, because showFullDayTask reads
		// both; initView must run before initData, which uses mTaskView.
		showingCalendar = ((ScheduleActivity)getActivity()).getCurrentCalendar();
		//获取引用所有的事务
		mTaskList = ((ScheduleActivity)getActivity()).mTaskList;
		initView();
		initData();
		return BaseView;
	}

	/**
	 * 
	 * 初始化fragment中的变量，方法
	 * 
	 */
	@Override
	public void initView() {
		// Rows 0 to 23 are found by resource name; each clickable cell is tagged with its hour
		// index, which the row listener reads back.
		for (int i = 0; i < 24; i++) {
			TableRow table_row = getTableRow(i);

			//该TextView中显示的是时间, [0:00-23:00]
			TextView row_col = (TextView) table_row.findViewById(R.id.table_col_1);
			// Pads hours below 10: 9 gives "09:00", while 15 gives "15:00".
			if (i < 10) {
				row_col.setText("0" + i + ":00");
			} else {
				row_col.setText(i + ":00");
			}
			//添加监听事件 
			TextView row_col_2 = (TextView) table_row.findViewById(R.id.table_col_2);
			row_col_2.setOnClickListener(listener);
			row_col_2.setTag(i);
		}
		//全天事务处理
		mAllTask = (LinearLayout) BaseView.findViewById(R.id.table_col_allday);
		// Needs mAllTask, which is looked up just above.
		showFullDayTask(mTaskList);
		
		//调用自定义的绘制事务的控件
		mTaskView = (ScheduleTaskView) BaseView.findViewById(R.id.task_view);
		mScrollView = (ScrollView) BaseView.findViewById(R.id.daytab_scrollview);
	}

	/**
	 * 将所有的事务数据传递给ScheduleTaskView控件
	 */
	@Override
	public void initData() {
		mTaskView.replaceTaskList(mTaskList);
		mTaskView.setCalendar(showingCalendar);
		//布局管理监听事件 
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent event) {
				//布局的滑动方式
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					firstX = event.getX();
					firstY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if(isMove){
						if(Math.abs(event.getY() - firstY) < 60){
							if(firstX - event.getX() > 120){
								isMove = false;
								showingCalendar.add(Calendar.DATE, 1);
								refreshData();
							} else if(firstX - event.getX() < -120){
								isMove = false;
								showingCalendar.add(Calendar.DATE, -1);
								refreshData();
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					isMove = true;
				}
				return false;
			}
		});

		mTaskView.setChangeDayListener(new ScheduleTaskView.ChangeDayListener(){

			public void enterPrevDay() {
				showingCalendar.add(Calendar.DATE, -1);
				refreshData();
			}

			public void enterNextDay() {
				showingCalendar.add(Calendar.DATE, 1);
				refreshData();
			}
		});
	}

	/**
	 * 
	 * 根据时间得到R.id.table_row_x的R文件中的资源
	 * 
	 */
	public TableRow getTableRow(int i) {
		// Any index outside 0 to 23 falls back to table_row_0; otherwise the row is looked up by
		// the name "table_row_" plus the index.
		int resId = R.id.table_row_0;
		if (i >= 0 && i <= 23) {
			resId = getResources().getIdentifier("table_row_" + i, "id", getActivity().getPackageName());
		}
		TableRow table_row = (TableRow) BaseView.findViewById(resId);

		return table_row;
	}

	/**
	 * Redraws on every resume, which also picks up tasks added while another screen was on top.
	 */
	public void onResume(){
		super.onResume();

		refreshData();
	}

	/**
	 * 各时间行的点击监听
	 */
	private View.OnClickListener listener = new View.OnClickListener(){
		//需要利用getTag来获取是哪次点击
		public void onClick(View arg0) {
			//弹出提示对话框
			int which = (Integer)arg0.getTag();
			
			showNewTaskDialog(which);
		}
	};


	//点击弹出新建事务对话框的函数
	private void showNewTaskDialog(final int which){
		BaseDialog mDialogAttention = BaseDialog.getDialog(getActivity(),"新建事务","是否新建事务？",getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				},getString(R.string.confirm),new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which0) {
						// Row which maps to hour which - 1 at minute 32. TaskEditActivity rounds
						// minutes of 30 or more up to the next hour, so tapping row 9 gives 08:32,
						// then a 09:00 start and a 09:30 end. Only the copy is changed, so row 0
						// leaves the shown day as it is.
						Calendar directroy = Calendar.getInstance();
						directroy.setTimeInMillis(showingCalendar.getTimeInMillis());
						directroy.set(Calendar.HOUR_OF_DAY , (which - 1));
						directroy.set(Calendar.MINUTE,32);
						Intent intent = new Intent(getActivity(),TaskEditActivity.class);
						// Calendar is Serializable and is read back through
						// getSerializableExtra("date"); request code 0 is the one onActivityResult
						// handles.
						intent.putExtra("date",directroy);
						DayFragment.this.startActivityForResult(intent, 0);

						dialog.dismiss();
					}	
				});
		
		mDialogAttention.show();
	}

	/**
	 * 
	 * 通过resultCode和data来判断添加事件的新建事务的方法
	 * 
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// The result code is not checked; only isChanged true with a non-null "name" reaches
		// addTask, and null data, missing extras or isChanged false do nothing.
		switch(requestCode){
		case 0:
			if(data != null){
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				} else {
					if (bundle.getBoolean("isChanged")) {//已经改变了
						if(bundle.get("name") != null){
							//Bundle中有标识事务的类则设置通过名字来用
							((ScheduleActivity)DayFragment.this.getActivity()).addTask(bundle.get("name"));
						}
					} else {
						return;
					}
				}
			}
			break;
		}
	}




	/**
	 * 
	 * 当所以scheduleActivity的tab数据统一发生改变的时候，则需要同步刷新所有tab的数据内容
	 * 
	 */
	public void refreshData(){
		// Works only while resumed. The title changes only when the activity's currentTab is 1,
		// with the 0-based month shown plus one, so MONTH 0 shows "1月".
		if(DayFragment.this.isResumed()){
			if(((ScheduleActivity)getActivity()).currentTab == 1){
				//这里修改标题的日历显示问题
				((ScheduleActivity)this.getActivity()).mTvTitle.setText(showingCalendar.get(Calendar.YEAR) + "年" + (showingCalendar.get(Calendar.MONTH) + 1)  + "月" + showingCalendar.get(Calendar.DAY_OF_MONTH) + "日");
			}
			
				// The all-day strip and the timed view are redrawn with the same calendar and
				// list.
				showFullDayTask(mTaskList);
				mTaskView.setCalendar(showingCalendar);
                mTaskView.replaceTaskList(mTaskList);
		} else {
			isNeedRefresh = true;
		}
	}


	//选取时间更新的dialog, 弹出后选择更新，取消选择取消
	public void showDayDialog(){
		// Any earlier dialog is dismissed and dropped, so only one is open at a time.
		if(mDateDialog != null){
			mDateDialog.dismiss();
			mDateDialog = null;
		}

		DatePickWheelDialog.Builder mBuilder = null;
		mBuilder = new DatePickWheelDialog.Builder(getActivity());
		mBuilder.setShowPickerType(1);
		mBuilder.initTime(showingCalendar.getTime());
		mBuilder.setTitle(getResources().getString(R.string.month_date_select));
		mBuilder.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int monthSet = showingCalendar.get(Calendar.MONTH);
				// Copies the picked date into showingCalendar, then asks the activity to
				// refreshMonth before redrawing this tab.
				showingCalendar.setTime(mDateDialog.getSetCalendar().getTime());
				int monthAfter = showingCalendar.get(Calendar.MONTH);
				((ScheduleActivity)DayFragment.this.getActivity()).refreshMonth();
				refreshData();
				mDateDialog.dismiss();
			}
		});

		mDateDialog = mBuilder.create();
		mDateDialog.show();
	}

	
	/**
	 * 
	 * 将排定全天事务显示在日视图最顶上
	 * 
	 */
	private void showFullDayTask(List<ScheduleTaskEntity> list) {
		// Clears the strip and rebuilds it from mTaskList: a task gets a label when isTodayTask
		// matches the shown day and the task is either full-day or spans more than one day.
		mAllTask.removeAllViews();
		this.dayNum = 0;
		for (int i = 0; i < mTaskList.size(); i++ ){
			if(ScheduleTaskUtils.isTodayTask(mTaskList.get(i), showingCalendar)){
				if (mTaskList.get(i).isFullDayTask() ||  !mTaskList.get(i).isOneDayTask()){
					//就为是全天事务设置标签显示 
					TextView testview = new TextView(getActivity());
					testview.setText(" " + mTaskList.get(i).getTitle());
					testview.setBackgroundResource(R.color.green);
					LinearLayout.LayoutParams mLayPara=new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
					//testview.添加时间标签的 占位方式 
					if(this.dayNum == 0){
						mLayPara.topMargin =   1;
					}
					else{
						mLayPara.topMargin =   2;
					}
					testview.setLayoutParams(mLayPara);
					testview.setTextColor(Color.WHITE);
					testview.setClickable(true);
					// The task rides on the label's tag, and the click handler reads it back.
					testview.setTag(mTaskList.get(i));
					
					//设置标签背景
					testview.setBackgroundResource(R.drawable.bg_task_label);
					
					//设置左对齐方式
					testview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					//添加点击事件
					testview.setOnClickListener(new View.OnClickListener(){

						public void onClick(View v) {
							ScheduleTaskEntity task = (ScheduleTaskEntity) v.getTag();
							//存在事务活动可供跳转查看的情形
							if(task != null){
								//显示事务详情的界面
								Bundle mBundle = new Bundle();
								mBundle.putString("name", "task_entity");
								((MainApplication)DayFragment.this.getActivity().getApplication()).store.put("task_entity", task);
								Intent intent = new Intent();//确定跳转到事务的详情界面
								intent.setClass(getActivity(), ScheduleTaskDeitailActivity.class);
								intent.putExtras(mBundle);//事务属性对象传递
								getActivity().startActivity(intent);
							}
						}
					});
					testview.setMinHeight(70);//设置item的最小的高度
					mAllTask.addView(testview);
					this.dayNum ++;
				
				}
			}
		}//end for
		//当只声明了一个view的时候,则设置最小高度是76
		if(mAllTask.getChildCount() == 1){
			View view = mAllTask.getChildAt(0);
			view.setMinimumHeight(76);
			LinearLayout.LayoutParams mLayPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mLayPara.topMargin = 1;
            view.setLayoutParams(mLayPara);
		}
	}

}
