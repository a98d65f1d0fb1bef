/*
 * Holds one version-update answer: the version string, the download link, a description, the
 * package size and the isOk and message status pair. It is plain data with no table mapping.
 */
package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

/**
 * 版本更新信息
 */
public class UpdateVersionEntity extends BaseEntity {

	private boolean isOk;
	private String message;
	/**
	 * A string, so any comparison with the installed version is left to callers.
	 */
	private String version;
	/**
	 * 安装包下载地址
	 */
	private String link;
	/**
	 * Free text, stored as given.
	 */
	private String info;
	/**
	 * 安装包大小（MB）
	 */
	private String size;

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
