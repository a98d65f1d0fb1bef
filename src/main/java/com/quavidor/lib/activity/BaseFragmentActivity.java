package com.quavidor.lib.activity;

import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavidor.lib.event.NetStateChangeEvent;
import com.quavidor.lib.service.BaseService;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens that hold fragments: the helpers of BaseActivity (of the screen
 * metrics only the width, which they use) and network changes (onNetStateChangedMainThread). An
 * open screen is in BaseService.refreshList, so that leaving the app can finish it.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, DataRefreshTask {

	protected int mScreenWidth;

	private final BaseUi.Loading mLoading = new BaseUi.Loading();

	private NetStateSubscriber mNetStateSubscriber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		BaseService.refreshList.add(this);
		mNetStateSubscriber = new NetStateSubscriber(this);
		EventBus.getDefault().register(mNetStateSubscriber);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(mNetStateSubscriber);
		BaseService.refreshList.remove(this);
		mLoading.close();
		super.onDestroy();
	}

	public abstract void initView();

	public abstract void initData();

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		showLogDebug("refresh what:" + msg.what + " errorCode:" + msg.errorCode);
	}

	@Override
	public void onClick(View v) {
	}

	/** Called on the main thread when the network comes or goes. */
	public void onNetStateChangedMainThread(NetStateChangeEvent event) {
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
		LogUtils.d(getClass().getSimpleName(), msg);
	}

	protected void showLogError(String msg) {
		LogUtils.e(getClass().getSimpleName(), msg);
	}

	/**
	 * Takes NetStateChangeEvent from EventBus for its screen: the screen itself may register with
	 * EventBus, which allows one registration per object.
	 */
	public static class NetStateSubscriber {
		private final BaseFragmentActivity mActivity;

		NetStateSubscriber(BaseFragmentActivity activity) {
			mActivity = activity;
		}

		public void onEventMainThread(NetStateChangeEvent event) {
			mActivity.onNetStateChangedMainThread(event);
		}
	}
}
