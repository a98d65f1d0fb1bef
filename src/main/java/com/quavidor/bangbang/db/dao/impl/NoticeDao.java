/*
 * Stores and queries notices for the logged-in user through an ORMLite Dao, using one shared
 * instance from getInstance. Queries, counts, deletes and the type-wide update filter the
 * currentUser column by currentUserId, so setCurrentUserId must follow a user switch; the id-based
 * update does not use that filter. Notices are grouped and counted by NoticeType, and the update
 * methods set their isReaded flag. SQL failures are printed and reported as false, 0 or null.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavidor.bangbang.db.dao.NoticeDaoI;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity.NoticeType;

import java.sql.SQLException;
import java.util.List;

public class NoticeDao extends NoticeDaoI {

    private static final String TAG = NoticeDao.class.getSimpleName();
    /**
     * Created by the first getInstance call; later calls return it and ignore their arguments.
     */
    private static NoticeDao noticeManager;
    private Dao<NoticeEntity, Integer> noticeDao = null;
    /**
     * Value matched against the currentUser column by the filtered queries; it changes only
     * through setCurrentUserId.
     */
    private int currentUserId;// 当前登录用户

    private NoticeDao(Dao<NoticeEntity, Integer> noticeDao, int currentUserId) {
        this.noticeDao = noticeDao;
        this.currentUserId = currentUserId;
    }

    public static NoticeDao getInstance(Dao<NoticeEntity, Integer> noticeDao,
                                        int currentUserId) {
        if (null == noticeManager) {
            noticeManager = new NoticeDao(noticeDao, currentUserId);
        }
        return noticeManager;
    }

    public void setCurrentUserId(int userId) {
        this.currentUserId = userId;
    }

    @Override
    public boolean insert(NoticeEntity notice) {
        boolean isSuccess = false;
        int num = 0;
        try {
            num = noticeDao.create(notice);
            // Success only when create reports exactly one row written.
            if (num == 1) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    public boolean insert(List<NoticeEntity> list) {
        boolean isSuccess = false;
        if (list != null && list.size() > 0) {
            // The result of each insert is ignored, so true means only that the list was
            // non-empty; a null or empty list gives false.
            for (int i = 0; i < list.size(); i++) {
                insert(list.get(i));
            }
            isSuccess = true;
        }

        return isSuccess;
    }

    @Override
    public boolean isExist(NoticeEntity notice) {
        boolean isExist = false;

        return isExist;
    }

    @Override
    public boolean deleteAll() {
        boolean isSuccess = false;
        DeleteBuilder<NoticeEntity, Integer> builder = noticeDao
                .deleteBuilder();
        try {
            builder.where().eq("currentUser", currentUserId);
            // False when the current user had no notices.
            int num = builder.delete();
            if (num > 0) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 删除/清空某一类型的通知
     *
     * @return
     */
    @Override
    public boolean deleteByType(NoticeType type) {
        boolean isSuccess = false;
        DeleteBuilder<NoticeEntity, Integer> builder = noticeDao
                .deleteBuilder();
        try {
            // Clears one type for the current user; false if none of that type existed.
            builder.where().eq("currentUser", currentUserId).and().eq("noticeType", type);
            int num = builder.delete();
            if (num > 0) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public int getFromMsgCountByReadStatus(boolean isReaded) {
        QueryBuilder<NoticeEntity, Integer> builder = noticeDao.queryBuilder();
        int count = 0;
        try {
            // Counts across all notice types.
            builder.where().eq("currentUser", currentUserId).and()
                    .eq("isReaded", isReaded);
            count = (int) builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public List<NoticeEntity> getNoticeByType(NoticeType noticeType) {
        QueryBuilder<NoticeEntity, Integer> builder = noticeDao.queryBuilder();
        List<NoticeEntity> msgList = null;
        try {
            // Newest first; null is returned if the query throws.
            builder.orderBy("time", false);
            builder.where().eq("currentUser", currentUserId).and().eq("noticeType", noticeType);
            msgList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msgList;
    }

    @Override
    public List<NoticeEntity> getHistoryNotice() {
        QueryBuilder<NoticeEntity, Integer> builder = noticeDao.queryBuilder();
        List<NoticeEntity> msgList = null;
        try {
            builder.where().eq("currentUser", currentUserId);
            // One row per notice type for the current user, with groups ordered newest first; the
            // database decides which row of a group is returned.
            builder.groupBy("noticeType");
            builder.orderBy("time", false);
            msgList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msgList;
    }

    /**
     * 获取某一类型的通知未读数量
     *
     * @param noticeType
     * @return
     */
    @Override
    public int getUnreadedCountByType(NoticeType noticeType) {
        QueryBuilder<NoticeEntity, Integer> builder = noticeDao.queryBuilder();
        int count = 0;
        try {
            builder.where().eq("currentUser", currentUserId).and()
                    .eq("isReaded", false).and().eq("noticeType", noticeType);
            count = (int) builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 更新某一类型通知的状态
     *
     * @param type
     * @param isReaded
     * @return
     */
    @Override
    public boolean updateNoticeStatus(NoticeType type, boolean isReaded) {
        boolean isSuccess = false;
        UpdateBuilder<NoticeEntity, Integer> builder = noticeDao
                .updateBuilder();
        try {
            builder.updateColumnValue("isReaded", isReaded);
            builder.where().eq("currentUser", currentUserId).and()
                    .eq("noticeType", type);
            // Success means at least one notice of this type was changed.
            int num = builder.update();
            if (num > 0) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 更新某一通知的状态
     *
     * @param id
     * @param isReaded
     * @return
     */
    @Override
    public boolean updateNoticeStatusById(int id, boolean isReaded) {
        boolean isSuccess = false;
        UpdateBuilder<NoticeEntity, Integer> builder = noticeDao
                .updateBuilder();
        try {
            builder.updateColumnValue("isReaded", isReaded);
            // Matches on id alone, without the currentUser filter; false when no notice has that
            // id.
            builder.where().eq("id", id);
            int num = builder.update();
            if (num > 0) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

}
