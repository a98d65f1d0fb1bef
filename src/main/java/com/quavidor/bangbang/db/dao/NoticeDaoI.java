/*
 * Notice DAO contract that implements the BaseDaoI methods it does not need with empty defaults
 * and declares its own abstract notice operations. These operations are keyed by NoticeType or by
 * int id, and they cover read status and unread counts.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity.NoticeType;

import java.util.List;

/**
 * <pre>
 *     desc   : 消息dao接口
 *     </pre>
 */
public abstract class NoticeDaoI implements BaseDaoI<NoticeEntity> {

	public abstract boolean isExist(NoticeEntity noticeEntity);

	public abstract boolean deleteByType(NoticeType type);

	/**
	 * The default body returns false without touching storage, so callers see a failed delete
	 * unless a subclass overrides it.
	 */
	@Override
	public boolean deleteById(int id) {
		return false;
	}

	@Override
	public void updateById(NoticeEntity t, int id) {

	}

	/**
	 * The default returns null, so lookups by id through this base give "not found" unless a
	 * subclass overrides them.
	 */
	@Override
	public NoticeEntity getDataById(int id) {
		return null;
	}

	@Override
	public List<NoticeEntity> getAllData() {
		return null;
	}

	@Override
	public boolean delete(NoticeEntity t) {
		return false;
	}

	/**
	 * Abstract, unlike the delete defaults above, so every subclass must provide a real bulk
	 * delete.
	 */
	public abstract boolean deleteAll();

	@Override
	public void update(NoticeEntity t) {

	}

	/**
	 * 获取所有消息
	 * 
	 * @return
	 */
	public abstract List<NoticeEntity> getHistoryNotice();

	public abstract List<NoticeEntity> getNoticeByType(NoticeType type);

	public abstract boolean updateNoticeStatus(NoticeType type, boolean status);

	public abstract boolean updateNoticeStatusById(int id, boolean status);

	/**
	 * 获取所有某个状态的消息数量
	 *
	 * @param status
	 * @return
	 */
	public abstract int getFromMsgCountByReadStatus(boolean status);

	/**
	 * 根据消息类型获取未读数据
	 *
	 * @param type
	 * @return
	 */
	public abstract int getUnreadedCountByType(NoticeType type);
}
