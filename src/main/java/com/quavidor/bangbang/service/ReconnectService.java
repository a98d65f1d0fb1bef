/*
 * Keeps the XMPP connection up. On every start, and on each connectivity change with an available
 * network, it launches a ReconnectTask if the connection is down and no task is running. The task
 * retries every 60 seconds and logs in again if needed. runFlag is set by the task's pre- and
 * post-execute callbacks and read by startXmppReconnect, which keeps a second task from starting
 * while one runs. On destroy the service stops its task and restarts itself unless is_exit_app is
 * set.
 */
package com.quavidor.bangbang.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.quavidor.bangbang.xmpp.XmppConnectionManager;
import com.quavidor.bangbang.xmpp.XmppLoginTask;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.task.UserTask;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.PreferencesUtils;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 自动重连
 */
public class ReconnectService extends Service implements DataRefreshTask {

	public static final String ACTION_RECONNECT = "action_reconnect";

	private static final String TAG = "Service";

	private NetworkInfo info;

	private ConnectivityManager connectivityManager;

	/**
	 * Set true in onPreExecute and back to false in onPostExecute. Since a task returns only after
	 * connecting or being stopped, this stays true for the whole retry loop.
	 */
	private boolean runFlag = false;

	private ReconnectTask reconnectTask;

	private Context context;

	/**
	 * 启动
	 */
	public static void startService(String action, Context context) {
		Intent intent = new Intent(context, ReconnectService.class);
		intent.setAction(action);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.d(TAG, "[ReconnectService] onCreate");
		context = this;
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered here and unregistered in onDestroy; while registered it drives reconnect
		// attempts on network changes.
		registerReceiver(reConnectionBroadcastReceiver, mFilter);
	}

	@Override
	public int onStartCommand(Intent in, int flags, int startId) {
		super.onStartCommand(in, flags, startId);
		startXmppReconnect();
		// START_STICKY lets the system recreate the service after a kill. The intent is never
		// read, so a null one on restart does no harm.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reConnectionBroadcastReceiver);
		XmppConnectionManager.getInstance().getConnection().removeConnectionListener(listener);
		if (reconnectTask != null) {
			// The loop checks stopped only at its top, so the task ends after its current attempt
			// or 60-second sleep.
			reconnectTask.stopped = true;
		}
		LogUtils.d(TAG, "[ReconnectService] onDestroy");
		boolean isExit = PreferencesUtils.getBoolean(this, "is_exit_app", false);
		if (!isExit) {
			// Any action works here, because onStartCommand ignores it and always attempts a
			// reconnect.
			startService("", this);
		}
	}

	/**
	 * @see 重新连接 利用一次线程 重新连接
	 */
	@SuppressLint("NewApi")
	private void startXmppReconnect() {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (!connection.isConnected()) {
			if (!runFlag) {
				// Removing the listener before adding it keeps it registered once across repeated
				// attempts.
				connection.removeConnectionListener(listener);
				connection.addConnectionListener(listener);
				// Both branches create the same task; only the way it is started depends on the
				// SDK level.
				if (Build.VERSION.SDK_INT >= 11) {
					reconnectTask = new ReconnectTask(connection);
					reconnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					reconnectTask = new ReconnectTask(connection);
					reconnectTask.execute();
				}
			}
		} else {
			// When already connected, only the online flag is recorded and no task is started.
			PreferencesUtils.putBoolean(context, "xmpp_is_online", true);
			LogUtils.i(TAG, "[ReconnectService] 已经连接上!");
		}
	}

	private class ReconnectTask extends UserTask<Object, Integer, Boolean> {
		XMPPConnection connection = null;

		volatile boolean stopped = false;

		public ReconnectTask(XMPPConnection connection) {
			super();
			this.connection = connection;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			runFlag = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runFlag = true;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Retries once every 60 s and returns after a successful connect or once the service
			// is destroyed. Until then runFlag stays true, and network changes or new starts
			// launch no further task.
			while (!stopped) {
				try {
					// Locks on the task itself around the connect attempt.
					synchronized (this) {
							connection.connect();
							if (connection.isConnected()) {
								if(connection.isAuthenticated()){
									// 已经登陆成功了
									LogUtils.i(TAG, "[ReconnectService] 重新登陆成功!");
								}else{
									LogUtils.e(TAG, "[ReconnectService] 重新登陆失败, 需要重新登陆操作!");
									// Connected but not authenticated starts a fresh login with
									// this service as callback. Its result reaches the empty
									// refresh method.
									XmppLoginTask.startLoginTask(ReconnectService.this, ReconnectService.this);
								}
								// 发送在线状态
								Presence presence = new Presence(Presence.Type.available);
								// Presence is sent whether or not authentication held, and
								// returning true ends the retry loop.
								connection.sendPacket(presence);
								return true;
							}else{
								LogUtils.e(TAG, "[ReconnectService] 重新连接失败!");
							}
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "[ReconnectService] XMPP连接失败");
				}
				try {
					// Waits 60000 ms between attempts; an interruption is caught and the loop
					// continues.
					Thread.sleep(1000 * 60);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}
	}

	private BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				LogUtils.i(TAG, "[ReconnectService] 网络状态已经改变");
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// With no active or available network, the user is marked offline and no attempt
				// is made.
				if (info != null && info.isAvailable()) {
					startXmppReconnect();
				} else {
					PreferencesUtils.putBoolean(context, "xmpp_is_online", false);
					LogUtils.e(TAG, "[ReconnectService] 网络断开,用户已离线!");
				}
			}
		}
	};

	/**
	 * Left empty, so results from the XmppLoginTask started in the retry loop are ignored.
	 */
	@Override
	public void refresh(TaskMessage msg, Object... param) {
	}

	/**
	 * Every callback only prints its event name; reconnecting is driven by ReconnectTask and the
	 * connectivity receiver.
	 */
	private ConnectionListener listener = new ConnectionListener() {
		@Override
		public void reconnectionSuccessful() {
			System.out.println("reconnectionSuccessful");
		}

		@Override
		public void reconnectionFailed(Exception e) {
			System.out.println("reconnectionFailed");
		}

		@Override
		public void reconnectingIn(int seconds) {
			System.out.println("reconnectingIn");
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			System.out.println("connectionClosedOnError");
		}

		@Override
		public void connectionClosed() {
			System.out.println("connectionClosed");
		}
	};

}
