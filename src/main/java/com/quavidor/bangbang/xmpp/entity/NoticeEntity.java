/*
 * Stores a group, task or system notice for a user as a row of the ORMLite "notice" table.
 * transLocalMsgToNotice builds an entity from a received LocalMsgEntity. The nested enums decode
 * the int codes carried by that message: DetailNoticeType gives the specific event and NoticeType
 * the broad category, along with its title text. equals and hashCode look only at content and the
 * two types, so two rows that differ only in id, time or users compare equal.
 */
package com.quavidor.bangbang.xmpp.entity;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.MsgBaseEntity;
import com.quavidor.lib.util.PreferencesUtils;

@DatabaseTable(tableName = "notice")
public class NoticeEntity extends MsgBaseEntity {

	/**
	 * Specific event codes: 1 to 7 are task events, 8 to 14 are group join and exit events, and 0
	 * means no specific event.
	 */
	public enum DetailNoticeType {
		DEFAULT(0),
		TASK_RECEIVE(1),
		TASK_APPROVE_PASS(2),
		TASK_APPROVE_REFUSE(3),
		TASK_COMPLETE(4),
		TASK_NEW_TASK(5),
		TASK_CLOSE(6),
		TASK_END(7),
		GROUP_JOIN_APPLY(8),//加入组群申请
		GROUP_EXIT_APPLY(9),
		GROUP_JOIN_AGREE(10),
		GROUP_JOIN_REFUSE(11),
		GROUP_EXIT_GROUP(12),
		GROUP_EXIT_ADMIN_AGREE(13),
		GROUP_EXIT_ADMIN_REFUSE(14);

		int type;
		DetailNoticeType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
		
		/**
		 * Maps the group codes 8 to 14 as well as the task codes; any other value, such as 0 or
		 * 15, returns DEFAULT.
		 */
		public static DetailNoticeType getTaskNoticeType(int type){
			DetailNoticeType noticeType = DEFAULT;
			switch (type) {
			case 1:
				noticeType = TASK_RECEIVE;
				break;
			case 2:
				noticeType = TASK_APPROVE_PASS;
				break;
			case 3:
				noticeType = TASK_APPROVE_REFUSE;
				break;
			case 4:
				noticeType = TASK_COMPLETE;
				break;
			case 5:
				noticeType = TASK_NEW_TASK;
				break;
			case 6:
				noticeType = TASK_CLOSE;
				break;
			case 7:
				noticeType = TASK_END;
				break;
			case 8:
				noticeType = GROUP_JOIN_APPLY;
				break;
			case 9:
				noticeType = GROUP_EXIT_APPLY;
				break;
			case 10:
				noticeType = GROUP_JOIN_AGREE;
				break;
			case 11:
				noticeType = GROUP_JOIN_REFUSE;
				break;
			case 12:
				noticeType = GROUP_EXIT_GROUP;
				break;
			case 13:
				noticeType = GROUP_EXIT_ADMIN_AGREE;
				break;
			case 14:
				noticeType = GROUP_EXIT_ADMIN_REFUSE;
				break;
			default:
				break;
			}
			return noticeType;
		}
	}

	public enum NoticeType {

		/**
		 * These codes also serve as indexes into R.array.notice_title in getTypeString.
		 */
		TYPE_GROUP(0), TYPE_TASK(1), TYPE_SYSTEM(2), OTHER(3);

		int type;
		NoticeType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		/**
		 * Codes 0 to 2 map directly, and every other int, including negative ones, becomes OTHER.
		 */
		public static NoticeType getNoticeType(int type){
			NoticeType noticeType;
			switch (type) {
			case 0:
				noticeType = TYPE_GROUP;
				break;
			case 1:
				noticeType= TYPE_TASK;
				break;
			case 2:
				noticeType = TYPE_SYSTEM;
				break;
			default:
				noticeType = OTHER;
				break;
			}
			return noticeType;
		}

