/*
 * Holds the server endpoint addresses as public static final strings, grouped by feature:
 * accounts, companies, tasks, app center, settings, push, calendar, notices, approval forms and
 * user center. Most are built by appending a path to the shared PATH base. Because each value is a
 * constant expression, the Java compiler inlines it into every class that reads it, so changing
 * PATH or any entry needs those callers recompiled. Nearly every entry ends in a question mark so
 * a query string can be appended directly; the few that do not are marked where they appear.
 */
package com.quavidor.bangbang.request;

public class RequestConstant {
    /**
     * Base for most endpoints below, kept without a trailing slash because every suffix begins
     * with "/", e.g. PATH + "/Users/login?" gives ".../api/Users/login?".
     */
    public static final String PATH = "http://open.app.example/api";

    // login
    public static final String LOGIN = PATH + "/Users/login?";// 登陆
    public static final String LOGIN_TOKEN = PATH + "/OAuth/access_token?";// 获取token

    public static final String REGISTER = PATH + "/Users/register?";// 注册
    /**
     * Despite the CHAT prefix this targets the Users path, not a chat or company path.
     */
    public static final String CHAT_GET_USER_BY_XMPPID = PATH + "/Users/user_info?";
    public static final String SEND_CAPTCHA = PATH + "/Users/send_register_captcha?";// 注册发送验证码
    public static final String FIND_PASSWORD = PATH + "/Users/find_password?";// 找回密码

    // group
    public static final String GROUP_GET_LIST = PATH + "/Companies/company_list?";//获取公司列表
    /**
     * Differs from GROUP_GET_LIST only in the server path, company_list versus user_all_companies.
     */
    public static final String GROUP_GET_ALL_COMPANIES = PATH + "/Companies/user_all_companies?";//获取公司列表加入与非加入的
    public static final String GROUP_JOIN_GROUP = PATH + "/Companies/join_company?";
    public static final String GROUP_CREATE_GROUP = PATH + "/Companies/create_company?";
    public static final String GROUP_GET_USER_GROUP_LIST = PATH + "/Companies/user_companies?";
    public static final String GROUP_GET_GROUP_INFO = PATH + "/Companies/company_info?";
    public static final String GROUP_GET_GROUP_USER_LIST = PATH + "/Companies/employee_list?";
    public static final String GROUP_GET_GROUP_ADMIN_INFO = PATH + "/Companies/company_admin_info?";
    public static final String GROUP_GET_USER_INFO = PATH + "/Companies/employee_info?";
    public static final String GROUP_UPDATE_USER_STATE = PATH + "/Companies/update_employee_state?";
    public static final String GROUP_MODIFY_USER_INFO = PATH + "/Companies/update_employee?";
    public static final String GROUP_MODIFY_GROUP_INFO = PATH + "/Companies/update_company?";
    public static final String GROUP_MODIFY_GROUP_LOGO = PATH + "/Companies/company_logo?";
    /**
     * Carries a TASK_ prefix yet sits on the Companies path like its neighbours.
     */
    public static final String TASK_GROUP_TRANSFER_GROUP_ADMIN = PATH + "/Companies/transfer?";//转让管理员
    public static final String GROUP_GET_DEPARTMENT_USER_LIST = PATH + "/Companies/all_department_member_list?";

    // secretary
    public static final String TASK_GET_APPID = PATH + "/Tasks/task_app_guid?";// 获取taskappid
    public static final String TASK_CREATE = PATH + "/Tasks/add?";// 创建任务
    public static final String TASK_MODIFY = PATH + "/Tasks/update?";// 修改任务
    public static final String TASK_UPDATE_STATUS = PATH + "/Tasks/update_state?";// 更新任务状态
    public static final String TASK_GET_LIST = PATH + "/Tasks/task_list?";// 获取任务列表
    public static final String TASK_GET_DETAIL = PATH + "/Tasks/task_info?";// 获取任务详情
    public static final String TASK_COMMENT_LIST = PATH + "/Tasks/comment_list?";// 获取任务评论列表
    public static final String TASK_DELETE_ATTACH = PATH + "/Tasks/delete_attachment?";// 删除附件
    public static final String TASK_UPLOAD_ATTACH = PATH + "/Tasks/upload_attachment?";// 上传附件
    public static final String TASK_ATTACH_LIST = PATH + "/Tasks/attachment_list?";// 附件列表
    public static final String TASK_COMMENT_ADD = PATH + "/Tasks/comment?";// 添加评论
    public static final String TASK_COMMENT_DELETE = PATH + "/Tasks/delete_comment?";// 删除任务讨论
    public static final String TASK_COMMENT_REPLY = PATH + "/Tasks/reply?";// 回复任务讨论
    public static final String TASK_ALERT_ADD = PATH + "/Tasks/insert_alertdate?";// 新增提醒时间
    public static final String TASK_ALERT_DELETE = PATH + "/Tasks/delete_alertdate?";// 删除提醒时间
    public static final String TASK_ALERT_GET_LIST = PATH + "/Tasks/alertdate_list?";// 获取提醒时间列表
    public static final String TASK_GET_TOTAL_NUM = PATH + "/Tasks/unfinished_count?";// 获取未完成任务数量
	public static final String TASK_UPDATE_UNREAD_COMMENT = PATH + "/Tasks/update_comment_readstatus?";// 更新任务讨论已读
	public static final String TASK_UPDATE_UNREAD_ATTACHMENT = PATH + "/Tasks/update_attachment_readstatus?";// 更新任务附件已读


