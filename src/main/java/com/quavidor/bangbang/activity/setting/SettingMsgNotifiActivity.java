/*
 * Lets the user turn new-message alerts, sound and vibration on or off, each stored as a boolean
 * preference under new_msg_rmd, sound and vibration. The toggles are set from preferences in
 * initState before initData attaches the listeners, so those initial setChecked calls write
 * nothing back. The alert toggle controls whether the sound and vibration rows and their divider
 * lines are visible.
 */
package com.quavidor.bangbang.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.HeaderLayout.HeaderStyle;
import com.quavidor.bangbang.view.HeaderLayout.onLeftImageButtonClickListener;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.util.PreferencesUtils;

/**
 * 新消息提醒
 */
public class SettingMsgNotifiActivity extends BaseActivity {
	private HeaderLayout mHeaderLayout;
	private ToggleButton mCbAcceptMsg, mCbVoice, mCbShake;
	private RelativeLayout mRLAccept, mRLVoice, mRLShake;
	private View mLine1, mLine2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_msg_notifi);
		initView();
		initState();
		initData();
	}

	private void initState() {
		// Each toggle mirrors its stored flag. When alerts are off, the sound and vibration rows
		// start hidden.
		if (PreferencesUtils.getBoolean(getApplicationContext(), "new_msg_rmd")) {
			mCbAcceptMsg.setChecked(true);
		} else {
			mCbAcceptMsg.setChecked(false);
			hideView();
		}
		if (PreferencesUtils.getBoolean(getApplicationContext(), "sound")) {
			mCbVoice.setChecked(true);
		} else {
			mCbVoice.setChecked(false);
		}
		if (PreferencesUtils.getBoolean(getApplicationContext(), "vibration")) {
			mCbShake.setChecked(true);
		} else {
			mCbShake.setChecked(false);
		}

	}

	@Override
	public void initView() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.header_layout);
		mCbAcceptMsg = (ToggleButton) findViewById(R.id.checkbox_setting_accept);
		mCbVoice = (ToggleButton) findViewById(R.id.checkbox_setting_voice);
		mCbShake = (ToggleButton) findViewById(R.id.checkbox_setting_shake);

		mRLAccept = (RelativeLayout) findViewById(R.id.setting_rl_msg_accept);
		mRLVoice = (RelativeLayout) findViewById(R.id.setting_rl_msg_voice);
		mRLShake = (RelativeLayout) findViewById(R.id.setting_rl_msg_shake);

		mLine1 = (View) findViewById(R.id.setting_line1);
		mLine2 = (View) findViewById(R.id.setting_line2);

	}

	@Override
	public void initData() {
		mHeaderLayout.init(HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
		mHeaderLayout.setTitleLeftImageButton(getString(R.string.setting_msg_notifi),
				R.drawable.ic_action_back_bg_selector, new onLeftImageButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
		mCbAcceptMsg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					PreferencesUtils.putBoolean(SettingMsgNotifiActivity.this, "new_msg_rmd", true);
					// Showing the rows again does not restore sound or vibration; they stay as
					// they were last set.
					showView();
				} else {
					PreferencesUtils.putBoolean(SettingMsgNotifiActivity.this, "new_msg_rmd", false);
					// Unchecking these fires their own listeners, so sound and vibration are also
					// saved as false.
					mCbVoice.setChecked(false);
					mCbShake.setChecked(false);
					hideView();
				}
			}
		});
		mCbVoice.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					PreferencesUtils.putBoolean(SettingMsgNotifiActivity.this, "sound", true);
				} else {
					PreferencesUtils.putBoolean(SettingMsgNotifiActivity.this, "sound", false);
				}
			}
		});
		mCbShake.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					PreferencesUtils.putBoolean(SettingMsgNotifiActivity.this, "vibration", true);
				} else {
					PreferencesUtils.putBoolean(SettingMsgNotifiActivity.this, "vibration", false);
				}
			}
		});
	}

	/**
	 * 显示子控制控件
	 */
	private void showView() {
		// Shows the sound and vibration rows and both divider lines; hideView hides exactly the
		// same four views.
		mLine1.setVisibility(View.VISIBLE);
		mLine2.setVisibility(View.VISIBLE);
		mRLVoice.setVisibility(View.VISIBLE);
		mRLShake.setVisibility(View.VISIBLE);

	}

	/**
	 * 隐藏子控制控件
	 */
	private void hideView() {
		mLine1.setVisibility(View.GONE);
		mLine2.setVisibility(View.GONE);
		mRLVoice.setVisibility(View.GONE);
		mRLShake.setVisibility(View.GONE);

	}

}
