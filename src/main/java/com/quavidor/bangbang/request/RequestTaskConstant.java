/*
 * Assigns a fixed int code to each kind of server request, with names that mostly mirror the URL
 * constants in RequestConstant, e.g. TASK_GROUP_GET_LIST beside GROUP_GET_LIST. The codes are
 * grouped by feature much like the URLs, but the numbers do not follow declaration order. Checked
 * across the whole class, no two constants share a value. As constant ints they are inlined into
 * reading classes, so renumbering needs those recompiled.
 */
package com.quavidor.bangbang.request;

public class RequestTaskConstant {

    // login
    public static final int TASK_LOGIN = 0;
    public static final int TASK_REGISTER = 1;
    public static final int TASK_LOGIN_FORGET_PWD = 2;
    public static final int TASK_REFRESH_TOKEN = 3;
    public static final int TASK_GET_TOKEN= 5;
    public static final int TASK_LOGIN_FIND_PASSWORD = 6;

    // common
    public static final int TASK_COMMON_UPLOAD_FEIL = 23;

    // comapny
    public static final int TASK_GROUP_GET_LIST = 11;
    public static final int TASK_GROUP_JOIN_GROUP = 12;
    public static final int TASK_GROUP_CREATE_GROUP = 13;
    public static final int TASK_GROUP_GET_GROUP_INFO = 14;
    public static final int TASK_GROUP_GET_USER_GROUP_LIST = 15;
    public static final int TASK_GROUP_GET_GROUP_USER_LIST = 16;
    public static final int TASK_GROUP_GET_GROUP_ADMIN_INFO = 17;
    public static final int TASK_GROUP_GET_USER_INFO = 18;
    public static final int TASK_GROUP_GET_COMPANY_USER_INFO = 19;
    public static final int TASK_GROUP_UPDATE_USER_STATE = 20;
    public static final int TASK_GROUP_MODIFY_USER_INFO = 21;
    /**
     * Grouped with company codes although its URL, CHAT_GET_USER_BY_XMPPID, is on the Users path.
     */
    public static final int TASK_GROUP_GET_USER_BY_XMPPID = 22;
    public static final int TASK_GROUP_MODIFY_GROUP_INFO = 24;
    public static final int TASK_GROUP_MODIFY_GROUP_LOGO = 25;
    public static final int TASK_GROUP_TRANSFER_GROUP_ADMIN = 26;
    public static final int TASK_GROUP_GET_ALL_COMPANIES = 27;
    /**
     * 28 is unassigned, between TASK_GROUP_GET_ALL_COMPANIES at 27 and this code at 29.
     */
    public static final int TASK_SEND_CAPTCHA = 29;
    public static final int TASK_DEPARTMENT_GET_LIST = 30;
    public static final int TASK_GROUP_GET_DEPARTMENT_USER_LIST = 31;



    /**
     * App center codes 7 to 10 fill the gap just below the company block starting at 11.
     */
    public static final int TASK_APPCENTER_APPLIST = 7;
    public static final int TASK_APPCENTER_MY_APPLIST = 8;
    public static final int TASK_APPCENTER_ADD_APP = 9;
    public static final int TASK_APPCENTER_DELETE_APP = 10;


    /**
     * Calendar codes run 101 to 114 without gaps, so the next free value in this block is 115.
     */
    public static final int TASK_SCHEDULE_GET_APPID = 101;//获取appid
    public static final int TASK_SCHEDULE_ADD_TASK= 102;//增加事件
    public static final int TASK_SCHEDULE_ADD_REPEATTYPE = 103;
    public static final int TASK_SCHEDULE_DELETE_REPEATTYPE = 104;
    public static final int TASK_SCHEDULE_UPDATE_TASK = 105;//事件修改
    public static final int TASK_SCHEDULE_UPDATE_TASKSTATE = 106;
    public static final int TASK_SCHEDULE_GET_TASKLIST = 107;//获取任务列表
    public static final int TASK_SCHEDULE_GET_TASK_REPEATTYPE =108;
    public static final int TASK_SCHEDULE_GET_TOTAL_NUM = 109;//获取日程信息
    public static final int TASK_SCHEDULE_DELETE_TASK = 110;//删除日程
    public static final int TASK_SCHEDULE_GET_COMPLETE_TIME = 111;//获取完成时间
    public static final int TASK_SCHEDULE_ADD_COMPLETE_TIME= 112;//添加完成时间
    public static final int TASK_SCHEDULE_GET_ALL_ID = 113;
    public static final int TASK_SCHEDULE_GET_TOTAL_COUNT = 114;
    //聊天
    public static final int TASK_CHAT_UPLOAD = 140;
    //通讯录
    public static final int TASK_CONTACT_ADD_FROM_EMAIL = 120;
    //应用推送
    public static final int TASK_PUSH_BIND_ALIAS = 150;
    /**
     * Transmission is 152 and notification is 151, reversed from their declaration order; read the
     * values, not the position.
     */
    public static final int TASK_PUSH_TRANSMISSION_TO_SINGLE = 152;
    public static final int TASK_PUSH_NOTIFICATION_TO_SINGLE = 151;
    //xmpp相关
    public static final int TASK_XMPP_IS_ONLINE = 160;

