/*
 * Stores one reminder notice in the remind_notice table, with a database-generated id, a content
 * and title, the related taskId and a RemindType. Each new instance stamps itself with the current
 * time and with the current user read from the stored "gid" preference. When ORMLite loads a row,
 * it overwrites these values with the stored columns. The nested enum converts a type to a fixed
 * label, or a numeric code to a type.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.lib.util.PreferencesUtils;

@DatabaseTable(tableName = "remind_notice")
public class NoticeRemindEntity extends MsgBaseEntity {

	/**
	 * Because of generatedId, the database assigns the id on insert, and ORMLite writes it back to
	 * this field.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String content;
	@DatabaseField
	private String title;
	@DatabaseField
	private int taskId;
	@DatabaseField(unknownEnumName="DEFAULT")
	private RemindType type;

	/**
	 * The column default of 0 and the false initialiser agree, so a notice starts unread whether
	 * it is built in code or filled by the database.
	 */
	@DatabaseField(defaultValue = "0")
	private boolean isReaded = false;
	@DatabaseField
	private String currentUser = PreferencesUtils.getString(MainApplication.getInstance(), "gid", "");
	@DatabaseField
	private long time = System.currentTimeMillis();
	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public RemindType getType() {
		return type;
	}


	public void setType(RemindType type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return "NoticeRemindEntity [id=" + id + ", content=" + content
				+ ", title=" + title + ", taskId=" + taskId	+ ", type=" + type + "]";
	}

	public enum RemindType {
		DEFAULT(0), REMIND_TASK(1), REMIND_CANLENDER(2);

		int type;

		public int getType() {
			return type;
		}

		RemindType(int type) {
			this.type = type;
		}

		/**
		 * DEFAULT and the default branch return the same label, and a null type throws
		 * NullPointerException when the switch reads it.
		 */
		public static String getRemindType(RemindType type) {
			String notice;
			switch (type) {
			case DEFAULT:
				notice = "未知提醒";
				break;
			case REMIND_TASK:
				notice = "任务提醒";
				break;
			case REMIND_CANLENDER:
				notice = "事务提醒";
				break;
			default:
				notice = "未知提醒";
				break;
			}
			return notice;
		}
		/**
		 * Overloads the label method by parameter type. Codes 0, negatives and anything above 2
		 * all give DEFAULT.
		 */
		public static RemindType getRemindType(int type) {
			RemindType notice;
			switch (type) {
			case 0:
				notice = DEFAULT;
				break;
			case 1:
				notice = REMIND_TASK;
				break;
			case 2:
				notice = REMIND_CANLENDER;
				break;
			default:
				notice = DEFAULT;
				break;
			}
			return notice;
		}
	}
}
