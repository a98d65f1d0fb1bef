/*
 * Stores and reads department rows through an ORMLite Dao keyed by integer id, behind one shared
 * instance created by getInstance. Departments form a tree through parentId, where 0 marks a root,
 * and root lookups are narrowed further by companyNo. Every method catches SQLException, prints it
 * and falls back to a default: false for checks and deletes, null for reads, and no action for
 * updates. insert and update work together, so writing an id that is already stored rewrites four
 * columns instead of adding a row.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavidor.bangbang.db.dao.DepartmentDaoI;
import com.quavidor.bangbang.entity.DepartmentEntity;

import java.sql.SQLException;
import java.util.List;

/**
 * 部门
 */
public class DepartmentDao extends DepartmentDaoI {
    /**
     * Shared instance returned by getInstance; it is set on the first call and never reset here.
     */
    private static DepartmentDaoI departmentManager = null;
    private Dao<DepartmentEntity, Integer> departmentDao = null;

    public DepartmentDao(Dao<DepartmentEntity, Integer> departmentDao) {
        this.departmentDao = departmentDao;
    }

    /**
     * Lazily creates the shared instance from the first Dao passed in; later calls return that
     * instance and ignore their argument.
     */
    public static DepartmentDaoI getInstance(Dao<DepartmentEntity, Integer> departmentDao) {
        if (departmentManager == null) {
            departmentManager = new DepartmentDao(departmentDao);
        }
        return departmentManager;
    }

    /**
     * Returns true only when a row with this id exists and its parentId is 0, that is, the
     * department is itself a root; a missing id, a child department or a query error all give
     * false.
     */
    @Override
    public boolean departmentParentIsExist(int id) {
        boolean state = false;
        QueryBuilder<DepartmentEntity, Integer> queryBuilder = departmentDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", id).and().eq("parentId", 0);
            long count = queryBuilder.countOf();
            if (count > 0) {
                state = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public List<DepartmentEntity> getRootDepartmentList(int companyNo) {
        QueryBuilder<DepartmentEntity, Integer> queryBuilder = departmentDao.queryBuilder();
        List<DepartmentEntity> userList = null;
        try {
            // parentId 0 marks a root, so for companyNo 5 this yields every top-level department
            // of that company. On a query error the method returns null, not an empty list.
            queryBuilder.where().eq("parentId", 0)
                    .and().eq("companyNo", companyNo);
            userList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userList;
    }

    @Override
    public boolean isExist(int id) {
        boolean state = false;
        QueryBuilder<DepartmentEntity, Integer> queryBuilder = departmentDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", id);
            long count = queryBuilder.countOf();
            if (count > 0) {
                state = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public boolean insert(DepartmentEntity entity) {
        // Starts true so that a create reporting exactly one row leaves it unchanged; any other
        // count or an exception turns it false.
        boolean state = true;
        try {
            // Checks the id first, so an entity whose id is already stored goes to update instead
            // of create and the same id is never created twice here.
            if (!isExist(entity.getId())) {
                int count = departmentDao.create(entity);
                if (count != 1) {
                    state = false;
                }
            } else {
                // an existing record is updated and reported as not inserted
                update(entity);
                state = false;
            }
        } catch (SQLException e) {
            state = false;
            e.printStackTrace();
        }

        return state;
    }

    @Override
    public boolean insert(List<DepartmentEntity> tList) {
        boolean state = true;
        // Every element is attempted even after a failure. The result is false if any single
        // insert returned false, which includes elements that already existed and were updated:
        // three new ids give true, but one existing id among them gives false.
        for (int i = 0; i < tList.size(); i++) {
            if (!insert(tList.get(i))) {
                state = false;
            }
        }
        return state;
    }

    @Override
    public boolean delete(DepartmentEntity entity) {
        // Only the entity's id is used; its other fields are ignored.
        return deleteById(entity.getId());
    }

    @Override
    public boolean deleteById(int id) {
        boolean state = false;
        DeleteBuilder<DepartmentEntity, Integer> builder = departmentDao
                .deleteBuilder();
        try {
            builder.where().eq("id", id);
            // delete returns the number of rows removed, so an id that is not stored yields false.
            int count = builder.delete();
            if (count > 0) {
                state = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public void update(DepartmentEntity entity) {
        try {
            // Does nothing when the id is not stored; this method never creates a row.
            if (isExist(entity.getId())) {
                UpdateBuilder<DepartmentEntity, Integer> builder = departmentDao.updateBuilder();
                builder.where().eq("id", entity.getId());
                // Only name, parentId, companyNo and sort are written; every other column keeps
                // its stored value.
                builder.updateColumnValue("name", entity.getName());
                builder.updateColumnValue("parentId", entity.getParentId());
                builder.updateColumnValue("companyNo", entity.getCompanyNo());
                builder.updateColumnValue("sort", entity.getSort());
                builder.update();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateById(DepartmentEntity entity, int id) {
        // Overwrites the id on the caller's entity before updating, so the passed object itself is
        // changed.
        entity.setId(id);
        update(entity);
    }

    @Override
    public DepartmentEntity getDataById(int id) {
        QueryBuilder<DepartmentEntity, Integer> queryBuilder = departmentDao.queryBuilder();
        DepartmentEntity entity = null;
        try {
            queryBuilder.where().eq("id", id);
            entity = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public List<DepartmentEntity> getAllData() {
        List<DepartmentEntity> entities = null;
        try {
            entities = departmentDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    @Override
    public String getNameById(int departmentId) {
        // Returns null both when the id is missing and when the lookup fails.
        DepartmentEntity entity = getDataById(departmentId);
        return entity == null ? null : entity.getName();
    }

    @Override
    public List<DepartmentEntity> getChildrenListByParentId(int parentId) {
        QueryBuilder<DepartmentEntity, Integer> queryBuilder = departmentDao.queryBuilder();
        List<DepartmentEntity> list = null;
        try {
            queryBuilder.where().eq("parentId", parentId);
            // Grouping by name returns one row per distinct name among the children, and those
            // rows are then ordered by sort ascending.
            queryBuilder.groupBy("name");
            queryBuilder.orderBy("sort", true);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean isDepartmentExist(int departmentId) {
        boolean state = false;
        QueryBuilder<DepartmentEntity, Integer> queryBuilder = departmentDao
                .queryBuilder();
        try {
            queryBuilder.where().eq("id", departmentId);
            long count = queryBuilder.countOf();
            if (count > 0) {
                state = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public boolean isEmpty() {
        List<DepartmentEntity> departments = getAllData();
        // A null result from getAllData, which happens on a query error, is reported as empty.
        if (departments == null || departments.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean clearAll() {
        boolean state = false;
        DeleteBuilder<DepartmentEntity, Integer> builder = departmentDao
                .deleteBuilder();
        try {
            // With no where clause the builder deletes every row; an already empty table gives a
            // count of 0 and therefore false.
            int count = builder.delete();

            if (count > 0) {
                state = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public boolean deleteAllDepartmentByGroupId(int groupId) {
        boolean state = false;
        DeleteBuilder<DepartmentEntity, Integer> builder = departmentDao
                .deleteBuilder();
        try {
            // The group id is matched against the companyNo column, so this removes every
            // department of that company.
            builder.where().eq("companyNo", groupId);

            int count = builder.delete();
            if (count > 0) {
                state = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }
}
