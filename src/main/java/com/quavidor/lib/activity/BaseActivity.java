/*
 * Gives each screen subclass the display size and density, toasts and a loading dialog from
 * BaseUi, logging tagged with the subclass's name, and a default refresh that only logs the
 * result's what and errorCode. onCreate puts the screen in BaseService.refreshList, and onDestroy
 * takes it out and closes the dialog. A subclass that overrides either method must call super.
 */
package com.quavidor.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.quavidor.lib.service.BaseService;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.LogUtils;

/**
 * Base of the app's screens: screen metrics, toasts, the loading dialog, logs and the result of
 * queued requests (refresh). An open screen is in BaseService.refreshList, so that leaving the app
 * can finish it.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener, DataRefreshTask {

	protected int mScreenWidth;

	protected int mScreenHeight;

	protected float mDensity;

	/**
	 * One per screen. onDestroy closes it so no dialog stays up over a destroyed screen.
	 */
	private final BaseUi.Loading mLoading = new BaseUi.Loading();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		mDensity = metrics.density;
		BaseService.refreshList.add(this);
	}

	@Override
	protected void onDestroy() {
		// Taken out before super.onDestroy, otherwise the shared list would keep holding the
		// finished screen.
		BaseService.refreshList.remove(this);
		mLoading.close();
		super.onDestroy();
	}

	public abstract void initView();

	public abstract void initData();

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		// msg must not be null, since its fields are read directly.
		showLogDebug("refresh what:" + msg.what + " errorCode:" + msg.errorCode);
	}

	@Override
	public void onClick(View v) {
	}

	public void showCustomToast(String text) {
		BaseUi.showCustomToast(this, text);
	}

	public void showCustomToast(int resId) {
		BaseUi.showCustomToast(this, getString(resId));
	}

	public void showLoadingDialog(String text) {
		mLoading.show(this, text, true);
	}

	public void showLoadingDialogNotCancel(String text) {
		mLoading.show(this, text, false);
	}

	public void dismissLoadingDialog() {
		mLoading.close();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	protected void showLogDebug(String msg) {
		// The tag is the runtime subclass's simple name, so each screen's lines can be filtered
		// apart.
		LogUtils.d(getClass().getSimpleName(), msg);
	}

	protected void showLogError(String msg) {
		LogUtils.e(getClass().getSimpleName(), msg);
	}
}
