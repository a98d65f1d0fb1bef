package com.quavidor.bangbang.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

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
		// The request code is the trigger time cast to int. Two tasks at the same millisecond
		// share one alarm, and the later one replaces the first.
		int uniqueRequestCode = (int) timeMills;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,uniqueRequestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC does not wake the device; the alarm is delivered once it is awake.
		am.set(AlarmManager.RTC,timeMills, pendingIntent);
	}
	public static void cancelUpdateBroadcast(Context context,long timeMills){
		LogUtils.d("TaskService", "[TaskService]cancel task notice broadcase " + TimeUtils.getDateEN(timeMills));
		AlarmManager am  = getAlarmManager(context);
		Intent intent = new Intent(context,TaskNoticeReceiver.class);
		// Must equal the request code used when sending; extras play no part in matching the
		// PendingIntent.
		int uniqueRequestCode = (int) timeMills;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,uniqueRequestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
	}
}
