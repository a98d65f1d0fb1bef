/*
 * Application entry point that, on process start, opens the database manager, fills public static
 * storage paths and emoticon tables, and starts three background services. The rest of the class
 * is a lazy registry: each getX method builds its DAO on first call from the matching DaoManager
 * accessor and keeps it in a field. Some getters also re-apply the current user id or gid from
 * preferences on every call. Other code reaches the object through getInstance, which works only
 * after onCreate has run; exit clears the image and HTTP caches and then closes the DaoManager.
 */
package com.quavidor.bangbang;

import android.os.Environment;

import com.quavidor.bangbang.db.DaoManager;
import com.quavidor.bangbang.db.dao.AppDaoI;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.DepartmentDaoI;
import com.quavidor.bangbang.db.dao.DepartmentUserDaoI;
import com.quavidor.bangbang.db.dao.FormNonstandardDaoI;
import com.quavidor.bangbang.db.dao.FormNonstandardRecordDaoI;
import com.quavidor.bangbang.db.dao.FormStandardDaoI;
import com.quavidor.bangbang.db.dao.FormStandardRecordDaoI;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.db.dao.GroupNoticeDaoI;
import com.quavidor.bangbang.db.dao.LocalMsgDaoI;
import com.quavidor.bangbang.db.dao.NoticeDaoI;
import com.quavidor.bangbang.db.dao.NoticeRemindDaoI;
import com.quavidor.bangbang.db.dao.PropertyDaoI;
import com.quavidor.bangbang.db.dao.SystemAttachmentDaoI;
import com.quavidor.bangbang.db.dao.TaskAttachmentDaoI;
import com.quavidor.bangbang.db.dao.TaskCommentDaoI;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.db.dao.TaskRemindDaoI;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.db.dao.WorkflowDaoI;
import com.quavidor.bangbang.db.dao.impl.AppDao;
import com.quavidor.bangbang.db.dao.impl.ChatUserDao;
import com.quavidor.bangbang.db.dao.impl.DepartmentDao;
import com.quavidor.bangbang.db.dao.impl.DepartmentUserDao;
import com.quavidor.bangbang.db.dao.impl.FormNonstandardDao;
import com.quavidor.bangbang.db.dao.impl.FormNonstandardRecordDao;
import com.quavidor.bangbang.db.dao.impl.FormStandardDao;
import com.quavidor.bangbang.db.dao.impl.FormStandardRecordDao;
import com.quavidor.bangbang.db.dao.impl.GroupDao;
import com.quavidor.bangbang.db.dao.impl.GroupNoticeDao;
import com.quavidor.bangbang.db.dao.impl.LocalMsgDao;
import com.quavidor.bangbang.db.dao.impl.NoticeDao;
import com.quavidor.bangbang.db.dao.impl.NoticeRemindDao;
import com.quavidor.bangbang.db.dao.impl.PropertyDao;
import com.quavidor.bangbang.db.dao.impl.ScheduleTaskDao;
import com.quavidor.bangbang.db.dao.impl.SystemAttachmentDao;
import com.quavidor.bangbang.db.dao.impl.TaskAttachmentDao;
import com.quavidor.bangbang.db.dao.impl.TaskCommentDao;
import com.quavidor.bangbang.db.dao.impl.TaskDao;
import com.quavidor.bangbang.db.dao.impl.TaskRemindDao;
import com.quavidor.bangbang.db.dao.impl.TaskRepeatTypeDao;
import com.quavidor.bangbang.db.dao.impl.UserInfoDao;
import com.quavidor.bangbang.db.dao.impl.WorkflowDao;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.service.MainService;
import com.quavidor.bangbang.service.TaskManagerService;
import com.quavidor.bangbang.service.TaskService;
import com.quavidor.bangbang.util.CacheManager;
import com.quavidor.bangbang.xmpp.util.XmppConstant;
import com.quavidor.lib.BaseApplication;
import com.quavidor.lib.net.RequestCache;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.JSONUtils;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends BaseApplication {
	
	/**
	 * Set in onCreate only after daoManager is built, so getInstance returns null before then, and
	 * once it is non-null its DAO getters have a DaoManager to draw from.
	 */
	private static MainApplication instance;
	/**
	 * Source for every DAO getter below; closed by exit.
	 */
	private DaoManager daoManager;
	

	/**
	 * These path fields are static so any code can read them without the instance; initEnv fills
	 * them during onCreate and they are null until then.
	 */
	public static String mAppId;
	public static String mDownloadPath;
	public static String mCachePath;
	public static String mImagePath;
	public static String mChatPath;
	/**
	 * Holds every emoticon token in load order: the 68 "[zemN]" tokens first, then the 42
	 * "[zemjiN]" tokens.
	 */
	public static List<String> mEmoticons = new ArrayList<String>();
	/**
	 * Maps each token to its drawable resource id; getIdentifier yields 0 when no drawable of that
	 * name exists, so a missing image shows up as id 0 here.
	 */
	public static Map<String, Integer> mEmoticonsId = new HashMap<String, Integer>();
	/**
	 * The two family lists hold the same tokens as mEmoticons, split by prefix.
	 */
	public static List<String> mEmoticons_Zem = new ArrayList<String>();
	public static List<String> mEmoticons_Zemji = new ArrayList<String>();
	public static Map<String, Object> store = new HashMap<String, Object>();
	
	/**
	 * Each DAO field starts null, is filled by its getter on the first call, and is reused after
	 * that.
	 */
	private  TaskDaoI taskDao;
	private  DepartmentDaoI departmentDao;
	private  GroupDaoI groupDao;
	private  DepartmentUserDaoI departmentUserInfoDao;
	private  UserInfoDaoI userInfoDao;
	private  LocalMsgDao localMsgDao;
	private AppDao appDao;
	private  TaskAttachmentDaoI attachmentDao;
	private ScheduleTaskDao scheduleTaskDao;
	private  TaskCommentDaoI taskCommentDao;
	private ChatUserDaoI chatUserDao;
	private NoticeDao noticeDao;
	private NoticeRemindDaoI noticeRemindDao;
	private TaskRemindDaoI taskRemindDao;
	private TaskRepeatTypeDao taskRepeatTypeDao;
	private GroupNoticeDaoI groupNoticeDao;
	private PropertyDaoI propertyDao;
	private FormNonstandardDaoI formNonstandardDao;
	private FormNonstandardRecordDaoI formNonstandardRecordDao;
	private FormStandardDaoI formStandardDao;
	private FormStandardRecordDaoI formStandardRecordDao;
	private WorkflowDaoI workflowDao;
	private SystemAttachmentDaoI systemAttachmentDao;
	
	@Override
	public void onCreate() {
		super.onCreate();

		LogUtils.d("MainApplication", "[MainApplication] onCreate");
		// The DaoManager must exist before instance is published, since every DAO getter reads it.
		daoManager = new DaoManager(this);
		instance = this;
		// Paths and emoticon tables are filled before the services start, so service code that
		// reads the static fields finds them set.
		initEnv();
		initImg();
		getHttpCache();

		MainService.startService(this);
		TaskManagerService.startService(this);
		TaskService.startService(this, TaskService.ACTION_UPDATE);
		
		JSONUtils.setPrintSwitch(false);

	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Drops only the in-memory image cache and the HTTP request cache; unlike exit, it leaves
		// the DaoManager open.
		CacheManager.getImageCache(getApplicationContext()).clearMemoryCache();
		CacheManager.getHttpCache().clear();

	}

	public ImageLoader getImageCache() {
		return CacheManager.getImageCache(getApplicationContext());
	}

	public RequestCache getHttpCache() {
		return CacheManager.getHttpCache();
	}

	/**
	 * Releases the memory caches and then closes the DaoManager; the DAO fields keep their
	 * references afterwards, so later getter calls return the same objects.
	 */
	public void exit() {
		LogUtils.d("BaseApplication exit");
		
		CacheManager.getImageCache(getApplicationContext()).clearMemoryCache();
		CacheManager.getHttpCache().clear();
		
		daoManager.close();
	}
	
	/**
	 * Returns null before onCreate has run.
	 */
	public static MainApplication getInstance() {
		return instance;
	}

	/**
	 * Builds each path as sdcard + "/Quavidor/" + appId + suffix. For example, with app_id "bb" the
	 * download path is "<sdcard>/Quavidor/bb/download". The paths are assigned even when no SD card
	 * is present. Only the directory creation is skipped then.
	 */
	private void initEnv() {
		mAppId = getString(R.string.app_id);
		String sdcard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		mDownloadPath = sdcard + "/Quavidor/" + mAppId + "/download";
		// mCachePath is not built under the sdcard prefix; it is copied from BaseApplication's
		// value.
		mCachePath = BaseApplication.mCachePath;
		mImagePath = sdcard + "/Quavidor/" + mAppId + "/image";
		mChatPath = sdcard + "/Quavidor/" + mAppId + "/chat";

		// Runs before the SD card check, so it is attempted whether or not a card is present.
		FileUtils.createExternalStoragePublicPicture();
		if (FileUtils.isSDCardAvailable()) {
			FileUtils.createDir(new File(mDownloadPath));
			FileUtils.createDir(new File(mImagePath));
			FileUtils.createDir(new File(mChatPath));
			FileUtils.createDir(new File(XmppConstant.PATH_CHAT_CACHE_FILE));// 聊天接收的文件
			FileUtils.createDir(new File(XmppConstant.PATH_CHAT_CACHE_IMAGE));// 聊天接收的图片
			FileUtils.createDir(new File(XmppConstant.PATH_CHAT_CACHE_VOICE));// 聊天接收的语音
		}
	}

	/**
	 * Registers "[zem1]" to "[zem68]", then "[zemji0]" to "[zemji41]", 110 tokens in all. For i =
	 * 5 the first loop adds "[zem5]" to mEmoticons and mEmoticons_Zem and maps it to the id of
	 * drawable zem5. Each call appends to the static lists, so a second call would add every token
	 * again.
	 */
	private void initImg() {
		for (int i = 1; i < 69; i++) {
			String txt = "[zem" + i + "]";
			int id = this.getResources().getIdentifier("zem" + i, "drawable",
					this.getPackageName());
			mEmoticons.add(txt);
			mEmoticons_Zem.add(txt);
			mEmoticonsId.put(txt, id);

		}
		for (int i = 0; i < 42; i++) {
			String txt = "[zemji" + i + "]";
			int zemjiId = this.getResources().getIdentifier("zemji" + i,
					"drawable", this.getPackageName());
			mEmoticons.add(txt);
			mEmoticons_Zemji.add(txt);
			mEmoticonsId.put(txt, zemjiId);

		}
	}
	/**
	 * Logs every uncaught exception. Only when the reporting thread id equals 1 does it call
	 * MainService.exitApp and then kill its own process; exceptions from any other thread are
	 * logged and nothing more.
	 */
	@Override
	public void doUncatchException(String savePath, long id, String msg) {
		LogUtils.e("MainApplication", "[MainApplication] exception thread id:"
				+ id + " exception " + msg);
		if (id == 1) {
			MainService.exitApp(this);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * Looks up the user by the "gid" preference and falls back to "0" when it is unset. That
	 * differs from the "" fallback used by getAppDao and getNoticeRemindDao.
	 */
	public UserInfoEntity getCurrentUserInfo() {
		if (userInfoDao == null) {
			userInfoDao = UserInfoDao.getInstance(daoManager.getUserInfoDao());
		}
		return userInfoDao.getCurrentUserInfo(PreferencesUtils.getString(this,
				"gid", "0"));
	}

	/**
	 * Writes through the same lazily built UserInfoDao that getCurrentUserInfo and getUserDao use.
	 */
	public void setCurrentUserInfo(UserInfoEntity info) {
		if (userInfoDao == null) {
			userInfoDao = UserInfoDao.getInstance(daoManager.getUserInfoDao());
		}
		userInfoDao.insertCurrentUser(info);
	}
	
	public UserInfoDaoI getUserDao() {
		if (userInfoDao == null) {
			userInfoDao = UserInfoDao.getInstance(daoManager.getUserInfoDao());
		}
		return userInfoDao;
	}
	
	/**
	 * The "xmpp_id" preference, default 0, is passed at creation and re-applied on every call. The
	 * returned DAO therefore follows the most recently saved user, even when the object was built
	 * for an earlier one.
	 */
	public LocalMsgDaoI getLocalMsgDao() {
		if (localMsgDao == null) {
			localMsgDao = LocalMsgDao.getInstance(daoManager.getMessageDao(),
					PreferencesUtils.getInt(this, "xmpp_id", 0));
		}
		localMsgDao.setCurrentUserId(PreferencesUtils.getInt(this, "xmpp_id",
				0));
		return localMsgDao;
	}
	
	/**
	 * This getter and the plain ones like it only cache the DAO; they apply no user id.
	 */
	public DepartmentDaoI getDepartmentDao() {
		if (departmentDao == null) {
			departmentDao = DepartmentDao.getInstance(daoManager
					.getDepartmentDao());
		}
		return departmentDao;
	}
	
	public DepartmentUserDaoI getDepartmentUserInfoDao() {
		if (departmentUserInfoDao == null) {
			departmentUserInfoDao = DepartmentUserDao.getInstance(daoManager
					.getDepartmentUserInfoDao());
		}
		return departmentUserInfoDao;
	}
	
	public GroupDaoI getGroupDao() {
		if (groupDao == null) {
			groupDao = GroupDao.getInstance(daoManager.getGroupDao());
		}
		return groupDao;
	}
	
	public TaskDaoI getTaskDao() {
		if (taskDao == null) {
			taskDao = TaskDao.getInstance(daoManager.getTaskDao());
		}
		return taskDao;
	}
	
	public TaskAttachmentDaoI getAttachmentDao() {
		if (attachmentDao == null) {
			attachmentDao = TaskAttachmentDao.getInstance(daoManager
					.getAttachmentDao());
		}
		return attachmentDao;
	}

	/**
	 * Builds the DAO with a constructor instead of getInstance; the field still caches it after
	 * the first call.
	 */
	public TaskCommentDaoI getTaskCommentDao() {
		if (taskCommentDao == null) {
			taskCommentDao = new TaskCommentDao(daoManager.getTaskCommentDao());
		}
		return taskCommentDao;
	}
	
	public ScheduleTaskDao getScheduleTaskDao() {
		if (scheduleTaskDao == null) {
			scheduleTaskDao = ScheduleTaskDao.getInstance(daoManager
					.getScheduleTaskDao());
		}
		return scheduleTaskDao;
	}
	
	public TaskRepeatTypeDao getTaskRepeatTypeDao() {
		if (taskRepeatTypeDao == null) {
			taskRepeatTypeDao = TaskRepeatTypeDao.getInstance(daoManager
					.getTaskRepeatTypeDao());
		}
		return taskRepeatTypeDao;
	}
	
	public TaskRemindDaoI getTaskRemindDao() {
		if (taskRemindDao == null) {
			taskRemindDao = TaskRemindDao.getInstance(daoManager.getTaskRemindDao());
		}
		return taskRemindDao;
	}
	
	/**
	 * Re-applies the "gid" preference, default "", on each call before returning the cached
	 * object.
	 */
	public AppDaoI getAppDao() {
		if (appDao == null) {
			appDao = AppDao.getInstance(daoManager.getAppDao());
		}
		appDao.setCurrentUser(PreferencesUtils.getString(this, "gid", ""));
		return appDao;
	}
	
	public ChatUserDaoI getChatUserDao() {
		if (chatUserDao == null) {
			chatUserDao = ChatUserDao.getInstance(daoManager.getChatUserDao());
		}
		return chatUserDao;
	}
	
	/**
	 * Follows the same pattern as getLocalMsgDao: xmpp_id is given at creation and set again on
	 * each call.
	 */
	public NoticeDaoI getNoticeDao() {
		if (noticeDao == null) {
			noticeDao = NoticeDao.getInstance(daoManager.getNoticeDao(),
					PreferencesUtils.getInt(this, "xmpp_id", 0));
		}
		noticeDao.setCurrentUserId(PreferencesUtils.getInt(this, "xmpp_id", 0));
		return noticeDao;
	}
	
	/**
	 * Re-applies "gid", default "", on each call, as getAppDao does.
	 */
	public NoticeRemindDaoI getNoticeRemindDao() {
		if (noticeRemindDao == null) {
			noticeRemindDao = NoticeRemindDao.getInstance(daoManager.getNoticeRemindDao());
		}
		noticeRemindDao.setCurrentUser(PreferencesUtils.getString(this, "gid", ""));
		return noticeRemindDao;
	}
	
	public GroupNoticeDaoI getGroupNoticeDao() {
		if (groupNoticeDao == null) {
			groupNoticeDao = GroupNoticeDao.getInstance(daoManager.getGroupNoticeDao());
		}
		return groupNoticeDao;
	}
	
	public PropertyDaoI getPropertyDao() {
		if (propertyDao == null) {
			propertyDao = PropertyDao.getInstance(daoManager.getPropertyDao());
		}
		return propertyDao;
	}
	
	public FormNonstandardDaoI getFormNonstandardDao(){
		if (formNonstandardDao == null) {
			formNonstandardDao = FormNonstandardDao.getInstance(daoManager.getFormNonstandardDao());
		}
		return formNonstandardDao;
	}
	
	public FormNonstandardRecordDaoI getFormNonstandardRecordDao(){
		if (formNonstandardRecordDao == null) {
			formNonstandardRecordDao = FormNonstandardRecordDao.getInstance(daoManager.getFormNonstandardRecordDao());
		}
		return formNonstandardRecordDao;
	}
	
	public FormStandardDaoI getFormStandardDao(){
		if (formStandardDao == null) {
			formStandardDao = FormStandardDao.getInstance(daoManager.getFormStandardDao());
		}
		return formStandardDao;
	}
	
	public FormStandardRecordDaoI getFormStandardRecordDao(){
		if (formStandardRecordDao == null) {
			formStandardRecordDao = FormStandardRecordDao.getInstance(daoManager.getFormStandardRecordDao());
		}
		return formStandardRecordDao;
	}
	public WorkflowDaoI getWorkflowDao(){
		if (workflowDao == null) {
			workflowDao = WorkflowDao.getInstance(daoManager.getWorkflowDao());
		}
		return workflowDao;
	}
	
	public SystemAttachmentDaoI getSystemAttachmentDao(){
		if (systemAttachmentDao == null) {
			systemAttachmentDao = SystemAttachmentDao.getInstance(daoManager.getSystemAttachmentDao());
		}
		return systemAttachmentDao;
	}
}
