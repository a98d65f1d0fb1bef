/*
 * Wraps a single text value that is set once in the constructor and has no setter.
 */
package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

/**
 * 列表项文字
 */
public class StringEntity extends BaseEntity {

	private String text;

	public StringEntity(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
