package com.quavidor.bangbang.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.TimeUtils;

public class TaskAlarmManagerUtil {
	public static AlarmManager getAlarmManager(final Context context){
		AlarmManager am  = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		return am;
	}
	public static void sendNoticeBroadcast(Context context,long timeMills,TaskEntity task){
		LogUtils.d("TaskService", "[TaskService]send task notice broadcase " + TimeUtils.getDateEN(timeMills) + " " + task.getId()+" "+task.getTaskName());
		AlarmManager am  = getAlarmManager(context);
		Intent intent = new Intent(context,TaskNoticeReceiver.class);
		intent.putExtra("task", task);
		intent.putExtra("remindtime", timeMills);
		// The request code is the trigger time cast to int; the data names the task, so two tasks
		// at the same time keep an alarm each.
		intent.setData(Uri.parse("task:" + task.getId()));
		int uniqueRequestCode = (int) timeMills;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,uniqueRequestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC does not wake the device; the alarm is delivered once it is awake.
		am.set(AlarmManager.RTC,timeMills, pendingIntent);
	}
	public static void cancelUpdateBroadcast(Context context,long timeMills,int taskId){
		LogUtils.d("TaskService", "[TaskService]cancel task notice broadcase " + TimeUtils.getDateEN(timeMills));
		AlarmManager am  = getAlarmManager(context);
		Intent intent = new Intent(context,TaskNoticeReceiver.class);
		// Request code and data must equal those used when sending; extras play no part in
		// matching the PendingIntent.
		intent.setData(Uri.parse("task:" + taskId));
		int uniqueRequestCode = (int) timeMills;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,uniqueRequestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
	}
}
