/*
 * Downloads one file from a URL into a chosen folder on a background thread, shows progress in a
 * status-bar notification, and reports the result over EventBus and a toast. Callers use
 * startService, which packs the url, path and fileName extras. onStartCommand copies these into
 * fields, checks the target, posts the notification and starts DownloadThread. The thread hands
 * downloadListener to DownloadUtils.download, and the listener redraws the shared notification.
 * Results reach mHandler, which posts a DownloadEvent and shows a toast. The fields hold only the
 * latest request, and the listener and handler read them when they run.
 */
package com.quavidor.bangbang.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.event.DownloadEvent;
import com.quavidor.lib.util.DownloadUtils;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DownloadService extends Service {

	public static final String ACTION_DOWNLOAD = "download";

	public static final String ACTION_STOP = "stop";

	private static final int DOWNLOAD_SUCCESS = 0;

	private static final int DOWNLOAD_FAIL = -1;

	private String mDownloadUrl = null;

	private String savePath;

	private String fileName;

	public static final int mNotificationId = 11;

	private NotificationManager mNotificationManager = null;

	private Notification mNotification = null;

	private File downloadFile;

	private DownloadEvent downloadEvent;

	/**
	 * Reuses the single DownloadEvent made in onCreate, so every post carries the same object with
	 * its flag, file name and path overwritten.
	 */
	private void sendDownloadNotice(boolean isDownload) {
		downloadEvent.setDownloaded(isDownload);
		downloadEvent.setFileName(fileName);
		downloadEvent.setSavePath(savePath);
		EventBus.getDefault().post(downloadEvent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Only ACTION_DOWNLOAD and ACTION_STOP have an effect. For example, ("download", url,
	 * "/sdcard/x", "a.apk", ctx) targets /sdcard/x/a.apk.
	 */
	public static void startService(String action, String url, String downloadPath, String fileName, Context mContext) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra("path", downloadPath);
		intent.putExtra("fileName", fileName);
		intent.putExtra("url", url);
		intent.setAction(action);
		mContext.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadEvent = new DownloadEvent();
		LogUtils.d("DownloadService", "[DownloadService]onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d("DownloadService", "[DownloadService]onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// The extras are stored before the action is checked, so every start replaces the
			// previous url, path and target file.
			String action = intent.getAction();
			// 下载url
			mDownloadUrl = intent.getStringExtra("url");
			// 保存路径
			savePath = intent.getStringExtra("path");
			// 保存文件名
			fileName = intent.getStringExtra("fileName");
			//path+filename
			downloadFile = new File(savePath + "/" + fileName);
			 // 检查参数，下载
			if (action != null && action.equals(ACTION_DOWNLOAD)) {
				// checkParams fails when the target already exists, so an existing file is never
				// downloaded again and no notification, event or toast follows.
				if (checkParams(savePath)) {
					initNotification();
					this.new DownloadThread().start();
				}
			}
			// 停止服务
			if (action != null && action.equals(ACTION_STOP)) {
				// stopSelfResult stops the service only if startId is the newest start; nothing
				// here interrupts a running DownloadThread.
				stopSelfResult(startId);
			}
		}
		// If the process is killed, the service is not recreated until the next explicit start.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Progress starts indeterminate at 0 of 100 with the text "0%". Cancelling id 11 before notify
	 * clears any earlier download notification.
	 */
	private void initNotification() {
		mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		// icon
		mNotification.icon = R.drawable.stat_sys_download;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.tickerText = getResources().getString(R.string.download_file);
		mNotification.setLatestEventInfo(this, getString(R.string.app_name), mNotification.tickerText, null);
		// 自定义Notification的显示, set after setLatestEventInfo, which puts in the standard layout
		mNotification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.app_upgrade_notification);
		// 修改progressbar
		mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, 0, true);
		// set text
		mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "0%");
		mNotificationManager.cancel(mNotificationId);
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	/**
	 * @see 检查SD卡，目录
	 * @param path
	 *            路径
	 */
	private boolean checkParams(String path) {
		// Needs both an available SD card and an absent target file; only then is the folder
		// created and true returned.
		if (FileUtils.isSDCardAvailable() && !downloadFile.exists()) {
			FileUtils.createDir(new File(path));
			return true;
		}
		return false;
	}

	/**
	 * Created when the service is constructed on the main thread, so messages sent from
	 * DownloadThread are handled there, where toasts and the EventBus post run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				sendDownloadNotice(true);
				ToastUtils.show(getApplicationContext(), getString(R.string.app_upgrade_download_sucess) + ":" + savePath + "/" + fileName);
				break;
			case DOWNLOAD_FAIL:
				sendDownloadNotice(false);
				ToastUtils.show(getApplicationContext(), R.string.app_upgrade_download_fail);
				// Only the failure path cancels the notification here; on success it is cancelled
				// in downloaded().
				mNotificationManager.cancel(mNotificationId);
				break;
			default:
				break;
			}

		}
	};

	class DownloadThread extends Thread {
		@Override
		public void run() {
			try{
				// Any exception thrown by the download becomes a DOWNLOAD_FAIL message for
				// mHandler.
				DownloadUtils.download(mDownloadUrl, downloadFile, false, downloadListener);
			}catch (Exception e) {
				Message msg = mHandler.obtainMessage();
				msg.what = DOWNLOAD_FAIL;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	private DownloadUtils.DownloadListener downloadListener = new DownloadUtils.DownloadListener() {
		@Override
		public void downloading(int process) {
			// Redraws only on multiples of 10 to limit notification updates. For example, 37 is
			// skipped, while 40 sets the bar to 40 of 100, shows "40%", and makes the bar
			// determinate.
			if (process % 10 == 0) {
				mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, process, false);
				mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, process + "%");
				mNotificationManager.notify(mNotificationId, mNotification);
			}
		}

		@Override
		public void downloaded() {
			// Hides the progress block, adds a sound and shows the finished text. DOWNLOAD_SUCCESS
			// is sent only if the target exists as a regular file; otherwise no event or toast is
			// produced.
			mNotification.contentView.setViewVisibility(R.id.app_upgrade_progressblock, View.GONE);
			mNotification.defaults = Notification.DEFAULT_SOUND;
			mNotification.contentView
					.setTextViewText(R.id.app_upgrade_progresstext, getResources().getString(R.string.app_upgrade_download_over));
			mNotificationManager.notify(mNotificationId, mNotification);
			if (downloadFile.exists() && downloadFile.isFile()) {
				Message msg = mHandler.obtainMessage();
				msg.what = DOWNLOAD_SUCCESS;
				mHandler.sendMessage(msg);
			}
			// Cancels right after the final notify, so the finished notification is removed at
			// once.
			mNotificationManager.cancel(mNotificationId);
		}
	};
}
