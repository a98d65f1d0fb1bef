package com.quavidor.lib;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.quavidor.lib.event.NetStateChangeEvent;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.NetStateUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base of the app's Application: sets mCachePath, posts a NetStateChangeEvent on EventBus
 * whenever connectivity changes, and writes an uncaught exception to a log file under
 * mCachePath before handing it to doUncatchException.
 */
public class BaseApplication extends Application {

	/** The app's cache folder (external when there is one); set in onCreate. */
	public static String mCachePath;

	private final BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EventBus.getDefault().post(new NetStateChangeEvent(NetStateUtils.hasNetWorkConnection(context)));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		File cacheDir = getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = getCacheDir();
		}
		mCachePath = cacheDir.getAbsolutePath();
		registerReceiver(mNetStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				String savePath = saveCrashLog(trace.toString());
				doUncatchException(savePath, thread.getId(), trace.toString());
			}
		});
	}

	private String saveCrashLog(String trace) {
		File file = new File(mCachePath, "crash-" + System.currentTimeMillis() + ".log");
		try {
			FileWriter writer = new FileWriter(file);
			try {
				writer.write(trace);
			} finally {
				writer.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtils.e(e);
			return null;
		}
	}

	/**
	 * An exception nobody caught, on the thread with the given id; savePath is the log written
	 * for it (null if it could not be written).
	 */
	public void doUncatchException(String savePath, long threadId, String msg) {
		LogUtils.e("BaseApplication", "uncaught exception on thread " + threadId + ": " + msg);
	}
}
