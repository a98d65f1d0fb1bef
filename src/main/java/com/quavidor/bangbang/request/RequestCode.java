package com.quavidor.bangbang.request;

/**
 * 接口返回代码
 */
public class RequestCode {
	/**
	 * 返回代码0表示正确
	 */
	public static final int CODE_OK  = 0;
	/**
	 * Token过期
	 */
	public static final int CODE_TOKEN_EXPIRE = 201;
	
	
}
