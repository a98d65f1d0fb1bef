/*
 * Collects app-wide values as static fields: page sizes, negative codes for notice and reminder
 * kinds, property keys for last-update times, module names, app identifiers, service action
 * strings and notification ids. Most are final and get inlined into the classes that use them. The
 * app id and secret, update interval, service actions, app ids and the push flag are plain static
 * fields that any code can reassign at runtime. The camera path is the only value built from
 * another class's field, at class initialization.
 */
package com.quavidor.bangbang.common;

import com.quavidor.bangbang.MainApplication;

import java.io.File;

public class AppConstants {
    public static final long CHAT_TIME_LINE_SPACE = 3L;

    // 分页数目 *************************************************************************/
    public static final int PAGE_SIZE = 24;
    /**
     * Page sizes are separate constants even where they are equal (10 here and for schedule and
     * task pages), so one list's size can change without touching the others.
     */
    public static final int PAGE_NORMAL_SIZE = 10;
    public static final int PAGE_SCHEDULE_TASK = 10;
    public static final int PAGE_TASK = 10;
    public static final int PAGE_MSG_SIZE = 20;
    
    /**
     * Notice kinds, GROUP_NOTICE and the two reminder kinds together take every value from -1 to
     * -7 exactly once, so no two of them collide when compared.
     */
    public static final int NOTICE_TASK = -4;
    public static final int NOTICE_GROUP = -3;
    public static final int NOTICE_SYSTEM = -5;
    public static final int NOTICE_OTHER = -6;
    
    public static final int GROUP_NOTICE= -7;
    /** 任务提醒 */
    public static final int REMIND_TASK = -1;
    /** 日程提醒 */
    public static final int REMIND_CALENDAR = -2;
    /** 报文上一次更新时间 */
    public static final String PROPERTY_FORM_STANDARD_LIST_I_CREATE_LAST_UPDATE_TIME = "bangbang.form.standard.list.i_create.last_update_time";
    /**
     * Each form and task list has its own last-update-time key, so each list's time is saved
     * apart. The strings are stored names, so changing one loses values saved under the old text.
     */
    public static final String PROPERTY_FORM_STANDARD_LIST_I_APPROVE_LAST_UPDATE_TIME = "bangbang.form.standard.list.i_approve.last_update_time";
    public static final String PROPERTY_FORM_STANDARD_LIST_I_APPROVED_LAST_UPDATE_TIME = "bangbang.form.standard.list.i_approved.last_update_time";
    public static final String PROPERTY_FORM_STANDARD_LIST_WORKFLOW_LAST_UPDATE_TIME = "bangbang.form.standard.list.workflow.last_update_time";
    public static final String PROPERTY_FORM_NONSTANDARD_LIST_I_CREATE_LAST_UPDATE_TIME = "bangbang.form.nonstandard.list.i_create.last_update_time";
    public static final String PROPERTY_FORM_NONSTANDARD_LIST_I_APPROVE_LAST_UPDATE_TIME = "bangbang.form.nonstandard.list.i_approve.last_update_time";
    /** 任务上一次更新时间 */
    public static final String PROPERTY_TASK_LIST_MY_CREATE_LAST_UPDATE_TIME = "bangbang.task.list.my_create.last_update_time";
    public static final String PROPERTY_TASK_LIST_MY_RECEIVE_LAST_UPDATE_TIME = "bangbang.task.list.my_receive.last_update_time";
    // 用户上一次登录时间
    public static final String PROPERTY_USER_LAST_LOGIN_TIME = "bangbang.user.login.last_login_time";
    // 日程表上某用户的最后更新页号
    public static final String PROPERTY_SCHEDULE_LIST_LAST_UPDATE_PAGE_INDEX = "bangbang.bangbang.schedule.list.last_update_page_index";
    public static final String PROPERTY_SCHEDULE_LIST_LAST_UPDATE_TIME = "bangbang.schedule.list.last_update_time";
    public static final String PROPERTY_GROUP_NOITCE_LIST_LAST_UPDATE_TIME = "bangbang.group.notice.list.last_update_time_";

    // 模块名称
    public static final String MODULE_CALENDER = "app.calendar";
    public static final String MODULE_TASK = "app.task";
    public static final String MODULE_FORM_STANDARD = "app.form.standard";
    public static final String MODULE_FORM_NONSTANDARD = "app.form.nonstandard";

    /* 应用id */
    public static String APP_ID = "YOUR_APP_ID";
    /**
     * These are not final, so they can be replaced at runtime. APP_UPDATE_TIME is an int here,
     * while SharePreferenceConfig has a key string of the same name.
     */
    public static String APP_SECRTE = "YOUR_APP_SECRET";
    public static int APP_UPDATE_TIME = 5;

    /**
     * Built once when this class is initialized, from MainApplication.mImagePath plus a camera
     * folder and a trailing separator, so a file name can be appended directly. If mImagePath is
     * null at that moment, string concatenation makes the path start with the text null.
     */
    public static final String IMAGE_CAMERA_PATH = MainApplication.mImagePath
            + File.separator + "camera" + File.separator;
    // Service method ************************************************************************************
    public static String MAIN_SERVICE_ACTION = "com.quavidor.bangbang.service.mainservice";
    /**
     * Action strings are non-final statics, so unlike the final keys they are read at runtime
     * rather than inlined, and a reassignment is seen by later readers.
     */
    public static String LOCATION_SERVICE_ACTION = "com.quavidor.bangbang.service.locationservice";

    // APPID
    public static String APP_CALENDER = "f52ab91d-e181-4170-bccb-9db48bb7aadf";
    /**
     * Non-final identifier strings; callers read whatever value they hold at that moment.
     */
    public static String APP_TASK = "89bd7a0b-af0b-44bc-9214-ebdfd041c23f";
    public static String APP_GROUP_NOTICE = "288d8024-2c1c-4726-8927-e6c2ed2780f1";
    public static String APP_APPROVAL_NONSTANDARD = "136ef5f3-e2dd-ccb0-e551-db234494452e";
    public static String APP_APPROVAL_STANDARD = "0b8d8eb7-d78e-7df8-0673-79b3c39e5a2d";
       
	/**
	 * A single shared mutable flag, so a change made by one caller is seen by every later reader.
	 */
	public static boolean NOTIFY_TYPE_IS_PUSH = true; //判断自定义的是否通知是来自PUSH或是XMPP	
	//notification id
	public static final int NOTIFY_NOTICE_TASK_ID = 0;   //任务通知notification的id 
	/**
	 * Notification ids run from 0 to 4 with no repeats, so each kind keeps its own id.
	 */
	public static final int NOTIFY_NOTICE_GROUP_ID = 1;  //工作笔记
	public static final int NOTIFY_NOTICE_SYSTEM_ID = 2;  //系统通知
	public static final int NOTIFY_REMIND_TASK_ID = 3;  //任务提醒　
	public static final int NOTIFY_REMIND_SCHEDULE_ID = 4; //日程提醒　
}
