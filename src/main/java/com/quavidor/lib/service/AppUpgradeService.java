/*
 * Downloads an app package on a worker thread while an ongoing notification shows the progress.
 * The thread posts each 5% step and the final outcome to a main-looper Handler, so updateProgress,
 * onDownloaded and onFailed run on the main thread like onStartCommand. They share mViews,
 * mNotification and mDownloading without locking. Either outcome clears the flag and stops the
 * service.
 */
package com.quavidor.lib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.quavidor.lib.R;
import com.quavidor.lib.util.DownloadUtils;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.ToastUtils;

import java.io.File;

/**
 * Downloads a new version of the app from the "downloadUrl" extra, showing the progress in a
 * notification, and then offers to install it (the installer is opened, and the notification
 * opens it again).
 */
public class AppUpgradeService extends Service {
	private static final String TAG = "AppUpgradeService";

	/**
	 * The progress and the finished notification share this id, so each notify replaces the one
	 * before and cancel removes whichever is shown.
	 */
	public static final int NOTIFICATION_ID = 12;

	private static final String APK_TYPE = "application/vnd.android.package-archive";

	private NotificationManager mNotificationManager;

	private Notification mNotification;

	private RemoteViews mViews;

	private Handler mHandler;

	/**
	 * Set when a download starts and cleared by onDownloaded or onFailed; while set, new starts
	 * are ignored.
	 */
	private boolean mDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mDownloading) {
			return START_NOT_STICKY;
		}
		final String downloadUrl = intent == null ? null : intent.getStringExtra("downloadUrl");
		// A start with no intent or no URL extra stops just this start id.
		if (downloadUrl == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		mDownloading = true;
		// External Downloads folder first; internal files folder when that is null or storage is
		// unavailable.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null || !FileUtils.isSDCardAvailable()) {
			dir = getFilesDir();
		}
		final File apk = new File(dir, getString(R.string.app_name) + ".apk");
		ToastUtils.show(this, R.string.app_upgrade_download_begin);
		showProgressNotification();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (apk.exists()) {
						apk.delete();
					}
					// append is false, so each download starts from byte zero without a Range
					// header.
					DownloadUtils.download(downloadUrl, apk, false, new DownloadUtils.DownloadListener() {
						@Override
						public void downloading(final int percent) {
							// every percentage comes once; the notification is redrawn every 5%
							if (percent % 5 == 0) {
								// Only 0, 5, ..., 100 reach the main thread, at most 21 posts;
								// without a content length they all come at once after the last
								// byte.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										updateProgress(percent);
									}
								});
							}
						}

						@Override
						public void downloaded() {
						}
					});
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onDownloaded(apk);
						}
					});
				} catch (final Exception e) {
					// Transport errors and HTTP error answers both end here and are handled on the
					// main thread.
					LogUtils.e(TAG, "download failed: " + e);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onFailed();
						}
					});
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	@SuppressWarnings("deprecation")
	private void showProgressNotification() {
		mViews = new RemoteViews(getPackageName(), R.layout.app_upgrade_notification);
		mViews.setProgressBar(R.id.app_upgrade_progressbar, 100, 0, false);
		mViews.setTextViewText(R.id.app_upgrade_progresstext, "0%");
		// Ongoing, so the user cannot swipe it away during the download.
		mNotification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker(getString(R.string.app_upgrade_download_begin))
				.setContent(mViews)
				.setOngoing(true)
				.build();
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	private void updateProgress(int percent) {
		// Edits the RemoteViews that mNotification already holds and notifies again to redraw;
		// percent 35 gives a bar at 35 of 100 and the text 35%.
		mViews.setProgressBar(R.id.app_upgrade_progressbar, 100, percent, false);
		mViews.setTextViewText(R.id.app_upgrade_progresstext, percent + "%");
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	@SuppressWarnings("deprecation")
	private void onDownloaded(File apk) {
		// the installer reads the file as another user, also from the private folder used when
		// there is no external storage
		apk.setReadable(true, false);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), APK_TYPE);
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The finished notification reuses mViews: the progress block is hidden and the text line
		// shows the finished message.
		mViews.setViewVisibility(R.id.app_upgrade_progressblock, View.GONE);
		mViews.setTextViewText(R.id.app_upgrade_progresstext, getString(R.string.app_upgrade_download_over));
		// Tapping the notification opens the same installer intent again, and auto-cancel then
		// removes it.
		PendingIntent pending = PendingIntent.getActivity(this, 0, install,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mNotification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setTicker(getString(R.string.app_upgrade_download_over))
				.setContent(mViews)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		ToastUtils.show(this, getString(R.string.app_upgrade_download_sucess));
		startActivity(install);
		mDownloading = false;
		stopSelf();
	}

	private void onFailed() {
		// Removes the progress notification, so nothing stays in the shade on failure.
		mNotificationManager.cancel(NOTIFICATION_ID);
		ToastUtils.show(this, R.string.app_upgrade_download_fail);
		mDownloading = false;
		stopSelf();
	}
}
