/*
 * Stores and reads attachment rows through an ORMLite Dao keyed by integer id, using a
 * process-wide instance that getInstance builds once. Insert is an upsert built on isExist, and
 * delete by entity goes through deleteById. Database errors are printed, never thrown, and come
 * back as false or null.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavidor.bangbang.db.dao.SystemAttachmentDaoI;
import com.quavidor.bangbang.entity.SystemAttachmentEntity;
import com.quavidor.lib.util.LogUtils;

import java.sql.SQLException;
import java.util.List;

public class SystemAttachmentDao extends SystemAttachmentDaoI {
    /**
     * Typed as the interface, so callers of getInstance get a SystemAttachmentDaoI, and only the
     * first Dao passed in is ever used.
     */
    private static SystemAttachmentDaoI manager = null;
    private Dao<SystemAttachmentEntity, Integer> dao = null;

    public SystemAttachmentDao(Dao<SystemAttachmentEntity, Integer> dao) {
        this.dao = dao;
    }

    public static SystemAttachmentDaoI getInstance(Dao<SystemAttachmentEntity, Integer> dao) {
        if (manager == null) {
            manager = new SystemAttachmentDao(dao);
        }
        return manager;
    }

    @Override
    public boolean insert(SystemAttachmentEntity t) {
        boolean ret = true;
        if (isExist(t.getId())) {
            update(t);
        } else {
            int result = 0;
            try {
                result = dao.create(t);
                if (result != 1) {
                    ret = false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public boolean insert(List<SystemAttachmentEntity> list) {
        boolean ret = false;
        if (list == null) {
            ret = false;
        } else {
            for (int i = 0; i < list.size(); i++) {
                boolean r = insert(list.get(i));
                if (!r) {
                    LogUtils.e("SystemAttachmentDao", "insert task " + list.get(i).getTitle() + " fail!");
                }
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean isExist(int id) {
        boolean ret = false;
        QueryBuilder<SystemAttachmentEntity, Integer> q = dao.queryBuilder();
        try {
            q.where().eq("id", id);
            long count = q.countOf();
            if (count > 0) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean delete(SystemAttachmentEntity t) {
        return deleteById(t.getId());
    }

    @Override
    public boolean deleteById(int id) {
        boolean ret = false;
        DeleteBuilder<SystemAttachmentEntity, Integer> db = dao.deleteBuilder();
        try {
            db.where().eq("id", id);
            int result = db.delete();
            if (result > 0) {
                ret = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void update(SystemAttachmentEntity t) {
        try {
            dao.update(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateById(SystemAttachmentEntity t, int id) {
        t.setId(id);
        update(t);
    }

    @Override
    public SystemAttachmentEntity getDataById(int id) {
        SystemAttachmentEntity h = null;
        QueryBuilder<SystemAttachmentEntity, Integer> q = dao.queryBuilder();
        try {
            q.where().eq("id", id);
            h = q.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return h;
    }


    @Override
    public List<SystemAttachmentEntity> getAllData() {
        List<SystemAttachmentEntity> list = null;
        QueryBuilder<SystemAttachmentEntity, Integer> q = dao.queryBuilder();
        try {
            list = q.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    @Override
    public List<SystemAttachmentEntity> getListByPrimaryId(String moduleName,String primaryId) {
        List<SystemAttachmentEntity> list = null;
        QueryBuilder<SystemAttachmentEntity, Integer> q = dao.queryBuilder();
        try {
            q.where().eq("moduleName", moduleName).
                    and().eq("articleId", primaryId);
            list = q.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
