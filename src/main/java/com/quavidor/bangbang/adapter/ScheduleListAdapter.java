/*
 * Binds schedule tasks into list rows that can start with a date header, followed by a time range,
 * a title, a status badge, a description, an alert icon and a span of days. getView builds each
 * row and compares each task's start day with the row above to decide whether to show a header.
 * setShowTitle can turn headers off completely. setDay adds a date range for tasks that do not
 * start and end on the same day.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.TimeUtils;

import java.util.Calendar;

public class ScheduleListAdapter extends BaseArrayListAdapter<ScheduleTaskEntity> {

    /**
     * When this is true, each row whose start day differs from the row above shows a date header.
     * When it is false, no row shows one.
     */
    private boolean isShowTitle= true;

    public ScheduleListAdapter(Context context) {
        super(context);
        isShowTitle= true;
    }
    public void setShowTitle(boolean isShowTitle){this.isShowTitle=isShowTitle;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            mHolder = new Holder();

            convertView = mInflater.inflate(
                    R.layout.schedule_task_item, parent, false);
            mHolder.mDate = (TextView) convertView.findViewById(R.id.date);
            mHolder.mTaskTime = (TextView) convertView.findViewById(R.id.task_time);
            mHolder.mTaskTitle = (TextView) convertView.findViewById(R.id.task_title);
            mHolder.mTaskAddress = (TextView) convertView.findViewById(R.id.task_address);
            mHolder.mTaskHost = (TextView) convertView.findViewById(R.id.task_host);
            mHolder.mIvClock = (ImageView) convertView.findViewById(R.id.schedule_iv_clock);
            mHolder.mTaskDay = (TextView) convertView.findViewById(R.id.task_time_day);


            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        // The empty entity is only a placeholder for position 0. The header check tests position >
        // 0 first, so the placeholder's calendars are never read.
        ScheduleTaskEntity old_entity=new ScheduleTaskEntity();
        if (position>0){
            old_entity = (ScheduleTaskEntity) getItem(position-1);
        }
        ScheduleTaskEntity entity = (ScheduleTaskEntity) getItem(position);
        if (isShowTitle){
            // The header is hidden only when this row and the previous row have non-null start
            // calendars on the same year, month and day. Headers therefore group consecutive rows
            // only: two same-day tasks with a different day between them each get a header.
            if(position>0&&entity.getStartCalendar()!=null&&old_entity.getStartCalendar()!=null
                    &&entity.getStartCalendar().get(Calendar.YEAR)==old_entity.getStartCalendar().get(Calendar.YEAR)
                    &&entity.getStartCalendar().get(Calendar.MONTH)==old_entity.getStartCalendar().get(Calendar.MONTH)
                    &&entity.getStartCalendar().get(Calendar.DAY_OF_MONTH)==old_entity.getStartCalendar().get(Calendar.DAY_OF_MONTH)){
                mHolder.mDate.setVisibility(View.GONE);
            }else {
                mHolder.mDate.setVisibility(View.VISIBLE);
                // The header shows the year, the month and the day without zero padding, then the
                // weekday string from MyTimeUtils. One is added to the month because
                // Calendar.MONTH counts from zero, so January prints as 1.
                mHolder.mDate.setText(entity.getStartCalendar().get(Calendar.YEAR)
                        +"-"+(entity.getStartCalendar().get(Calendar.MONTH)+1)
                        +"-"+entity.getStartCalendar().get(Calendar.DAY_OF_MONTH)
                        + " " + MyTimeUtils.getWeekOfDayString(entity.getStartCalendar()));

            }
        }else {
            mHolder.mDate.setVisibility(View.GONE);

        }

        // Full-day tasks show a fixed label instead of a time range.
        if (entity.isFullDayTask()){
            mHolder.mTaskTime.setText("全天");
        }else {
            // Dividing by 10 and taking the remainder mod 10 pads each field to two digits. A
            // start of 9:05 and an end of 10:30 print as "09:05~10:30". The range is only set when
            // both calendars exist.
            if (entity.getStartCalendar()!=null&&entity.getEndCalendar()!=null)
            mHolder.mTaskTime.setText(""+entity.getStartCalendar().get(Calendar.HOUR_OF_DAY)/10
                    +entity.getStartCalendar().get(Calendar.HOUR_OF_DAY)%10+":"+entity.getStartCalendar().get(Calendar.MINUTE)/10
                    +entity.getStartCalendar().get(Calendar.MINUTE)%10+"~"+entity.getEndCalendar().get(Calendar.HOUR_OF_DAY)/10
                    +entity.getEndCalendar().get(Calendar.HOUR_OF_DAY)%10+":"+entity.getEndCalendar().get(Calendar.MINUTE)/10
                    +entity.getEndCalendar().get(Calendar.MINUTE)%10);
        }

        if (!TextUtils.isEmpty(entity.getTitle())){
            mHolder.mTaskTitle.setText(entity.getTitle());
        }

        // The status text comes from the task status. Completed tasks get white text on the
        // complete background, tasks waiting to be submitted get gray text on the not-synced
        // background, and every other status gets green text on the synced background.
        mHolder.mTaskHost.setText(ScheduleTaskEntity.ScheduleTaskStatus.getStatusString(mContext,entity.getTaskStatus()));
        if (entity.getTaskStatus()== ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE){
            mHolder.mTaskHost.setTextColor(Color.parseColor("#ffffff"));
            mHolder.mTaskHost.setBackgroundResource(R.drawable.bg_schedule_status_complete);
        } else if (entity.getTaskStatus()== ScheduleTaskEntity.ScheduleTaskStatus.WAIT_SUBMIT) {
            mHolder.mTaskHost.setTextColor(Color.parseColor("#767b76"));
            mHolder.mTaskHost.setBackgroundResource(R.drawable.bg_schedule_status_no_sync);
        }else {
            mHolder.mTaskHost.setTextColor(Color.parseColor("#3cc442"));
            mHolder.mTaskHost.setBackgroundResource(R.drawable.bg_schedule_status_sync);
        }
        // The description row is shown only when the description is non-empty, and is hidden
        // completely otherwise.
        if (!TextUtils.isEmpty(entity.getDescription())){
            mHolder.mTaskAddress.setText(entity.getDescription());
            mHolder.mTaskAddress.setVisibility(View.VISIBLE);
        }else {
            mHolder.mTaskAddress.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the clock icon's space in the layout, so rows stay aligned whether or
        // not the task has an alert.
        if (entity.isAlert()){
            mHolder.mIvClock.setVisibility(View.VISIBLE);
        }else {
            mHolder.mIvClock.setVisibility(View.INVISIBLE);
        }

        setDay(mHolder.mTaskDay,entity);

        return convertView;
    }

    /**
     * Tasks whose start and end fall on different days, according to MyTimeUtils.isSameDay, show
     * both dates without the year, joined by "~". Same-day tasks hide this field. Both calendars
     * are read without a null check.
     */
    private void setDay(TextView textView,ScheduleTaskEntity task) {
        long time1=task.getStartCalendar().getTimeInMillis();
        long time2=task.getEndCalendar().getTimeInMillis();
        boolean isSameDay = MyTimeUtils.isSameDay(time1,time2);
        if(!isSameDay) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(TimeUtils.getDateNotYear(time1)+"~"+TimeUtils.getDateNotYear(time2));
        }else {
            textView.setVisibility(View.GONE);
        }
    }



    class Holder {
        public TextView mDate;
        public TextView mTaskTime;
        public TextView mTaskTitle;
        public TextView mTaskAddress;
        public TextView mTaskHost;
        public ImageView mIvClock;
        public TextView mTaskDay;
    }

}
