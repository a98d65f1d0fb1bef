/*
 * Lays out one day's timed tasks as labels on a 24-hour vertical timeline. setCalendar picks the
 * day, and replaceTaskList filters the tasks to that day. For each task it keeps, it builds a
 * TaskRecord and a clickable label, and then arrangeList packs the records into non-overlapping
 * columns. onLayout places each label by time of day and by column, and draws a current-time line
 * when the chosen day is today. It needs a child with id table_col_1 for the left offset.
 * Horizontal swipes of more than 120 px are reported through ChangeDayListener.
 */
package com.quavidor.bangbang.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.appcenter.schedule.ScheduleTaskDeitailActivity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.schedule.ScheduleTaskUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleTaskView extends RelativeLayout {
	/**
	 * Holds a copy of the latest list given to replaceTaskList.
	 */
	private List<ScheduleTaskEntity> mTaskList;
	private Context mContext;
	private Calendar mCalendar;
	private Calendar mSettingCalendar;
	private int lineNum = 0;
	private View mLine;
	/**
	 * Columns of records; within one column no two records overlap, and the column count sets the
	 * label width.
	 */
	private List<ArrayList<TaskRecord>> mArrangeList;
	/**
	 * Parallel to mTaskRecordList: the label at index i belongs to record i, and onLayout depends
	 * on this pairing.
	 */
	private List<TextView> mTextViewList;
	/**
	 * Start and end times fall on the chosen day, carrying only the task's hour and minute.
	 */
	class TaskRecord {
		public String TaskTitle;
		public String TaskContent;
		public Calendar TaskStartTime;
		public Calendar TaskEndTime;
	}
	private List<TaskRecord> mTaskRecordList;
	
	 private float firstX;
	 /**
	  * Gap in pixels left and right of each label, so that labels in adjacent columns don't touch.
	  */
	 private final int TaskMargin = 1;
	 private boolean isDrag = false;
	 
	 
	public interface ChangeDayListener
	{
	   public void enterNextDay();
	   public void enterPrevDay();
	}
	 
	public ScheduleTaskView(Context context) {
		super(context);
		init(context);
	}
	
	public ScheduleTaskView(Context context, AttributeSet attrs)
	{
	  super(context,attrs);
	  init(context);
	}
	
	public ScheduleTaskView(Context context, AttributeSet attrs, int defStyle)
	{
	  super(context,attrs,defStyle);
	  init(context);
    }
	
	
	private void init(Context context) {
		mContext = context;
		mTaskList  = new ArrayList<ScheduleTaskEntity>();
		mArrangeList  = new ArrayList<ArrayList<TaskRecord>>();
		mTextViewList = new ArrayList<TextView>();
		mTaskRecordList  = new ArrayList<TaskRecord>(); 
		mCalendar = Calendar.getInstance();
		mSettingCalendar = Calendar.getInstance();
		mLine = new View(getContext());
		mLine.setBackgroundResource(R.color.blue);
	}
	
	/**
	 * Copies the time, so later changes to the caller's Calendar don't affect this view. It takes
	 * effect only at the next replaceTaskList.
	 */
	public void setCalendar(Calendar date){
		mSettingCalendar = Calendar.getInstance();
		mSettingCalendar.setTime(date.getTime());
	}
	
	
	// Puts each task into the first column where it overlaps no other task, opening a new column otherwise
	private void arrangeList(List<TaskRecord> list) {
		mArrangeList.clear();
		boolean isInsertInsert = false;
		for(int i = 0; i<list.size();i++) {
			isInsertInsert = false;
			for(int j = 0;j<mArrangeList.size();j++) {
				if(!isOverlap(mArrangeList.get(j), list.get(i))) {
					mArrangeList.get(j).add(list.get(i));
					isInsertInsert = true;
					break;
				}
			}
			
			if(!isInsertInsert) {
				ArrayList<TaskRecord> new_list = new  ArrayList<TaskRecord>();
				new_list.add(list.get(i));
				mArrangeList.add(new_list);
			}
		}
	}
	
	/**
	 * Treats times as half-open [start, end): 9:00-10:00 and 10:00-10:30 don't overlap, so they
	 * can share a column. Returns true when any record in the column overlaps the candidate.
	 */
	private boolean isOverlap(ArrayList<TaskRecord> arrayList, TaskRecord scheduleTaskEntity) {
		TaskRecord entity;
		for(int i = 0;i< arrayList.size();i++) {
			entity = arrayList.get(i);
			if(((entity.TaskStartTime.compareTo(scheduleTaskEntity.TaskStartTime)<=0) && (entity.TaskEndTime.compareTo(scheduleTaskEntity.TaskStartTime)>0)) 
					||((entity.TaskStartTime.compareTo(scheduleTaskEntity.TaskEndTime)<0) && (entity.TaskEndTime.compareTo(scheduleTaskEntity.TaskEndTime)>=0))
					 ||((entity.TaskStartTime.compareTo(scheduleTaskEntity.TaskStartTime) >=0) && (entity.TaskStartTime.compareTo(scheduleTaskEntity.TaskEndTime) < 0))
						) {
				return true;
			}
		}
		return false;
	}
	
	public void replaceTaskList(List<ScheduleTaskEntity> list ) {
		
		// Removes the old labels and the time line, so that rebuilding never leaves stale views.
		for(int i = 0; i<mTextViewList.size();i++) {
			removeView(mTextViewList.get(i));
		}
		removeView(mLine);
		mTextViewList.clear();
		mTaskRecordList.clear();
		mTaskList.clear();
		mTaskList.addAll(list);
		
		for (int i = 0; i < list.size(); i++) {
			final ScheduleTaskEntity taskItem = mTaskList.get(i);
			// Keeps only tasks that are not full-day, start and end on one day, and fall on the
			// chosen date.
			if (!taskItem.isFullDayTask() && taskItem.isOneDayTask() && ScheduleTaskUtils.isTodayTask(taskItem, mSettingCalendar)) {
				TaskRecord taskRecord = new TaskRecord();
				// Uses the chosen date and replaces only its hour and minute, so every record is
				// comparable on one day.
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

	
	 
					TextView task = new TextView(getContext());
					// The tag carries the entity, so the click handler reads it from the view.
					task.setTag(taskItem);
					mTextViewList.add(task);
					task.setClickable(true);
					task.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final ScheduleTaskEntity taskItem = (ScheduleTaskEntity) v.getTag(); 
							
							Bundle mBundle = new Bundle();
							mBundle.putString("name", "task_entity");
							// The entity travels through MainApplication.store, and the Bundle
							// only names the key the detail screen should read.
							MainApplication.store.put("task_entity",taskItem);
							Intent intent = new Intent();

							intent.setClass(getContext(), ScheduleTaskDeitailActivity.class);
							intent.putExtras(mBundle);
							getContext().startActivity(intent);
						}
					});
					task.setBackgroundResource(R.drawable.bg_task_label);
					task.setText( " " + taskRecord.TaskTitle);
					LayoutParams st = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					task.setLayoutParams(st);
					task.setTextColor(Color.WHITE);
					addView(task);
			} 
		}
		// Columns are computed only after all records are collected, because packing depends on
		// the order of the whole list.
		arrangeList(mTaskRecordList);
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // The width of the table_col_1 child is the left margin reserved before the task columns.
        int LeftOffset = findViewById(R.id.table_col_1).getWidth();
        int headOffset = 0;
        int mWidth = 1;
        // Each column gets an equal share of the remaining width; the value stays 1 when there are
        // no records.
        if(mArrangeList.size() > 0) {
        	mWidth = (getWidth() - LeftOffset)/mArrangeList.size();
        }
        
        
        for(int i = 0; i<mTaskRecordList.size();i++) {
        	TextView task = mTextViewList.get(i);
        	int startHour = mTaskRecordList.get(i).TaskStartTime.get(Calendar.HOUR_OF_DAY);
    		int startMinute = mTaskRecordList.get(i).TaskStartTime.get(Calendar.MINUTE);
    		
    		int endHour = mTaskRecordList.get(i).TaskEndTime.get(Calendar.HOUR_OF_DAY);
    		int endMinute = mTaskRecordList.get(i).TaskEndTime.get(Calendar.MINUTE);
    		
    		// Scales the duration to the view height: with height 1200, 9:30-11:15 gives
    		// (2*1200)/24 = 100 plus (-15*1200)/24/60 = -12, so 88 px. Labels never get shorter
    		// than 20 px.
    		int height = ((endHour - startHour)*(getHeight() - headOffset))/24 + (((endMinute - startMinute)*(getHeight() - headOffset))/24)/60;
    		if(height <20) {
    			height = 20;
    		}
    		int index = 0;
    	 // contains compares by identity, because TaskRecord does not override equals.
    	 for(int j = 0;j<mArrangeList.size();j++) {
    		if(mArrangeList.get(j).contains(mTaskRecordList.get(i))){
    			index = j;
    			break;
    		}
    	  }
    	 
    	    // Example with height 1200 at 9:30: (1200*9)/24 = 450 plus (1200*30)/24/60 = 25, so
    	    // the top is at 475.
    	    int TopOffset = ((getHeight() - headOffset)*startHour)/24 + (((getHeight() - headOffset)*startMinute)/24)/60;
    	    task.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
    	    task.setTextSize(12);
    	    task.setSingleLine(false);
    	    // Estimates the lines that fit against the lines the text needs, counting each
    	    // character as textSize px wide. When the text needs more, it is cut to the characters
    	    // that fit and followed by "...".
    	    double maxLin = Math.ceil((height/(task.getLineHeight() + 5)));
           double textLin = Math.ceil((task.getText().toString().length()*task.getTextSize())/(mWidth));
           if(textLin > maxLin) {
        	   int num = (int)((mWidth*maxLin)/task.getTextSize());
        	   int size = task.getText().toString().length();
    		  if(num < size) {
    			  task.setText(task.getText().toString().substring(0, num)+"...");
    		  }
        	} 
         // The label spans its column, inset by TaskMargin on both sides, and ends 2 px above its
         // computed bottom.
         task.layout(index*mWidth + LeftOffset + TaskMargin,headOffset + TopOffset,(index + 1)*mWidth + LeftOffset - TaskMargin,headOffset + TopOffset + height - 2);
        }
       
        // mCalendar is refreshed on each layout pass, so the line marks the time of the latest pass.
        mCalendar = Calendar.getInstance();
        // The time line is drawn only when the chosen date matches today's year, month and day.
        if(mSettingCalendar != null && mCalendar.get(Calendar.YEAR) == mSettingCalendar.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == mSettingCalendar.get(Calendar.MONTH) 
        		&& mCalendar.get(Calendar.DAY_OF_MONTH) == mSettingCalendar.get(Calendar.DAY_OF_MONTH))
        {

        int startHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = mCalendar.get(Calendar.MINUTE);
    	int TopOffset = ((getHeight() - headOffset)*startHour)/24 + (((getHeight() - headOffset)*startMinute)/24)/60;
        // The line is 1 dp thick and is added as a child only once; later passes just move it.
        mLine.layout(LeftOffset,headOffset + TopOffset,getWidth()+LeftOffset, headOffset +TopOffset + dip2px(getContext(), 1));
        if(mLine.getParent() == null) {
        	addView(mLine);
        }
        
        }
    }
	
	/**
	 * Rounds to the nearest pixel: 1 dp at density 1.5 gives 1.5 + 0.5 = 2.
	 */
	public static int dip2px(Context context, float dipValue){
		 float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dipValue * scale + 0.5f);
		}
	 
	private ChangeDayListener changeDayListener;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{ 
	  switch (event.getAction()) 
	    {
	    case MotionEvent.ACTION_DOWN:
	      // Both this method and onInterceptTouchEvent record the down position, because a gesture
	      // that starts on a label only reaches onInterceptTouchEvent.
	      firstX=(int)event.getX();
	      break;
	    case MotionEvent.ACTION_MOVE:
	      // Only the first MOVE of a gesture decides, and isDrag is reset on UP or CANCEL. A swipe of more
	      // than 120 px to the left goes to the next day; one to the right goes to the previous
	      // day.
	      if (!isDrag)
	      {
	    	  isDrag = true;
	    	  if(firstX - event.getX() > 120)
	    	 {
	    		 if(changeDayListener != null)
	    		changeDayListener.enterNextDay();
	    	 }
	    	   else if(firstX - event.getX() < -120)
	    	   {
	    		   if(changeDayListener != null)
	    		   changeDayListener.enterPrevDay();
	    	   }
	      }
	      break;
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_CANCEL:
	    	isDrag = false;
	      break;
	    }
	  return super.onTouchEvent(event);
	}

	
	/**
	 * Takes over the gesture once it has moved more than 120 px horizontally from the down point.
	 * Later events then reach onTouchEvent here, so a swipe that starts on a label changes the day
	 * instead of opening the task.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
	  boolean intercept=false;
	  switch (ev.getAction())
	  {
	   case MotionEvent.ACTION_MOVE:
	     if (Math.abs(ev.getX()-firstX)>120)
	       {
	          intercept = true;
	       }
	        break;
	   case MotionEvent.ACTION_DOWN:
	    	firstX=(int)ev.getX();
	       break;
	   }
	  return intercept;
	}
	
	public void setChangeDayListener(ChangeDayListener changeDayListener) {
		this.changeDayListener = changeDayListener;
	}
}
