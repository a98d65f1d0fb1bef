/*
 * Settings tab fragment that inflates its layout and wires six rows to one onClick. Five rows open
 * a settings screen, and the last opens an exit dialog whose items come from a string array. In
 * that dialog the first item logs out, stopping the XMPP service if it is running, and opens
 * login; any other item exits the app through MainService.
 */
package com.quavidor.bangbang.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.login.LoginActivity;
import com.quavidor.bangbang.adapter.NoTitleSimpleStringAdapter;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.dialog.NoTitleSimpleListDialog;
import com.quavidor.lib.activity.BaseFragment;
import com.quavidor.lib.util.PreferencesUtils;

public class SettingFragment extends BaseFragment {

	private View baseView;
	/**
	 * Taken from getActivity in onCreateView and used for the adapter, preferences and dialogs, so
	 * it is valid only once the view has been created.
	 */
	private Context mContext;
	private NoTitleSimpleStringAdapter adapter;
	private NoTitleSimpleListDialog mSimpleListDialog;

	private RelativeLayout mRlUserInfo;
	private RelativeLayout mRlChatRecord;
	private RelativeLayout mRlGroupManage;
	private RelativeLayout mRlMsgNotifi;
	private RelativeLayout mRlAboutBang;
	private RelativeLayout mRlExitApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		baseView = inflater.inflate(R.layout.fragment_setting, container, false);
		// Created once per view creation; showExitAppDialog clears and refills it on each open, so
		// repeated opens never stack duplicate items.
		adapter = new NoTitleSimpleStringAdapter(mContext);

		initView();
		initData();

		showLogDebug("[SettingFragment]onCreateView");
		return baseView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLogDebug("[SettingFragment]onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		showLogDebug("[SettingFragment]onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		showLogDebug("[SettingFragment]onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		showLogDebug("[SettingFragment]onResume");
	}

	@Override
	public void initView() {
		mRlUserInfo = (RelativeLayout) baseView.findViewById(R.id.setting_user_info);
		mRlChatRecord = (RelativeLayout) baseView.findViewById(R.id.setting_chatting_records);
		mRlGroupManage = (RelativeLayout) baseView.findViewById(R.id.setting_group_manage);
		mRlMsgNotifi = (RelativeLayout) baseView.findViewById(R.id.setting_msg_notifi);
		mRlAboutBang = (RelativeLayout) baseView.findViewById(R.id.setting_about_bangbang);
		mRlExitApp = (RelativeLayout) baseView.findViewById(R.id.setting_bt_exitapp);
	}

	@Override
	public void initData() {
		mRlUserInfo.setOnClickListener(SettingFragment.this);
		mRlChatRecord.setOnClickListener(SettingFragment.this);
		mRlGroupManage.setOnClickListener(SettingFragment.this);
		mRlMsgNotifi.setOnClickListener(SettingFragment.this);
		mRlAboutBang.setOnClickListener(SettingFragment.this);
		mRlExitApp.setOnClickListener(SettingFragment.this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setting_user_info:
			startActivity(SettingUserInfoActivity.class);
			break;
		case R.id.setting_chatting_records:
			startActivity(SettingChatRecordActivity.class);
			break;
		case R.id.setting_group_manage:
			// Unlike the other rows, this one writes a preference flag set to true before its
			// screen is started.
			PreferencesUtils.putBoolean(mContext, "is_should_fresh_setting_group", true);
			startActivity(SettingGroupActivity.class);
			break;
		case R.id.setting_msg_notifi:
			startActivity(SettingMsgNotifiActivity.class);
			break;
		case R.id.setting_about_bangbang:
			startActivity(SettingAboutBangActivity.class);
			break;
		case R.id.setting_bt_exitapp:
			showExitAppDialog();
			break;
		default:
			break;
		}
	}

	private void showExitAppDialog() {
		// A new dialog is built on every open, but it reuses the fragment's adapter.
		mSimpleListDialog = new NoTitleSimpleListDialog(mContext, R.style.Setting_No_Title_Dialog);
		// Item order follows this array, so position 0 in the click listener is its first entry.
		String[] strs = getResources().getStringArray(R.array.setting_exitapp);
		adapter.clear();
		for (int i = 0; i < strs.length; i++) {
			StringEntity se = new StringEntity(strs[i]);
			adapter.add(se);
		}
		mSimpleListDialog.setAdapter(adapter);
		mSimpleListDialog.setOnSimpleListItemClickListener(new NoTitleSimpleListDialog.onSimpleListItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// 第一项为注销并返回登录，其余为退出应用
				if (position == 0) {
					// The exit flag is stored before anything else, and the XMPP stop is skipped
					// when xmppIsRun is false, so mainService is touched only while running.
					PreferencesUtils.putBoolean(mContext, "is_exit_app", true);
					if(MainService.xmppIsRun){				
						MainService.mainService.stopXmppService();
					}
					startActivity(LoginActivity.class);
				} else {
					// Every position other than 0, for example 1, exits the whole app.
					MainService.exitApp(mContext);
				}
			}
		});
		mSimpleListDialog.show();
	}
}
