/*
 * Holds a request outcome without a payload: a success flag, a numeric status code and a message.
 * The flag is stored apart from the code, so callers must set both.
 */
package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

/**
 * 简单请求结果：code 为 0 时 statusOk
 */
public class SimpleResultEntity extends BaseEntity {

	private boolean statusOk;
	private int statusCode;
	private String message;

	public boolean isStatusOk() {
		return statusOk;
	}

	public void setStatusOk(boolean statusOk) {
		this.statusOk = statusOk;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