		/**
		 * Only TYPE_GROUP, TYPE_TASK and TYPE_SYSTEM have counterparts, so for example TYPE_TEXT
		 * gives OTHER; a null msgType throws NullPointerException at the switch.
		 */
		public static NoticeType getNoticeType(MsgType msgType){
			NoticeType noticeType;
			switch (msgType) {
			case TYPE_GROUP:
				noticeType = TYPE_GROUP;
				break;
			case TYPE_TASK:
				noticeType= TYPE_TASK;
				break;
			case TYPE_SYSTEM:
				noticeType = TYPE_SYSTEM;
				break;
			default:
				noticeType = OTHER;
				break;
			}
			return noticeType;
		}

		/**
		 * A code past the end of the title array falls back to the last title; with three titles,
		 * OTHER (code 3) gets index 2. An empty array would throw, because length - 1 is then -1.
		 */
		public static String getTypeString(Context context, NoticeType type){
			String[] noticeTitles = context.getResources().getStringArray(R.array.notice_title);
			if (type.getType() >= 0 && type.getType() < noticeTitles.length) {
				return noticeTitles[type.getType()];
			}
			return noticeTitles[noticeTitles.length - 1];
		}
	}
	/**
	 * The incoming message's fileSize field carries the detail event code, and its fileTime field
	 * carries extId. currentUser comes from the "xmpp_id" preference, defaulting to 0, and every
	 * notice built here starts unread.
	 */
	public static NoticeEntity transLocalMsgToNotice(Context context, LocalMsgEntity msgEntity){
		NoticeEntity noticeEntity = new NoticeEntity();
		noticeEntity.setContent(msgEntity.getContent());
		noticeEntity.setChatUser(msgEntity.getChatUser());
		noticeEntity.setCurrentUser(PreferencesUtils.getInt(context, "xmpp_id", 0));
		noticeEntity.setNoticeId(NoticeEntity.DetailNoticeType.getTaskNoticeType(msgEntity.getFileSize()));
		noticeEntity.setExtId(msgEntity.getFileTime());
		noticeEntity.setNoticeType(NoticeEntity.NoticeType.getNoticeType(msgEntity.getMsgType()));
		noticeEntity.setTime(msgEntity.getTime());
		noticeEntity.setReaded(false);
		return noticeEntity;
	}

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * ORMLite stores enum fields by constant name by default, which is why the column default is
	 * the name "DEFAULT".
	 */
	@DatabaseField(defaultValue = "DEFAULT")
	private DetailNoticeType noticeId;

	@DatabaseField
	private NoticeType noticeType;
	@DatabaseField
	private String content; // 内容
	@DatabaseField
	private long time; // 消息发送的时间
	@DatabaseField
	private int chatUser; // 聊天对象
	@DatabaseField
	private int currentUser;

	/**
	 * Filled from the source message's fileTime in transLocalMsgToNotice.
	 */
	@DatabaseField
	private long extId;

	public long getExtId() {
		return extId;
	}

	public void setExtId(long extId) {
		this.extId = extId;
	}

	public int getChatUser() {
		return chatUser;
	}

	public void setChatUser(int chatUser) {
		this.chatUser = chatUser;
	}

	// 0 = 未读
	// 1 = 已读
	@DatabaseField(defaultValue = "0")
	private boolean isReaded = false;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public DetailNoticeType getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(DetailNoticeType noticeId) {
		this.noticeId = noticeId;
	}

	public NoticeType getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(NoticeType noticeType) {
		this.noticeType = noticeType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public void setTime(long time) {
		this.time = time;
	}

	public int getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(int currentUser) {
		this.currentUser = currentUser;
	}

	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	/**
	 * Hashes content and noticeType, which are a subset of the fields equals compares, so equal
	 * notices always produce equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + ((noticeType == null) ? 0 : noticeType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NoticeEntity other = (NoticeEntity) obj;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		// Enum constants are singletons, so comparing them with != is enough.
		if (noticeId != other.noticeId)
			return false;
		if (noticeType != other.noticeType)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "NoticeEntity [id=" + id + ", noticeId=" + noticeId + ", noticeType=" + noticeType + ", content="
				+ content + ", time=" + time + ", chatUser=" + chatUser + ", currentUser=" + currentUser + ", isReaded="
				+ isReaded + ", extId=" + extId + "]";
	}

}
