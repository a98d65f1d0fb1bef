/*
 * Runs a long-lived background service that works through a shared queue of network request tasks
 * and hands each result back to the caller's refresh callback. Callers add a TaskEntity through
 * addNewTask; ServiceTask polls the static allTask list, maps the task ID to a call on the GET or
 * POST request manager, wraps the outcome in a TaskMessage and publishes it. onCreate starts the
 * polling task and a one-minute repeating alarm aimed back at this service. When the system
 * restarts the sticky service with a null intent, onStartCommand starts an XMPP login. exitApp
 * tears everything down: queued tasks, activities, XMPP services, the alarm, then the process.
 */
package com.quavidor.bangbang.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.request.DoGetRequestManager;
import com.quavidor.bangbang.request.DoPostRequestManager;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.XmppLoginTask;
import com.quavidor.lib.bean.BaseEntity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.service.BaseService;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.task.UserTask;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.view.BaseDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class MainService extends BaseService implements DataRefreshTask {
	
	private final static String TAG = "Service";
	/**
	 * Set true in onCreate and false in onDestroy or on cancellation; ServiceTask's loop runs only
	 * while it stays true.
	 */
	public static boolean isrun = false;	
	/**
	 * Set by startXmppService and cleared by stopXmppService; onStartCommand reads it to decide
	 * whether to start an XMPP login.
	 */
	public static boolean xmppIsRun = false;
	/**
	 * Pending request queue shared by every caller; it is guarded by its own monitor in addNewTask
	 * and ServiceTask, and the head entry stays in the list while its request runs.
	 */
	public static ArrayList<TaskEntity> allTask = new ArrayList<TaskEntity>();	
	/**
	 * Both managers are created in onCreate and used by ServiceTask.doTask, so doTask relies on
	 * onCreate having run first.
	 */
	private DoGetRequestManager getRequestManager;
    private DoPostRequestManager postRequestManager;
    /**
     * Kept so exitApp can cancel the same repeating alarm that onCreate registered.
     */
    private AlarmManager mAlarmManager = null;
    private PendingIntent mPendingIntent = null;
    /**
     * Static handle set in onCreate; exitApp calls stopXmppService and reads the alarm fields
     * through it.
     */
    public static MainService mainService;
    
	/**
	 * 启动当前服务
	 * 
	 * @param context
	 */
	public static void startService(Context context) {
		// The action constant lets the intent be told apart from the alarm's intent, which carries
		// no action.
		Intent service = new Intent(context, MainService.class);
		service.setAction(AppConstants.MAIN_SERVICE_ACTION);
		context.startService(service);
	}
	
	/**
	 * MainService passes itself as the DataRefreshTask to XmppLoginTask in onStartCommand, so any
	 * result delivered here is ignored.
	 */
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		
	}
	@SuppressLint("NewApi")
	@Override 
	public void onCreate() {
		super.onCreate();
		// Clears the exit flag that exitApp sets to true, so a fresh start is not treated as an
		// exit in progress.
		PreferencesUtils.putBoolean(this, "is_exit_app", false);
		LogUtils.d(TAG, "[MainService] onCreate");
		// Stored before the worker starts, so static helpers such as exitApp can reach this
		// instance once the service exists.
		mainService=this;		
        isrun = true;
        getRequestManager = new DoGetRequestManager();
    	postRequestManager = new DoPostRequestManager();
		// On API 11 and later the loop goes to AsyncTask.THREAD_POOL_EXECUTOR, so its endless
		// polling runs on a pool thread rather than a shared serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			new ServiceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
		} else {
			new ServiceTask().execute(new String[]{});
		}
		// The alarm intent has no action and no extras, so each delivery simply calls
		// onStartCommand with a non-null intent.
		Intent alarmIntent = new Intent(getApplicationContext(), MainService.class);
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code 0 and
		// target, so a second onCreate replaces the old alarm rather than adding another one.
		mPendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		long firstime = System.currentTimeMillis();
		// RTC alarms use wall-clock time and do not wake the device; the first fires right away,
		// then about every 60 * 1000 = 60000 ms, inexactly, which restarts this service if it was
		// stopped.
		mAlarmManager.setInexactRepeating(AlarmManager.RTC, firstime, 60 * 1000,mPendingIntent);
	}
	
	/**
	 * Starts the chat and reconnect services and marks XMPP as running; it does not itself log in.
	 */
	public void startXmppService(){
		Intent i = new Intent(this,ChatService.class);
		startService(i);
		Intent ii = new Intent(this, ReconnectService.class);
		startService(ii);
		xmppIsRun = true;
	}
	
	public void stopXmppService(){
		// Disconnects the shared connection first, so the chat and reconnect services are stopped
		// with no live session behind them.
		XmppConnectionManager.getInstance().disconnect();
		Intent i = new Intent(this,ChatService.class);
		stopService(i);
		Intent ii = new Intent(this, ReconnectService.class);
		stopService(ii);
		xmppIsRun = false;
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d(TAG, "[MainService] onDestroy");
		// Only the flag is cleared; the worker sees it at its next loop check, after the task it
		// is running finishes.
		isrun = false;
	}
	
	@SuppressLint("NewApi")
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		LogUtils.d(TAG, "[MainService] onStartCommand ");
		// A null intent arrives when the system recreates a START_STICKY service after killing it.
		// That is the only case that starts an XMPP login here, and only if XMPP is not already
		// marked as running.
		if (null == intent) {
			LogUtils.d(TAG, "[MainService] intent is null ");
			if(!xmppIsRun){
				LogUtils.d(TAG, "[MainService] onStartCommand xmpp is not run");
				XmppLoginTask.startLoginTask(this, this);
			}
		}
		
		// START_STICKY asks the system to recreate the service after it is killed, which leads
		// back to the null-intent branch above.
		return START_STICKY;
	}
	
	/**
	 * Single worker that drains allTask. doInBackground runs the requests, publishProgress hands
	 * each finished TaskMessage to onProgressUpdate, and that forwards it to the task's own
	 * DataRefreshTask.
	 */
	private class ServiceTask extends UserTask<String, TaskMessage, Boolean> {
		private DoGetRequestManager getManager;
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Polls the queue every 100 ms; with an empty queue each pass just sleeps, and the
			// loop ends when isrun turns false or the task is cancelled.
			while (isrun) {
				TaskEntity lasttask = null;
				synchronized (allTask) {
					// The head task stays in allTask until doTask removes it at the end. Tasks
					// therefore run one at a time in insertion order, and the network call runs
					// without holding the allTask monitor.
					if (allTask.size() > 0) {
						lasttask = allTask.get(0);
					}	
				}				
				if (lasttask != null) {
					doTask(lasttask);
				}
				// Cancellation is checked only between tasks, so a request already in progress
				// runs to completion first.
				if (isCancelled()) {
					isrun = false;
					return true;
				}
				// Sleeps even after a task finishes, so a burst of N queued tasks takes at least N
				// × 100 ms beyond the request times.
				sleep(100);
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getManager = new DoGetRequestManager();
		}
		@Override
		protected void onProgressUpdate(TaskMessage... values) {
			super.onProgressUpdate(values);
			// Only the first message is forwarded, which matches doTask publishing exactly one
			// message per call.
			sendDataToActivity(values[0]);
			
		}
		
		/**
		 * 数据返回UI线程
		 * 
		 * @param msg
		 */
		private void sendDataToActivity(TaskMessage msg) {
			// Tasks queued without a refresh callback still run, but their result is dropped here.
			if (null != msg.refreshTask) {
				msg.refreshTask.refresh(msg);
			}
		}
		
		private void sleep(long time) {
			try {
				// An interruption is printed and swallowed, so the loop keeps going until isrun or
				// cancellation stops it.
				Thread.sleep(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Builds one TaskMessage per task. The task map is first copied into msg.data, then the
		 * case for the task ID may replace msg.data or set arg1 and arg2, and finally msg.obj
		 * receives the manager's parsed reply. Any exception turns into an error code, and in
		 * every outcome the message is published and the task is removed from the queue.
		 */
		@SuppressWarnings("unchecked")
		private void doTask(TaskEntity task) {
			TaskMessage msg = new TaskMessage();
			// 1000 stays in errorCode only when no exception is thrown; the catch blocks below
			// replace it.
			msg.errorCode = 1000;
			Map<String, Object> map = task.getTaskParam();
			// transmitParams returns null for an empty map, so msg.data is null for a task with no
			// parameters.
			if (map != null) {
				msg.data = transmitParams(map);
			}
			try {
				// A task ID with no matching case leaves msg.obj null and errorCode at 1000; the
				// message is still published and the task removed.
				switch (task.getTaskID()) {
					case RequestTaskConstant.TASK_LOGIN:
						msg.obj = getRequestManager.loginServer((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_REGISTER:
						msg.obj = postRequestManager.registerUser((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_REFRESH_TOKEN:
						msg.obj = postRequestManager.refreshToken((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GET_TOKEN:
						msg.obj = postRequestManager.getToken((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_LOGIN_FIND_PASSWORD:
						msg.obj = postRequestManager.findPassword((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPCENTER_APPLIST:
				 		msg.obj = getRequestManager.getAllAppItem((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPCENTER_MY_APPLIST:
						msg.obj = getRequestManager.getMyAppItemList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPCENTER_ADD_APP:
						// These cases replace the bundle built by transmitParams with one holding
						// only the listed keys; for example {"appId":"12","name":"x"} ends up as a
						// bundle with only appId "12".
						if (map != null) {
							Bundle bd = new Bundle();
							if (map.containsKey("appId")) {
								bd.putString("appId", (String) map.get("appId"));
							}
							msg.data = bd;
						}
						msg.obj = postRequestManager.addAppItem((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPCENTER_DELETE_APP:
						if (map != null) {
							Bundle bd = new Bundle();
							if (map.containsKey("appId")) {
								bd.putString("appId", (String) map.get("appId"));
							}
							if (map.containsKey("position")) {
								// position must be a decimal string here; a value such as "3"
								// becomes int 3, while anything unparseable throws before the
								// request is sent and ends in the generic catch with errorCode
								// 400.
								bd.putInt("position", Integer.parseInt((String) map.get("position")));
							}
							msg.data = bd;
						}
						msg.obj = postRequestManager.deleteAppItem((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_GET_LIST:
						msg.obj = getRequestManager.getGroupList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_JOIN_GROUP:
						msg.obj = postRequestManager.joinGroup((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_CREATE_GROUP:
						msg.obj = postRequestManager.createGroup((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_GET_GROUP_INFO:
						msg.obj = getRequestManager.getGroupInfo((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST:
						msg.obj = getRequestManager.getGroupListByUser((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_GET_GROUP_USER_LIST:
						if (map != null) {
							// The casts assume Integer values; a value of any other type throws
							// ClassCastException before the network call, which the generic catch
							// records as errorCode 400.
							msg.arg1 = (Integer) map.get("type");
							if(map.containsKey("groupId"))
								msg.arg2 = (Integer) map.get("groupId");
						}
						msg.obj = getRequestManager.getGroupUserList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_GET_GROUP_ADMIN_INFO:
						if (map != null) {
							msg.arg1 = (Integer) map.get("groupId");
						}
						msg.obj = getRequestManager.getGroupAdminInfo((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_GET_USER_INFO:
						if (map != null) {
							msg.arg1 = (Integer) map.get("taskId");
						}
						msg.obj = getRequestManager.getEmployeeInfo((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_GET_COMPANY_USER_INFO:
						if (map != null) {
							msg.arg1 = (Integer) map.get("groupId");
						}
						msg.obj = getRequestManager.getEmployeeInfo((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_UPDATE_USER_STATE:
						if (map != null) {
							// Each key is optional here, so a missing key leaves the field at
							// whatever TaskMessage holds by default.
							if(map.containsKey("position"))
								msg.arg1 = (Integer) map.get("position");
							if(map.containsKey("groupId"))
								msg.arg2 =  (Integer) map.get("groupId");
							if(map.containsKey("type"))
								msg.arg2 =  (Integer) map.get("type");
						}
						msg.obj = postRequestManager.updateEmployeeState((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_MODIFY_USER_INFO:
						msg.obj = postRequestManager.updateEmployeeInfo((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_GET_USER_BY_XMPPID:
						msg.obj = getRequestManager.getUserInfoByXmppId((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_COMMON_UPLOAD_FEIL:
						msg.obj = postRequestManager.uploadFile((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_MODIFY_GROUP_INFO:
						msg.obj = postRequestManager.modifyGroupInfo((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_MODIFY_GROUP_LOGO:
						msg.obj = postRequestManager.modifyGroupLogo((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_TRANSFER_GROUP_ADMIN:
						msg.obj = postRequestManager.transferGroupAdmin((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_GET_ALL_COMPANIES:
						msg.obj = getRequestManager.getGroupAllCompanies((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SEND_CAPTCHA:
						msg.obj = postRequestManager.sendCaptchaToEmail((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_DEPARTMENT_GET_LIST:
						msg.obj = getRequestManager.getDepartmentList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_GET_DEPARTMENT_USER_LIST:
						msg.obj = getRequestManager.getDepartmentUserList((RequestParams) task.getTaskObj());
						break;
					
					//用户个人信息模块
					case RequestTaskConstant.TASK_SETTING_MODIFY_USER_NAME:
						msg.obj = postRequestManager.modifyUserInfo((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SETTING_MODIFY_USER_AVATAR:
						msg.obj = postRequestManager.modifyUserHeadView((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SETTING_MODIFY_USER_PASSWORD:
						msg.obj = postRequestManager.modifyUserPwd((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SETTING_MODIFY_USER_BANG_NUMBER:
						msg.obj = postRequestManager.modifyUserBangNo((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SETTING_UPDATA_VERSION:
						msg.obj = getRequestManager.updataVersion((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SETTING_FEEDBACKS_ADD:
						msg.obj = postRequestManager.userFeedbacks((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SETTING_CHANGE_PWD_CAPTCHA:
						msg.obj = postRequestManager.sendChangePwdCaptchaToEmail((RequestParams) task.getTaskObj());
						break;
						
					case RequestTaskConstant.TASK_TASK_CREATE:
						if (null != map) {
							if (map.containsKey("taskId"))
								msg.arg1 = (Integer) map.get("taskId");
						}
						msg.obj = postRequestManager.addTask((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_GET_APPID:
						msg.obj = getRequestManager.getTaskAppId((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_MODIFY:
						msg.obj = postRequestManager.updateTask((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_UPDATE_STATUS:
						// All three keys are read without checks, so each must be present as an
						// Integer or the request is never sent.
						if (map != null) {
							Bundle bd = new Bundle();
							bd.putInt("status", (Integer) map.get("status"));
							bd.putInt("id", (Integer) map.get("id"));
							bd.putInt("position", (Integer) map.get("position"));
							msg.data = bd;
						}
						msg.obj = postRequestManager.updateTaskStatus((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_GET_LIST:
						if (null != map)
							msg.arg1 = (Integer) map.get("type");
						msg.obj = getRequestManager.getTaskList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_GET_DETAIL:
						msg.obj = getRequestManager.getTaskDetail((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_COMMENT_ADD:
						msg.obj = postRequestManager.addTaskComment((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_COMMENT_DELETE:
						msg.obj = postRequestManager.deleteTaskComment((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_COMMENT_REPLY:
						msg.obj = postRequestManager.replyTaskComment((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_UPLOAD_ATTACH:
						msg.obj = postRequestManager.uploadAttachment((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_DELETE_ATTACH:
						if (null != map) {
							Bundle bd = new Bundle();
							// id arrives as a string, is kept in the bundle, and is also parsed
							// into arg1; for example "42" gives arg1 42 and bundle id "42".
							String path = (String) map.get("path");
							if (map.containsKey("id")) {
								String id = (String) map.get("id");
								bd.putString("id", id);
								msg.arg1 = Integer.parseInt(id);
							}
							bd.putString("path", path);
							msg.data = bd;

						}
						msg.obj = postRequestManager.deleteTaskAttachment((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_ATTACH_LIST:
						msg.obj = getRequestManager.getTaskAttachmentList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_COMMENT_LIST:
						msg.obj = getRequestManager.getTaskCommentList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_ALERT_ADD:
						if (null != map)
							if (map.containsKey("taskId"))
								msg.arg1 = (Integer) map.get("taskId");
						msg.obj = postRequestManager.addAlertDate((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_ALERT_DELETE:
						if (null != map)
							msg.arg1 = (Integer) map.get("id");
						msg.obj = postRequestManager.deleteAlertDate((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_ALERT_GET_LIST:
						// Unlike the other bundle cases, this one swaps msg.data only when id is
						// present; otherwise the transmitParams copy stays.
						if (null != map && map.containsKey("id")) {
							Bundle bd = new Bundle();
							bd.putString("id", (String) map.get("id"));
							msg.data = bd;
						}
						msg.obj = getRequestManager.getAlertDateList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_GET_TASK_NUMBER:
						msg.obj = getRequestManager.getTaskTotalNum((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_UPDATE_UNREAD_COMMENT:
						msg.obj = postRequestManager.updateUnreadCommentNum((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_TASK_UPDATE_UNREAD_ATTACHMENT:
						msg.obj = postRequestManager.updateUnreadAttachNum((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_GET_APPID:
						msg.obj = getRequestManager.getScheduleAPPID((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_ADD_TASK:
						// With no parameter map, arg1 is set to 0 explicitly, so the receiver
						// always gets a defined value.
						if (map != null){
							msg.arg1 = (Integer) map.get("scheduleTaskId");
						}else {
							msg.arg1 = 0;
						}
						msg.obj = postRequestManager.addScheduleTask((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_ADD_REPEATTYPE: //添加重复任务
						msg.obj = postRequestManager.addScheduleTaskRepeat((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_DELETE_REPEATTYPE:	//删除重复任务
						if (map != null) {
							msg.arg1 = (Integer) map.get("scheduleTaskId");
						} else {
							msg.arg1 = 0;
						}
						msg.obj = postRequestManager.deleteTaskRepeat((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_UPDATE_TASK:
						if (map != null) {
							msg.arg1 = (Integer) map.get("scheduleTaskId");
						} else {
							msg.arg1 = 0;
						}
						msg.obj = postRequestManager.updateScheduleTask((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_UPDATE_TASKSTATE:
						// status is optional; when it is absent arg1 is left unset.
						if(null != map && map.containsKey("status"))
							msg.arg1 = (Integer)map.get("status");
						msg.obj = postRequestManager.updateScheduleTaskState((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_GET_TASKLIST:
						msg.obj = getRequestManager.getScheduleTaskList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_GET_TASK_REPEATTYPE:  //获取重复任务
						msg.obj = getRequestManager.getScheduleTaskRepeatType((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_GET_TOTAL_NUM:
						msg.obj = getRequestManager.getCalenderTotalNum((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_DELETE_TASK:
						msg.obj = postRequestManager.deleteCalenderTask((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_GET_COMPLETE_TIME:
						msg.obj = getRequestManager.getCalenderFinishTime((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_ADD_COMPLETE_TIME:
						msg.obj = postRequestManager.addCalenderFinishTime((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_GET_ALL_ID:
						msg.obj = getRequestManager.getScheduleTaskId((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_SCHEDULE_GET_TOTAL_COUNT:
						msg.obj = getRequestManager.getScheduleTotalCount((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_CONTACT_ADD_FROM_EMAIL:
						msg.obj = postRequestManager.addContactFromEmail((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_CHAT_UPLOAD:
						// path, type and pos are all read as strings; a missing key puts a null
						// into the bundle under that key.
						if (null != map) {
							Bundle bd = new Bundle();
							bd.putString("path", (String) map.get("path"));
							bd.putString("type", (String) map.get("type"));
							bd.putString("pos", (String) map.get("pos"));
							msg.data = bd;
						}
						msg.obj = postRequestManager.uploadChatFile((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_PUSH_BIND_ALIAS:
						msg.obj = postRequestManager.bindAlias((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_PUSH_NOTIFICATION_TO_SINGLE:
						msg.obj = postRequestManager.pushNotificationToSingle((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_PUSH_TRANSMISSION_TO_SINGLE:
						msg.obj = postRequestManager.pushTransmissionToSingle((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_XMPP_IS_ONLINE:
						msg.obj = getRequestManager.isOnline((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_NOTICE_GET_LIST:
						msg.obj = getRequestManager.getGroupNoticeList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_GROUP_NOTICE_ADD:
						msg.obj = postRequestManager.addGroupNotice((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST:
						if (null != map) {
							msg.arg1 = (Integer) map.get("type");
						}
						msg.obj = getRequestManager.getFormNonstandardList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_GET_RECORD_LIST:
						msg.obj = getRequestManager.getFormNonstandardRecordList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_ADD:
						msg.obj = postRequestManager.addFormNonstandard((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_UPDATE_STATUS:
						msg.obj = postRequestManager.updateFormNonstandardStatus((RequestParams) task.getTaskObj());
						break;	
					case RequestTaskConstant.TASK_APPROVAL_FORM_NONSTANDARD_UPLOAD_ATTACH:
						msg.obj = postRequestManager.uploadFormNonstandardAttachment((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_LIST:
						if (null != map) {
							msg.arg1 = (Integer) map.get("type");
						}
						msg.obj = getRequestManager.getFormStandardList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST:
						msg.obj = getRequestManager.getFormStandardRecordList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_ADD:
						msg.obj = postRequestManager.addFormStandard((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_UPDATE_STATUS:
						msg.obj = postRequestManager.updateFormStandardStatus((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_WORKFLOW:
						msg.obj = getRequestManager.getWorkflowList((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_UPLOAD_ATTACH:
						msg.obj = postRequestManager.uploadFormStandardAttachment((RequestParams) task.getTaskObj());
						break;
					case RequestTaskConstant.TASK_APPROVAL_FORM_STANDARD_GET_APPROVED_LIST:
						msg.obj = getRequestManager.getFormStandardApprovedList((RequestParams) task.getTaskObj());
						break;
				}				
			} catch (CommException e) {
				// The status code from the exception becomes errorCode, so callers see the
				// server-side code rather than 1000.
				e.printStackTrace();
				msg.errorCode = e.getStatusCode();
				LogUtils.e(TAG, "[MainService] " + msg.errorCode + " CommException[MainService]");
				// Status 303 starts ReGetTokenService with "re_refresh_token". The failed task is
				// not retried here; it is published with errorCode 303 and removed like any other.
				if(e.getStatusCode() == 303){
					ReGetTokenService.startService(getApplicationContext(),"re_refresh_token");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON parsing failure is reported as errorCode 200, distinct from the 400 used
				// for every other exception.
				msg.errorCode = 200;
				LogUtils.e(TAG, "[MainService] " + msg.errorCode + " JSONException");
			} catch (Exception e) {
				e.printStackTrace();
				// The generic catch also covers the cast and parse failures in the case setup
				// above, so those report 400 with no request sent.
				msg.errorCode = 400;
				LogUtils.e(TAG, "[MainService] " + msg.errorCode + " " + e.getCause());
			}
			// what and refreshTask are set after the try block, so they are filled in on both
			// success and failure.
			msg.what = task.getTaskID();
			msg.refreshTask = task.getRefreshTask();
			publishProgress(msg);
			// Removal comes after publishing, which keeps this task at the head of the queue until
			// its result is out, so the next poll moves on to the task behind it.
			synchronized (allTask) {
				allTask.remove(task);
			}
		}
	}
	/**
	 * Shows a two-button confirmation; cancel only dismisses, and confirm dismisses and then runs
	 * the full exitApp shutdown.
	 */
	public static void promptExitApp(final Context con){
		BaseDialog bDialog = BaseDialog.getDialog(con,con.getString(R.string.app_name), 
				con.getString(R.string.confirm_exit_app),
				con.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				},	con.getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MainService.exitApp(con);
					}
				});
		bDialog.show();
	}
	//退出app
	public static void exitApp(Context context){
		// Expects the service to have been created at least once, since mainService and its alarm
		// fields are used directly. The order matters: the exit flag is set, tasks are cancelled
		// and activities finished, XMPP is stopped, the alarm is cancelled so it cannot restart
		// MainService, the services are stopped, and finally the process is killed and exited.
		PreferencesUtils.putBoolean(context, "is_exit_app", true);
		MainService.stopTask();
		mainService.stopXmppService();
		mainService.mAlarmManager.cancel(mainService.mPendingIntent);
		//停止下载服务
		context.stopService(new Intent(context,MainService.class));
		context.stopService(new Intent(context,DownloadService.class));
		MainApplication.getInstance().exit();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		am.killBackgroundProcesses(context.getPackageName()); 
		System.exit(0);
	 }	
	//停止任务
	private static void stopTask(){
		// With no running tasks it still finishes the activities, so both paths leave the activity
		// stack cleared.
		if(taskList == null || taskList.size() == 0){
			clearActivityStack();
			return;
		}
		for(UserTask t: taskList){
			// Only unfinished tasks are cancelled with interruption, and the whole list is cleared
			// afterwards.
			if (t.getStatus() != AsyncTask.Status.FINISHED) {
				t.cancel(true);
			}
		}
		taskList.clear();
		clearActivityStack();
	}
	//清除栈中堆积的Activity
	public static void clearActivityStack(){
		// Only Activity entries are finished, but the clear that follows empties the list of every
		// entry, whatever its type.
		for(int i=0;i<refreshList.size();i++){
			if(refreshList.get(i) instanceof Activity){
				Activity act = (Activity)refreshList.get(i);
				act.finish();
			}
		}
		refreshList.clear();
	}
	/**
	 * Appends under the same monitor the worker uses, so a task added while another is running
	 * waits behind it, in insertion order.
	 */
	public static void addNewTask(TaskEntity ts) {
		synchronized (allTask) {
			allTask.add(ts);
		}
	}
	/**
	 * Copies a parameter map into a Bundle by value type: String, Integer, Boolean, BaseEntity (as
	 * Serializable), Character, Double and Float. For example, {"id":"7","position":3,"flag":true}
	 * becomes putString id, putInt position and putBoolean flag.
	 */
	@SuppressWarnings("unchecked")
	private Bundle transmitParams(Map map) {
		Bundle bundle = null;
		// Returns null, not an empty Bundle, for a null or empty map.
		if (null != map && map.size() > 0) {
			bundle = new Bundle();
			Iterator iter = map.keySet().iterator();
			Object obj = null;
			while (iter.hasNext()) {
				Object key = iter.next();
				// Entries whose key is not a String are skipped with no log.
				if (key instanceof String) {
					String keys = (String) key;
					if (map.get(key) instanceof String) {
						obj = (String) map.get(key);
						bundle.putString(keys, (String) obj);
					} else if (map.get(key) instanceof Integer) {
						obj = (Integer) map.get(key);
						bundle.putInt(keys, (Integer) obj);
					} else if (map.get(key) instanceof Boolean) {
						obj = (Boolean) map.get(key);
						bundle.putBoolean(keys, (Boolean) obj);
					} else if (map.get(key) instanceof BaseEntity) {
						bundle.putSerializable(keys, (BaseEntity) map.get(key));
					} else if(map.get(key) instanceof Character){
						bundle.putChar(keys, (Character) map.get(key));
					} else if(map.get(key) instanceof Double){
						bundle.putDouble(keys, (Double) map.get(key));
					} else if(map.get(key) instanceof Float){
						bundle.putFloat(keys, (Float) map.get(key));
					} else {
						showLogError("[MainService] : unknow map values type ! keys:"
								+ keys);
					}
				}
			}
		}
		return bundle;
	}
}
