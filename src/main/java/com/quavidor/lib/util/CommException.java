package com.quavidor.lib.util;

/**
 * A failed request: statusCode tells why (300 network, 303 token expired, 200 bad JSON, 400 other).
 */
public class CommException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public CommException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
