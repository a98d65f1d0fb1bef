/*
 * Runs the sign-in chain. It first tries a token refresh, falls back to a new client-credentials
 * token, then fetches the user's groups and stores them. Each step queues a TaskEntity on
 * MainService with this service as callback, and the result returns through refresh, which picks
 * the next step from msg.what. The service is in BaseService.refreshList from onCreate until
 * onDestroy. It stops itself when the group list arrives or when a step fails; a failure also sets
 * is_outline_login to true.
 */
package com.quavidor.bangbang.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.TokenEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.service.BaseService;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.PreferencesUtils;

import java.util.List;

public class LoginService extends Service implements DataRefreshTask {

	public static final String ACTION_LOGIN = "login";

	public static final String ACTION_STOP = "stop_self";

	private static final String TAG = "LoginService";

	private GroupDaoI mGroupDao;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Sends no action, so onStartCommand does nothing beyond creating the service.
	 */
	public static void startService(Context mContext) {
		Intent intent = new Intent(mContext, LoginService.class);
		mContext.startService(intent);
	}

	public static void startService(Context mContext, String action) {
		Intent intent = new Intent(mContext, LoginService.class);
		intent.setAction(action);
		mContext.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.d(TAG, "[LoginService] onCreate");
		BaseService.refreshList.add(this);
		// 初始化GroupDao
		mGroupDao = MainApplication.getInstance().getGroupDao();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			String action = intent.getAction();
			LogUtils.i(TAG, "[LoginService] " + action);
			// Only ACTION_STOP and ACTION_LOGIN are acted on; ACTION_LOGIN starts the chain at
			// refreshToken.
			if (ACTION_STOP.equals(action)) {
				stopSelfResult(startId);
			} else if (ACTION_LOGIN.equals(action)) {
				this.loginTask();
			}
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * 登陆程序
	 */
	private void loginTask() {
		this.refreshToken();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d(TAG, "[LoginService] onDestroy");
		BaseService.refreshList.remove(this);
	}

	/**
	 * @see 将GroupEntity list 插入到数据库中
	 * @param groups
	 */
	private void insertGroupsToDB(List<GroupEntity> groups) {
		// Each group is tagged with the stored gid (an empty string if unset) before insertion.
		for (int i = 0; i < groups.size(); i++) {
			GroupEntity ge = groups.get(i);
			ge.setCurrentUserUid(PreferencesUtils.getString(this, "gid", ""));
			mGroupDao.insert(ge);
		}
	}

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		// A login task result with any other errorCode marks the login as failed and stops the service.
		if (msg.errorCode == 1000) {
			// An errorCode of 1000 counts as a delivered result; the branch is then chosen by
			// which request produced it.
			switch (msg.what) {
			case RequestTaskConstant.TASK_REFRESH_TOKEN: {
				// 刷新token的结果
				SimpleResultEntity result = (SimpleResultEntity) msg.obj;
				// A failed refresh falls back to a fresh client-credentials token instead of
				// ending the login.
				if (result.isStatusOk()) {
					this.getGroupList();
				} else {
					this.getNewToken();
				}
				break;
			}
			case RequestTaskConstant.TASK_GET_TOKEN: {
				// 获取新token的结果
				TokenEntity token = (TokenEntity) msg.obj;
				if (token.isStatusOk()) {
					// The token is stored before getGroupList runs, because that request reads
					// access_token from preferences.
					PreferencesUtils.putString(this.getApplicationContext(), "access_token", token.getToken());
					this.getGroupList();
				} else {
					// 登录失败
					PreferencesUtils.putBoolean(this.getApplicationContext(), "is_outline_login", true);
					this.stopSelf();
				}
				break;
			}
			case RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST:{
				// 获取分组列表
				@SuppressWarnings("unchecked")
				List<GroupEntity> groups = (List<GroupEntity>) msg.obj;
				// A null or empty list inserts nothing and leaves current_group unchanged. Either
				// way the chain ends and the service stops. Otherwise current_group becomes the
				// first group's id.
				if(null != groups && groups.size() > 0){
					insertGroupsToDB(groups);
					PreferencesUtils.putInt(this, "current_group", groups.get(0).getId());
				}
				this.stopSelf();
				break;
			}
			default:
				// 其他情况
				break;
			}
		} else if (msg.what == RequestTaskConstant.TASK_REFRESH_TOKEN || msg.what == RequestTaskConstant.TASK_GET_TOKEN || msg.what == RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST) {
			// 登录失败
			PreferencesUtils.putBoolean(this.getApplicationContext(), "is_outline_login", true);
			this.stopSelf();
		}
	}

	/**
	 * 获取用户群组列表
	 */
	private void getGroupList() {
		// Reads gid and access_token from preferences and sends empty strings when they are
		// missing.
		RequestParams params = new RequestParams();
		params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST);
		MainService.addNewTask(task);
	}

	/**
	 * 重新刷新token
	 */
	private void refreshToken() {
		// The refresh request carries only the app id, secret, grant type and scope.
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

	/**
	 * 获取新的联网token
	 */
	private void getNewToken() {
		RequestParams params = new RequestParams();
		params.put("app_id", AppConstants.APP_ID);
		params.put("app_secret", AppConstants.APP_SECRTE);
		// Differs from refreshToken only in grant_type and the task id, so refresh can tell the
		// two results apart.
		params.put("grant_type", "client_credentials");
		params.put("scope", "basic");
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GET_TOKEN);
		MainService.addNewTask(task);
	}
}
