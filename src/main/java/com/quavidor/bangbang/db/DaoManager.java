/*
 * Hands out ORMLite data-access objects for the app's entity tables, all taken from one shared
 * SQLite open helper. The constructor gets the helper from OpenHelperManager for DBHelper, each
 * getter asks that helper for the DAO of one entity class, and close() hands the helper back.
 * OpenHelperManager counts the users of its helper, so each constructed instance should be matched
 * by one close() call. Every getter follows the same pattern: on SQLException it prints and logs
 * the error and returns null instead of throwing, so callers must check the result for null.
 */
package com.quavidor.bangbang.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.quavidor.bangbang.entity.AppEntity;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.DepartmentEntity;
import com.quavidor.bangbang.entity.DepartmentUserEntity;
import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.bangbang.entity.FormNonstandardRecordEntity;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.bangbang.entity.NoticeRemindEntity;
import com.quavidor.bangbang.entity.PropertyEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.SystemAttachmentEntity;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.entity.TaskCommentEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.entity.WorkflowEntity;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.lib.util.LogUtils;

import java.sql.SQLException;

public class DaoManager {

	/**
	 * Log tag passed to LogUtils.e, taken from the simple class name so the log shows
	 * "DaoManager".
	 */
	private static final String TAG = DaoManager.class.getSimpleName();
	private static DaoManager daoManager;
	/**
	 * Set once in the constructor and read by every getter, so all DAOs from one instance share
	 * the same helper and database.
	 */
	private OrmLiteSqliteOpenHelper helper;

	/**
	 * getHelper increments OpenHelperManager's usage count and returns its single shared helper,
	 * so several DaoManager objects in one process end up on the same database connection.
	 */
	public DaoManager(Context context){
		helper = OpenHelperManager.getHelper(context, DBHelper.class);
	}

	/**
	 * Chat message DAO keyed by Integer id; returns null if ORMLite cannot build it.
	 */
	public Dao<LocalMsgEntity, Integer> getMessageDao(){
		// Starts as null so that a failed getDao falls through to return null rather than an
		// unassigned value.
		Dao<LocalMsgEntity, Integer> msgDao = null;
		try{
			msgDao = helper.getDao(LocalMsgEntity.class);
		}catch(SQLException e){
			// The exception is swallowed here: the stack trace goes to stderr, the message goes to
			// the log, and execution continues to the return below.
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create msg dao exception " + e.getMessage());

		}

		// Either the DAO from the helper or null after a failure; no exception reaches the caller.
		return msgDao;
	}