    /**
     * App center endpoints; note the missing space in some "PATH +" joins is purely cosmetic and
     * does not change the resulting string.
     */
    public static final String APPCENTER_GET_ALL_APP = PATH + "/Applications/list?";
    public static final String APPCENTER_GET_MY_APP = PATH +"/Applications/my_list?";
    public static final String APPCENTER_ADD_APP =PATH + "/Applications/add?";
    public static final String APPCENTER_DELETE_APP = PATH +"/Applications/delete?";

    //other
    public static final String SETTING_MODIFY_USER_BANG_NUMBER = PATH + "/Users/update_username?";// 修改user用户名
    /**
     * These three constants resolve to the identical "/Users/update_user?" URL, so the URL alone
     * does not tell a sex, name or signature update apart.
     */
    public static final String SETTING_MODIFY_USER_BANG_SEX = PATH + "/Users/update_user?";// 修改user用户性别
    public static final String SETTING_MODIFY_USER_NAME = PATH + "/Users/update_user?";// 修改user用户名
    public static final String SETTING_MODIFY_USER_SIGNATURE = PATH + "/Users/update_user?";// 修改个性签名
    public static final String SETTING_MODIFY_USER_AVATAR = PATH + "/Users/update_avatar?";// 修改user头像
    public static final String SETTING_MODIFY_USER_PASSWORD = PATH + "/Users/change_password?";// 修改密码
    /**
     * This entry and the next two end without "?", as does COMMON_UPLOAD_FEIL below. Appending
     * "a=1" directly would give ".../Helps/versiona=1", so any query string needs its own "?"
     * first.
     */
    public static final String SETTING_UPDATA_VERSION = PATH + "/Helps/version";// 检查版本
    public static final String SETTING_FEEDBACKS_ADD = PATH + "/Feedbacks/add";// 反馈意见
    public static final String SETTING_CHANGE_PWD_CAPTCHA = PATH + "/Users/send_changepassword_captcha";// 修改密码验证码
    public static final String DEPARTMENT_GET_LIST = PATH + "/Companies/company_department?";//获取公司部门列表
    public static final String TASK_CHAT_UPLOAD = PATH + "/Attachments/upload_pic?";// 聊天记录上传文件
    public static final String CONTACT_ADD_FROM_EMAIL = PATH + "/Companies/email_invite?";//邮箱邀请通讯录中的好友
    public static final String COMMON_UPLOAD_FEIL = PATH + "/Users/upload_file";// 通用上传文件

