/*
 * Stores one task attachment in the attachment table. The row holds the owning task, the server's
 * attachment id, the file details, the uploader's details and an upload time, keyed by an id that
 * the code supplies. A local file path is kept as a column too. isOk and message exist only in
 * memory.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

/**
 * 任务附件。id 为负数的是尚未上传的离线附件。
 */
@DatabaseTable(tableName = "attachment")
public class TaskAttachmentEntity extends BaseEntity {

	/**
	 * Set by the code, not generated. attachmentId is a separate field, so the row key and the
	 * server's attachment id can differ.
	 */
	@DatabaseField(id = true, unique = true, canBeNull = false)
	private int id;
	/**
	 * Links the attachment to its task. No foreign key is declared, so the database does not check
	 * that the task exists.
	 */
	@DatabaseField
	private int taskId;
	@DatabaseField
	private int attachmentId;
	/**
	 * appId is a free string, stored as given.
	 */
	@DatabaseField
	private String appId;
	@DatabaseField
	private String title;
	@DatabaseField
	private String description;
	@DatabaseField
	private String fileName;
	@DatabaseField
	private String fileExt;
	/**
	 * An int, so a size above 2147483647 cannot be held; SystemAttachmentEntity uses a long for
	 * the same field.
	 */
	@DatabaseField
	private int fileSize;
	@DatabaseField
	private String fileUrl;
	@DatabaseField
	private String fileLocalPath;
	@DatabaseField
	private String userUid;
	@DatabaseField
	private String userRealName;
	@DatabaseField
	private String userPic;
	/**
	 * 上传时间（秒）
	 */
	@DatabaseField
	private long createTime;

	/**
	 * Not columns, so an attachment reloaded from the table reports false and null.
	 */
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

	public int getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(int attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getUserUid() {
		return userUid;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Leaves out the uploader, the description, the local path and the time.
	 */
	@Override
	public String toString() {
		return "TaskAttachmentEntity [id=" + id + ", taskId=" + taskId + ", attachmentId="
				+ attachmentId + ", fileName=" + fileName + ", fileUrl=" + fileUrl + ", isOk=" + isOk
				+ ", message=" + message + "]";
	}
}
