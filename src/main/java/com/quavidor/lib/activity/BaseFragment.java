package com.quavidor.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;

import com.quavidor.lib.event.NetStateChangeEvent;
import com.quavidor.lib.task.DataRefreshTask;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's fragments, with the helpers of BaseActivity and network changes
 * (onNetStateChangedMainThread). mContext (the host activity), the screen width and the density
 * are set when the fragment is attached.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, DataRefreshTask {

	protected Context mContext;

	protected int mScreenWidth;

	protected float mDensity;

	private final BaseUi.Loading mLoading = new BaseUi.Loading();

	private NetStateSubscriber mNetStateSubscriber;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mDensity = metrics.density;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNetStateSubscriber = new NetStateSubscriber(this);
		EventBus.getDefault().register(mNetStateSubscriber);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(mNetStateSubscriber);
		mLoading.close();
		super.onDestroy();
	}

	/** Looks up the views; subclasses call it from onCreateView. */
	public abstract void initView();

	public abstract void initData();

	/** A view of this fragment's layout, or null before it has one. */
	public View findViewById(int id) {
		return getView() != null ? getView().findViewById(id) : null;
	}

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
		if (getActivity() != null) {
			BaseUi.showCustomToast(getActivity(), text);
		}
	}

	public void showCustomToast(int resId) {
		if (getActivity() != null) {
			BaseUi.showCustomToast(getActivity(), getActivity().getString(resId));
		}
	}

	public void showLoadingDialog(String text) {
		mLoading.show(getActivity(), text, true);
	}

	public void showLoadingDialogNotCancel(String text) {
		mLoading.show(getActivity(), text, false);
	}

	public void dismissLoadingDialog() {
		mLoading.close();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	protected void showLogDebug(String msg) {
		LogUtils.d(getClass().getSimpleName(), msg);
	}

	/** Takes NetStateChangeEvent from EventBus for its fragment (see BaseFragmentActivity.NetStateSubscriber). */
	public static class NetStateSubscriber {
		private final BaseFragment mFragment;

		NetStateSubscriber(BaseFragment fragment) {
			mFragment = fragment;
		}

		public void onEventMainThread(NetStateChangeEvent event) {
			mFragment.onNetStateChangedMainThread(event);
		}
	}
}
