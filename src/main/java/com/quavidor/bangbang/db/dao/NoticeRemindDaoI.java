/*
 * Declares the notice-reminder storage operations beyond the base contract: counting unread
 * reminders and listing them by type, listing a grouped view, marking one or all read, deleting a
 * whole type, clearing everything, and setting the current user id.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.NoticeRemindEntity;

import java.util.List;

public abstract class NoticeRemindDaoI implements BaseDaoI<NoticeRemindEntity> {
    public abstract long getUnreadedNoticeRemindByType(NoticeRemindEntity.RemindType type); // 获取未读数量

    public abstract List<NoticeRemindEntity> getNoticeRemindByType(NoticeRemindEntity.RemindType type); // 根据类型获取提醒消息列表

    public abstract List<NoticeRemindEntity> getNoticeRemindGroup(); // 获取分组的列表

    public abstract boolean updateNoticeRemindReadStatus(int id, boolean isRead); // 更新单个已读状态

    public abstract boolean updateAllStatus(NoticeRemindEntity.RemindType type, boolean isAll); // 更新全部

    public abstract boolean deleteByType(NoticeRemindEntity.RemindType type); // 删除所有相同类型的数据

    public abstract void setCurrentUser(String currentUser); // 设置当前的uid

    public abstract void clearAll(); // 清除所有
}
