/*
 * Stores nonstandard form records through an ORMLite Dao behind a shared instance, and serves the
 * paged lists a user sees as creator or as approving manager. Each list query filters by company
 * and by one employee column, can add a status filter, sorts by most recent update unless a field
 * is given, and returns ten rows per page. A raw SQL count gives the totals for those lists.
 * Inserting an id that already exists replaces the stored record through the Dao's update, and SQL
 * errors are printed and turned into false, null or zero.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.db.dao.FormNonstandardDaoI;
import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.TextUtils;

import java.sql.SQLException;
import java.util.List;

public class FormNonstandardDao extends FormNonstandardDaoI {
    /**
     * Set by the first getInstance call; later calls return it and ignore their Dao argument.
     */
    private static FormNonstandardDaoI formNonstandardManager = null;
    private Dao<FormNonstandardEntity, Integer> formNonstandardDao = null;

    public FormNonstandardDao(Dao<FormNonstandardEntity, Integer> formNonstandardDao) {
        this.formNonstandardDao = formNonstandardDao;
    }

    public static FormNonstandardDaoI getInstance(Dao<FormNonstandardEntity, Integer> formNonstandardDao) {
        if (formNonstandardManager == null) {
            formNonstandardManager = new FormNonstandardDao(formNonstandardDao);
        }
        return formNonstandardManager;
    }

    @Override
    public boolean insert(FormNonstandardEntity entity) {
        boolean isSuccess = true;
        // An existing id is updated and the method still returns true, because update reports no
        // outcome.
        if (isExist(entity.getId())) {
            update(entity);
        } else {
            try {
                int count = formNonstandardDao.create(entity);
                if (count != 1) {
                    isSuccess = false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    @Override
    public boolean insert(List<FormNonstandardEntity> tList) {
        // Returns true for any non-null list; elements that fail to insert are only logged, by
        // their title.
        if (tList == null)
            return false;
        for (int i = 0; i < tList.size(); i++) {
            boolean isFlag = insert(tList.get(i));
            if (!isFlag) {
                //检查是否有插入失败的任务
                LogUtils.e("TaskDao", "insert task " + tList.get(i).getTitle() + " fail!");
            }
        }
        return true;
    }

    @Override
    public boolean isExist(int id) {
        boolean state = false;
        QueryBuilder<FormNonstandardEntity, Integer> queryBuilder = formNonstandardDao.queryBuilder();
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
    public boolean delete(FormNonstandardEntity entity) {
        return deleteById(entity.getId());
    }

    @Override
    public boolean deleteById(int id) {
        boolean state = false;
        DeleteBuilder<FormNonstandardEntity, Integer> builder = formNonstandardDao
                .deleteBuilder();
        try {
            builder.where().eq("id", id);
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
    public void update(FormNonstandardEntity entity) {
        try {
            // The Dao's update writes every column of the row whose id matches the entity; if no
            // row matches, nothing changes and no error is raised.
            formNonstandardDao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateById(FormNonstandardEntity entity, int id) {
        // Sets the id on the caller's object, and that id then picks the row to rewrite.
        entity.setId(id);
        update(entity);
    }

    @Override
    public FormNonstandardEntity getDataById(int id) {
        QueryBuilder<FormNonstandardEntity, Integer> queryBuilder = formNonstandardDao.queryBuilder();
        FormNonstandardEntity entity = null;
        try {
            queryBuilder.where().eq("id", id);
            entity = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public List<FormNonstandardEntity> getAllData() {
        QueryBuilder<FormNonstandardEntity, Integer> queryBuilder = formNonstandardDao.queryBuilder();
        List<FormNonstandardEntity> entities = null;
        try {
            entities = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    @Override
    public List<FormNonstandardEntity> getIApproveList(String managerEmployeeId, int companyId, int nextPage, FormNonstandardEntity.FormNonstandardStatus status, String orderField) {
        QueryBuilder<FormNonstandardEntity, Integer> queryBuilder = formNonstandardDao.queryBuilder();
        List<FormNonstandardEntity> userList = null;
        // Fixed page size with pages counted from 1, so nextPage 3 skips 20 rows and returns rows
        // 21 to 30.
        int pageSize = 10;
        // With an empty orderField only updateTime descending applies; otherwise rows are sorted
        // by orderField descending, and updateTime breaks ties.
        if (TextUtils.isEmpty(orderField)) {
            //默认按更新时间从近到远排序
            queryBuilder.orderBy("updateTime", false);
        } else {
            queryBuilder.orderBy(orderField, false);
            queryBuilder.orderBy("updateTime", false);
        }
        // Rows must match both the company and the approving manager, joined with and.
        Where<FormNonstandardEntity, Integer> where = queryBuilder.where();
        try {
            where.and(where.eq("companyNo", companyId),
                    where.eq("managerEmployeeId", managerEmployeeId));
            // A null status leaves the list unfiltered by status; any other value must match as a
            // third and condition.
            if (status != null) {
                where.and().eq("status", status);
            }
            queryBuilder.limit(pageSize);
            queryBuilder.offset((nextPage - 1) * pageSize);
            userList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userList;
    }

    @Override
    public List<FormNonstandardEntity> getICreateList(String createEmployeeId, int companyId, int nextPage) {
        // Delegates with an empty orderField, which selects the default updateTime ordering.
        return getICreateList(createEmployeeId, companyId, nextPage, "");
    }

    @Override
    public List<FormNonstandardEntity> getICreateList(String createEmployeeId, int companyId, int nextPage, String orderField) {
        // Passes a null status, so forms of every status are returned.
        return getICreateList(createEmployeeId, companyId, nextPage, null, orderField);
    }

    @Override
    public List<FormNonstandardEntity> getIApproveList(String managerEmployeeId, int companyId, int nextPage) {
        return getIApproveList(managerEmployeeId, companyId, nextPage, "");
    }

    @Override
    public List<FormNonstandardEntity> getIApproveList(String managerEmployeeId, int companyId, int nextPage, String orderField) {
        return getIApproveList(managerEmployeeId, companyId, nextPage, null, orderField);
    }

    @Override
    public List<FormNonstandardEntity> getICreateList(String createEmployeeId, int companyId, int nextPage, FormNonstandardEntity.FormNonstandardStatus status, String orderField) {
        // Same paging and ordering as getIApproveList, but filtered by creator instead of manager;
        // nextPage 1 returns the ten most recently updated forms that employee created in that
        // company.
        QueryBuilder<FormNonstandardEntity, Integer> queryBuilder = formNonstandardDao.queryBuilder();
        List<FormNonstandardEntity> userList = null;
        int pageSize = 10;
        if (TextUtils.isEmpty(orderField)) {
            //默认按更新时间从近到远排序
            queryBuilder.orderBy("updateTime", false);
        } else {
            queryBuilder.orderBy(orderField, false);
            queryBuilder.orderBy("updateTime", false);
        }
        Where<FormNonstandardEntity, Integer> where = queryBuilder.where();
        try {
            where.and(where.eq("companyNo", companyId),
                    where.eq("createEmployeeId", createEmployeeId));
            if (status != null) {
                where.and().eq("status", status);
            }
            queryBuilder.limit(pageSize);
            queryBuilder.offset((nextPage - 1) * pageSize);
            userList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userList;
    }

    @Override
    public int getFormNonstandardNum(int companyNo, String EmployeeId, boolean isCreate, String where) {
        int formNonstandardNum = 0;
        try {
            // Builds the count query by hand: the employee id is bound through the ? placeholder
            // while the company number is written into the text, and isCreate picks whether the
            // creator or the manager column is matched.
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("select count(0) from form_nonstandard where ");
            sBuilder.append(" companyNo = '");
            sBuilder.append(companyNo);
            sBuilder.append("' ");
            if (isCreate) {
                sBuilder.append(" and createEmployeeId = ?");
            } else {

                sBuilder.append(" and managerEmployeeId = ?");
            }
            if (companyNo > 0) {
                sBuilder.append(" and companyNo = '");
                sBuilder.append(companyNo);
                sBuilder.append("' ");
            }
            // A non-empty extra clause is appended after the other conditions, so it must begin
            // with its own connector, such as and.
            if (!TextUtils.isEmpty(where)) {
                sBuilder.append(" " + where + " ");
            }
            GenericRawResults<String[]> rawResults = formNonstandardDao.queryRaw(sBuilder.toString(), EmployeeId);
            // count(0) yields one row with one column, which is read as text and parsed; any
            // failure, including a parse error, leaves the result at 0.
            formNonstandardNum = Integer.parseInt(rawResults.getResults().get(0)[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formNonstandardNum;
    }

    @Override
    public boolean updateStatus(int formId, FormNonstandardEntity.FormNonstandardStatus status) {
        boolean isExecute = true;
        UpdateBuilder<FormNonstandardEntity, Integer> builder = formNonstandardDao.updateBuilder();
        try {
            builder.where().eq("id", formId);
            // Changes only the status column of the matching row; returns false when no row has
            // formId or when the update throws.
            builder.updateColumnValue("status", status);
            int count = builder.update();
            if (count < 1) {
                isExecute = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            isExecute = false;
        }
        return isExecute;
    }
}
