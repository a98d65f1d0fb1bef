package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

/**
 * 应用 guid 请求结果，data 为应用 guid
 */
public class AppIdResultEntity extends BaseEntity {

	private boolean statusOk;
	private int statusCode;
	private String message;
	private String data;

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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
