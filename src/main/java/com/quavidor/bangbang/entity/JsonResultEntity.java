/*
 * Generic result holder with a numeric code, a message and a payload whose type T the caller
 * chooses. Nothing here checks these values or stores them.
 */
package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

/**
 * 请求结果：code、message 与解析后的 data
 */
public class JsonResultEntity<T> extends BaseEntity {

	private int code;
	private String message;
	private T data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
