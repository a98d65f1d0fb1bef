/*
 * Reads and writes group rows through an ORMLite DAO keyed by the integer id, and hands one shared
 * instance to callers through getInstance. Most methods build a query, update or delete on the
 * "id" column and turn the row count into a boolean or a looked-up value. insert chooses between
 * creating a row and calling update. update changes only rows that already exist, while the
 * narrower update methods rewrite a few columns each. SQLExceptions are printed and then reported
 * as false, null or 0 rather than thrown.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavidor.bangbang.db.dao.GroupDaoI;
import com.quavidor.bangbang.entity.GroupEntity;

import java.sql.SQLException;
import java.util.List;

/**
 * Description: 群组管理类
 */
public class GroupDao extends GroupDaoI {
    /**
     * Holds the single instance from getInstance; once it is set, every later call reuses it.
     */
    private static GroupDaoI groupManager = null;
    /**
     * Every method goes through this ORMLite DAO, and column names are given as literal strings,
     * so a renamed entity field must also be renamed in those strings.
     */
    private Dao<GroupEntity, Integer> groupDao = null;

    public GroupDao(Dao<GroupEntity, Integer> groupDao) {
        this.groupDao = groupDao;
    }

    /**
     * The instance is created lazily, so the first caller's DAO is the one kept; later calls get
     * that same instance whatever DAO they pass in.
     */
    public static GroupDaoI getInstance(Dao<GroupEntity, Integer> groupDao) {
        if (groupManager == null) {
            groupManager = new GroupDao(groupDao);
        }
        return groupManager;
    }

