/*
 * Wraps one BaseEntity. The field is public, so it can also be read or replaced without the
 * accessors.
 */
package com.quavidor.bangbang.event;

import com.quavidor.lib.bean.BaseEntity;

public class MessageEvent {
	public BaseEntity message;

	public MessageEvent() {
	}

	public MessageEvent(BaseEntity msg) {
		this.message = msg;
	}

	public BaseEntity getMessage() {
		return message;
	}

	public void setMessage(BaseEntity message) {
		this.message = message;
	}

}
