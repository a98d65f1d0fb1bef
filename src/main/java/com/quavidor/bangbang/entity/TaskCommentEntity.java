/*
 * Stores one progress reply on a task in the task_comment table, with its author, an optional
 * reply target, the text, a time and a status, keyed by an id that the code supplies.
 * CommentStatus maps the server's numeric status to an enum, which is stored by name. isOk and
 * message live only in memory.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

/**
 * 任务进度回复
 */
@DatabaseTable(tableName = "task_comment")
public class TaskCommentEntity extends BaseEntity {

	/**
	 * Set by the code, not generated by the database.
	 */
	@DatabaseField(id = true, unique = true, canBeNull = false)
	private int id;
	/**
	 * A plain int column with no foreign key, so the database does not check that the task exists.
	 */
	@DatabaseField
	private int taskId;
	@DatabaseField
	private String content;
	/**
	 * 被回复的进度 id，0 表示不是回复
	 */
	@DatabaseField
	private int replyCommentId;
	@DatabaseField
	private String replyEmployeeId;
	@DatabaseField
	private String replyEmployeeName;
	@DatabaseField
	private String userEmployeeId;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String userPic;
	@DatabaseField
	private long time;
	/**
	 * Stored as the constant's name; a stored name that matches no constant reads back as NORMAL.
	 */
	@DatabaseField(unknownEnumName = "NORMAL")
	private CommentStatus status;

	private boolean isOk;
	private String message;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public boolean isOk() {
		return isOk;
	}

	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getReplyCommentId() {
		return replyCommentId;
	}

	public void setReplyCommentId(int replyCommentId) {
		this.replyCommentId = replyCommentId;
	}

	public String getReplyEmployeeId() {
		return replyEmployeeId;
	}

	public void setReplyEmployeeId(String replyEmployeeId) {
		this.replyEmployeeId = replyEmployeeId;
	}

	public String getReplyEmployeeName() {
		return replyEmployeeName;
	}

	public void setReplyEmployeeName(String replyEmployeeName) {
		this.replyEmployeeName = replyEmployeeName;
	}

	public String getUserEmployeeId() {
		return userEmployeeId;
	}

	public void setUserEmployeeId(String userEmployeeId) {
		this.userEmployeeId = userEmployeeId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public CommentStatus getStatus() {
		return status;
	}

	public void setStatus(CommentStatus status) {
		this.status = status;
	}

	/**
	 * Prints the content and the reply id but none of the author fields.
	 */
	@Override
	public String toString() {
		return "TaskCommentEntity [id=" + id + ", taskId=" + taskId + ", content=" + content
				+ ", replyCommentId=" + replyCommentId + ", status=" + status + ", isOk=" + isOk
				+ ", message=" + message + "]";
	}

	/**
	 * 进度回复状态：FORBID 的回复不能再被回复
	 */
	public enum CommentStatus {
		NORMAL(0), FORBID(1);

		/**
		 * The numeric code. getStatus() returns it, while the static getStatus(int) maps a code
		 * back to a constant.
		 */
		int status;

		CommentStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Only 1 is FORBID; every other code (the parser's default is 5) gives NORMAL.
		 */
		public static CommentStatus getStatus(int status) {
			// Example: getStatus(1) is FORBID, and getStatus(0) and getStatus(2) are NORMAL, so
			// each constant's own code maps back to it.
			return status == 1 ? FORBID : NORMAL;
		}
	}
}
