/*
 * Stores one shared attachment as a row of the system_attachment table. The row holds the file's
 * name, extension, size, domain, path and URL, the uploader's details, the owning module and
 * article, and an id that the code supplies. Alongside the server's fields it keeps a download
 * flag. isOk and message hold a status and a message but are not columns.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

/**
 * 公共附件（审批表单等模块的附件），按 moduleName + articleId 归属。
 */
@DatabaseTable(tableName = "system_attachment")
public class SystemAttachmentEntity extends BaseEntity {

	/**
	 * appGuid and userGuid are plain strings, stored as given.
	 */
	@DatabaseField
	private String appGuid;
	@DatabaseField
	private String articleId;
	@DatabaseField
	private String userRealName;
	@DatabaseField
	private String description;
	/**
	 * fileDomain, filePath and fileUrl are stored separately; this class never joins them into one
	 * address.
	 */
	@DatabaseField
	private String fileDomain;
	@DatabaseField
	private String fileExt;
	@DatabaseField
	private String fileName;
	@DatabaseField
	private String filePath;
	@DatabaseField
	private String userGuid;
	@DatabaseField
	private String fileUrl;
	@DatabaseField
	private String funcName;
	@DatabaseField
	private String userAvatar;
	@DatabaseField
	private String title;
	@DatabaseField
	private String moduleName;
	/**
	 * createTime and fileSize are longs, unlike the int fileSize of TaskAttachmentEntity, so sizes
	 * above 2147483647 still fit.
	 */
	@DatabaseField
	private long createTime;
	@DatabaseField
	private long fileSize;
	/**
	 * The key is supplied by the code, so a record saved again under the same id addresses the
	 * same row.
	 */
	@DatabaseField(id = true, unique = true, canBeNull = false)
	private int id;
	@DatabaseField
	private int status;
	@DatabaseField
	private int isRead;
	@DatabaseField
	private int companyNo;
	@DatabaseField
	private String localPath;
	/**
	 * A boolean column named after the field; it stays false until setIsDownload(true) is called.
	 */
	@DatabaseField
	private boolean isDownload;

	/**
	 * Not annotated, so both are kept only in memory and come back false and null after a read.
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

	/**
	 * Named setIsOk, not setOk as in the sibling entities, so callers must use this name.
	 */
	public void setIsOk(boolean isOk) {
		this.isOk = isOk;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isDownload() {
		return isDownload;
	}

	/**
	 * Sets the stored download flag that isDownload() returns; it takes the Is prefix like
	 * setIsOk.
	 */
	public void setIsDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public String getAppGuid() {
		return appGuid;
	}

	public void setAppGuid(String appGuid) {
		this.appGuid = appGuid;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFileDomain() {
		return fileDomain;
	}

	public void setFileDomain(String fileDomain) {
		this.fileDomain = fileDomain;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Prints the id, module, article, file name and URL plus the status pair; the uploader and the
	 * size are left out.
	 */
	@Override
	public String toString() {
		return "SystemAttachmentEntity [id=" + id + ", moduleName=" + moduleName + ", articleId="
				+ articleId + ", fileName=" + fileName + ", fileUrl=" + fileUrl + ", isOk=" + isOk
				+ ", message=" + message + "]";
	}
}
