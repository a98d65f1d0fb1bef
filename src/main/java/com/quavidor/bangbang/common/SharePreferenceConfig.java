/*
 * Defines the string keys under which login state, XMPP account details, chat and notification
 * preferences and user profile fields are named, plus the default XMPP port. Every member is a
 * static final constant, so the strings are inlined into the classes that use them and any change
 * needs those classes rebuilt. Renaming a key's text leaves values saved under the old text
 * unreachable.
 */
package com.quavidor.bangbang.common;

public class SharePreferenceConfig {
	public static final String LOGIN_ISFRIST = "first";
	// XMPP
	public static final String XMPP_CURRENT_CHAT_USER = "xmpp_current_chat_user";
	public static final String XMPP_CURRENT_CHAT_GORUP = "xmpp_current_chat_group";
	// XMPP是否在线
	public static final String XMPP_STATUS_ONLINE = "xmpp_is_online";
	// XMPP是否是聊天页面
	public static final String XMPP_IS_CHAT_PAGE = "xmpp_is_chat_page";
	// 当前用户的id
	public static final String XMPP_ID = "xmpp_id";
	public static final String LOGIN_AUTOLOGIN = "auto_login";// 记住账户状态

	public static final String REPORT_CRASH = "reportcrash";// bug

	// Account
	public static final String JID = "account_jabberID";
	public static final String CUSTOM_SERVER = "account_customserver";
	public static final String PRIORITY = "account_prio";
	public static final String PORT = "account_port";
	public static final String RESSOURCE = "account_resource";
	/**
	 * This key is separate from PASSWORD further down, which uses the key password, so the XMPP
	 * password and the login password are stored under different names.
	 */
	public static final String XMPP_PASSWORD = "account_jabberPW";// PassWord-字段
	public static final String REQUIRE_SSL = "require_ssl";// 是否需要SSL
	public static final String EMPLOYEE_ID = "current_employee_id";// 员工ID
    public static final String IS_EXIT_APP_NORMAL = "is_exit_app"; // 是否正常退出
    public static final String IS_MODIFY_GROUP_INFO = "is_modify_group_info";	//是否修改群信息
	public static final String IS_SHOULD_REFRESH_SETTING_GROUP="is_should_fresh_setting_group"; //是否需要刷新开放讨论组设置页面
	public static final String CONN_STARTUP = "connstartup";
	public static final String CONTACT_IS_MODIFY = "is_modify_contact"; // 是否修改联系人

	public static final String BANG_NO = "bangbang_no";// 邦邦号
	public static final String LOGIN_OUT_LINE = "is_outline_login"; // 离线登陆
	public static final String ACCESS_TOKEN = "access_token"; // 用户的access
	public static final String GROUP_ID = "current_group";// 当前的群组
	public static final String MESSAGE_CARBONS = "carbons";
	public static final String ENABLE_GROUPS = "enableGroups";

	/**
	 * The same port in int and string forms. Both hold 5222, the standard XMPP client port, and
	 * must be changed together to stay in step.
	 */
	public static final int DEFAULT_PORT_INT = 5222;
	public static final String DEFAULT_PORT = "5222";
	public static final String SHOW_OFFLINE = "showOffline";

	public static final String STATUS_MODE = "status_mode";
	public static final String STATUS_MESSAGE = "status_message";
	public static final String STATUS_MESSAGE_HISTORY = "status_message_history";

	public static final String DATA_REFRESH_TIME="last_refresh_time";
	/**
	 * This has the same field name as the int AppConstants.APP_UPDATE_TIME, but here it is a key
	 * string, not a value.
	 */
	public static final String APP_UPDATE_TIME="app_update_time";
	public static final String CANLENDER_APP_ID = "canlender_app_id";

	public static final String GID = "gid";
	// 通知相关
	public static final String TICKER = "ticker";
	public static final String RINGTONENOTIFY = "ringtone";
	/**
	 * The key text is vibration_list, distinct from the vibration key used by Vibration below, so
	 * the two settings are stored apart.
	 */
	public static final String VIBRATIONNOTIFY = "vibration_list";
	public static final String LEDNOTIFY = "led";

	/**
	 * These camel-case constants use key strings different from the ringtone, vibration_list and
	 * led entries above, so none of them overwrite each other.
	 */
	public static final String Sound = "sound";
	public static final String Vibration = "vibration";
	public static final String BarRmd = "bar_rmd";
	public static final String MuteTimeStat = "mute_time_stat";
	public static final String MuteTimeBegin = "mute_time_begin";
	public static final String MuteTimeEnd = "mute_time_end";
	public static final String ShowMsgWhenRmd = "show_msg_when_rmd";
	public static final String SMACKDEBUG = "smackdebug";
	public static final String FOREGROUND = "foregroundService";

	// Chat-Conversations
	public static final String NewMsgRmd = "new_msg_rmd";// 新消息提醒
	public static final String GroupRmd = "group_rmd";// 群聊天(讨论组) 消息免打扰
	public static final String LMsgRmd = "leave_msg_rmd";// 临时聊天会话免打扰
	public static final String StrangerRmd = "stranger_rmd";// 陌生人消息免打扰

	public static final String USER_NAME = "username";
	public static final String REAL_NAME = "realname";
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	public static final String PHONE_NUM = "phone";
	/**
	 * remember_pwd is separate from auto_login (LOGIN_AUTOLOGIN), so remembering the password and
	 * signing in automatically are stored as two independent settings.
	 */
	public static final String LOGIN_REMEMBERPWD = "remember_pwd";
}