	/**
	 * Same pattern as getMessageDao, for user info rows keyed by Integer.
	 */
	public Dao<UserInfoEntity, Integer> getUserInfoDao(){
		Dao<UserInfoEntity, Integer> userInfoDao = null;
		try{
			userInfoDao = helper.getDao(UserInfoEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create userinfo dao exception " + e.getMessage());

		}

		return userInfoDao;
	}

	/**
	 * Group DAO; a null result means the DAO could not be created and the cause is only in the
	 * log.
	 */
	public Dao<GroupEntity, Integer> getGroupDao(){
		Dao<GroupEntity, Integer> groupDao = null;
		try{
			groupDao = helper.getDao(GroupEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create group dao exception " + e.getMessage());

		}

		return groupDao;
	}

	/**
	 * Department DAO keyed by Integer, matching the int ids used throughout DepartmentDaoI.
	 */
	public Dao<DepartmentEntity, Integer> getDepartmentDao(){
		Dao<DepartmentEntity, Integer> departmentDao = null;
		try{
			departmentDao = helper.getDao(DepartmentEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create Department dao exception " + e.getMessage());

		}

		return departmentDao;
	}

	/**
	 * Returns the DAO for department-employee link rows; the method name and the entity name
	 * differ, but both refer to DepartmentUserEntity.
	 */
	public Dao<DepartmentUserEntity, Integer> getDepartmentUserInfoDao(){
		Dao<DepartmentUserEntity, Integer> departmentUserInfoDao = null;
		try{
			departmentUserInfoDao = helper.getDao(DepartmentUserEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create Department userinfo dao exception " + e.getMessage());

		}

		return departmentUserInfoDao;
	}

	/**
	 * Task DAO; like the other getters it returns null on SQLException, so a task query on the
	 * result needs a null check first.
	 */
	public Dao<TaskEntity, Integer> getTaskDao(){
		Dao<TaskEntity, Integer> taskDao = null;
		try{
			taskDao = helper.getDao(TaskEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create task dao exception " + e.getMessage());

		}

		return taskDao;
	}

	/**
	 * Returns the DAO for TaskAttachmentEntity only; system attachments have their own getter
	 * further down.
	 */
	public Dao<TaskAttachmentEntity, Integer> getAttachmentDao(){
		Dao<TaskAttachmentEntity, Integer> attachmentDao = null;
		try{
			attachmentDao = helper.getDao(TaskAttachmentEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create attachment dao exception " + e.getMessage());

		}

		return attachmentDao;
	}

	/**
	 * Schedule task DAO, same null-on-failure behaviour.
	 */
	public Dao<ScheduleTaskEntity, Integer> getScheduleTaskDao(){
		Dao<ScheduleTaskEntity, Integer> scheduleDao = null;
		try{
			scheduleDao = helper.getDao(ScheduleTaskEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create schedule dao exception " + e.getMessage());

		}

		return scheduleDao;
	}

	/**
	 * Returns the DAO for TaskRepeatEntity, keyed by Integer.
	 */
	public Dao<TaskRepeatEntity, Integer> getTaskRepeatTypeDao(){
		Dao<TaskRepeatEntity, Integer> taskRepeatTypeDao = null;
		try{
			taskRepeatTypeDao = helper.getDao(TaskRepeatEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create TaskRepeatType dao exception " + e.getMessage());

		}

		return taskRepeatTypeDao;
	}

	/**
	 * Task comment DAO; failures are logged with the "task comment" text to tell them apart from
	 * the other getters' messages.
	 */
	public Dao<TaskCommentEntity, Integer> getTaskCommentDao(){
		Dao<TaskCommentEntity, Integer> taskCommentDao = null;
		try{
			taskCommentDao = helper.getDao(TaskCommentEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create task comment dao exception " + e.getMessage());

		}

		return taskCommentDao;
	}

	/**
	 * Task reminder DAO keyed by Integer.
	 */
	public Dao<TaskRemindEntity, Integer> getTaskRemindDao(){
		Dao<TaskRemindEntity, Integer> taskRemindDao = null;
		try{
			taskRemindDao = helper.getDao(TaskRemindEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create task remind dao exception " + e.getMessage());

		}

		return taskRemindDao;
	}

	/**
	 * The only DAO here keyed by String rather than Integer, which matches the String appId that
	 * AppDaoI uses for lookup and removal.
	 */
	public Dao<AppEntity, String> getAppDao(){
		Dao<AppEntity, String> taskAppDao = null;
		try{
			taskAppDao = helper.getDao(AppEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create task app dao exception " + e.getMessage());

		}

		return taskAppDao;
	}

	/**
	 * Chat user DAO keyed by Integer, used with the int xmppId lookups that ChatUserDaoI declares.
	 */
	public Dao<ChatUserEntity, Integer> getChatUserDao(){
		Dao<ChatUserEntity, Integer> chatUserDao = null;
		try{
			chatUserDao = helper.getDao(ChatUserEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create chat user dao exception " + e.getMessage());

		}

		return chatUserDao;
	}

	/**
	 * Returns the DAO for NoticeEntity, the XMPP notice entity, which is a different class from
	 * GroupNoticeEntity and NoticeRemindEntity.
	 */
	public Dao<NoticeEntity, Integer> getNoticeDao(){
		Dao<NoticeEntity, Integer> noticeDao = null;
		try{
			noticeDao = helper.getDao(NoticeEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create notice dao exception " + e.getMessage());

		}

		return noticeDao;
	}

	/**
	 * Notice reminder DAO keyed by Integer.
	 */
	public Dao<NoticeRemindEntity, Integer> getNoticeRemindDao(){
		Dao<NoticeRemindEntity, Integer> noticeRemindDao = null;
		try{
			noticeRemindDao = helper.getDao(NoticeRemindEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create remind dao exception " + e.getMessage());

		}

		return noticeRemindDao;
	}

	/**
	 * 关闭
	 */
	public void close(){
		// Decrements the shared usage count raised by the constructor; when it reaches zero
		// OpenHelperManager closes the helper. Because the count is process-wide, calling this
		// more than once per instance also removes the counts of other holders.
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Group notice DAO keyed by Integer, backing the int-id methods of GroupNoticeDaoI.
	 */
	public Dao<GroupNoticeEntity, Integer> getGroupNoticeDao(){
		Dao<GroupNoticeEntity, Integer> groupNoticeDao = null;
		try{
			groupNoticeDao = helper.getDao(GroupNoticeEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create group notice dao exception " + e.getMessage());
		}
		return groupNoticeDao;
	}

	/**
	 * 产权管理dao
	 * 
	 * @return
	 */
	public Dao<PropertyEntity, Integer> getPropertyDao(){
		// Null until getDao succeeds; on SQLException the method returns null.
		Dao<PropertyEntity, Integer> propertyDao = null;
		try{
			propertyDao = helper.getDao(PropertyEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG,
					"[DaoManager]create group notice dao exception " + e.getMessage());
		}
		return propertyDao;
	}

	/**
	 * 非标签核dao
	 * 
	 * @return
	 */
	public Dao<FormNonstandardEntity, Integer> getFormNonstandardDao(){
		// The Nonstandard form DAO; its records are stored through a separate DAO from
		// getFormNonstandardRecordDao.
		Dao<FormNonstandardEntity, Integer> formDao = null;
		try{
			formDao = helper.getDao(FormNonstandardEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG, "[DaoManager]create form nonstandard dao exception " + e.getMessage());
		}
		return formDao;
	}

	/**
	 * 非标签核记录dao
	 * 
	 * @return
	 */
	public Dao<FormNonstandardRecordEntity, Integer> getFormNonstandardRecordDao(){
		Dao<FormNonstandardRecordEntity, Integer> formDao = null;
		try{
			formDao = helper.getDao(FormNonstandardRecordEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG, "[DaoManager]create form nonstandard record dao exception " + e.getMessage());
		}
		return formDao;
	}

	/**
	 * 标准签核dao
	 * 
	 * @return
	 */
	public Dao<FormStandardEntity, Integer> getFormStandardDao(){
		// The Standard form DAO, kept apart from the Nonstandard one; each has its own record DAO.
		Dao<FormStandardEntity, Integer> formDao = null;
		try{
			formDao = helper.getDao(FormStandardEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG, "[DaoManager]create form standard dao exception " + e.getMessage());
		}
		return formDao;
	}

	/**
	 * 标准签核记录dao
	 * 
	 * @return
	 */
	public Dao<FormStandardRecordEntity, Integer> getFormStandardRecordDao(){
		Dao<FormStandardRecordEntity, Integer> formDao = null;
		try{
			formDao = helper.getDao(FormStandardRecordEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG, "[DaoManager]create form standard record dao exception " + e.getMessage());
		}
		return formDao;
	}

	/**
	 * 审批工作流dao
	 * 
	 * @return
	 */
	public Dao<WorkflowEntity, Integer> getWorkflowDao(){
		// Workflow DAO, same null-on-failure pattern as the form getters.
		Dao<WorkflowEntity, Integer> workflowDao = null;
		try{
			workflowDao = helper.getDao(WorkflowEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG, "[DaoManager]create workflow dao exception " + e.getMessage());
		}
		return workflowDao;
	}
	
	/**
	 * System attachment DAO, separate from the task attachment DAO from getAttachmentDao.
	 */
	public Dao<SystemAttachmentEntity, Integer> getSystemAttachmentDao(){
		Dao<SystemAttachmentEntity, Integer> systemAttachmentEntityDao = null;
		try{
			systemAttachmentEntityDao = helper.getDao(SystemAttachmentEntity.class);
		}catch(SQLException e){
			e.printStackTrace();
			LogUtils.e(TAG, "[DaoManager]create SystemAttachment dao exception " + e.getMessage());
		}
		return systemAttachmentEntityDao;
	}
}
