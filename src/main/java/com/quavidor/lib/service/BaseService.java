package com.quavidor.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.UserTask;
import com.quavidor.lib.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's main service. Keeps the running UserTasks (taskList) and the open screens
 * (refreshList), so that leaving the app can cancel the one and finish the other.
 */
public abstract class BaseService extends Service {

	@SuppressWarnings("rawtypes")
	public static List<UserTask> taskList = new CopyOnWriteArrayList<UserTask>();

	public static List<DataRefreshTask> refreshList = new CopyOnWriteArrayList<DataRefreshTask>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected void showLogError(String msg) {
		LogUtils.e(getClass().getSimpleName(), msg);
	}
}
