package com.quavidor.bangbang.xmpp.entity;

/**
 * 聊天类型
 */
public enum ChatType {
	TYPE_P2P(0), // 单聊
	TYPE_GROUP(1); // 群聊
	public int type;

	ChatType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Any code other than 1 gives TYPE_P2P.
	 */
	public static ChatType getChatType(int type) {
		return type == 1 ? TYPE_GROUP : TYPE_P2P;
	}
}
