/*
 * Lists the kinds of message content with int codes 0 to 10, which are stored with each message.
 * getMsgType turns a stored code back into a constant, and isTextMsg sorts the kinds into
 * text-carried ones and the rest.
 */
package com.quavidor.bangbang.xmpp.entity;

/**
 * 消息类型
 */
public enum MsgType {
	TYPE_TEXT(0), // 文本文字类型消息
	TYPE_IMAGE(1), // 图片消息
	TYPE_AUDIO(2), // 语音消息
	TYPE_VIDEO(3), // 视频类型消息
	TYPE_MAP(4), // 地图类型消息
	TYPE_STATUS(5), // 状态类型消息
	TYPE_SYSTEM(6), // 系统消息
	TYPE_FILE(7), // 文件消息
	TYPE_GROUP(8), // 群聊消息
	TYPE_TASK(9), // 任务消息
	TYPE_TEMP(10); // 临时消息
	public int type;

	MsgType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Any code outside 0 to 10 keeps the initial TYPE_TEXT; for example 11 returns TYPE_TEXT.
	 */
	public static MsgType getMsgType(int odinal) {
		MsgType msgType = TYPE_TEXT;
		switch (odinal) {
		case 0:
			msgType = TYPE_TEXT;
			break;
		case 1:
			msgType = TYPE_IMAGE;
			break;
		case 2:
			msgType = TYPE_AUDIO;
			break;
		case 3:
			msgType = TYPE_VIDEO;
			break;
		case 4:
			msgType = TYPE_MAP;
			break;
		case 5:
			msgType = TYPE_STATUS;
			break;
		case 6:
			msgType = TYPE_SYSTEM;
			break;
		case 7:
			msgType = TYPE_FILE;
			break;
		case 8:
			msgType = TYPE_GROUP;
			break;
		case 9:
			msgType = TYPE_TASK;
			break;
		case 10:
			msgType = TYPE_TEMP;
			break;
		default:
			break;
		}
		return msgType;
	}
	
	/**
	 * 是否是文本消息
	 */
	public static boolean isTextMsg(MsgType type){
		// Seven kinds count as text, and it returns false only for TYPE_IMAGE, TYPE_AUDIO,
		// TYPE_VIDEO and TYPE_FILE.
		return type==TYPE_STATUS||type==TYPE_TEXT||type==TYPE_SYSTEM||type==TYPE_MAP || type==TYPE_GROUP || type == TYPE_TASK || type == TYPE_TEMP;
	}
}
