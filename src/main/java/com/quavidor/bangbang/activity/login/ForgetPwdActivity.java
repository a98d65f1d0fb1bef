/*
 * Lets the user ask for a password-reset email. The address comes from the launching intent's
 * "email" extra, then from the saved "email" preference, or from a dialog the user fills in. The
 * dialog's confirm button and the underlined forget-password text both check the address and call
 * sendFindPassword, which queues a TASK_LOGIN_FIND_PASSWORD task on MainService. The reply comes
 * back through refresh, which on a good status shows the result layout, hides the find button and
 * displays a masked copy of the address.
 */
package com.quavidor.bangbang.activity.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.CommonWebActivity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.MyTextUtils;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.bangbang.view.dialog.EditTextDialog;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.RegexUtils;
import com.quavidor.lib.util.TextUtils;

/**
 * 
 * <P>功能：找回密碼页面</P>
 */
public class ForgetPwdActivity extends BaseActivity {

	/**
	 * Hidden once a request succeeds, so from then on only the forget-password text can resend.
	 */
	private Button mBtFindByEmail;
	private HeaderLayout mHeader;
	private TextView mTvForgetPwd, mTvShowResult, mTvEnterEmail, mTvShowNotice;
	/**
	 * Shared by initData, the dialog, onClick and refresh; refresh reads it to build the notice,
	 * so it must still hold the address that was sent.
	 */
	private String email;
	private EditTextDialog mEditDialog;
	private View mViewResult;
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		// Both send paths show the loading dialog before queuing, so every reply closes it first.
		super.refresh(msg, param);
		dismissLoadingDialog();
		if(msg.errorCode == 1000){
			switch (msg.what) {
			case RequestTaskConstant.TASK_LOGIN_FIND_PASSWORD:
				SimpleResultEntity result = (SimpleResultEntity)msg.obj;
				if(result.isStatusOk()){
					mViewResult.setVisibility(View.VISIBLE);
					mTvForgetPwd.setVisibility(View.VISIBLE);
					mBtFindByEmail.setVisibility(View.GONE);
					String[] strs = email.split("@");
					if(strs.length == 2){
						String emailOther = String.format(getString(R.string.login_find_password_email), strs[0].charAt(0) + "****@" + strs[1]);
						mTvShowNotice.setText(emailOther);
					}else{
						String emailOther = String.format(getString(R.string.login_find_password_email), email);
						mTvShowNotice.setText(emailOther);
					}
					showCustomToast("发送成功");
				}else{
					showCustomToast(result.getMessage());
				}
				break;

			default:
				break;
			}
		}else{
			// The network-error toast needs both errorCode 300 and no connection; any other
			// failure gets the generic find-password failure text.
			if(msg.errorCode == 300 && !(NetStateUtils.hasNetWorkConnection(getApplicationContext()))){
				showCustomToast(R.string.net_error);
			}else{
				showCustomToast(R.string.login_find_password_fail);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		// May be missing or not an address; initData replaces it in that case.
		email = getIntent().getStringExtra("email");
		
		// Built once and reused; showPwdDialog sets its title and both buttons again each time it
		// opens.
		mEditDialog = new EditTextDialog(this);
		mEditDialog.setRemarkTvVisiable(false);
		mEditDialog.setEditHint("输入您的注册邮箱");
		initView();
		initData();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.login_bt_find_pwd:
			showPwdDialog();
			break;
		case R.id.login_tv_forget_pwd:
			// Resends to the address already held in email without opening the dialog; refresh
			// makes this text visible after a successful send.
			if(TextUtils.isEmpty(email) || !RegexUtils.isEmail(email)){
				showCustomToast("输入邮箱格式不正确，请填入正确邮箱");
				return;
			}
			showLoadingDialog(getString(R.string.loading));
			sendFindPassword();
			break;
		case R.id.login_tv_enter_email:
			CommonWebActivity.launch(this, "http://www.appsite.example/mail.htm", "找回密码");
			break;
		}
	}

	@Override
	public void initView() {
		mBtFindByEmail = (Button) findViewById(R.id.login_bt_find_pwd);
		mBtFindByEmail.setOnClickListener(this);
		mTvForgetPwd = (TextView) findViewById(R.id.login_tv_forget_pwd);
		MyTextUtils.addUnderlineText(this, mTvForgetPwd, 0, mTvForgetPwd.getText().length());
		mTvForgetPwd.setOnClickListener(this);
		mTvShowResult = (TextView) findViewById(R.id.login_tv_forget_question);
		mTvEnterEmail = (TextView) findViewById(R.id.login_tv_enter_email);
		MyTextUtils.addUnderlineText(this, mTvEnterEmail, 0, mTvEnterEmail.getText().length());
		mTvEnterEmail.setOnClickListener(this);
		mViewResult = findViewById(R.id.forgetpwd_layout_email_result);
		mTvShowNotice = (TextView) findViewById(R.id.login_tv_forget_question);
		mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
	}

	@Override
	public void initData() {
		// When the extra is not an address, falls back to the saved "email" preference, and sets
		// email to "" if that is not an address either.
		if(!RegexUtils.isEmail(email)){
			email = PreferencesUtils.getString(this, "email", "");
			if(TextUtils.isEmpty(email) || !RegexUtils.isEmail(email)){
				email = "";
			}
		}
		mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
		mHeader.setTitleLeftImageButton(getString(R.string.register_find_pwd_by_email), R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
	}
	
	/**
	 * 输入注册邮箱
	 */
	public void showPwdDialog(){
		mEditDialog.setTitle("输入注册邮箱");
		mEditDialog.setButton1(getString(R.string.setting_cancle), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mEditDialog.dismiss();
			}
		});
		mEditDialog.setButton2(getString(R.string.setting_sure), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Overwrites email before the check, so a rejected entry replaces the earlier
				// address; returning without dismiss keeps the dialog open for correction.
				email = mEditDialog.getEditTextContent();
				if(TextUtils.isEmpty(email) || !RegexUtils.isEmail(email)){
					showCustomToast("输入邮箱格式不正确，请填入正确邮箱");
					return;
				}
				mEditDialog.dismiss();
				showLoadingDialog(getString(R.string.loading));
				sendFindPassword();
			}
		});
		mEditDialog.show();
	}
	
	/*************************网络接口******************************/
	/**
	 * 
	 * <P>功能：发送找回密码请求</P>
	 */
	private void sendFindPassword(){
		RequestParams params = new RequestParams();
		params.put("email", email);
		// Sends the token that LoginActivity saved; if none is saved, an empty string is sent.
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_LOGIN_FIND_PASSWORD);
		MainService.addNewTask(task);
		showLogDebug("ForgetPwdActivity sendFindPassword");
	}
}
