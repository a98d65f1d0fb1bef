/*
 * Signs a user in by chaining requests through MainService, and each reply comes back to refresh
 * by task id. The login button checks the fields, then either asks for a client-credentials token
 * first, when no "access_token" is saved, or sends the login at once. A token reply saves the
 * token and then sends the login. A good login writes the profile to preferences, sets it on
 * MainApplication and asks for the group list, whose reply fills the group table and sets
 * "current_group" before MainActivity opens.
 */
package com.quavidor.bangbang.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.TokenEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;

import java.util.List;

/**
 * 
 * <P>功能：登录界面</P>
 */
public class LoginActivity extends BaseActivity {

	private TextView mTvForgotPwd, mBtRegister;
	private EditText mEtAccount, mEtPassword;
	private Button  mBtLogin;
	private LinearLayout mLogoView;
	/**
	 * Set by checkParam and by initConfig; the token path and saveUserInfo reuse them after the
	 * request returns.
	 */
	private String userName, password;
	private HeaderLayout mHeader;
	private ImageView mIvDelete;
	private GroupDaoI mGroupDao;
	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// Any errorCode other than 1000 goes to the failure branch below, which also closes the
		// loading dialog.
		if(msg.errorCode == 1000){
			switch (msg.what) {
			case RequestTaskConstant.TASK_GET_TOKEN:
				TokenEntity result = (TokenEntity) msg.obj;
				if(result.isStatusOk()){
					PreferencesUtils.putString(getApplicationContext(), "access_token", result.getToken());
					// The login is sent only after the token is saved, because sendLoginInfo reads
					// "access_token" back from preferences.
					sendLoginInfo(userName, password);
				}else{
					dismissLoadingDialog();
					showCustomToast(R.string.login_error_other);
				}
				break;
			case RequestTaskConstant.TASK_LOGIN:
				dismissLoadingDialog();
				UserInfoEntity userInfo = (UserInfoEntity) msg.obj;
				if(userInfo.isOk()){
					saveUserInfo(userInfo);
					// saveUserInfo must run first, because getGroupList and insertGroupsToDB read
					// the "gid" preference it writes.
					getGroupList();
					MainApplication.getInstance().setCurrentUserInfo(userInfo);
					showLoadingDialogNotCancel(getString(R.string.login_xmpp_loading));
				}else{
					showCustomToast(userInfo.getMessage());
				}
				break;
			// Message what -10 sets isXmppOk; MainActivity opens here only if the group-list reply
			// has already set isGroupOk.
			case -10:	
				isXmppOk = true;
				if(isGroupOk){
					dismissLoadingDialog();
					startNewPage();
				}
				break;
			case RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST:
				isGroupOk = true;
				List<GroupEntity> groups = (List<GroupEntity>)msg.obj;
				// A null list leaves "current_group" and "current_employee_id" untouched. A
				// non-empty list replaces the stored groups and selects the first group's id. An
				// empty list stores -1 and clears the employee id.
				if(groups != null){
					if(groups.size() > 0){
						insertGroupsToDB(groups);
						PreferencesUtils.putInt(this, "current_group", groups.get(0).getId());
					}else{  //当前账号无群组
						PreferencesUtils.putInt(this, "current_group", -1);
						PreferencesUtils.putString(this, "current_employee_id", "");
					}
				}
				// This reply opens MainActivity whether or not isXmppOk is set.
				dismissLoadingDialog();
				startNewPage();
				break;
				
			case -3:
				dismissLoadingDialog();
				showCustomToast(getString(R.string.login_error_other));
				break;
			}
			
		}else{
			dismissLoadingDialog();
			if(msg.errorCode == 300 && !(NetStateUtils.hasNetWorkConnection(getApplicationContext()))){
				showCustomToast(R.string.net_error);
			}else{
				showCustomToast(R.string.login_error_other);
			}
		}
	}
	
	/**
	 * Set only by refresh; a new activity starts with both false.
	 */
	private boolean isXmppOk = false,isGroupOk = false;
	private void startNewPage(){
		startActivity(MainActivity.class);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupDao = MainApplication.getInstance().getGroupDao();
		setContentView(R.layout.activity_login);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so coming back to this screen refills the fields with the saved
		// account once a login has succeeded.
		initConfig();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_bt_register:
			startActivity(RegisterActivity.class);
			break;
		case R.id.login_bt_login:
			if (checkParam()) {
				// An empty saved token takes the two-step path. Both paths show the non-cancelable
				// loading dialog, which refresh closes on failure or when the flow ends.
				String token = PreferencesUtils.getString(this, "access_token", "");
				if(TextUtils.isEmpty(token)){
					getNewToken();
				}else{
					sendLoginInfo(userName, password);
				}
				showLoadingDialogNotCancel(getString(R.string.login_loading));
			}
			break;
		case R.id.login_tv_forget_pwd:
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			intent.putExtra("email", mEtAccount.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.login_delete_email:
			mEtAccount.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		mEtAccount = (EditText) findViewById(R.id.login_et_email);
		mEtPassword = (EditText) findViewById(R.id.login_et_password);
		mTvForgotPwd = (TextView) findViewById(R.id.login_tv_forget_pwd);
		mBtRegister = (TextView) findViewById(R.id.login_bt_register);
		mBtLogin = (Button) findViewById(R.id.login_bt_login);
		mLogoView = (LinearLayout) findViewById(R.id.login_logo_layout);
		// The logo area takes two fifths of the screen height, using integer division: a height of
		// 1920 gives 1920 * 2 / 5 = 768 pixels.
		mLogoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mScreenHeight * 2 /5));
		mHeader = (HeaderLayout) findViewById(R.id.common_head_layout);
		mIvDelete = (ImageView) findViewById(R.id.login_delete_email);
	}

	@Override
	public void initData() {
		mHeader.init(HeaderLayout.HeaderStyle.TITLE_LEFT_BUTTON_AND_RIGHT_TEXT);
		mHeader.setTitleLeftButtonAndRightTextButton(R.drawable.ic_action_back_bg_selector, new HeaderLayout.onLeftImageButtonClickListener() {
			
			@Override
			public void onClick() {
				finish();
				MainService.exitApp(LoginActivity.this);
			}
		}, "注册", new HeaderLayout.onRightImageButtonClickListener() {
			
			@Override
			public void onClick() {
				startActivity(RegisterActivity.class);
			}
		});
		mHeader.setMiddleTitle("登录");
		mTvForgotPwd.setOnClickListener(this);
		mBtRegister.setOnClickListener(this);
		mBtLogin.setOnClickListener(this);
		mIvDelete.setOnClickListener(this);
		mEtAccount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the account clears the password and hides the delete icon. Typing a
				// name that differs from userName also clears the password. initConfig sets
				// userName before it fills the account field, so its own refill keeps the
				// password.
				if(s.length() == 0){
					mEtPassword.setText("");
					mIvDelete.setVisibility(View.GONE);
				}else{
					String name = mEtAccount.getText().toString().trim();
					if(!name.equals(userName)){
						mEtPassword.setText("");
					}
					mIvDelete.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * 
	 * <P>功能：检查参数</P>
	 * @return
	 */
	private boolean checkParam() {
		// Both fields are trimmed. The account is checked before the password, and the first empty
		// field gets focus and a toast.
		userName = mEtAccount.getText().toString().trim();
		password = mEtPassword.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			showCustomToast(R.string.login_username_not_null);
			mEtAccount.requestFocus();
		}else if(TextUtils.isEmpty(password)){
			showCustomToast(R.string.register_password_not_null);
			mEtPassword.requestFocus();
		}else{
			return true;
		}
		return false;
	}
	
/***************************网络请求*****************************/
	/**
	 * 发送登录信息
	 * @param userName
	 * @param password
	 */
	private void sendLoginInfo(String userName, String password){
		RequestParams params = new RequestParams();
		params.put("email", userName);
		params.put("password", password);
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_LOGIN);
		MainService.addNewTask(task);
		showLogDebug("sendLoginInfo");
	}

	private void getNewToken(){
		RequestParams params = new RequestParams();
		params.put("app_id", AppConstants.APP_ID);
		params.put("app_secret", AppConstants.APP_SECRTE);
		params.put("grant_type", "client_credentials");
		params.put("scope", "basic");
		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GET_TOKEN);
		MainService.addNewTask(task);
		showLogDebug("RegisterActivity: getNewToken");
	}
	
	/**
	 * 获取所有群的接口
	 */
	private void getGroupList(){
		RequestParams params = new RequestParams();
		// "gid" holds the uid that saveUserInfo stored from the login reply.
		params.put("user_guid", PreferencesUtils.getString(this, "gid", ""));
		params.put("access_token", PreferencesUtils.getString(this, "access_token", ""));
		TaskEntity taskEntity = new TaskEntity(this);
		taskEntity.setTaskObj(params);
		taskEntity.setTaskID(RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST);
		MainService.addNewTask(taskEntity);
		showLogDebug("HomeFragment getGroupList");
	}
	
	/****************************界面传值********************************/
	/**
	 * 
	 * <P>功能：初始化配置界面</P>
	 */
	private void initConfig() {
		// "first" defaults to true and only saveUserInfo sets it to false, so the fields stay
		// empty until a login has succeeded.
		boolean isFirstLogin = PreferencesUtils.getBoolean(LoginActivity.this, "first", true);
		if(!isFirstLogin){
			userName = PreferencesUtils.getString(this, "username");
			password = PreferencesUtils.getString(this, "password");
			mEtAccount.setText(userName);
			mEtPassword.setText(password);
		}
	}
	
	/**
	 * 将群组插入数据库
	 */
	private void insertGroupsToDB(List<GroupEntity> groups){
		// Empties the whole group table before inserting, so it holds only the latest list, with
		// each row tagged with the current "gid".
		mGroupDao.clearAll();
		for(int i = 0; i < groups.size(); i++){
			GroupEntity ge = groups.get(i);
			ge.setCurrentUserUid(PreferencesUtils.getString(this, "gid", ""));
			mGroupDao.insert(ge);
		}
	}
	
	/**
	 * 
	 * <P>功能：保存用户信息</P>
	 * @param userInfo
	 */
	private void saveUserInfo(UserInfoEntity userInfo) {
		PreferencesUtils.putString(getApplicationContext(), "username", userName);
		PreferencesUtils.putString(getApplicationContext(), "gid", userInfo.getUid());
		PreferencesUtils.putString(getApplicationContext(), "password", password);
		PreferencesUtils.putString(getApplicationContext(), "bangbang_no", userInfo.getUserNo());
		PreferencesUtils.putInt(getApplicationContext(), "xmpp_id", userInfo.getXmppId());
		PreferencesUtils.putString(getApplicationContext(), "email", userInfo.getEmail());
		PreferencesUtils.putString(getApplicationContext(), "phone", userInfo.getMobile());
		PreferencesUtils.putString(getApplicationContext(), "realname", userInfo.getRealName());
		// These three flags are written on every successful login; "first" = false is what lets
		// initConfig refill the fields.
		PreferencesUtils.putBoolean(this, "auto_login", true);
		PreferencesUtils.putBoolean(this, "remember_pwd", true);
		PreferencesUtils.putBoolean(this, "first", false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and calls MainService.exitApp, as the header's left button
		// does; other keys return false without calling the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			MainService.exitApp(this);
			return true;
		}
		return false;
	}
}
