/*
 * Keeps alarm broadcasts for task reminders in step with the reminder table. Callers start the
 * service with ACTION_UPDATE or ACTION_CANCEL. Update reads the reminders from the current time
 * on, stores that list in the TaskJobManager singleton and schedules a broadcast for each reminder
 * whose task is still active. Cancel runs the same query again and cancels the alarms of stored
 * reminders that no longer appear, so it relies on an earlier update having filled the stored
 * list.
 */
package com.quavidor.bangbang.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.db.dao.TaskRemindDaoI;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.schedule.TaskAlarmManagerUtil;
import com.quavidor.bangbang.schedule.TaskJobManager;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.TimeUtils;

import java.util.List;

public class TaskService extends Service{

	private static String TAG = TaskService.class.getSimpleName();
	//更新任务提醒
	public static String ACTION_UPDATE = "update_task_remind";
	//删除任务提醒
	public static String ACTION_CANCEL = "cancel_task_remind";
	
	private TaskRemindDaoI taskRemindDao;
	
	private TaskDaoI taskDao;
	
    private TaskJobManager taskJobManager;
    /**
     * 启动服务
     * @param action 要执行的动作
     */
    public static void startService(Context context,String action){
    	// A null context is ignored and nothing is started.
    	if(null != context){
    		Intent serverIntent = new Intent(context, TaskService.class);
    		serverIntent.setAction(action);
    		context.startService(serverIntent);
    	}
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG,"[TaskService]" + "onCreate");
        taskDao = MainApplication.getInstance().getTaskDao();
        taskRemindDao = MainApplication.getInstance().getTaskRemindDao();
        taskJobManager = TaskJobManager.getInstance();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG,"[TaskService]" + "onStartCommand");
        // A null intent, as the system passes on a sticky restart, is treated as an update so the
        // alarms are rebuilt; an intent with no action or an unknown one does nothing.
        if (intent != null) {
    		String action = intent.getAction();
    		if (action != null) {
    			if (action.equals(ACTION_UPDATE)) {
    				updateTaskNotice();
    			} else if (action.equals(ACTION_CANCEL)) {
    				cancelTaskNotice();
    			}
    		}
    	}else{
    		LogUtils.d(TAG,"[TaskService]" + "onStartCommand not normal");
    		updateTaskNotice();
    	}
        LogUtils.d(TAG,"[TaskService]MainApplication " + MainApplication.getInstance());
        return Service.START_STICKY;
    }
    
    /**
     * 更新提醒
     */
    private void updateTaskNotice() {
    	// Reminders are read from now onward, so past ones are never rescheduled; the list kept in
    	// taskJobManager is the baseline that cancelTaskNotice later compares against.
    	taskJobManager.setTaskList(taskRemindDao.getDataByTime(System.currentTimeMillis(), null));
    	List<TaskRemindEntity> dataList = taskJobManager.getTaskList();
    	for (int i = 0; i < dataList.size(); i++) {
			TaskRemindEntity remindEntity = dataList.get(i);
			LogUtils.d(TAG,"update task notice remind time " + TimeUtils.getDateEN(remindEntity.getTimeMills())+ " " + remindEntity.getTaskId());
			if(remindEntity != null){
				TaskEntity taskEnttiy = taskDao.getDataById(remindEntity.getTaskId());
				if(taskEnttiy != null){
					// Tasks in CLOSE, END or WAIT_SUBMIT status get no alarm, and reminders whose
					// task row is missing are skipped as well.
					if(taskEnttiy.getTaskStatus() == TaskEntity.TaskStatus.CLOSE 
							|| taskEnttiy.getTaskStatus() == TaskEntity.TaskStatus.END
							|| taskEnttiy.getTaskStatus() == TaskEntity.TaskStatus.WAIT_SUBMIT){
						continue;
					}
					TaskAlarmManagerUtil.sendNoticeBroadcast(this, remindEntity.getTimeMills(), taskEnttiy);
				}
			}
		}
    }
    
    /**
     * 取消提醒
     */
    private void cancelTaskNotice() {
    	List<TaskRemindEntity> newData = taskRemindDao.getDataByTime(System.currentTimeMillis(), null);
    	List<TaskRemindEntity> oldData = taskJobManager.getTaskList();
    	
    	// With no current reminders, every alarm in the stored list is cancelled; with no stored
    	// list, nothing is cancelled.
    	if(newData == null){
    		if(oldData != null){
	    		 for (int i = 0; i < oldData.size(); i++) {
	 				TaskRemindEntity remindEntity = oldData.get(i);
	 				TaskAlarmManagerUtil.cancelUpdateBroadcast(this, remindEntity.getTimeMills(), remindEntity.getTaskId());
	    		 }
    		}
    	}else{
    		if(oldData != null){
    			// Removing each stored reminder whose id matches one in the new list leaves only
    			// the reminders that have disappeared; for example, stored ids 1, 2, 3 against new
    			// ids 2, 3 leave 1, whose alarm is cancelled below.
    			for (int i = 0; i < newData.size(); i++) {
    				for (int j = 0; j < oldData.size(); j++) {
    					if(oldData.get(j).getId() == newData.get(i).getId()){
    						oldData.remove(j);
    					}
    				}
    			}
    			if(oldData.size() > 0){
    				for (int i = 0; i < oldData.size(); i++) {
    					TaskRemindEntity remindEntity = oldData.get(i);
    					LogUtils.d(TAG,"remove remind " + TimeUtils.getDateEN(remindEntity.getTimeMills())+ " " + remindEntity.getTaskId());
    					// Alarms are cancelled by reminder time and task, so both must match the
    					// ones used when the alarm was scheduled.
    					TaskAlarmManagerUtil.cancelUpdateBroadcast(this, remindEntity.getTimeMills(), remindEntity.getTaskId());
    				}
    			}
    		}
    		
    	}
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG,"[TaskService]" + "onDestroy");
        super.onDestroy();
    }
}
