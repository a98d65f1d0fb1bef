/*
 * Splash screen that decides, at each launch, whether the user goes to the welcome page, the login
 * page or the main page. onCreate resets the per-session preference flags, loads the stored
 * credentials, and then branches on network state. With no network, stored credentials lead to an
 * offline entry after one second; without credentials the user goes to the login page. With a
 * network, launchOprator picks between the welcome page, a delayed entry, or a token refresh. A
 * token refresh starts a chain of MainService tasks whose results come back through refresh():
 * token, then login, then saving the profile, then the main page. A failed step in that chain
 * sends the user to LoginActivity.
 */
package com.quavidor.bangbang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.activity.login.LoginActivity;
import com.quavidor.bangbang.activity.main.MainActivity;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.db.dao.PropertyDaoI;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.bangbang.entity.TokenEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.request.RequestTaskConstant;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.lib.activity.BaseActivity;
import com.quavidor.lib.net.util.RequestParams;
import com.quavidor.lib.task.TaskEntity;
import com.quavidor.lib.task.TaskMessage;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.NetStateUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;

import java.util.List;

/**
 * 加载页面
 */
public class LoadingActivity extends BaseActivity {

	/**
	 * Created in launchOprator only to post the routing decision onto the main thread's queue.
	 */
	private Handler mHandler;
	private PropertyDaoI mPropertyDao;
	private GroupDaoI mGroupDao;
	/**
	 * account and pwd are filled by initParams from saved preferences; sendLoginInfo and
	 * saveUserInfo reuse them, so initParams must run before any request is queued.
	 */
	private String account;
	private String pwd;
	/**
	 * Replaced by the "first" preference in initParams; saveUserInfo writes false after a
	 * successful login, so the welcome page is shown only until then.
	 */
	private boolean isFirstLogin = true;
	/**
	 * -1 means the screen was not opened from a push notification; in that case the -10 result
	 * follows the normal path.
	 */
	private int notifiUserId = -1; // 接收到推送消息进行页面跳转的id
	/**
	 * Both are set by refresh(); the -10 branch enters the main page only if the group list result
	 * has already set isGroupOk.
	 */
	private boolean isXmppOk = false;
	private boolean isGroupOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which is why
		// this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loading);
		mGroupDao = MainApplication.getInstance().getGroupDao();
		mPropertyDao = MainApplication.getInstance().getPropertyDao();
		notifiUserId = getIntent().getIntExtra("userId", -1);
		// Must precede the network checks below, because they read account, pwd and isFirstLogin.
		initParams();
		initView();
		initData();
		
		//检测外部存储是否可用
		boolean sdc = FileUtils.isSDCardAvailable();
		if (!sdc) {
			showCustomToast(R.string.sdcard_not_avail);
		}

