/*
 * Handles the alarm broadcast set by TaskAlarmManagerUtil.sendNoticeBroadcast, reading the same
 * "task" and "remindtime" extras. For a task, it stores a task-type notice record and reads a
 * count from getUnreadedNoticeRemindByType. It then shows a status-bar notification carrying that
 * count and posts a NoticeEvent on the EventBus. TaskService is started with ACTION_UPDATE whether
 * or not a task was present.
 */
package com.quavidor.bangbang.schedule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.entity.NoticeRemindEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.event.NoticeEvent;
import com.quavidor.bangbang.service.TaskService;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.TimeUtils;

import de.greenrobot.event.EventBus;

/**
 * 接收定时器广播，发送本地推送
 */
public class TaskNoticeReceiver extends BroadcastReceiver{
	private NotificationManager notificationManager;
	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		if(paramIntent!=null){
			TaskEntity task=(TaskEntity)paramIntent.getSerializableExtra("task");
			if(task!=null){
				// Used only for logging; it reads as 0 when the extra is missing.
				long time=paramIntent.getLongExtra("remindtime", 0);
				LogUtils.d("TaskService", "---receive new task notice "+task.getId()+" "+task.getTaskName()+" "+TimeUtils.getDateEN(time));
				NoticeRemindEntity notice = new NoticeRemindEntity();
				notice.setTaskId(task.getId());
				notice.setContent(task.getTaskName());
				notice.setTitle("任务提醒");
				notice.setType(NoticeRemindEntity.RemindType.REMIND_TASK);
				MainApplication.getInstance().getNoticeRemindDao().insert(notice);
				// Queried after the insert, so the new record is already in the store when
				// counted.
				int count = (int)MainApplication.getInstance().getNoticeRemindDao().getUnreadedNoticeRemindByType(NoticeRemindEntity.RemindType.REMIND_TASK);
				setNotiType(paramContext, "任务提醒", "["+ count +"条]"+task.getTaskName(), 0);
				NoticeEvent event = new NoticeEvent();
				event.setNoticeType(NoticeEvent.NoticeType.TYPE_LOCAL_ALERT);
				event.setEntity(task);
				EventBus.getDefault().post(event);
				
			}
			// Runs for any non-null intent, even when the task extra is missing.
			TaskService.startService(paramContext, TaskService.ACTION_UPDATE);
			
		}
	}
	private void setNotiType(Context context,String smsContent,String smsText, int from) {

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notifyIntent = new Intent(context, MainActivity.class);
		notifyIntent.putExtra("userId", from);

		// Request code 0 with no flags reuses an existing matching PendingIntent, whose extras are
		// then not updated.
		PendingIntent contextIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动消失
		myNoti.icon = R.drawable.ic_notice_icon;
		myNoti.tickerText = smsContent;

		myNoti.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;// 声音，震动
		myNoti.audioStreamType = -1;

		myNoti.setLatestEventInfo(context, smsContent, smsText, contextIntent);
		// Fixed id 3 means each task reminder replaces the one before it in the status bar.
		notificationManager.notify(3, myNoti);
	}
}
