/*
 * Stores and lists group notice rows through an ORMLite DAO keyed by the integer id, with one
 * shared instance from getInstance. insert and update share a single upsert path: a row whose id
 * is already stored is overwritten, otherwise a new one is created. The list queries return
 * notices newest first by createTime, either all of them, those for one companyId, or only the
 * latest for a company. SQLExceptions are printed and turned into false or null.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavidor.bangbang.db.dao.GroupNoticeDaoI;
import com.quavidor.bangbang.entity.GroupNoticeEntity;

import java.sql.SQLException;
import java.util.List;

public class GroupNoticeDao extends GroupNoticeDaoI {
    /**
     * Set once by getInstance; later calls return this object and ignore the DAO they pass.
     */
    private static GroupNoticeDao groupNoticeManager = null;
    private Dao<GroupNoticeEntity, Integer> groupNoticeDao = null;

    public GroupNoticeDao(Dao<GroupNoticeEntity, Integer> groupNoticeDao) {
        this.groupNoticeDao = groupNoticeDao;
    }

    public static GroupNoticeDao getInstance(Dao<GroupNoticeEntity, Integer> groupNoticeDao) {
        if (groupNoticeManager == null) {
            groupNoticeManager = new GroupNoticeDao(groupNoticeDao);
        }
        return groupNoticeManager;
    }

    @Override
    public boolean insert(GroupNoticeEntity item) {
        boolean isSucc = true;
        try {
            // An existing id is overwritten in full through the DAO's update by id; otherwise the
            // item is created. Either branch is true only when exactly one row changed, and an
            // SQLException gives false.
            if (isExist(item.getId())) {
                isSucc = groupNoticeDao.update(item) == 1;
            } else {
                isSucc = groupNoticeDao.create(item) == 1;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            isSucc = false;
        }
        return isSucc;
    }

    @Override
    public boolean insert(List<GroupNoticeEntity> list) {
        boolean isSucc;
        // A null or empty list is reported as false. Otherwise each item is stored and true is
        // returned without checking the result of each insert.
        if (list == null || list.size() <= 0) {
            isSucc = false;
        } else {
            for (int i = 0; i < list.size(); i++) {
                insert(list.get(i));
            }
            isSucc = true;
        }
        return isSucc;
    }

    @Override
    public boolean isExist(int id) {
        QueryBuilder<GroupNoticeEntity, Integer> queryBuilder = groupNoticeDao.queryBuilder();
        boolean isexist = false;
        try {
            queryBuilder.where().eq("id", id);
            // The count decides existence; an error reads as not existing, so insert then tries
            // create.
            long count = queryBuilder.countOf();
            if (count > 0) {
                isexist = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isexist;
    }

    @Override
    public GroupNoticeEntity getById(int id) {
        GroupNoticeEntity item = null;
        QueryBuilder<GroupNoticeEntity, Integer> queryBuilder = groupNoticeDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", id);
            // null when no notice has this id and also after a query error.
            item = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return item;
    }

    public void update(GroupNoticeEntity obj) {
        // Goes through the same upsert as insert, so updating an unknown id creates the notice.
        insert(obj);
    }

    @Override
    public List<GroupNoticeEntity> getNoticeList() {
        List<GroupNoticeEntity> list = null;
        QueryBuilder<GroupNoticeEntity, Integer> queryBuilder = groupNoticeDao.queryBuilder();
        try {
            // false means descending, so the newest createTime comes first; no company filter is
            // applied.
            queryBuilder.orderBy("createTime", false);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<GroupNoticeEntity> getNoticeListByCompanyId(int companyId) {
        List<GroupNoticeEntity> list = null;
        QueryBuilder<GroupNoticeEntity, Integer> queryBuilder = groupNoticeDao.queryBuilder();
        try {
            // Same newest-first order, restricted to one company.
            queryBuilder.where().eq("companyId", companyId);
            queryBuilder.orderBy("createTime", false);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<GroupNoticeEntity> getLastNoticeList(int companyId) {
        List<GroupNoticeEntity> list = null;
        QueryBuilder<GroupNoticeEntity, Integer> queryBuilder = groupNoticeDao.queryBuilder();
        try {
            queryBuilder.where().eq("companyId", companyId);
            // The newest announcement of the circle: newest first, one row.
            queryBuilder.orderBy("createTime", false);
            // The list holds at most one notice, is empty when the company has none, and is null
            // after an SQLException.
            queryBuilder.limit(1L);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
