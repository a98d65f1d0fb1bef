/*
 * Logs the user in to the XMPP server in the background and reports the outcome through a
 * DataRefreshTask. onPreExecute stops a running XMPP service. doInBackground reads the stored
 * account, connects, logs in, announces presence and starts the service again. onPostExecute maps
 * the internal result to a TaskMessage. Account errors, server errors and other failures each get
 * their own internal code, but all reach the caller as LOGIN_ERROR.
 */
package com.quavidor.bangbang.xmpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.quavidor.bangbang.service.MainService;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.task.UserTask;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class XmppLoginTask extends UserTask<String, Integer, Integer>
{
	private static final String TAG="XmppLoginTask";
	/**
	 * Internal results from login(). Only LOGIN_ERROR and LOGIN_SECCESS are ever written to
	 * TaskMessage.what.
	 */
	private static final int LOGIN_ERROR_ACCOUNT_PASS=-1;
	private static final int SERVER_UNAVAILABLE=-2;
	public static final int LOGIN_ERROR=-3;
	public static final int LOGIN_SECCESS=-10;
	/**
	 * Holds the last login() result, written on the background side.
	 */
	private int status=LOGIN_SECCESS;
	
	private DataRefreshTask refreshTask;
	
	private Context context;
	
	public XmppLoginTask(Context context , DataRefreshTask refreshTask)
	{
		this.context=context;
		this.refreshTask = refreshTask;
	}
	
	@SuppressLint("NewApi")
	public static void startLoginTask(Context context , DataRefreshTask refreshTask)
	{
		// On API 11 and up the task runs on AsyncTask's thread pool; older versions use plain
		// execute().
		if (Build.VERSION.SDK_INT >= 11)
		{
			new XmppLoginTask(context , refreshTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new XmppLoginTask(context , refreshTask).execute();
		}
		
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		LogUtils.d(TAG, "[XmppLoginTask] onPreExecute ");
        // Stops a running XMPP service before the login attempt; login() starts it again only
        // after a fresh successful login.
        if (MainService.xmppIsRun) 
        {
        	MainService.mainService.stopXmppService();
        }
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		status = login();
		return status;
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		TaskMessage taskMsg = new TaskMessage();
		taskMsg.errorCode = 1000;
		// Example: a 403 from the server makes login() return LOGIN_ERROR_ACCOUNT_PASS, which
		// becomes what = LOGIN_ERROR here. SERVER_UNAVAILABLE also ends as LOGIN_ERROR.
		switch (result) 
		{
		case LOGIN_SECCESS:
			LogUtils.d(TAG, "[XmppLoginTask] login success");
			taskMsg.what = LOGIN_SECCESS;
			break;
		case SERVER_UNAVAILABLE:
			LogUtils.d(TAG, "[XmppLoginTask] server connect fail");
			taskMsg.what = LOGIN_ERROR;
		case LOGIN_ERROR:
			LogUtils.d(TAG, "[XmppLoginTask] unknow exception");
			taskMsg.what = LOGIN_ERROR;
			break;
		case LOGIN_ERROR_ACCOUNT_PASS:
			LogUtils.d(TAG, "[XmppLoginTask] username or password error");
			taskMsg.what = LOGIN_ERROR;
			break;
		default:
			break;
		}
		
		// The refresh task is called for every result, success or failure.
		refreshTask.refresh(taskMsg);
	}
	
	private Integer login()
	{
		// A missing xmpp_id reads as 0 and a missing password as empty; either one fails before
		// any network work.
		int xmppId = PreferencesUtils.getInt(context, "xmpp_id", 0);
		String password = PreferencesUtils.getString(context, "password", "");
		
		if(xmppId == 0 || StringUtils.isEmpty(password))
		{
			return LOGIN_ERROR_ACCOUNT_PASS;
		}
		
		XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
		//判读是否登录成功
		if (conn.isAuthenticated())
		{
			LogUtils.d(TAG, "[XmppLoginTask] already login server");
			return LOGIN_SECCESS;
		}

		
		try
		{
			// Connect, login and presence run in this order; any exception stops the sequence
			// before xmpp_is_online is set.
			conn.connect();
			conn.login(xmppId + "", password);
			conn.sendPacket(new Presence(Presence.Type.available));

			PreferencesUtils.putBoolean(context, "xmpp_is_online", true);
			
			//启动xmpp服务
	        if (!MainService.xmppIsRun) 
	        {
	        	LogUtils.d(TAG, "[XmppLoginTask] start xmpp service");
	        	MainService.mainService.startXmppService();
	        }
			return LOGIN_SECCESS;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtils.d(TAG, "[XmppLoginTask] login exception " + e.getMessage());
			// XMPP errors with code 401 or 403 mean bad credentials. Any other code, including 0
			// when the exception carries no XMPPError, is treated as an unreachable server.
			// Non-XMPP exceptions give LOGIN_ERROR.
			if (e instanceof XMPPException)
			{
				XMPPException xe = (XMPPException)e;
				XMPPError err = xe.getXMPPError();
				int errorCode = 0;
				if (err != null)
				{
					errorCode = err.getCode();
				}
				switch (errorCode)
				{
				case 401:
					return LOGIN_ERROR_ACCOUNT_PASS;
				case 403:
					return LOGIN_ERROR_ACCOUNT_PASS;
				default:
					return SERVER_UNAVAILABLE;
				}
			}
			return LOGIN_ERROR;
		}
		
	}
}
