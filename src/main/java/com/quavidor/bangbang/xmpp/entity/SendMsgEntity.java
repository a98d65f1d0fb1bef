/*
 * Holds the fields of one outgoing message before it is sent. Chat type and message type are kept
 * as raw int codes and decoded into ChatType and MsgType on every read, so callers may set either
 * an int or an enum. The defaults are group id -1, file length and file time 0, and a send time
 * stamped when the object is created.
 */
package com.quavidor.bangbang.xmpp.entity;

/**
 * 内部消息实体，用于发送消息
 */
public class SendMsgEntity {
	/**
	 * A raw code, decoded through ChatType.getChatType each time getChatType is called.
	 */
	private int chatType;
	/**
	 * A stored 0 reads back as MsgType.TYPE_TEXT.
	 */
	private int msgType = 0;
	private String content;
	private int fileLength = 0;
	private long fileTime;
	/**
	 * Stays -1 unless setGroupId is called.
	 */
	private int groupId = -1;
	private long time = System.currentTimeMillis(); // 发送时间
	private String extStr;
	private int fromUserNo; // 发送人编号 工号
	private String fromUserAvatar;
	private String toUserName;
	private String fromUserName; // 发送人名称
	private String toUserAvatar;
	private int toUserNo; // 接收人编号 工号

	/**
	 * Sets the same defaults as the field initializers, so time records the moment of
	 * construction.
	 */
	public SendMsgEntity(){
		this.groupId = -1;
		this.time = System.currentTimeMillis();
		this.fileLength = 0;
		this.fileTime = 0;
	}
	public String getExtStr() {
		return extStr;
	}

	public void setExtStr(String extStr) {
		this.extStr = extStr;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public ChatType getChatType() {
		return ChatType.getChatType(chatType);
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType.type;
	}

	/**
	 * An unknown code decodes to TYPE_TEXT, so setMsgType(42) followed by getMsgType() returns
	 * TYPE_TEXT.
	 */
	public MsgType getMsgType() {
		return MsgType.getMsgType(msgType);
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	/**
	 * Stores the enum's code, so the value round-trips through getMsgType.
	 */
	public void setMsgType(MsgType msgType) {
		this.msgType = msgType.getType();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public long getFileTime() {
		return fileTime;
	}

	public void setFileTime(long fileTime) {
		this.fileTime = fileTime;
	}

	/**
	 * Replaces a zero time with the current clock on first read and keeps it, so setTime(0)
	 * followed by getTime() returns the moment of that read.
	 */
	public long getTime() {
		if (time == 0) {
			time = System.currentTimeMillis();
		}
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getFromUserNo() {
		return fromUserNo;
	}

	public void setFromUserNo(int fromUserNo) {
		this.fromUserNo = fromUserNo;
	}

	public int getToUserNo() {
		return toUserNo;
	}

	public void setToUserNo(int toUserNo) {
		this.toUserNo = toUserNo;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getToUserAvatar() {
		return toUserAvatar;
	}

	public void setToUserAvatar(String toUserAvatar) {
		this.toUserAvatar = toUserAvatar;
	}

	public String getfromUserAvatar() {
		return fromUserAvatar;
	}

	public void setFromUserAvatar(String fromUserAvatar) {
		this.fromUserAvatar = fromUserAvatar;
	}

	@Override
	public String toString() {
		return "SendMsgEntity [chatType=" + chatType + ", msgType=" + msgType + ", content=" + content
				+ ", fileLength=" + fileLength + ", fileTime=" + fileTime + ", groupId=" + groupId + ", time=" + time
				+ ", extStr=" + extStr + ", fromUserNo=" + fromUserNo + ", fromUserAvatar=" + fromUserAvatar
				+ ", toUserName=" + toUserName + ", toUserAvatar=" + toUserAvatar + ", toUserNo=" + toUserNo + "]";
	}

}
