/*
 * Reads and writes workflow rows through one ORMLite Dao keyed by int id, filtering on the id,
 * companyNo, status and flowId columns. One instance is kept in a static field and handed out by
 * getInstance, and every method goes through the Dao that instance was built with. Each
 * SQLException is caught and printed, so callers see a failure only as false, null or a silent
 * no-op, never as an exception. The single-row insert checks isExist first and falls through to
 * update; the list insert and delete(entity) are built on the single-row methods.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.db.dao.WorkflowDaoI;
import com.quavidor.bangbang.entity.WorkflowEntity;
import com.quavidor.lib.util.LogUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 定义审批
 *
 */
public class WorkflowDao extends WorkflowDaoI {

    /**
     * Shared by every caller of getInstance; once set it is never replaced, so a Dao passed on a
     * later call is ignored.
     */
    private static WorkflowDaoI daoManager = null;
    private Dao<WorkflowEntity, Integer> dao = null;

    public WorkflowDao(Dao<WorkflowEntity, Integer> dao) {
        this.dao = dao;
    }

    /**
     * Builds the instance lazily on the first call. Example: getInstance(a) followed by
     * getInstance(b) returns the same object, still wrapping a.
     */
    public static WorkflowDaoI getInstance(Dao<WorkflowEntity, Integer> dao) {
        if (daoManager == null) {
            daoManager = new WorkflowDao(dao);
        }
        return daoManager;
    }

    /**
     * Counts rows whose id column equals id. A SQLException leaves the result false, so a query
     * error reads the same as a missing row.
     */
    @Override
    public boolean isExist(int id) {
        boolean is = false;
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq("id", id);
            if (queryBuilder.countOf() > 0) {
                is = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * True only when the count for companyNo is zero. On a SQLException the result stays false, so
     * a failed query reports the company as having rows.
     */
    @Override
    public boolean isEmpty(int companyNo) {
        boolean is = false;
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq("companyNo", companyNo);
            if (queryBuilder.countOf() == 0) {
                is = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Works as an upsert by id: an existing row is updated, otherwise a new one is created. After
     * an update the result is always true, because update reports nothing back. False comes only
     * from create returning a row count other than 1 or throwing a SQLException.
     */
    @Override
    public boolean insert(WorkflowEntity entity) {
        boolean is = true;
        if (isExist(entity.getId())) {
            update(entity);
        } else {
            try {
                if (dao.create(entity) != 1) {
                    is = false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                is = false;
            }
        }
        return is;
    }

    /**
     * Upserts each element in order through insert(entity). The result is false only for a null
     * list, and an empty list returns true. A failing element is logged by its id and the loop
     * carries on, so a partial failure still returns true.
     */
    @Override
    public boolean insert(List<WorkflowEntity> list) {
        boolean is = true;
        if (list == null) {
            is = false;
        } else {
            for (int i = 0; i < list.size(); i++) {
                boolean flag = insert(list.get(i));
                if (!flag) {
                    LogUtils.e("WorkflowDao", "insert list " + list.get(i).getId() + " fail!");
                }
            }
        }
        return is;
    }

    /**
     * Deletes by the entity's id alone; no other field plays a part.
     */
    @Override
    public boolean delete(WorkflowEntity entity) {
        return deleteById(entity.getId());
    }

    /**
     * True when at least one row matched. A missing id and a SQLException both give false.
     */
    @Override
    public boolean deleteById(int id) {
        boolean is = false;
        DeleteBuilder<WorkflowEntity, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.where().eq("id", id);
            if (deleteBuilder.delete() > 0) {
                is = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * ORMLite updates the row that matches the entity's id. Nothing is returned, and a failure is
     * only printed.
     */
    @Override
    public void update(WorkflowEntity entity) {
        try {
            dao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the id of the passed entity before updating, so the caller's object keeps the new
     * id afterwards.
     */
    @Override
    public void updateById(WorkflowEntity entity, int id) {
        entity.setId(id);
        update(entity);
    }

    /**
     * queryForFirst yields the first match, or null when none exists; a SQLException also gives
     * null.
     */
    @Override
    public WorkflowEntity getDataById(int id) {
        WorkflowEntity result = null;
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq("id", id);
            result = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns every row with no filter and no order; null comes back only when the query throws.
     */
    @Override
    public List<WorkflowEntity> getAllData() {
        List<WorkflowEntity> list = null;
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = dao.queryBuilder();
        try {
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Filters on companyNo and status together and sorts by title ascending. The sort is set on
     * the builder before query() runs, so it becomes part of the same SQL.
     */
    @Override
    public List<WorkflowEntity> getListByCompanyNo(int companyNo, WorkflowEntity.WorkflowStatus status) {
        List<WorkflowEntity> list = null;
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.orderBy("title", true);
        Where<WorkflowEntity, Integer> where = queryBuilder.where();
        try {
            where.eq("companyNo", companyNo).and().eq("status", status);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Defaults the status to ACTIVE, so workflows in any other status are left out.
     */
    @Override
    public List<WorkflowEntity> getListByCompanyNo(int companyNo) {
        return getListByCompanyNo(companyNo, WorkflowEntity.WorkflowStatus.ACTIVE);
    }

    /**
     * Looks up by the string flowId column. If several rows share it, only the first returned is
     * used; null comes back when none match or on error.
     */
    @Override
    public WorkflowEntity getByFlowId(String flowId) {
        WorkflowEntity result = null;
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq("flowId", flowId);
            result = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes every row of the company in one delete. False means nothing matched or the delete
     * threw, so calling it for a company with no rows returns false.
     */
    @Override
    public boolean deleteByCompanyNo(int companyNo) {
        boolean is = false;
        DeleteBuilder<WorkflowEntity, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.where().eq("companyNo", companyNo);
            if (deleteBuilder.delete() > 0) {
                is = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return is;
    }
}
