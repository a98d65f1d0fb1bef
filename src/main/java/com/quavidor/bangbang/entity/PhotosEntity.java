/*
 * A plain pair of image paths with accessors only. Neither path is checked, so either one may be
 * null.
 */
package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

/**
 * 浏览的图片：缩略图路径与原图路径（本地路径或地址）
 */
public class PhotosEntity extends BaseEntity {

	private String zipPath;
	private String path;

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