		// 检测网路是否可用
		boolean b = NetStateUtils
				.hasNetWorkConnection(getApplicationContext());
		if (!b) {
			showCustomToast(R.string.net_not_avail);
			// TextUtils.isEmpty is true for both null and "", so a missing or blank password alike
			// leads to the login page.
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
				delayLogin();
			} else {
				startActivity(LoginActivity.class);
				finish();
			}
		} else {
			launchOprator();
		}
	}

	/**
	 * 离线登录
	 */
	private void delayLogin() {
		// Waits 1000 ms, then marks the session as offline and opens the main page. initParams
		// clears this flag again on the next launch.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				PreferencesUtils.putBoolean(getApplicationContext(),
						"is_outline_login", true);
				startNewPage();
			}

		}, 1000);
	}

	/**
	 * Clears the chat and offline flags left by a previous session, seeds the reminder defaults on
	 * first launch, and caches the saved credentials.
	 */
	private void initParams() {

		// 重置离线登录与聊天状态标记
		PreferencesUtils.putBoolean(this, "is_outline_login", false);
		PreferencesUtils.putBoolean(this, "xmpp_is_chat_page", false);
		PreferencesUtils.putInt(this, "xmpp_current_chat_user", 0);
		PreferencesUtils.putInt(this, "xmpp_current_chat_group", 0);
		PreferencesUtils.putBoolean(this, "is_modify_contact", false);

		// 是否第一次登陆
		isFirstLogin = PreferencesUtils.getBoolean(this, "first", true);

		// 如果第一次登录 初始化提醒设置
		if (isFirstLogin) {
			PreferencesUtils.putBoolean(this, "new_msg_rmd", true);
			PreferencesUtils.putBoolean(this, "sound", true);
			PreferencesUtils.putBoolean(this, "vibration", false);
		}

		account = PreferencesUtils.getString(this, "username", "");
		pwd = PreferencesUtils.getString(this, "password", "");
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {

	}

	/**
	 * On first launch, opens the welcome page. Otherwise, with credentials saved, it logs in over
	 * the network if the last login time is missing or older than 72 hours, and enters directly if
	 * the login is more recent.
	 */
	public void launchOprator() {
		mHandler = new Handler();
		mHandler.post(new Runnable() {

			public void run() {
				if (isFirstLogin) {
					Intent toWellcome = new Intent(getApplicationContext(),
							WelcomeActivity.class);
					toWellcome.putExtra("is_from_about", false);
					startActivity(toWellcome);
					finish();
				} else {
					if (!StringUtils.isEmpty(account)
							&& !StringUtils.isEmpty(pwd)) {
						String lastLoginTime = mPropertyDao
								.getValue("bangbang.user.login.last_login_time");
						if (StringUtils.isEmpty(lastLoginTime)) {
							refreshToken();
						} else {
							long currTimes = System.currentTimeMillis();
							// The stored value is written as a Long in the TASK_LOGIN branch of
							// refresh; non-numeric text here would make parseLong throw.
							long lastTimes = Long.parseLong(lastLoginTime);
							long spanT = MyTimeUtils.getTimeSpanHour(currTimes,
									lastTimes);
							// Example: a last login 80 hours ago gives a span above 72 and forces
							// a refreshToken login; 10 hours gives delayLogin with no server
							// request.
							if (spanT > 72
									|| TextUtils.isEmpty(account)
									|| TextUtils.isEmpty(pwd)) {
								refreshToken();
							} else {
								delayLogin();
							}
						}

					} else {
						startActivity(LoginActivity.class);
						finish();
					}
				}
			}
		});

	}

	/**
	 * 发送登录信息
	 * 
	 * @param account
	 * @param pwd
	 */
	private void sendLoginInfo(String account, String pwd) {
		// The account is sent under the "email" key along with the current access token; the reply
		// arrives in refresh as TASK_LOGIN.
		RequestParams params = new RequestParams();
		params.put("email", account);
		params.put("password", pwd);
		params.put("access_token",
				PreferencesUtils.getString(LoadingActivity.this,
						"access_token", ""));
		TaskEntity task = new TaskEntity(LoadingActivity.this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_LOGIN);
		MainService.addNewTask(task);
		showLogDebug("sendLoginInfo");
	}

	/**
	 * 刷新令牌
	 */
	private void refreshToken() {

		// The reply arrives in refresh as TASK_REFRESH_TOKEN; it carries only a status, and on
		// success the code goes straight to sendLoginInfo.
		RequestParams params = new RequestParams();
		params.put("app_id", AppConstants.APP_ID);
		params.put("app_secret", AppConstants.APP_SECRTE);
		params.put("grant_type", "refresh_token");
		params.put("scope", "basic");

		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_REFRESH_TOKEN);
		MainService.addNewTask(task);
	}

	/**
	 * 获取令牌
	 */
	private void getNewToken() {
		// Called when a result comes back with errorCode 303; the TASK_GET_TOKEN reply stores the
		// new access token before logging in again.
		RequestParams params = new RequestParams();
		params.put("app_id", AppConstants.APP_ID);
		params.put("app_secret", AppConstants.APP_SECRTE);
		params.put("grant_type", "client_credentials");
		params.put("scope", "basic");

		TaskEntity task = new TaskEntity(this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GET_TOKEN);
		MainService.addNewTask(task);
	}

	/********************************
	 * 网络请求处理 ****************************** *
	 */

	/**
	 * 保存用户信息
	 * 
	 * @param userInfo
	 */
	private void saveUserInfo(UserInfoEntity userInfo) {
		// Stores the session profile and the credentials, and enables auto-login and
		// remember-password. Setting "first" to false makes later launches skip the welcome page.
		PreferencesUtils
				.putString(getApplicationContext(), "username", account); // 用户名
		PreferencesUtils.putString(this, "gid", userInfo.getUid()); // 用户gid
		PreferencesUtils.putString(this, "bangbang_no", userInfo.getUserNo()); // 帮邦号
		PreferencesUtils.putInt(this, "xmpp_id", userInfo.getXmppId()); // 用户xmppid
		PreferencesUtils.putString(this, "email", userInfo.getEmail()); // 邮箱
		PreferencesUtils.putString(this, "phone", userInfo.getMobile()); // 手机
		PreferencesUtils.putString(this, "realname", userInfo.getRealName()); // 真实名称
		PreferencesUtils.putString(this, "password", pwd); // 密码
		PreferencesUtils.putBoolean(this, "auto_login", true); // 自动登录
		PreferencesUtils.putBoolean(this, "remember_pwd", true); // 保存密码
		PreferencesUtils.putBoolean(this, "first", false); // 是否第一次登录
	}

	@Override
	public void refresh(TaskMessage msg, Object... param) {
		super.refresh(msg, param);
		// 1000 marks success, and msg.what names the task. Any other code is handled by the
		// branches after the switch.
		if (msg.errorCode == 1000) {
			switch (msg.what) {
			case RequestTaskConstant.TASK_GET_TOKEN: // token获取
				TokenEntity token = (TokenEntity) msg.obj;
				if (token.isStatusOk()) {
					PreferencesUtils.putString(getApplicationContext(),
							"access_token", token.getToken());
					sendLoginInfo(account, pwd);
				} else {
					showCustomToast(R.string.login_error_other);
					startActivity(LoginActivity.class);
					finish();
				}
				break;
			case RequestTaskConstant.TASK_REFRESH_TOKEN:
				SimpleResultEntity result = (SimpleResultEntity) msg.obj;
				if (result.isStatusOk()) {
					sendLoginInfo(account, pwd);
				} else {
					showCustomToast(R.string.login_error_other);
					startActivity(LoginActivity.class);
					finish();
				}
				break;
			case RequestTaskConstant.TASK_LOGIN: // 登录
				UserInfoEntity ue = (UserInfoEntity) msg.obj;
				if (ue.isOk()) {
					// 保存用户信息
					MainApplication.getInstance().setCurrentUserInfo(ue);
					// 保存信息到配置文件
					saveUserInfo(ue);
					// This stamp feeds the 72-hour check in launchOprator on the next launch.
					mPropertyDao.set("bangbang.user.login.last_login_time",
							Long.valueOf(System.currentTimeMillis()));
					startNewPage();
				} else {
					showCustomToast(ue.getMessage());
					startActivity(LoginActivity.class);
					finish();
				}
				break;
			case -3:
				showCustomToast(getString(R.string.login_error_other));
				startActivity(LoginActivity.class);
				finish();
				break;
			case RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST:
				isGroupOk = true;
				// When the list is null, current_group keeps its old value, but the flow still
				// moves on to the main page.
				List<GroupEntity> groups = (List<GroupEntity>) msg.obj;
				if (groups != null) {
					if (groups.size() > 0) {
						insertGroupsToDB(groups);
						// The first group's id becomes the default group; an empty list stores -1
						// instead.
						PreferencesUtils.putInt(this, "current_group", groups
								.get(0).getId());// 把第一个群组的id设置成用户默认显示的群组
					} else {
						// 群组列表为空
						PreferencesUtils.putInt(this, "current_group", -1);
					}
				}
				// 获取群组成功
				startNewPage();
				break;
			case -10: // paser到最新的消息 开始进行跳转
				if (notifiUserId != -1) { // 是推送消息 进行消息跳转
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("userId", this.notifiUserId);
					startActivity(intent);
					finish();
				} else { // 正常登录
					this.isXmppOk = true;
					if (isGroupOk) { // 如果获取群组列表成功,则进入主页面
						startNewPage();
					}
				}
				break;
			default:
				break;
			}

		} else if (msg.errorCode == 300
				&& !NetStateUtils
						.hasNetWorkConnection(getApplicationContext())) {
			showCustomToast(R.string.net_error);
			startActivity(LoginActivity.class);
			finish();
		} else if (msg.errorCode == 303) {
			getNewToken();
		} else {
			showCustomToast(R.string.login_error_other);
			startActivity(LoginActivity.class);
			finish();
		}
	}

	/**
	 * 开始下一个页面
	 */
	private void startNewPage() {
		startActivity(MainActivity.class);
		finish();
	}

	/**
	 * 将群组列表存入本地数据库
	 * 
	 * @param groups
	 */
	private void insertGroupsToDB(List<GroupEntity> groups) {
		// The table is emptied first, so after this it holds exactly the server's list, each row
		// tagged with the gid that saveUserInfo saved.
		mGroupDao.clearAll();
		for (int i = 0; i < groups.size(); i++) {
			GroupEntity ge = groups.get(i);
			ge.setCurrentUserUid(PreferencesUtils.getString(this, "gid", ""));
			mGroupDao.insert(ge);
		}
	}

	/**
	 * 获取群组列表
	 */
	private void getGroupList() {
		// Sends the saved gid and access token; the reply returns to refresh as
		// TASK_GROUP_GET_USER_GROUP_LIST.
		RequestParams params = new RequestParams();
		params.put("user_guid",
				PreferencesUtils.getString(LoadingActivity.this, "gid", ""));
		params.put("access_token", PreferencesUtils.getString(
				LoadingActivity.this, "access_token", ""));
		TaskEntity task = new TaskEntity(LoadingActivity.this);
		task.setTaskObj(params);
		task.setTaskID(RequestTaskConstant.TASK_GROUP_GET_USER_GROUP_LIST);
		MainService.addNewTask(task);
		showLogDebug("HomeFragment getGroupList");
	}
}
