/*
 * Holds the outcome of a token request as a success flag, a numeric status code and the token
 * string. Nothing here links the flag to the code.
 */
package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

/**
 * access_token 请求结果
 */
public class TokenEntity extends BaseEntity {

	private boolean statusOk;
	private int statusCode;
	private String token;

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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
