/*
 * Holds one chat menu item with an image resource id, a label and a flag marking the entry as new.
 * It has no table mapping and nothing beyond accessors.
 */
package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

/**
 * 聊天菜单项
 */
public class ChatMenuEntity extends BaseEntity {

	private int imgResourceId;
	private String name;
	private boolean newApp;

	public int getImgResourceId() {
		return imgResourceId;
	}

	public void setImgResourceId(int imgResourceId) {
		this.imgResourceId = imgResourceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNewApp() {
		return newApp;
	}

	public void setNewApp(boolean newApp) {
		this.newApp = newApp;
	}

}
