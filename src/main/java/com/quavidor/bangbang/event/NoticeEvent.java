/*
 * Carries a notice of one NoticeType. Depending on the type, it holds either an unread count or a
 * "new" flag, plus an untyped entity and a local-message flag. Each constructor fills only its own
 * fields: the count constructor leaves isNew false, and the boolean constructor leaves the count
 * 0. All three constructors set isLocalMsg to false. All fields are public, so they can change
 * without the setters.
 */
package com.quavidor.bangbang.event;

public class NoticeEvent {

	public static enum NoticeType {
		TYPE_MSG, TYPE_MSG_NUM, TYPE_NOTICE, TYPE_LOCAL_ALERT, TYPE_LOCAL_CALENDER, TYPE_CONTACT_UPDATE, TYPE_OTHER;
	};

	public int unreadedMsgCount;
	public boolean isNew;
	public NoticeType noticeType;
	public Object entity;
	public boolean isLocalMsg;
	
	/**
	 * noticeType stays null here, so code switching on it must set the type first.
	 */
	public NoticeEvent() {
		isLocalMsg =false;
	}
	public NoticeEvent(int unreadedNum, NoticeType type) {
		unreadedMsgCount = unreadedNum;
		this.noticeType = type;
		isLocalMsg =false;
	}

	public NoticeEvent(boolean isNew, NoticeType type) {
		this.isNew = isNew;
		this.noticeType = type;
		isLocalMsg =false;
	}
	

	public boolean isLocalMsg() {
		return isLocalMsg;
	}
	public void setLocalMsg(boolean isLocalMsg) {
		this.isLocalMsg = isLocalMsg;
	}
	public Object getEntity() {
		return entity;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}

	public int getUnreadedMsgCount() {
		return unreadedMsgCount;
	}

	public void setUnreadedMsgCount(int unreadedMsgCount) {
		this.unreadedMsgCount = unreadedMsgCount;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public NoticeType getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(NoticeType noticeType) {
		this.noticeType = noticeType;
	}
	@Override
	public String toString() {
		return "NoticeEvent [unreadedMsgCount=" + unreadedMsgCount + ", isNew=" + isNew + ", noticeType=" + noticeType + ", entity=" + entity + ", isLocalMsg="+isLocalMsg+"]";
	}

	

	

}
