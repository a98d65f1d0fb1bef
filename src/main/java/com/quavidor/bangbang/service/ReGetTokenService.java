/*
 * Sends a single refresh_token request through MainService when started with ACTION_RETOKEN and
 * logs the outcome from refresh. After a delivered result it sends itself ACTION_STOP. While alive
 * it is in BaseService.refreshList and published as the static instance.
 */
package com.quavidor.bangbang.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.service.BaseService;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.LogUtils;

/**
 * 重新刷新token
 */
public class ReGetTokenService extends Service implements DataRefreshTask {
	public static final String ACTION_RETOKEN = "re_refresh_token";
	public static final String ACTION_STOP = "stop_self";
	private static final String TAG = "Service";
	public static ReGetTokenService instance = null;

	public static void startService(Context mContext) {
		Intent intent = new Intent(mContext, ReGetTokenService.class);
		mContext.startService(intent);
	}

	public static void startService(Context mContext, String action) {
		Intent intent = new Intent(mContext, ReGetTokenService.class);
		intent.setAction(action);
		mContext.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtils.d(TAG, "[ReGetTokenService] onCreate");
		super.onCreate();
		BaseService.refreshList.add(this);
		instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BaseService.refreshList.remove(this);
		// Clears instance only if it still points here, so a newer instance is not cleared.
		if (instance == this) instance = null;
		LogUtils.d(TAG, "[ReGetTokenService] onDestroy");
	}

	/**
	 * onStartCommand is not overridden, so the default implementation calls this method and
	 * returns a sticky result. A restart may therefore arrive with a null intent, which the check
	 * below skips.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (null != intent) {
			String action = intent.getAction();
			LogUtils.i(TAG, "[ReGetTokenService] " + action);
			if (ACTION_STOP.equals(action)) {
				stopSelfResult(startId);
			} else if (ACTION_RETOKEN.equals(action)) {
				this.sendToken();
			}
		}
	}

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		// When the errorCode is not 1000, only a log is written and the service keeps running.
		if (msg.errorCode != 1000) {
			LogUtils.e(TAG, "refresh token server fail!");
		} else {
			switch (msg.what) {
			case RequestTaskConstant.TASK_REFRESH_TOKEN:
				SimpleResultEntity ue = (SimpleResultEntity) msg.obj;
				if (ue.isStatusOk()) {
					LogUtils.i(TAG, "refresh token success! ");
				} else {
					LogUtils.e(TAG, "refresh token fail!");
				}
				// Stops through a new ACTION_STOP start rather than stopSelf, so the stop goes
				// through onStart and stopSelfResult with that start's id.
				startService(this, ACTION_STOP);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 重新刷新token
	 */
	private void sendToken() {
		RequestParams params = new RequestParams();
		params.put("app_id", AppConstants.APP_ID);
		params.put("app_secret", AppConstants.APP_SECRTE);
		params.put("grant_type", "refresh_token");
		params.put("scope", "basic");
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_REFRESH_TOKEN);
		MainService.addNewTask(task);
	}
}