    /**
     * groupIsExist(判断用户是否存在群列表中)
     */
    private boolean groupIsExist(int id, String currentUserGid) {
        boolean isexist = false;
        QueryBuilder<GroupEntity, Integer> queryBuilder = groupDao.queryBuilder();
        try {
            // Both conditions must match, so a group id stored under a different currentUserUid
            // counts as absent.
            queryBuilder.where().eq("id", id).and().eq("currentUserUid", currentUserGid);
            long count = queryBuilder.countOf();
            if (count > 0) {
                isexist = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isexist;
    }

    /**
     * insert(数据插入数据库)
     */
    @Override
    public boolean insert(GroupEntity group) {
        try {
            // For a new id this creates the row and reports true only if exactly one row was
            // written. For an existing id it calls update and then falls through to return false
            // even when the row changed, so false here does not by itself mean failure.
            if (!isExist(group.getId())) {
                return groupDao.create(group) == 1;
            } else {
                update(group);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean insert(List<GroupEntity> list) {
        // Starts true and becomes false for any element whose insert returns false, which includes
        // every element already stored. An empty list returns true, and a null list throws at
        // size().
        boolean isSucc = true;
        for (int i = 0; i < list.size(); i++) {
            if (!insert(list.get(i))) {
                isSucc = false;
            }
        }
        return isSucc;
    }

    @Override
    public boolean delete(GroupEntity t) {
        // Only the entity's id is used to pick the row; its other fields play no part.
        return deleteById(t.getId());
    }

    /**
     * deleteById(数据库删除数据)
     */
    @Override
    public boolean deleteById(int id) {
        boolean isSucc = false;
        DeleteBuilder<GroupEntity, Integer> builder = groupDao.deleteBuilder();
        try {
            builder.where().eq("id", id);
            // True when at least one row matched. An absent id, or an SQLException caught below,
            // gives false.
            if (builder.delete() > 0)
                isSucc = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSucc;
    }

    /**
     * update(根据对象更新数据库)
     */
    @Override
    public void update(GroupEntity group) {
        try {
            // Only existing rows are touched, and a missing id is skipped rather than created.
            // Five columns are copied from the entity; adminUserUid and adminUserXmppId keep their
            // stored values and change only through updateGroupAdminUser.
            if (isExist(group.getId())) {
                UpdateBuilder<GroupEntity, Integer> builder = groupDao.updateBuilder();
                builder.where().eq("id", group.getId());
                builder.updateColumnValue("name", group.getName());
                builder.updateColumnValue("groupPic", group.getGroupPic());
                builder.updateColumnValue("groupType", group.getGroupType());
                builder.updateColumnValue("currentUserUid", group.getCurrentUserUid());
                builder.updateColumnValue("currentUserEid", group.getCurrentUserEid());
                builder.update();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateById(GroupEntity obj, int id) {
        // The caller's object is changed in place, so the row updated is the one with this id
        // rather than the id obj held before.
        obj.setId(id);
        update(obj);
    }

    /**
     * getDataById(根据主键id查询数据对象)
     */
    @Override
    public GroupEntity getDataById(int id) {
        GroupEntity item = null;
        QueryBuilder<GroupEntity, Integer> queryBuilder = groupDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", id);
            // Gives null both when no row has this id and after an SQLException.
            item = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public List<GroupEntity> getAllData() {
        return null;
    }

    /**
     * updateGroupAdminUser(更新群主)
     */
    @Override
    public boolean updateGroupAdminUser(int id, String gid, int xmppId) {
        boolean isSucc = true;
        UpdateBuilder<GroupEntity, Integer> builder = groupDao.updateBuilder();
        try {
            builder.where().eq("id", id);
            // Both admin columns are written together. For example, an unknown id makes update()
            // return 0, which is reported as false.
            builder.updateColumnValue("adminUserUid", gid);
            builder.updateColumnValue("adminUserXmppId", xmppId);
            isSucc = builder.update() < 1 ? false : true;
        } catch (SQLException e) {
            isSucc = false;
            e.printStackTrace();
        }
        return isSucc;
    }

    /**
     * getGroupListByGid(根据用户gid查找群组列表)
     */
    @Override
    public List<GroupEntity> getGroupListByGid(String currentUserGid) {
        List<GroupEntity> list = null;
        QueryBuilder<GroupEntity, Integer> queryBuilder = groupDao.queryBuilder();
        try {
            // Returns every group stored under this owner uid, possibly an empty list; null only
            // if the query threw.
            queryBuilder.where().eq("currentUserUid", currentUserGid);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;

    }


    @Override
    public String getGroupAdminUserGid(int groupId) {
        QueryBuilder<GroupEntity, Integer> queryBuilder = groupDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", groupId);
            GroupEntity item = queryBuilder.queryForFirst();
            // A null return covers both an unknown id and a query error.
            if (item != null) {
                return item.getAdminUserUId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * isExist(是否存在)
     */
    @Override
    public boolean isExist(int id) {
        QueryBuilder<GroupEntity, Integer> queryBuilder = groupDao.queryBuilder();
        boolean isexist = false;
        try {
            queryBuilder.where().eq("id", id);
            // countOf runs a COUNT on the id, so existence is checked without loading the row; a
            // query error reads as not existing.
            long count = queryBuilder.countOf();
            if (count > 0) {
                isexist = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isexist;
    }

    /**
     * updateCurrentUser(更新群组所有者)
     */
    @Override
    public boolean updateCurrentUser(int id, String currentUserGid) {
        boolean isSucc = true;
        UpdateBuilder<GroupEntity, Integer> builder = groupDao.updateBuilder();
        try {
            builder.where().eq("id", id);
            builder.updateColumnValue("currentUserUid", currentUserGid);
            // Changing the owner also blanks currentUserEid; to store the new owner's employee id,
            // call updateCurrentUserEmployeeId after this.
            builder.updateColumnValue("currentUserEid", "");
            isSucc = builder.update() < 1 ? false : true;
        } catch (SQLException e) {
            isSucc = false;
            e.printStackTrace();
        }
        return isSucc;
    }

    /**
     * updateCurrentUserEmployeeId(更新群组所有者员工Id)
     */
    @Override
    public boolean updateCurrentUserEmployeeId(int id, String eid) {
        boolean isSucc = true;
        UpdateBuilder<GroupEntity, Integer> builder = groupDao.updateBuilder();
        try {
            builder.where().eq("id", id);
            // Only the employee id column changes; the owner uid stays as stored.
            builder.updateColumnValue("currentUserEid", eid);
            isSucc = builder.update() < 1 ? false : true;
        } catch (SQLException e) {
            isSucc = false;
            e.printStackTrace();
        }
        return isSucc;
    }

    @Override
    public int getGroupAdminUserXmppId(int id) {
        QueryBuilder<GroupEntity, Integer> queryBuilder = groupDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", id);
            GroupEntity item = queryBuilder.queryForFirst();
            if (item != null) {
                // 0 is returned for an unknown id and after an SQLException, so callers cannot
                // tell those cases apart from a stored value of 0.
                return item.getAdminUserXmppId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean clearAll() {
        boolean isSucc = false;
        DeleteBuilder<GroupEntity, Integer> builder = groupDao.deleteBuilder();
        try {
            // With no where clause every row is deleted. An already empty table gives false even
            // though nothing failed.
            if (builder.delete() > 0) {
                isSucc = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSucc;
    }

    /**
     * updateGroupInfo(更新群信息)
     */
    @Override
    public boolean updateGroupInfo(int id, String name, GroupEntity.GroupType groupType, String icon) {
        boolean isSucc = true;
        UpdateBuilder<GroupEntity, Integer> builder = groupDao.updateBuilder();
        try {
            builder.where().eq("id", id);
            // Unlike update(GroupEntity), this writes only name, type and picture and skips the
            // existence check; an unknown id matches no row and yields false.
            builder.updateColumnValue("name", name);
            builder.updateColumnValue("groupType", groupType);
            builder.updateColumnValue("groupPic", icon);
            isSucc = builder.update() < 1 ? false : true;
        } catch (SQLException e) {
            isSucc = false;
            e.printStackTrace();
        }
        return isSucc;
    }
}
