/*
 * Keeps the links between departments and employees, rows of department id, employee id and
 * company number, through an ORMLite Dao behind one shared instance. The two lookups by department
 * fill each returned link's employee object by asking the chat user DAO, taken from
 * MainApplication when the instance is built, to find it by employee id. Deletes can target one
 * link id, or all links of an employee, a department or a company. SQL errors are printed and
 * replaced by false, null or no action.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.db.dao.DepartmentUserDaoI;
import com.quavidor.bangbang.entity.DepartmentUserEntity;

import java.sql.SQLException;
import java.util.List;

/**
 * 部门用户
 */
public class DepartmentUserDao extends DepartmentUserDaoI {
    private static DepartmentUserDaoI userManager = null;
    /**
     * Taken from MainApplication once in the constructor and used to attach employee details to
     * query results; the shared instance keeps whatever value it got at that moment.
     */
    private ChatUserDaoI mChatUserDao;
    private Dao<DepartmentUserEntity, Integer> userDao = null;

    /**
     * Private, so instances come only from getInstance; MainApplication must already provide its
     * chat user DAO when the first instance is built.
     */
    private DepartmentUserDao(Dao<DepartmentUserEntity, Integer> userDao) {
        this.userDao = userDao;
        this.mChatUserDao = MainApplication.getInstance().getChatUserDao();
    }

    /**
     * Creates the shared instance on the first call; the Dao passed on any later call is ignored.
     */
    public static DepartmentUserDaoI getInstance(Dao<DepartmentUserEntity, Integer> userDao) {
        if (userManager == null) {
            userManager = new DepartmentUserDao(userDao);
        }
        return userManager;
    }

    @Override
    public boolean insert(DepartmentUserEntity entity) {
        boolean state = true;
        try {
            // An id that is already stored is updated in place and the call returns false, so
            // false here means either a failed create or an existing row.
            if (!isExist(entity.getId())) {
                int count = userDao.create(entity);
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
    public boolean insert(List<DepartmentUserEntity> tList) {
        // Null or empty input returns false. Otherwise each element is inserted and the result is
        // true whatever the individual inserts returned, because insert reports failures as false
        // rather than throwing.
        boolean state = false;
        if (tList != null && tList.size() > 0) {
            try {

                for (int i = 0; i < tList.size(); i++) {
                    insert(tList.get(i));
                }
                state = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    @Override
    public boolean delete(DepartmentUserEntity entity) {
        // Deletes by employee id, not by link id, so every department link of that employee is
        // removed, not only this one.
        return deleteByEmployeeId(entity.getEmployeeId());
    }

    @Override
    public void update(DepartmentUserEntity entity) {
        try {
            // Missing ids are left alone; for a stored id only departmentId, employeeId and
            // companyNo are rewritten.
            if (isExist(entity.getId())) {
                UpdateBuilder<DepartmentUserEntity, Integer> builder = userDao.updateBuilder();
                builder.where().eq("id", entity.getId());
                builder.updateColumnValue("departmentId", entity.getDepartmentId());
                builder.updateColumnValue("employeeId", entity.getEmployeeId());
                builder.updateColumnValue("companyNo", entity.getCompanyNo());
                builder.update();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateById(DepartmentUserEntity entity, int id) {

    }

    @Override
    public DepartmentUserEntity getDataById(int id) {
        return null;
    }

    @Override
    public List<DepartmentUserEntity> getAllData() {
        return null;
    }

    @Override
    public void update(List<DepartmentUserEntity> tList) {
        // Each element goes through the single-entity update, so ids that are not stored are
        // skipped one at a time.
        for (int i = 0; i < tList.size(); i++) {
            update(tList.get(i));
        }
    }

    @Override
    public boolean deleteByEmployeeId(String employeeId) {
        boolean state = false;
        DeleteBuilder<DepartmentUserEntity, Integer> builder = userDao
                .deleteBuilder();
        try {

            builder.where().eq("employeeId",
                    employeeId);

            int count = builder.delete();
            // True when at least one link for the employee was removed; an unknown employee gives
            // false.
            if (count > 0) {
                state = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public boolean isExist(int id) {
        boolean state = false;
        QueryBuilder<DepartmentUserEntity, Integer> queryBuilder = userDao
                .queryBuilder();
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
    public DepartmentUserEntity getDataByDepartmentIdAndEmployeeId(int departmentId, String employeeId) {
        QueryBuilder<DepartmentUserEntity, Integer> queryBuilder = userDao
                .queryBuilder();
        DepartmentUserEntity entity = null;
        try {
            // Both conditions must hold, and if several rows match, queryForFirst returns only the
            // first of them.
            queryBuilder.where().eq("departmentId",
                    departmentId).and().eq("employeeId", employeeId);
            entity = queryBuilder.queryForFirst();
            if (entity != null) {
                // The employee is looked up only when a link was found; when nothing matches, null
                // is returned unchanged.
                entity.setEmployeeEntity(mChatUserDao.getByEmployeeId(entity.getEmployeeId()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public List<DepartmentUserEntity> getEmployeesByDepartmentId(int departmentId) {
        QueryBuilder<DepartmentUserEntity, Integer> queryBuilder = userDao
                .queryBuilder();
        List<DepartmentUserEntity> departmentUserEntityList = null;
        try {

            // Links come back sorted by employeeId ascending; employeeId is a string, so the order
            // is textual and "10" sorts before "9".
            queryBuilder.orderBy("employeeId", true);
            queryBuilder.where().eq("departmentId",
                    departmentId);
            departmentUserEntityList = queryBuilder.query();
            // One chat user lookup runs per link, so a department with 30 members triggers 30
            // extra lookups. If the query throws, the method returns null and no lookups run.
            for (int i = 0; i < departmentUserEntityList.size(); i++) {
                DepartmentUserEntity departmentUserEntity = departmentUserEntityList
                        .get(i);
                departmentUserEntity.setEmployeeEntity(mChatUserDao.getByEmployeeId(departmentUserEntity.getEmployeeId()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return departmentUserEntityList;
    }

    @Override
    public boolean deleteById(int id) {
        boolean state = false;
        DeleteBuilder<DepartmentUserEntity, Integer> builder = userDao
                .deleteBuilder();
        try {
            builder.where().eq("id",
                    id);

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
    public boolean isEmpty() {
        boolean state = true;
        try {
            // Counts the whole table; a query error leaves the result true, so a table that cannot
            // be read is reported as empty.
            long count = userDao.countOf();
            if (count > 0) {
                state = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public boolean deleteEmployeesByDepartmentId(int departmentId) {
        boolean state = false;
        DeleteBuilder<DepartmentUserEntity, Integer> builder = userDao
                .deleteBuilder();
        try {

            builder.where().eq("departmentId",
                    departmentId);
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
    public boolean deleteEmployeesByGroupId(int groupId) {
        boolean state = false;
        DeleteBuilder<DepartmentUserEntity, Integer> builder = userDao
                .deleteBuilder();
        try {

            // The group id is matched against companyNo, removing every link of that company.
            builder.where().eq("companyNo",
                    groupId);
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
