/*
 * Opens the app's SQLite database through OrmLite and keeps its tables at schema version 8.
 * Android calls onCreate when the file does not exist yet, and each entity's table is then built
 * from its class. It calls onUpgrade when a file with a lower stored version is opened, and the
 * hand-written SQL step of every version in between is replayed. The two paths must end at the
 * same layout, so a table change needs both a higher DATABASE_VERSION and a matching case in
 * onUpgrade. Both callbacks log a failure and rethrow it as a RuntimeException.
 */
package com.quavidor.bangbang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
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

/**
 * Subclass of OrmLite's SQLiteOpenHelper wrapper; the framework picks onCreate or onUpgrade by
 * comparing DATABASE_VERSION with the version stored in the database file.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
	
	/**
	 * 数据库名字
	 */
	private static final String DATABASE_NAME = "bangbang.db";
	/**
	 * 数据库版本号
	 */
	private static final int DATABASE_VERSION = 8;
	
	/**
	 * Passes a null cursor factory, so the default SQLite cursors are used; the file itself is
	 * opened on first database access, not in this constructor.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

		// This only runs when no database file exists, and it creates every table at the latest
		// layout, so no upgrade step is replayed here. A failure is logged and rethrown, so the
		// tables created before the failing one are rolled back and creation runs again next open.
		try {
			// Every entity that has a table needs a line here, because a fresh install never runs
			// onUpgrade and gets only the tables this block creates.
			TableUtils.createTable(connectionSource, UserInfoEntity.class);
			TableUtils.createTable(connectionSource, GroupEntity.class);
			TableUtils.createTable(connectionSource, TaskEntity.class);
			TableUtils.createTable(connectionSource, TaskAttachmentEntity.class);
			TableUtils.createTable(connectionSource, TaskCommentEntity.class);
			TableUtils.createTable(connectionSource, LocalMsgEntity.class);
			TableUtils.createTable(connectionSource, ScheduleTaskEntity.class);
			TableUtils.createTable(connectionSource, TaskRepeatEntity.class);
			TableUtils.createTable(connectionSource, TaskRemindEntity.class);
			TableUtils.createTable(connectionSource, AppEntity.class);
			TableUtils.createTable(connectionSource, ChatUserEntity.class);
			TableUtils.createTable(connectionSource, NoticeEntity.class);
			TableUtils.createTable(connectionSource, NoticeRemindEntity.class);
			TableUtils.createTable(connectionSource, GroupNoticeEntity.class);
			TableUtils.createTable(connectionSource, PropertyEntity.class);
			TableUtils.createTable(connectionSource, DepartmentEntity.class);
			TableUtils.createTable(connectionSource, DepartmentUserEntity.class);
			TableUtils.createTable(connectionSource, FormNonstandardEntity.class);
			TableUtils.createTable(connectionSource, FormNonstandardRecordEntity.class);
			TableUtils.createTable(connectionSource, FormStandardEntity.class);
			TableUtils.createTable(connectionSource, FormStandardRecordEntity.class);
			TableUtils.createTable(connectionSource, WorkflowEntity.class);
			TableUtils.createTable(connectionSource, SystemAttachmentEntity.class);

			LogUtils.d("DBHelper", "[DBHelper]create all table");
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtils.e("DBHelper", "[DBHelper]create table fail " + e.getMessage());
			// The wrap is needed because the overridden callback cannot throw the checked
			// java.sql.SQLException that TableUtils declares.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Runs on an open where the stored version is below DATABASE_VERSION, with newVersion equal to
	 * it; for example, a file at version 5 runs the steps for 6, 7 and 8 in that order.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// 依次执行旧版本之后每个版本的升级语句
			for (int version = oldVersion + 1; version <= newVersion; version++) {
				// A version with no case, such as anything above 8, passes through the switch with
				// no change, so each new schema version needs its own case here.
				switch (version) {
					case 2 :
						// These columns are declared without a type; SQLite accepts that and gives
						// them no type affinity, so values keep the form they are inserted in.
						database.execSQL("ALTER TABLE task ADD COLUMN inchargeHeadPic");
						database.execSQL("ALTER TABLE task ADD COLUMN unReadCommentNumCreator");
						database.execSQL("ALTER TABLE task ADD COLUMN unReadCommentNumIncharge");
						database.execSQL("ALTER TABLE task ADD COLUMN unReadAttachNumCreator");
						database.execSQL("ALTER TABLE task ADD COLUMN unReadAttachNumIncharge");
						database.execSQL("ALTER TABLE schedule ADD COLUMN completeTime");
						break;
					case 3:
						// The CREATE statements from here on hard-code a table that onCreate
						// builds from an entity. A later change to that entity goes into a new
						// case, not into these strings, because installs that already ran this
						// step never run it again.
						String group_notice = "CREATE TABLE `group_notice` (`title` VARCHAR , `content` VARCHAR , `publishOrg` VARCHAR , `createUser` VARCHAR , `createTime` BIGINT , `id` INTEGER NOT NULL , `isReaded` SMALLINT DEFAULT 0 , `companyId` INTEGER ,  UNIQUE (`id`), PRIMARY KEY (`id`) )";
						database.execSQL(group_notice);
						break;
					case 4:
						// AUTOINCREMENT makes SQLite hand out ids that are never reused after a
						// row is deleted, tracking the last one in the sqlite_sequence table.
						database.execSQL("CREATE TABLE `property` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `propValue` TEXT NOT NULL)");
						break;
					case 5:
						// A composite index on the two UTC columns lets lookups on startTime_utc,
						// or on both columns, use the index instead of scanning the whole schedule
						// table.
						database.execSQL("CREATE INDEX index_schedule_startTime_endTime on `schedule` (`startTime_utc`, `endTime_utc`)");
						break;
					case 6:
						// An INTEGER PRIMARY KEY column becomes the SQLite rowid, so a second row
						// with the same id is rejected.
						database.execSQL("CREATE TABLE `department` (`id` INTEGER PRIMARY KEY NOT NULL, `name` VARCHAR, `parentId` INTEGER, `companyNo` INTEGER, `sort` INTEGER )");
						database.execSQL("CREATE TABLE `department_user` (`id` INTEGER PRIMARY KEY NOT NULL, `departmentId` INTEGER, `employeeId` VARCHAR NOT NULL,`companyNo` INTEGER)");
						break;
					case 7:
						//表单信息
						String form_nonstandard = "CREATE TABLE `form_nonstandard` (`updateEmployeeId` VARCHAR , `attachmentName` VARCHAR , `title` VARCHAR , `attachmentUrl` VARCHAR , `status` VARCHAR , " +
								"`createAvatar` VARCHAR , `createEmployeeId` VARCHAR , `createRealName` VARCHAR , `description` VARCHAR , `formId` VARCHAR , " +
								"`managerRealName` VARCHAR , `managerEmployeeId` VARCHAR , `managerAvatar` VARCHAR , `isRead` INTEGER , `updateTime` BIGINT , " +
								"`attachmentSize` BIGINT , `createTime` BIGINT , `companyNo` INTEGER , `id` INTEGER NOT NULL , `attachmentId` INTEGER ,  " +
								"UNIQUE (`id`), PRIMARY KEY (`id`) )";
						//申请列表信息
						//非标准审批
						String form_nonstandard_records = "CREATE TABLE `form_nonstandard_records` (`createEmployeeId` VARCHAR , `createRealName` VARCHAR , `status` VARCHAR , `description` VARCHAR , `formId` VARCHAR , " +
								"`managerRealName` VARCHAR , `managerEmployeeId` VARCHAR , `managerAvatar` VARCHAR , `createTime` BIGINT , `id` INTEGER NOT NULL , " +
								"`isRead` INTEGER ,  UNIQUE (`id`), PRIMARY KEY (`id`) )";
						//表单信息
						String form_standard = "CREATE TABLE `form_standard` (`updateEmployeeId` VARCHAR , `attachmentName` VARCHAR , `title` VARCHAR , `attachmentUrl` VARCHAR , `status` VARCHAR , " +
								"`createAvatar` VARCHAR , `createEmployeeId` VARCHAR , `createRealName` VARCHAR , `description` VARCHAR , `flowId` VARCHAR , " +
								"`formId` VARCHAR , `managerRealName` VARCHAR , `managerEmployeeId` VARCHAR , `managerAvatar` VARCHAR , `updateTime` BIGINT , " +
								"`attachmentSize` BIGINT , `createTime` BIGINT , `id` INTEGER NOT NULL , `companyNo` INTEGER , `attachmentId` INTEGER , " +
								"`isRead` INTEGER ,  UNIQUE (`id`), PRIMARY KEY (`id`) )";
						//申请列表信息
						//标准审批
						String form_standard_records = "CREATE TABLE `form_standard_records` (`createEmployeeId` VARCHAR , `createRealName` VARCHAR , `status` VARCHAR , `description` VARCHAR , `formId` VARCHAR , " +
								"`managerRealName` VARCHAR , `managerEmployeeId` VARCHAR , `managerAvatar` VARCHAR , `createTime` BIGINT , `id` INTEGER NOT NULL , " +
								"`isRead` INTEGER ,  UNIQUE (`id`), PRIMARY KEY (`id`) )";

						//流程信息
						String workflow = "CREATE TABLE `workflow` (`title` VARCHAR NOT NULL , `flowId` VARCHAR NOT NULL , `status` VARCHAR NOT NULL" +
								" , `managers` VARCHAR , `nodeCount` INTEGER , `id` INTEGER NOT NULL , `companyNo` INTEGER NOT NULL ," +
								"  UNIQUE (`id`), PRIMARY KEY (`id`) )";
						//公共附件实体
						String sys_attachment = "CREATE TABLE `system_attachment` (`appGuid` VARCHAR , `articleId` VARCHAR , `userRealName` VARCHAR , `description` VARCHAR , `fileDomain` VARCHAR ," +
								" `fileExt` VARCHAR , `fileName` VARCHAR , `filePath` VARCHAR , `userGuid` VARCHAR , `fileUrl` VARCHAR , `funcName` VARCHAR , `userAvatar` VARCHAR ," +
								" `title` VARCHAR , `moduleName` VARCHAR , `createTime` BIGINT , `fileSize` BIGINT , `id` INTEGER NOT NULL , `status` INTEGER , `isRead` INTEGER ,  UNIQUE (`id`), PRIMARY KEY (`id`) )";


						// The strings above only build text; nothing touches the database until
						// these six calls run, one table after another.
						database.execSQL(form_nonstandard);
						database.execSQL(form_nonstandard_records);
						database.execSQL(form_standard);
						database.execSQL(form_standard_records);
						database.execSQL(workflow);
						database.execSQL(sys_attachment);
						break;
					case 8:
						// group is an SQL keyword, so the table name must stay in backticks for
						// the statement to parse.
						String group = "ALTER TABLE `group` ADD COLUMN `isDefault` SMALLINT";
						database.execSQL(group);
						// INT gives the new column integer affinity; existing rows get NULL in
						// each added column because no DEFAULT is given.
						String system_attachment = "ALTER TABLE `system_attachment` ADD COLUMN `companyNo` INT";
						database.execSQL(system_attachment);
						String system_attachment1 = "ALTER TABLE `system_attachment` ADD COLUMN `localPath` VARCHAR";
						database.execSQL(system_attachment1);
						String system_attachment2 = "ALTER TABLE `system_attachment` ADD COLUMN `isDownload` SMALLINT";
						database.execSQL(system_attachment2);
						break;
				}
			}

			// One catch covers the whole loop. If a step throws, the remaining steps are skipped
			// and the error is logged and rethrown. Android then rolls back the upgrade, keeps
			// the old version and runs those steps again on the next open.
			LogUtils.d("DBHelper", "[DBHelper]update table success");
        } catch (Exception e) {
            // Exception is caught rather than java.sql.SQLException alone because execSQL reports
            // SQL errors as the unchecked android.database.SQLException; wrapping it lets the
            // failure leave the callback.
            LogUtils.e("DBHelper", "[DBHelper]update table fail " + e.getMessage());
            throw new RuntimeException(e);
        }
	}
}
