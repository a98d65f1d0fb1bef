/*
 * Maps one chat message to a row of the ORMLite table message. The annotated fields are its
 * columns, while headImg and position live only in memory. getId/setId and getTime/setTime
 * override the inherited accessors with this class's own id and time columns. equals and hashCode
 * treat two objects as the same shown message, so a message can be matched again after its status
 * or time changed.
 */
package com.quavidor.bangbang.xmpp.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.bangbang.entity.MsgBaseEntity;

/**
 * 本地存储的聊天消息。每条消息属于 currentUser（本机登录用户的 xmpp id），与 chatUser 聊天。
 */
@DatabaseTable(tableName = "message")
public class LocalMsgEntity extends MsgBaseEntity {

	/**
	 * Generated on create; the -1 callers set beforehand is replaced.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int currentUser;
	@DatabaseField
	private int chatUser;
	@DatabaseField
	private long time;
	@DatabaseField
	private String content;
	/**
	 * When the stored name matches no MsgType constant, ORMLite reads TYPE_TEXT instead of
	 * failing. The other enum columns below fall back the same way to their own named constant.
	 */
	@DatabaseField(unknownEnumName = "TYPE_TEXT")
	private MsgType msgType;
	@DatabaseField(unknownEnumName = "TYPE_P2P")
	private ChatType chatType;
	@DatabaseField(unknownEnumName = "STATUS_DEFAULT")
	private MsgStatus sendMsgStatus;
	@DatabaseField(unknownEnumName = "TYPE_RECEIVER")
	private SourceType sourceType;
	/**
	 * Named like the column the DAO queries; accessors are is/setReceiveMsgReaded.
	 */
	@DatabaseField(defaultValue = "0")
	private boolean receiveMsgIsReaded;
	@DatabaseField
	private String msgUserName;
	/**
	 * 文件大小；通知消息中为 DetailNoticeType 的编码
	 */
	@DatabaseField
	private int fileSize;
	/**
	 * 语音时长；通知消息中为相关的 id
	 */
	@DatabaseField
	private long fileTime;
	@DatabaseField
	private int groupId;
	/**
	 * 与上一条消息相隔 3 分钟以上时显示时间
	 */
	@DatabaseField(defaultValue = "0")
	private boolean showTime;

	private String headImg;
	private int position;

	/**
	 * Callers get the generated column above, so an id is only meaningful after the row was
	 * created.
	 */
	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public void setTime(long time) {
		this.time = time;
	}

	public boolean isReceiveMsgReaded() {
		return receiveMsgIsReaded;
	}

	public void setReceiveMsgReaded(boolean receiveMsgReaded) {
		this.receiveMsgIsReaded = receiveMsgReaded;
	}

	/**
	 * A null chatType counts as not a group message.
	 */
	public boolean isGroupMsg() {
		return chatType == ChatType.TYPE_GROUP;
	}

	public int getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(int currentUser) {
		this.currentUser = currentUser;
	}

	public int getChatUser() {
		return chatUser;
	}

	public void setChatUser(int chatUser) {
		this.chatUser = chatUser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public MsgType getMsgType() {
		return msgType;
	}

	public void setMsgType(MsgType msgType) {
		this.msgType = msgType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public MsgStatus getSendMsgStatus() {
		return sendMsgStatus;
	}

	public void setSendMsgStatus(MsgStatus sendMsgStatus) {
		this.sendMsgStatus = sendMsgStatus;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public void setSourceType(SourceType sourceType) {
		this.sourceType = sourceType;
	}

	public String getMsgUserName() {
		return msgUserName;
	}

	public void setMsgUserName(String msgUserName) {
		this.msgUserName = msgUserName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileTime() {
		return fileTime;
	}

	public void setFileTime(long fileTime) {
		this.fileTime = fileTime;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The same message on screen: same users, direction, type and content (a file message's
	 * local path while it is sent), whatever its status and time.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof LocalMsgEntity)) {
			return false;
		}
		LocalMsgEntity m = (LocalMsgEntity) o;
		// Enum fields compare by reference, which is exact for constants. id, time, status,
		// chatType and groupId are not compared: a stored row with id 5 and a fresh copy with id
		// -1 but the same users, direction, type and content are equal.
		return currentUser == m.currentUser && chatUser == m.chatUser && sourceType == m.sourceType
				&& msgType == m.msgType && (content == null ? m.content == null : content.equals(m.content));
	}

	@Override
	public int hashCode() {
		// Equal messages have equal content, so they get the same hash. When content is null on
		// both, equal chatUser gives the same value. Two texts with the same content to different
		// users share a hash and are told apart only by equals.
		return content == null ? chatUser : content.hashCode();
	}

	@Override
	public String toString() {
		return "LocalMsgEntity [id=" + id + ", currentUser=" + currentUser + ", chatUser=" + chatUser
				+ ", time=" + time + ", content=" + content + ", msgType=" + msgType
				+ ", chatType=" + chatType + ", sourceType=" + sourceType + "]";
	}

	/**
	 * 消息来源：发送或接收，编码同 XmppConstant.MSG_SEND / MSG_RECEIVE
	 */
	public enum SourceType {
		/**
		 * ORMLite stores the constant's name in the column, not this numeric type, so renaming a
		 * constant breaks rows already stored.
		 */
		TYPE_SEND(0), TYPE_RECEIVER(1);
		public int type;

		SourceType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}
}
