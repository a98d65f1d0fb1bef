/*
 * Lays out one Sunday-to-Saturday week of schedule tasks inside a RelativeLayout that must already
 * contain a header TableRow with id table_row. Callers set the week with setCalendar and then call
 * replaceTaskList, which turns each task into per-day TaskRecord entries paired by index with
 * clickable child views: timed single-day tasks become blocks, and full-day or multi-day tasks
 * become titled bars. arrangeFullDayList stacks the bars into non-overlapping lanes and grows the
 * header cell to fit them. onLayout places everything on an eight-column grid, with blocks scaled
 * by time of day below the header, and tapping a child opens the task detail screen through a
 * shared store.
 */
package com.quavidor.bangbang.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleTaskDeitailActivity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.schedule.ScheduleTaskUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleWeekTaskView extends RelativeLayout {

	/**
	 * Horizontal inset in pixels applied to both sides of every task view so neighbouring views
	 * don't touch.
	 */
	private final int TaskMargin = 2;
	private final int TaskTopMargin = 2;
	/**
	 * Pixel height of one lane of full-day bars; the header cell is sized to a multiple of it.
	 */
	private final int FullDayLineHeight = 70;
	
	/**
	 * Bars for full-day or multi-day tasks, kept index-aligned with mTaskRecordFullDayList so
	 * onLayout can pair view i with record i.
	 */
	private List<TextView> mViewFullDayList;
	private List<TaskRecord> mTaskRecordFullDayList;
	/**
	 * Lanes of full-day records; records within one lane never overlap, and a record's lane index
	 * sets its vertical offset in the header.
	 */
	private List<ArrayList<TaskRecord>> mArrangeFullDayList;
	
	private List<ScheduleTaskEntity> mTaskList;
    /**
     * Timed-task blocks, index-aligned with mTaskRecordList.
     */
    private List<View> mViewList;
    private List<TaskRecord> mTaskRecordList;
    /**
     * Current time captured once in init; onLayout uses it for the now line and never refreshes
     * it.
     */
    private Calendar mCalendar;
    /**
     * Anchor of the displayed week; replaceTaskList moves it through each weekday with
     * set(DAY_OF_WEEK, ...).
     */
    private Calendar mSettingCalendar;
    private View mLine;
    
	public ScheduleWeekTaskView(Context context) {
		super(context);
		init();
	}

	public ScheduleWeekTaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScheduleWeekTaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTaskList = new ArrayList<>();
        mViewList = new ArrayList<>();
        mTaskRecordList = new ArrayList<>();
        mViewFullDayList = new ArrayList<>();
        mTaskRecordFullDayList = new ArrayList<>();
        mArrangeFullDayList = new ArrayList<>();
        mCalendar = Calendar.getInstance();
        mSettingCalendar = Calendar.getInstance();
        // Sunday as first day makes DAY_OF_WEEK 1..7 stay inside one Sunday-to-Saturday week and
        // keeps the WEEK_OF_YEAR comparison in onLayout consistent between both calendars.
        mCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        mSettingCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        mLine = new View(getContext());
        mLine.setBackgroundResource(R.color.blue);
	}
	
	/**
	 * Copies the date into a fresh Calendar, so the later DAY_OF_WEEK and hour changes made by
	 * replaceTaskList don't alter the caller's object. Call this before replaceTaskList, since
	 * that method builds records for this week.
	 */
	public void setCalendar(Calendar date) {
        mSettingCalendar = Calendar.getInstance();
        mSettingCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        mSettingCalendar.setTime(date.getTime());
    }
	
	/**
	 * Removes every view from the previous call before rebuilding, so calling it repeatedly
	 * doesn't stack duplicates; the now line is detached too and re-added by onLayout only when
	 * the week matches.
	 */
	public void replaceTaskList(List<ScheduleTaskEntity> list) {
        removeView(mLine);

        for (int i = 0; i < mViewList.size(); i++) {
            removeView(mViewList.get(i));
        }
        mViewList.clear();
        for (int i = 0; i < mViewFullDayList.size(); i++) {
            removeView(mViewFullDayList.get(i));
        }
        mViewFullDayList.clear();
        mTaskRecordList.clear();
        mTaskRecordFullDayList.clear();
        mTaskList.clear();
        mTaskList.addAll(list);

        for (int i = 0; i < list.size(); i++) {
            final ScheduleTaskEntity taskItem = list.get(i);
            for (int j = 0; j < 7; j++) {
                TaskRecord taskRecord;
                // j = 0 is Sunday, j = 6 is Saturday, so each pass tests the task against one day
                // of the displayed week.
                mSettingCalendar.set(Calendar.DAY_OF_WEEK, j + 1);
                // Timed block: a task that is not full-day, fits in one day and falls on day j.
                // Its record copies the task's hour and minute onto day j.
                if(!taskItem.isFullDayTask() && taskItem.isOneDayTask() && ScheduleTaskUtils.isTodayTask(taskItem, mSettingCalendar)) {
                    taskRecord = new TaskRecord();
                    taskRecord.TaskStartTime = Calendar.getInstance();
                    taskRecord.TaskStartTime.setTime(mSettingCalendar.getTime());
                    taskRecord.TaskStartTime.set(Calendar.HOUR_OF_DAY, taskItem.getStartCalendar().get(Calendar.HOUR_OF_DAY));
                    taskRecord.TaskStartTime.set(Calendar.MINUTE, taskItem.getStartCalendar().get(Calendar.MINUTE));
                    taskRecord.TaskEndTime = Calendar.getInstance();
                    taskRecord.TaskEndTime.setTime(mSettingCalendar.getTime());
                    taskRecord.TaskEndTime.set(Calendar.HOUR_OF_DAY, taskItem.getEndCalendar().get(Calendar.HOUR_OF_DAY));
                    taskRecord.TaskEndTime.set(Calendar.MINUTE, taskItem.getEndCalendar().get(Calendar.MINUTE));
                    taskRecord.TaskTitle = taskItem.getTitle();
                    taskRecord.TaskContent = taskItem.getAddress();
                    mTaskRecordList.add(taskRecord);
                    View task = new View(getContext());
                    // The tag carries the entity to the click listener, which stores it under
                    // "task_entity" and passes that key in the bundle for the detail activity to
                    // look it up.
                    task.setTag(taskItem);
                    task.setClickable(true);
                    task.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ScheduleTaskEntity entity = (ScheduleTaskEntity) v.getTag();
                            Bundle mBundle = new Bundle();
                            mBundle.putString("name", "task_entity");
                            MainApplication.store.put("task_entity", entity);
                            Intent intent = new Intent();
                            intent.setClass(getContext(), ScheduleTaskDeitailActivity.class);
                            intent.putExtras(mBundle);
                            getContext().startActivity(intent);
                        }
                    });
                    task.setBackgroundResource(R.drawable.bg_task_label);
                    RelativeLayout.LayoutParams st = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    task.setLayoutParams(st);
                    mViewList.add(task);
                    addView(task);
                } else if((taskItem.isFullDayTask() || !taskItem.isOneDayTask()) && ScheduleTaskUtils.isTodayTask(taskItem, mSettingCalendar)) {
                    Calendar tempEndCalendar = Calendar.getInstance();
                    tempEndCalendar.setTime(ScheduleTaskUtils.endTime.getTime());
                    mSettingCalendar.set(Calendar.HOUR_OF_DAY, taskItem.getStartCalendar().get(Calendar.HOUR_OF_DAY));
                    mSettingCalendar.set(Calendar.MINUTE, taskItem.getStartCalendar().get(Calendar.MINUTE));
                    taskRecord = new TaskRecord();
                    taskRecord.TaskStartTime = Calendar.getInstance();
                    taskRecord.TaskStartTime.setTime(mSettingCalendar.getTime());
                    taskRecord.TaskStartTime.set(Calendar.HOUR_OF_DAY, 0);
                    taskRecord.TaskStartTime.set(Calendar.MINUTE, 0);
                    taskRecord.TaskEndTime = Calendar.getInstance();
                    taskRecord.TaskEndTime.setTime(tempEndCalendar.getTime());
                    taskRecord.TaskEndTime.set(Calendar.HOUR_OF_DAY, 1);
                    taskRecord.TaskEndTime.set(Calendar.MINUTE, 0);
                    taskRecord.TaskTitle = taskItem.getTitle();
                    taskRecord.TaskContent = taskItem.getAddress();
                    mTaskRecordFullDayList.add(taskRecord);
                    TextView task = new TextView(getContext());
                    task.setText(taskRecord.TaskTitle);
                    task.setTextColor(0xFFFFFFFF);
                    task.setTag(taskItem);
                    task.setClickable(true);
                    task.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ScheduleTaskEntity entity = (ScheduleTaskEntity) v.getTag();
                            Bundle mBundle = new Bundle();
                            mBundle.putString("name", "task_entity");
                            MainApplication.store.put("task_entity", entity);
                            Intent intent = new Intent();
                            intent.setClass(getContext(), ScheduleTaskDeitailActivity.class);
                            intent.putExtras(mBundle);
                            getContext().startActivity(intent);
                        }
                    });
                    task.setBackgroundResource(R.drawable.bg_task_label);
                    RelativeLayout.LayoutParams st = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    task.setLayoutParams(st);
                    mViewFullDayList.add(task);
                    addView(task);
                    // skip the remaining days already covered by this task
                    int day = (int) ((taskRecord.TaskEndTime.getTimeInMillis() - taskRecord.TaskStartTime.getTimeInMillis()) / (24 * 3600000));
                    // A negative span would move j backwards and revisit days, so it is clamped to
                    // zero.
                    if(day < 0) {
                        day = 0;
                    }
                    // Example: start Monday 00:00, end Wednesday 01:00 gives 49 hours, so day = 2;
                    // j goes from 1 to 3, then the loop increment moves it to Thursday, and no
                    // second bar is made for Tuesday or Wednesday.
                    j += day;
                }
            }
        }
        // Lanes must be computed before layout, because onLayout reads mArrangeFullDayList for
        // vertical offsets.
        arrangeFullDayList(mTaskRecordFullDayList);
        invalidate();
    }
	
	/**
	 * First-fit lane assignment: each record joins the first lane where it overlaps nothing,
	 * otherwise it opens a new lane. Example: A Mon–Tue, B Tue–Wed, C Thu: A opens lane 0, B
	 * overlaps A and opens lane 1, C fits lane 0, giving two lanes and a header height of 140.
	 */
	private void arrangeFullDayList(List<TaskRecord> list) {
        mArrangeFullDayList.clear();
        for(int i=0;i<list.size();i++) {
            boolean isInserted = false;
            for(int j=0;j<mArrangeFullDayList.size();j++) {
                if(!isFullDayOverlap(mArrangeFullDayList.get(j), list.get(i))) {
                    mArrangeFullDayList.get(j).add(list.get(i));
                    isInserted = true;
                    break;
                }
            }
            if(!isInserted) {
                ArrayList<TaskRecord> new_list = new ArrayList<TaskRecord>();
                new_list.add(list.get(i));
                mArrangeFullDayList.add(new_list);
            }
        }
        // Requires a child with id table_row holding table_col_1 with TableRow layout params; the
        // header cell's height is what pushes the timed grid down in onLayout.
        TableRow tlt = (TableRow) findViewById(R.id.table_row);
        TextView fullDayText = (TextView) tlt.findViewById(R.id.table_col_1);
        TableRow.LayoutParams params = (TableRow.LayoutParams) fullDayText.getLayoutParams();
        // With no bars the cell still keeps one lane height.
        if(mArrangeFullDayList.size() >= 1) {
            params.height = mArrangeFullDayList.size() * FullDayLineHeight;
            fullDayText.setLayoutParams(params);
        }else {
            params.height = FullDayLineHeight;
            fullDayText.setLayoutParams(params);
        }
    }

    /**
     * Widens both ranges to hour 0 of the start day and hour 23 of the end day (minutes
     * untouched), then reports overlap if any lane member spans the new start, spans the new end,
     * or starts inside the new range; returns on the first hit.
     */
    private boolean isFullDayOverlap(ArrayList<TaskRecord> arrayList, TaskRecord taskRecord) {
        boolean overlapped = false;
        Calendar taskStartTime = Calendar.getInstance();
        taskStartTime.setTime(taskRecord.TaskStartTime.getTime());
        taskStartTime.set(Calendar.HOUR_OF_DAY, 0);
        Calendar taskEndTime = Calendar.getInstance();
        taskEndTime.setTime(taskRecord.TaskEndTime.getTime());
        taskEndTime.set(Calendar.HOUR_OF_DAY, 23);
        for(int i=0;i<arrayList.size();i++) {
            TaskRecord item = arrayList.get(i);
            Calendar itemStartTime = Calendar.getInstance();
            itemStartTime.setTime(item.TaskStartTime.getTime());
            itemStartTime.set(Calendar.HOUR_OF_DAY, 0);
            Calendar itemEndTime = Calendar.getInstance();
            itemEndTime.setTime(item.TaskEndTime.getTime());
            itemEndTime.set(Calendar.HOUR_OF_DAY, 23);
            if(itemStartTime.compareTo(taskStartTime) <= 0 && itemEndTime.compareTo(taskStartTime) > 0 ||
               itemStartTime.compareTo(taskEndTime) < 0 && itemEndTime.compareTo(taskEndTime) >= 0 ||
               itemStartTime.compareTo(taskStartTime) >= 0 && itemStartTime.compareTo(taskEndTime) < 0) {
                overlapped = true;
                break;
            }
        }
        return overlapped;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		TableRow mFullDayRow = (TableRow) findViewById(R.id.table_row);
		
		// the width is split into eight columns; day of week n is placed in column n
		int rowWidth = getWidth() / 8;
		for (int i = 0; i < mTaskRecordFullDayList.size(); i++) {
		    TaskRecord taskRecord = mTaskRecordFullDayList.get(i);
		    TextView task = mViewFullDayList.get(i);
		    int index = 0;
		    for(int j=0;j<mArrangeFullDayList.size();j++) {
		        // contains uses reference equality here, since TaskRecord does not override
		        // equals, so the record is found by identity.
		        if(mArrangeFullDayList.get(j).contains(taskRecord)) {
		            index = j;
		            break;
		        }
            }
		    int topOffset = index * FullDayLineHeight;
		    int firstDay = taskRecord.TaskStartTime.get(Calendar.DAY_OF_WEEK);
		    // Saturday by default, so a bar running past the week is clipped at the last column.
		    int endDay =  7;
		    // Uses the end's weekday only when the span is shorter than the days left in the week.
		    // Example: Monday (2) leaves 6 days; a 49-hour span ends on Wednesday (4), so with
		    // 100-pixel columns the bar spans 202 to 498.
		    if(taskRecord.TaskEndTime.getTimeInMillis() - taskRecord.TaskStartTime.getTimeInMillis() < 
		    		(8 - firstDay) * 24 * 60 * 60 * 1000) {
		        endDay = taskRecord.TaskEndTime.get(Calendar.DAY_OF_WEEK);
		    }
		    task.setGravity(Gravity.CENTER_HORIZONTAL);
		    task.layout(firstDay * rowWidth + TaskMargin, topOffset + TaskTopMargin, (endDay + 1) * rowWidth - TaskMargin, topOffset + FullDayLineHeight);
		}
		
		// Timed blocks are laid out in the height left below the header row, which already
		// reflects the lane count set by arrangeFullDayList.
		int headOffset = mFullDayRow.getHeight();
		
		// Number of timed blocks per weekday (index 0 = Sunday); each block in a day gets an equal
		// share of its column.
		int[] taskNumOfDayInWeek = new int[7];
        taskNumOfDayInWeek[0] = 0;
        taskNumOfDayInWeek[1] = 0;
        taskNumOfDayInWeek[2] = 0;
        taskNumOfDayInWeek[3] = 0;
        taskNumOfDayInWeek[4] = 0;
        taskNumOfDayInWeek[5] = 0;
        taskNumOfDayInWeek[6] = 0;
        // How many blocks of each weekday have already been placed; gives each block its slot
        // position from the left.
        int taskOfDayInWeek[] = new int[7];
        taskOfDayInWeek[0] = 0;
        taskOfDayInWeek[1] = 0;
        taskOfDayInWeek[2] = 0;
        taskOfDayInWeek[3] = 0;
        taskOfDayInWeek[4] = 0;
        taskOfDayInWeek[5] = 0;
        taskOfDayInWeek[6] = 0;
        for(int i = 0; i < mTaskRecordList.size(); i ++) {
            taskNumOfDayInWeek[mTaskRecordList.get(i).TaskStartTime.get(Calendar.DAY_OF_WEEK) - 1]++;
        }
        for (int i = 0; i < mTaskRecordList.size(); i++) {
            int width = this.getWidth()/8/taskNumOfDayInWeek[mTaskRecordList.get(i).TaskStartTime.get(Calendar.DAY_OF_WEEK) - 1];
            // Example: 100-pixel columns with three Tuesday blocks give width 33 and left edges
            // 300, 333 and 366, in list order.
            int toLeftOffset = mTaskRecordList.get(i).TaskStartTime.get(Calendar.DAY_OF_WEEK) * this.getWidth()/8 + taskOfDayInWeek[mTaskRecordList.get(i).TaskStartTime.get(Calendar.DAY_OF_WEEK) - 1]*width;
            taskOfDayInWeek[mTaskRecordList.get(i).TaskStartTime.get(Calendar.DAY_OF_WEEK) - 1]++;
            View task = mViewList.get(i);
            int startHour = mTaskRecordList.get(i).TaskStartTime.get(Calendar.HOUR_OF_DAY);
            int startMinute = mTaskRecordList.get(i).TaskStartTime.get(Calendar.MINUTE);
            int endHour = mTaskRecordList.get(i).TaskEndTime.get(Calendar.HOUR_OF_DAY);
            int endMinute = mTaskRecordList.get(i).TaskEndTime.get(Calendar.MINUTE);
            // Height is the hour difference plus the minute difference, each scaled to the grid,
            // so a negative minute difference subtracts. Example: grid height 1440 (60 px per
            // hour), 9:00–10:30 gives 60 + 30 = 90; 9:45–10:15 gives 60 − 30 = 30.
            int height = (endHour - startHour) * (this.getHeight()-headOffset) / 24 + (endMinute - startMinute) * (this.getHeight()-headOffset) / 24 / 60;
            // A minimum of 20 pixels keeps very short tasks tappable.
            if (height < 20) {
                height = 20;
            }
            int TopOffset = (this.getHeight()-headOffset) * startHour / 24 + (this.getHeight()-headOffset) * startMinute / 24 / 60;

            task.layout(toLeftOffset + TaskMargin, headOffset + TopOffset, toLeftOffset + width - TaskMargin,
                    headOffset + TopOffset + height);
        }
		int LeftOffset = mCalendar.get(Calendar.DAY_OF_WEEK) * this.getWidth()/8;
        // The now line is drawn only when the displayed week is the same week as mCalendar; the
        // parent check ensures the line is added once even though onLayout runs many times.
        if (mSettingCalendar != null
                && mCalendar.get(Calendar.YEAR) == mSettingCalendar.get(Calendar.YEAR)
                && mCalendar.get(Calendar.WEEK_OF_YEAR) == mSettingCalendar.get(Calendar.WEEK_OF_YEAR)) {
            int startHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int startMinute = mCalendar.get(Calendar.MINUTE);
            int TopOffset = (this.getHeight()-headOffset) * startHour / 24 + (this.getHeight()-headOffset) * startMinute / 24 / 60;
            // The line is one dp tall and spans only today's column.
            mLine.layout(LeftOffset, headOffset + TopOffset, this.getWidth()/8 + LeftOffset, headOffset + TopOffset + dip2px(getContext(), 1));
            if (mLine.getParent() == null) {
                addView(mLine);
            }
        }
	}

	/**
	 * Per-day occurrence of a task: start and end are rebuilt for the day shown, and TaskContent
	 * holds the task's address.
	 */
	class TaskRecord {
        public Calendar TaskStartTime;
        public Calendar TaskEndTime;
        public String TaskTitle;
        public String TaskContent;
    }
	
	/**
	 * Converts dp to pixels with rounding to nearest. Example: density 3.0 and 1 dp give 3.0 + 0.5
	 * = 3.5, truncated to 3.
	 */
	public static int dip2px(Context context, float dipValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }
}