    //通知
    public static final int TASK_GROUP_NOTICE_GET_LIST = 170;//获取列表
    public static final int TASK_GROUP_NOTICE_ADD = 171;//添加通知
    /**
     * Delete is 173, leaving 172 unassigned in the notice block.
     */
    public static final int TASK_GROUP_NOTICE_DELETE = 173;//删除通知
    //审批表单。标准
    public static final int TASK_APPROVAL_FORM_STANDARD_GET_LIST = 190;//标准审批表单获取列表
    public static final int TASK_APPROVAL_FORM_STANDARD_GET_RECORD_LIST = 191;//标准审批表单获取记录列表
    public static final int TASK_APPROVAL_FORM_STANDARD_ADD = 192;//标准审批表单新增审批表单
    public static final int TASK_APPROVAL_FORM_STANDARD_UPDATE_STATUS = 193;//标准审批表单更新状态
    public static final int TASK_APPROVAL_FORM_STANDARD_GET_WORKFLOW = 194;//标准审批表单获取审批流程列表
    public static final int TASK_APPROVAL_FORM_STANDARD_UPLOAD_ATTACH = 195;//标准审批表单上传附件
    public static final int TASK_APPROVAL_FORM_STANDARD_GET_APPROVED_LIST = 196;//标准审批表单获取已审批的列表
    //审批表单。非标准的
    public static final int TASK_APPROVAL_FORM_NONSTANDARD_GET_LIST = 180;//非标准审批表单获取列表
    public static final int TASK_APPROVAL_FORM_NONSTANDARD_GET_RECORD_LIST = 181;//非标准审批表单获取记录列表
    public static final int TASK_APPROVAL_FORM_NONSTANDARD_ADD = 182;//非标准审批表单新增审批表单
    public static final int TASK_APPROVAL_FORM_NONSTANDARD_UPDATE_STATUS = 183;//非标准审批表单更新状态
    public static final int TASK_APPROVAL_FORM_NONSTANDARD_UPLOAD_ATTACH =  184;//非标准审批表单上传附件
    //task(秘书)
    public static final int TASK_TASK_GET_APPID = 61;
    public static final int TASK_TASK_CREATE = 60;
    public static final int TASK_TASK_MODIFY = 62;
    public static final int TASK_TASK_UPDATE_STATUS = 63;
    public static final int TASK_TASK_GET_LIST = 64;
    public static final int TASK_TASK_GET_DETAIL = 65;
    public static final int TASK_TASK_COMMENT_ADD = 66;
    public static final int TASK_TASK_COMMENT_DELETE = 67;
    public static final int TASK_TASK_COMMENT_REPLY = 68;
    public static final int TASK_TASK_UPLOAD_ATTACH = 69;
    public static final int TASK_TASK_DELETE_ATTACH = 70;
    public static final int TASK_TASK_ATTACH_LIST = 71;
    public static final int TASK_TASK_COMMENT_LIST = 72;
    public static final int TASK_TASK_ALERT_ADD = 73;
    public static final int TASK_TASK_ALERT_DELETE = 74;
    public static final int TASK_TASK_ALERT_GET_LIST = 75;
    public static final int TASK_TASK_GET_TASK_NUMBER = 76;
	/**
	 * The two read-status codes are 78 and 80, leaving 77 and 79 unassigned.
	 */
	public static final int TASK_TASK_UPDATE_UNREAD_COMMENT = 78;
	public static final int TASK_TASK_UPDATE_UNREAD_ATTACHMENT = 80;

    // other
    public static final int TASK_SETTING_MODIFY_USER_NAME = 51;
    public static final int TASK_SETTING_MODIFY_USER_AVATAR = 52;
    public static final int TASK_SETTING_MODIFY_USER_PASSWORD = 53;
    public static final int TASK_SETTING_MODIFY_USER_BANG_NUMBER = 54;
    public static final int TASK_SETTING_UPDATA_VERSION = 57;
    public static final int TASK_SETTING_FEEDBACKS_ADD = 58;
    public static final int TASK_SETTING_CHANGE_PWD_CAPTCHA = 59;


}
