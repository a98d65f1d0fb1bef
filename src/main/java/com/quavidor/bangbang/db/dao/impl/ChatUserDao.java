/*
 * Stores chat users through an ORMLite Dao keyed by an Integer id. The private constructor means
 * instances come only from getInstance, which builds one on first call and hands it back as the
 * interface type. Writes are upserts by id: insert checks isExist, and update, updateById and the
 * list insert all route through it, while avatar and signature changes update single columns. SQL
 * errors are printed and reported as false or null.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.entity.ChatUserEntity;

import java.sql.SQLException;
import java.util.List;

public class ChatUserDao extends ChatUserDaoI {

    /**
     * Shared instance built on the first getInstance call; its Dao never changes afterwards.
     */
    private static ChatUserDaoI chatUserManager = null;
    private Dao<ChatUserEntity, Integer> chatUserDao = null;

    private ChatUserDao(Dao<ChatUserEntity, Integer> baseDao) {
        this.chatUserDao = baseDao;
    }

    /**
     * The baseDao of later calls is ignored once the instance exists.
     */
    public static ChatUserDaoI getInstance(Dao<ChatUserEntity, Integer> baseDao) {
        if (chatUserManager == null) {
            chatUserManager = new ChatUserDao(baseDao);
        }
        return chatUserManager;
    }

// @formatter:off

    @Override
    public boolean insert(ChatUserEntity data) {
        // Success needs exactly one affected row from update or create; an SQL error also gives
        // false.
        boolean result = true;
        try {
            if (isExist(data.getId())) {
                int count = chatUserDao.update(data);
                if (count != 1) {
                    result = false;
                }
            } else {
                int count = chatUserDao.create(data);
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
    public boolean insert(List<ChatUserEntity> dataList) {
        boolean result = true;
        // Null or empty gives false; a non-empty list gives true no matter what each insert
        // returns.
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
    public boolean delete(ChatUserEntity data) {
        // Deletes by the entity's id only, so other fields of data play no part in the match.
        return deleteById(data.getId());
    }

    @Override
    public boolean deleteById(int dataId) {
        boolean result = false;
        DeleteBuilder<ChatUserEntity, Integer> deleteBuilder = chatUserDao.deleteBuilder();
        try {
            Where<ChatUserEntity, Integer> where = deleteBuilder.where();
            where.eq("id", dataId);
            // True when at least one row with this id was removed; a missing id returns false.
            int count = deleteBuilder.delete();
            if (count > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void update(ChatUserEntity data) {
        // Returns nothing, so insert's success flag does not reach the caller.
        insert(data);
    }

    @Override
    public void updateById(ChatUserEntity data, int userId) {
        // The id on data is overwritten before the upsert: an entity with id 3 passed with userId
        // 7 updates or creates row 7.
        data.setId(userId);
        insert(data);
    }

    @Override
    public ChatUserEntity getDataById(int userId) {
        ChatUserEntity entity = null;
        QueryBuilder<ChatUserEntity, Integer> queryBuilder = chatUserDao.queryBuilder();
        try {
            Where<ChatUserEntity, Integer> where = queryBuilder.where();
            where.eq("id", userId);
            // Null when no row has this id, and also on an SQL error.
            entity = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            entity = null;
        }

        return entity;
    }

    @Override
    public List<ChatUserEntity> getAllData() {
        // Always returns null without querying, so callers cannot list chat users through this
        // method.
        return null;
    }

    @Override
    public boolean isExist(int id) {
        boolean result = false;
        QueryBuilder<ChatUserEntity, Integer> queryBuilder = chatUserDao.queryBuilder();
        try {
            Where<ChatUserEntity, Integer> where = queryBuilder.where();
            where = where.eq("id", id);
            // Any count above zero means the id exists; an SQL error leaves false.
            long count = queryBuilder.countOf();
            if (count > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean updateAvatar(int id, String headPic) {
        boolean result = false;
        UpdateBuilder<ChatUserEntity, Integer> updateBuilder = chatUserDao.updateBuilder();
        try {
            Where<ChatUserEntity, Integer> where = updateBuilder.where();
            where.eq("id", id);
            // Only the headPic column changes; true when at least one row with this id was
            // updated.
            updateBuilder.updateColumnValue("headPic", headPic);
            int count = updateBuilder.update();
            if (count > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean updateSign(int id, String sign) {
        boolean result = false;
        UpdateBuilder<ChatUserEntity, Integer> updateBuilder = chatUserDao.updateBuilder();
        try {
            Where<ChatUserEntity, Integer> where = updateBuilder.where();
            where.eq("id", id);
            // Only the sign column changes, with the same true-on-any-row rule as updateAvatar.
            updateBuilder.updateColumnValue("sign", sign);
            int count = updateBuilder.update();
            if (count > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public ChatUserEntity getByEmployeeId(String employeeId) {
        ChatUserEntity entity = null;
        QueryBuilder<ChatUserEntity, Integer> queryBuilder = chatUserDao.queryBuilder();
        try {
            Where<ChatUserEntity, Integer> where = queryBuilder.where();
            where.eq("employeeId", employeeId);
            // Returns the first matching row, so when several share an employeeId only one comes
            // back; null if none.
            entity = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            entity = null;
        }

        return entity;
    }

    @Override
    public ChatUserEntity getByCompanyNoAndUid(int companyNo, String uid) {
        ChatUserEntity entity = null;
        QueryBuilder<ChatUserEntity, Integer> queryBuilder = chatUserDao.queryBuilder();
        try {
            Where<ChatUserEntity, Integer> where = queryBuilder.where();
            where.eq("companyNo", companyNo).and().eq("uid", uid);
            entity = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            entity = null;
        }

        return entity;
    }
// @formatter:on
}