    //应用推送
    public static final String PUSH_BIND_ALIAS = PATH + "/PushMessage/bind_alias?";// 推送登陆需要绑定别名（xmpp）这样才能单发
    public static final String PUSH_TRANSMISSION_TO_SINGLE = PATH + "/PushMessage/push_transmission_to_single?";// 推送透传
    public static final String PUSH_NOTIFICATION_TO_SINGLE = PATH + "/PushMessage/push_notification_to_single?";// 推送非透传
    /**
     * Uses a different host and port 9090 instead of PATH, and already carries "type=xml&", so
     * further parameters follow the "&" without another separator.
     */
    public static final String XMPP_IS_ONLINE = "http://imhost.app.example:9090/plugins/presence/status?type=xml&";
    //日程类
    public static final String TASK_SCHEDULE_ADD_TASK= PATH + "/Calendars/add?";//增加事件
    public static final String TASK_SCHEDULE_GET_APPID= PATH + "/Calendars/calendar_app_guid?";
    /**
     * Spells the host out in full rather than using PATH. The value equals PATH +
     * "/Calendars/delete" today but will not follow a change to PATH, and it has no trailing "?".
     */
    public static final String TASK_SCHEDULE_DELETE_TASK="http://open.app.example/api/Calendars/delete";//删除任务
    /**
     * Also hard-codes the host, so it and the next entry must be edited by hand if the API moves.
     */
    public static final String TASK_SCHEDULE_GET_COMPLETE_TIME ="http://open.app.example/api/Calendars/get_finishdates?";//完成时间
    public static final String TASK_SCHEDULE_ADD_COMPLETE_TIME="http://open.app.example/api/Calendars/add_finish_date?";//添加完成时间
    public static final String TASK_SCHEDULE_TOTAL_NUM = PATH + "/Calendars/get_count?";//获取日程信息
    public static final String TASK_SCHEDULE_UPDATE_TASKSTATE = PATH + "/Calendars/update_state?";//更新任务状态
    public static final String TASK_SCHEDULE_GET_TASKLIST = PATH + "/Calendars/list?";//获取任务列表
    public static final String TASK_SCHEDULE_UPDATE_TASK = PATH + "/Calendars/update?";//事件修改
    public static final String TASK_SCHEDULE_GET_TASK_REPEATTYPE = PATH + "/Calendars/repeat_list?";//获取重复类型列表
    public static final String TASK_SCHEDULE_ADD_REPEATTYPE = PATH + "/Calendars/set_repeats?";//添加重复类型
    public static final String TASK_SCHEDULE_DELETE_REPEATTYPE = PATH + "/Calendars/delete_repeats?";//删除重复类型
    public static final String TASK_SCHEDULE_GET_TOTAL_COUNT = PATH + "/Calendars/event_count?";//获取日历任务数量
    /**
     * Calendar entry without a TASK_ prefix; it still sits on the same Calendars path as the rest
     * of this block.
     */
    public static final String SCHEDULE_TASK_ALL_ID = PATH + "/Calendars/event_id_list?";
    //通知类
    public static final String NOTICE_GET_LIST = PATH + "/Notices/notice_list?";//获取通知列表
    public static final String NOTICE_ADD = PATH + "/Notices/add?";//添加通知
    public static final String NOTICE_DELETE = PATH + "/Notices/delete?";//删除通知

    //审批表单。标准
    public static final String APPROVAL_FORM_STANDARD_GET_LIST = PATH + "/Approvals/standard_list?";//标准审批表单获取列表
    public static final String APPROVAL_FORM_STANDARD_GET_RECORD_LIST = PATH + "/Approvals/standard_record_list?";//标准审批表单获取记录列表
    public static final String APPROVAL_FORM_STANDARD_ADD = PATH + "/Approvals/standard_add?";//标准审批表单新增审批表单
    public static final String APPROVAL_FORM_STANDARD_UPDATE_STATUS = PATH + "/Approvals/standard_update?";//标准审批表单更新状态
    public static final String APPROVAL_FORM_STANDARD_GET_WORKFLOW = PATH + "/Approvals/workflow_list?";//标准审批表单获取审批流程列表
    public static final String APPROVAL_FORM_STANDARD_GET_APPROVED_LIST = PATH + "/Approvals/approvaled_standard_list?";//标准审批表单获取已审批列表
    /**
     * Upload endpoint for standard approval forms, kept separate from the task and chat upload
     * URLs.
     */
    public static final String APPROVAL_FORM_STANDARD_UPLOAD_ATTACH = PATH +"/Approvals/upload_standard_attachment?";

    //审批表单。非标准的
    public static final String APPROVAL_FORM_NONSTANDARD_GET_LIST = PATH + "/Approvals/nonstandard_list?";//非标准审批表单获取列表
    public static final String APPROVAL_FORM_NONSTANDARD_GET_RECORD_LIST = PATH + "/Approvals/nonstandard_record_list?";//非标准审批表单获取记录列表
    public static final String APPROVAL_FORM_NONSTANDARD_ADD = PATH + "/Approvals/nonstandard_add?";//非标准审批表单新增审批表单
    public static final String APPROVAL_FORM_NONSTANDARD_UPDATE_STATUS = PATH + "/Approvals/nonstandard_update?";//非标准审批表单更新状态
    /**
     * Non-standard counterpart of APPROVAL_FORM_STANDARD_UPLOAD_ATTACH; only the path segment
     * differs.
     */
    public static final String APPROVAL_FORM_NONSTANDARD_UPLOAD_ATTACH = PATH +"/Approvals/upload_nonstandard_attachment?";



    //用户中心
    public static final String USERCENTER_GET_DETAIL_USER = "http://open.app.example/api/o/user/info/detail.do?";
    public static final String USERCENTER_USER_SETTING_HEADVIEW = "http://open.app.example/api/o/user/info/setHeadPic.do?";
    public static final String USERCENTER_USER_UPLOAD_PIC = "http://open.app.example/api/o/user/info/upHeadPic.do?";
    public static final String USERCENTER_USER_UPLOAD_INFO = "http://open.app.example/api/o/user/info/updateInfo.do?";

}
