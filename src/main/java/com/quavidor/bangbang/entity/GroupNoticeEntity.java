/*
 * Stores one circle notice in the group_notice table: its title, HTML body, publishing
 * organisation, author, creation time and owning circle, keyed by an id that the code supplies.
 * isOk and message are carried along for status but are not columns.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

/**
 * 圈子公告
 */
@DatabaseTable(tableName = "group_notice")
public class GroupNoticeEntity extends BaseEntity {

	@DatabaseField
	private String title;
	/**
	 * HTML
	 */
	@DatabaseField
	private String content;
	@DatabaseField
	private String publishOrg;
	@DatabaseField
	private String createUser;
	@DatabaseField
	private long createTime;
	/**
	 * The key comes from the code, not from the database, so a second notice with the same id
	 * refers to the same row.
	 */
	@DatabaseField(id = true, unique = true, canBeNull = false)
	private int id;
	@DatabaseField(defaultValue = "0")
	private boolean isReaded;
	/**
	 * 圈子编号（company_no）
	 */
	@DatabaseField
	private int companyId;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishOrg() {
		return publishOrg;
	}

	public void setPublishOrg(String publishOrg) {
		this.publishOrg = publishOrg;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	/**
	 * Leaves out content, publishOrg and createUser.
	 */
	@Override
	public String toString() {
		return "GroupNoticeEntity [id=" + id + ", title=" + title + ", companyId=" + companyId
				+ ", createTime=" + createTime + ", isOk=" + isOk + ", message=" + message + "]";
	}
}
