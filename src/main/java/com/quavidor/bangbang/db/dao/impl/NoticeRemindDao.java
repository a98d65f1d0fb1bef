/*
 * Stores per-user notice reminders in an ORMLite table keyed by an integer id. Writes are upserts:
 * `insert` checks `isExist` and then either updates or creates the row, and `update`/`updateById`
 * route through it. Most reads, deletes and bulk read-status changes filter on the `currentUser`
 * field, so `setCurrentUser` must run before them to scope results to one user. Lookups by id
 * (`getDataById`, `deleteById`, `updateNoticeRemindReadStatus`) ignore the user. SQL errors are
 * printed and turned into false, null or 0 rather than thrown.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavidor.bangbang.db.dao.NoticeRemindDaoI;
import com.quavidor.bangbang.entity.NoticeRemindEntity;

import java.sql.SQLException;
import java.util.List;

public class NoticeRemindDao extends NoticeRemindDaoI {
    /**
     * Lazily created shared instance; only the first `getInstance` call's Dao is used, and later
     * calls return that same object whatever Dao they pass.
     */
    private static NoticeRemindDao remindManager = null;
    /**
     * User id that scopes the user-filtered queries; it holds whatever `setCurrentUser` last
     * stored.
     */
    private String currentUser;

    private Dao<NoticeRemindEntity, Integer> remindDao = null;

    public NoticeRemindDao(Dao<NoticeRemindEntity, Integer> remindDao) {
        this.remindDao = remindDao;
    }

    public static NoticeRemindDao getInstance(Dao<NoticeRemindEntity, Integer> remindDao) {
        if (remindManager == null) {
            remindManager = new NoticeRemindDao(remindDao);
        }
        return remindManager;
    }

    @Override
    public boolean insert(NoticeRemindEntity t) {
        boolean state = true;
        try {
            if (isExist(t.getId())) {
                if (remindDao.update(t) != 1)
                    state = false;
            } else {
                if (remindDao.create(t) != 1)
                    state = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            state = false;
        }
        return state;
    }

    /**
     * Counts rows whose id matches instead of loading them; an SQL error yields false.
     */
    private boolean isExist(int id) {
        boolean state = false;
        QueryBuilder<NoticeRemindEntity, Integer> queryBuilder = remindDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", id);
            if (queryBuilder.countOf() > 0) {
                state = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public boolean insert(List<NoticeRemindEntity> list) {
        boolean state = false;
        if (list != null && list.size() > 0) {
            state = true;
            for (int i = 0; i < list.size(); i++) {
                if (!insert(list.get(i)))
                    state = false;
            }
        }
        return state;
    }

    @Override
    public boolean delete(NoticeRemindEntity t) {
        return deleteById(t.getId());
    }

    @Override
    public boolean deleteById(int id) {
        boolean state = false;
        DeleteBuilder<NoticeRemindEntity, Integer> deleteBuilder = remindDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("id", id);
            if (deleteBuilder.delete() > 0) {
                state = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public void update(NoticeRemindEntity t) {
        this.insert(t);
    }

    @Override
    public void updateById(NoticeRemindEntity t, int id) {
        t.setId(id);
        this.update(t);
    }

    @Override
    public NoticeRemindEntity getDataById(int id) {
        NoticeRemindEntity entity = null;
        QueryBuilder<NoticeRemindEntity, Integer> queryBuilder = remindDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", id);
            // Takes the first match, or null if none exists or the query fails.
            entity = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public List<NoticeRemindEntity> getAllData() {
        // Stays null on an SQL error, so callers see null rather than an empty list.
        List<NoticeRemindEntity> list = null;
        QueryBuilder<NoticeRemindEntity, Integer> queryBuilder = remindDao.queryBuilder();
        try {
            // Sorts by `time` descending, so the newest reminders come first.
            queryBuilder.orderBy("time", false);
            queryBuilder.where().eq("currentUser", currentUser);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void setCurrentUser(String uid) {
        currentUser = uid;
    }

    @Override
    public boolean updateNoticeRemindReadStatus(int id, boolean readed) {
        boolean state = true;
        UpdateBuilder<NoticeRemindEntity, Integer> updateBuilder = remindDao.updateBuilder();
        try {
            updateBuilder.where().eq("id", id);
            // Only the `isReaded` column changes; the id match does not check `currentUser`.
            updateBuilder.updateColumnValue("isReaded", readed);
            int count = updateBuilder.update();
            if (count < 1)
                state = false;
        } catch (SQLException e) {
            e.printStackTrace();
            state = false;
        }
        return state;
    }

    @Override
    public void clearAll() {
        DeleteBuilder<NoticeRemindEntity, Integer> deleteBuilder = remindDao.deleteBuilder();
        try {
            // Removes only the current user's rows; errors are printed and the method returns
            // normally.
            deleteBuilder.where().eq("currentUser", currentUser);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean deleteByType(NoticeRemindEntity.RemindType type) {
        boolean state = false;
        DeleteBuilder<NoticeRemindEntity, Integer> deleteBuilder = remindDao.deleteBuilder();
        try {
            // Both conditions must hold, so another user's reminders of the same type survive.
            deleteBuilder.where().eq("currentUser", currentUser).and().eq("type", type);
            if (deleteBuilder.delete() > 0) {
                state = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public List<NoticeRemindEntity> getNoticeRemindByType(NoticeRemindEntity.RemindType type) {
        List<NoticeRemindEntity> list = null;
        QueryBuilder<NoticeRemindEntity, Integer> queryBuilder = remindDao.queryBuilder();
        try {
            queryBuilder.orderBy("time", false);
            queryBuilder.where().eq("currentUser", currentUser).and().eq("type", type);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public long getUnreadedNoticeRemindByType(NoticeRemindEntity.RemindType type) {
        QueryBuilder<NoticeRemindEntity, Integer> queryBuilder = remindDao.queryBuilder();
        try {
            // A null type drops the type condition and counts the user's unread reminders across
            // all types.
            if (type != null)
                queryBuilder.where().eq("currentUser", currentUser).and().eq("type", type).and().eq("isReaded", false);
            else
                queryBuilder.where().eq("currentUser", currentUser).and().eq("isReaded", false);
            return queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after an SQL error, so 0 can mean either nothing unread or a failed query.
        return 0;
    }

    @Override
    public List<NoticeRemindEntity> getNoticeRemindGroup() {
        List<NoticeRemindEntity> list = null;
        QueryBuilder<NoticeRemindEntity, Integer> queryBuilder = remindDao.queryBuilder();
        try {
            queryBuilder.orderBy("time", false);
            // Groups by `type` within the user's rows, newest first.
            queryBuilder.groupBy("type");
            queryBuilder.where().eq("currentUser", currentUser);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean updateAllStatus(NoticeRemindEntity.RemindType type, boolean readed) {
        boolean state = true;
        UpdateBuilder<NoticeRemindEntity, Integer> updateBuilder = remindDao.updateBuilder();
        try {
            // Marks every reminder of this type for the current user. The result is false when no
            // row matched or the update threw.
            updateBuilder.where().eq("type", type).and().eq("currentUser", currentUser);
            updateBuilder.updateColumnValue("isReaded", readed);
            int count = updateBuilder.update();
            if (count < 1)
                state = false;
        } catch (SQLException e) {
            e.printStackTrace();
            state = false;
        }
        return state;
    }
}
