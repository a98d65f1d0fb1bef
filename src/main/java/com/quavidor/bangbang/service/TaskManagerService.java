/*
 * Raises reminders for schedule entries. When started, the service loads the stored schedule tasks
 * and hands them to the shared ScheduleJobManager. The static pushNotification fires a single
 * reminder: it re-reads the entry from the database and drops it if it is complete or its alert
 * coincides with its end. Otherwise it records a notice row, posts a NoticeEvent on the default
 * EventBus and shows a status-bar notification, after putting the task into MainApplication.store
 * under "task_entity".
 */
package com.quavidor.bangbang.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.db.DaoHelper;
import com.quavidor.bangbang.entity.NoticeRemindEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.schedule.ScheduleJobManager;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.TimeUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

/**
 * 检测日程、行程任务，到时提醒
 * 
 */
public class TaskManagerService extends Service{

	private static String TAG = TaskManagerService.class.getSimpleName();
	
	private ScheduleJobManager mScheduleJobManager;
    /**
     * 启动服务
     */
    public static void startService(Context context){
    	Intent serverIntent = new Intent(context, TaskManagerService.class);
        context.startService(serverIntent);
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG,"[TaskManagerService]" + "onCreate");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"[TaskManagerService]" + "onDestroy");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG,"[TaskManagerService]" + "onStartCommand");
		// Each start command re-runs init and then adds the full task list from the database, so
		// starting the service again hands every stored task to the manager once more.
		mScheduleJobManager = ScheduleJobManager.getInstance(this);
		mScheduleJobManager.init();
		
		List<ScheduleTaskEntity> mScheduleTaskLists = DaoHelper.getTaskList(this);
		mScheduleJobManager.addScheduleTasks(mScheduleTaskLists);
		
		// START_STICKY asks the system to recreate the service after it is killed, which runs this
		// method again and reloads the tasks; the intent is not read, so a null one on restart
		// does no harm here.
		return Service.START_STICKY;
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		//由于服务没有活动的UI，因此返回null
		return null;
	}
	
	
	/**
	 * 激活通知
	 * @param schedule
	 */
	static public void pushNotification(Context context,ScheduleTaskEntity schedule){
		//判断是否已经完成
		ScheduleTaskEntity tmpEntity = DaoHelper.getTaskById(schedule.getId());
		
		// The stored copy, not the passed-in schedule, decides completion because it reflects the
		// current status; when no stored copy exists the else branch runs and only the
		// alert-equals-end check can stop the reminder.
		if(tmpEntity != null && tmpEntity.isRoute()){
			if(tmpEntity.getTaskStatus() == ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE){
				LogUtils.i(TAG, "[TaskManagerService] " + tmpEntity.getTitle()
						+ " route schedule is complete " );
				return ;
			}
			// A route task counts as done for today if any recorded completion time falls on the
			// same calendar day as now; an empty array skips the loop and the reminder goes ahead.
			long [] completeTime = tmpEntity.getCompleteTimeLong();
			if(completeTime.length!=0){
				for (int i = 0; i < completeTime.length; i++) {
					if(MyTimeUtils.isSameDay(completeTime[i], System.currentTimeMillis())){
						LogUtils.i(TAG, "[TaskManagerService] " + tmpEntity.getTitle()
								+ " route schedule is complete " + TimeUtils.getDateENNotSecond(completeTime[i]));
						return ;
					}
				}
			}
			// Only hour and minute are compared: the end time is copied and moved onto today's
			// date, so an end of 18:30 on any day against an alert at 18:30 with zero minutes
			// after returns without a notice.
			Calendar currCalendar = Calendar.getInstance();
			Calendar endTimeCal = Calendar.getInstance();
			endTimeCal.setTimeInMillis(schedule.getEndCalendar().getTimeInMillis());
			endTimeCal.set(currCalendar.get(Calendar.YEAR), currCalendar.get(Calendar.MONTH), currCalendar.get(Calendar.DAY_OF_MONTH));
			if(endTimeCal.get(Calendar.HOUR_OF_DAY) == schedule.getAlertTime().get(Calendar.HOUR_OF_DAY) && 
					endTimeCal.get(Calendar.MINUTE) == schedule.getAlertTime().get(Calendar.MINUTE)
					&& schedule.getAlert_minitus_after() == 0){
				LogUtils.d("ScheduleNotice", "schedule AlertTime is equal endtime!!!! ");
				return ;
			}
			
		}else{
			if(tmpEntity != null && tmpEntity.getTaskStatus() == ScheduleTaskEntity.ScheduleTaskStatus.COMPLETE){
				LogUtils.i(TAG, "[TaskManagerService] " + tmpEntity.getTitle()
						+ " normal schedule is complete "  );
				return ;
			}
			
			// For a normal task the alert and end must match to the millisecond, date included,
			// and zero minutes after must be set for the reminder to be dropped.
			if(schedule.getAlertTime().getTimeInMillis() == schedule.getEndCalendar().getTimeInMillis() 
					&& schedule.getAlert_minitus_after() == 0){
				LogUtils.d("ScheduleNotice", "normal AlertTime is equal endtime!!!! ");
				return ;
			}
		}
		MainApplication.store.put("task_entity", schedule);
		NoticeRemindEntity notice = new NoticeRemindEntity();
		notice.setTaskId(schedule.getId());
		notice.setContent(schedule.getTitle());
		notice.setTitle("事务提醒");
		notice.setType(NoticeRemindEntity.RemindType.REMIND_CANLENDER);
		MainApplication.getInstance().getNoticeRemindDao().insert(notice);
		// Read after the insert above, this is the unread count for the calendar reminder type,
		// shown in brackets before the title in the notification text.
		int num = (int) MainApplication.getInstance().getNoticeRemindDao()
				.getUnreadedNoticeRemindByType(NoticeRemindEntity.RemindType.REMIND_CANLENDER);
		NoticeEvent event = new NoticeEvent();
		event.setNoticeType(NoticeEvent.NoticeType.TYPE_LOCAL_CALENDER);
		event.setEntity(schedule);
		EventBus.getDefault().post(event);
		LogUtils.d(TAG, "[TaskManagerService] " + "new notice " + schedule.getTitle() + " " +schedule.getId() + " "+ TimeUtils.getDateCN());
		//状态栏提示
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Intent notifyIntent = new Intent(context, MainActivity.class);
	    notifyIntent.putExtra("userId", 0);
	    // Request code 0 with flags 0 makes every reminder reuse one PendingIntent that opens
	    // MainActivity with userId 0.
	    PendingIntent contextIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
	    final Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		myNoti.icon = R.drawable.ic_notice_icon;
		myNoti.tickerText = "事务提醒";
        myNoti.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        myNoti.audioStreamType= Notification.STREAM_DEFAULT;
        myNoti.setLatestEventInfo(context, "事务提醒", "["+num+"条]"+schedule.getTitle(), contextIntent);
		// The fixed id 4 makes each new reminder replace the previous one in the status bar
		// instead of stacking.
		mNotificationManager.notify(4, myNoti);
		
	}
}
