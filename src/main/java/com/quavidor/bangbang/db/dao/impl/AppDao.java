/*
 * Stores app entries through an ORMLite Dao keyed by a String id. A shared instance is created on
 * the first getInstance call, and a current-user string set through setCurrentUser is stamped onto
 * every inserted entity and used to filter both list queries, so it must be set before those
 * calls. Inserts are upserts that check isExist first; update simply delegates to insert. SQL
 * errors are printed and turned into false or null results instead of being thrown.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.db.dao.AppDaoI;
import com.quavidor.bangbang.entity.AppEntity;

import java.sql.SQLException;
import java.util.List;

public class AppDao extends AppDaoI {
    /**
     * Null until setCurrentUser is called; insert writes it into each entity and the list queries
     * match rows on it.
     */
    private String currentUser;
    private static AppDao appManager = null;
    private Dao<AppEntity, String> appDao = null;

    public AppDao(Dao<AppEntity, String> baseDao) {
        appDao = baseDao;
    }

    /**
     * Only the first call's baseDao is used; later calls return that same instance and ignore
     * their argument.
     */
    public static AppDao getInstance(Dao<AppEntity, String> baseDao) {
        if (appManager == null) {
            appManager = new AppDao(baseDao);
        }
        return appManager;
    }

// @formatter:off

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public boolean insert(AppEntity data) {
        // Upserts: an existing uid leads to update, otherwise create, and success needs exactly
        // one affected row, so an update touching 0 rows returns false.
        boolean result = true;
        try {
            // Stamped before the existence check so both the update and create paths write the
            // current owner.
            data.setCurrentUser(currentUser);
            if (isExist(data.getUid())) {
                int count = appDao.update(data);
                if (count != 1) {
                    result = false;
                }
            } else {
                int count = appDao.create(data);
                if (count != 1) {
                    result = false;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public boolean insert(List<AppEntity> dataList) {
        boolean result = true;
        // A null or empty list gives false; otherwise the result is true whatever the single
        // inserts return, since their results are not collected.
        if (dataList == null || dataList.size() <= 0) {
            result = false;
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                insert(dataList.get(i));
            }
        }
        return result;
    }

    @Override
    public boolean update(AppEntity data) {
        // Goes through insert, so an update of a missing uid creates the row and re-stamps
        // currentUser.
        return insert(data);
    }

    @Override
    public boolean removeById(String appId) {
        boolean result = false;
        DeleteBuilder<AppEntity, String> deleteBuilder = appDao.deleteBuilder();
        try {
            Where<AppEntity, String> where = deleteBuilder.where();
            where.eq("id", appId);
            // True only when at least one row matched the id; no match or an SQL error yields
            // false.
            int count = deleteBuilder.delete();
            if (count > 0) {
                result = true;
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean removeFromMyAppList(String appId) {
        boolean result = true;
        UpdateBuilder<AppEntity, String> updateBuilder = appDao.updateBuilder();
        try {
            Where<AppEntity, String> where = updateBuilder.where();
            where.eq("id", appId);
            // Matches on id alone, not currentUser, so every row with this id gets isMyApp false.
            updateBuilder.updateColumnValue("isMyApp", false);
            int count = updateBuilder.update();
            if (count < 1) {
                result = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public boolean addToMyAppList(String appId) {
        boolean result = true;
        UpdateBuilder<AppEntity, String> updateBuilder = appDao.updateBuilder();
        try {
            Where<AppEntity, String> where = updateBuilder.where();
            where.eq("id", appId);
            // Mirror of removeFromMyAppList with the flag set to true, again matched on id only.
            updateBuilder.updateColumnValue("isMyApp", true);
            int count = updateBuilder.update();
            if (count < 1) {
                result = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public AppEntity getAppInfo(String appId) {
        AppEntity entity = null;
        QueryBuilder<AppEntity, String> queryBuilder = appDao.queryBuilder();
        try {
            Where<AppEntity, String> where = queryBuilder.where();
            where.eq("id", appId);
            // queryForFirst gives null when no row has this id, the same value returned on an SQL
            // error.
            entity = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    @Override
    public List<AppEntity> getMyAppList() {
        List<AppEntity> resultList = null;
        QueryBuilder<AppEntity, String> queryBuilder = appDao.queryBuilder();
        try {
            // All three conditions must hold: the current user, a client type of APP_MOBILE or
            // APP_INNER, and isMyApp true. Other client types never appear here.
            Where<AppEntity, String> where = queryBuilder.where();
            where.and(
                    where.eq("currentUser", currentUser),
                    where.or(
                            where.eq("clientType", AppEntity.ClientType.APP_MOBILE),
                            where.eq("clientType", AppEntity.ClientType.APP_INNER)
                    ),
                    where.eq("isMyApp", true)
            );
            resultList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            // Null marks a failed query, as distinct from an empty list when nothing matches.
            resultList = null;
        }

        return resultList;
    }

    @Override
    public List<AppEntity> getAllAppList() {
        List<AppEntity> resultList = null;
        QueryBuilder<AppEntity, String> queryBuilder = appDao.queryBuilder();
        try {
            // Same filter as getMyAppList without the isMyApp flag: the current user and the two client types.
            Where<AppEntity, String> where = queryBuilder.where();
            where.and(
                    where.eq("currentUser", currentUser),
                    where.or(
                                    where.eq("clientType", AppEntity.ClientType.APP_MOBILE),
                                    where.eq("clientType", AppEntity.ClientType.APP_INNER)
                    )
            );
            resultList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            resultList = null;
        }

        return resultList;
    }

    @Override
    public boolean isExist(String appId) {
        boolean result = false;
        QueryBuilder<AppEntity, String> queryBuilder = appDao.queryBuilder();
        try {
            Where<AppEntity, String> where = queryBuilder.where();
            where.eq("id", appId);
            // Counts rows with this id; any count above zero means present.
            long count = queryBuilder.countOf();
            if (count > 0) {
                result = true;
            }
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean removeAll() {
        boolean result = false;
        DeleteBuilder<AppEntity, String> deleteBuilder = appDao.deleteBuilder();
        try {
            // No where clause, so every row is deleted regardless of currentUser; an already empty
            // table returns false because the count is zero.
            int count = deleteBuilder.delete();
            if (count > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }
// @formatter:on
}
