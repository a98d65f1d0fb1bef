/*
 * Stores and queries chat messages for the logged-in user through an ORMLite Dao, using one shared
 * instance created by getInstance. Most queries, updates and deletes filter the currentUser column
 * by currentUserId, so setCurrentUserId must be called after a user switch and before any further
 * call. insert asks getMsgLastestTime for the partner's newest timestamp to decide whether the
 * message shows a time stamp. insertTempMsg deletes any existing TYPE_TEMP row for the partner
 * before inserting. SQL failures are printed and reported as false, 0 or null instead of being
 * thrown.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavidor.bangbang.db.dao.LocalMsgDaoI;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.lib.util.TextUtils;

import java.sql.SQLException;
import java.util.List;

public class LocalMsgDao implements LocalMsgDaoI<LocalMsgEntity> {

    private static final String TAG = LocalMsgDao.class.getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static LocalMsgDao messageManager;
    private Dao<LocalMsgEntity, Integer> msgDao = null;
    /**
     * Owner id used in the currentUser filters below; exist is the one query that filters on its
     * own argument instead.
     */
    private int currentUserId;// 当前登录用户

    private LocalMsgDao(Dao<LocalMsgEntity, Integer> msgDao, int currentUserId) {
        this.msgDao = msgDao;
        this.currentUserId = currentUserId;
    }

    /**
     * Only the first call's Dao and user id are used; later calls return the same instance and
     * ignore their arguments, so a user change has to go through setCurrentUserId.
     */
    public static LocalMsgDao getInstance(Dao<LocalMsgEntity, Integer> msgDao,
                                          int currentUserId) {
        if (null == messageManager) {
            messageManager = new LocalMsgDao(msgDao, currentUserId);
        }
        return messageManager;
    }

    /**
     * Affects every following query on the shared instance; stored rows are not changed.
     */
    public void setCurrentUserId(int userId) {
        this.currentUserId = userId;
    }

    // 消息入库，与上一条消息相隔3分钟以上时显示时间
    @Override
    public boolean insert(LocalMsgEntity message) {
        boolean isSuccess = false;
        int num = 0;
        try {
            // lastTime is 0 when the partner has no stored message or the lookup fails, and a 0
            // suppresses the time stamp below.
            long lastTime = getMsgLastestTime(message.getChatUser());
            long curTime = message.getTime();
            // Integer division gives whole minutes. For example, lastTime 1,000,000 and curTime
            // 1,180,000 give 180,000 / 60,000 = 3, so the time is shown, while a 179,999 ms gap
            // gives 2 and it is not. A message older than the last one gives a negative offset and
            // no time stamp.
            long offset = (curTime - lastTime) / (1 * 60 * 1000);
            if (lastTime != 0 && offset >= 3) {
                message.setShowTime(true);
            }
            num = msgDao.create(message);
            // create reports the number of rows written; success requires exactly one.
            if (num == 1) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    // 删除单条消息
    @Override
    public boolean delete(LocalMsgEntity message) {
        boolean isSuccess = false;
        int num = 0;
        try {
            // Deletes by the entity's id, without the currentUser filter; success requires exactly
            // one row removed.
            num = msgDao.delete(message);
            if (num == 1) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    // 删除与某个聊天对象的所有消息
    @Override
    public boolean delete(int chatUserID) {
        boolean isSuccess = false;
        DeleteBuilder<LocalMsgEntity, Integer> builder = msgDao
                .deleteBuilder();
        try {
            builder.where().eq("currentUser", currentUserId).and()
                    .eq("chatUser", chatUserID);
            // Success means at least one row was deleted, so a partner with no messages gives
            // false.
            int num = builder.delete();
            if (num > 0) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public boolean deleteByContent(String content) {
        boolean isSuccess = false;
        DeleteBuilder<LocalMsgEntity, Integer> builder = msgDao
                .deleteBuilder();
        try {
            builder.where().eq("currentUser", currentUserId).and()
                    .eq("content", new SelectArg(content));
            int num = builder.delete();
            if (num > 0) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    // 获取未读消息
    @Override
    public List<LocalMsgEntity> getFromMsgByReadStatus(int chatUserID, boolean isReaded) {
        // Returns null, not an empty list, when the query throws.
        QueryBuilder<LocalMsgEntity, Integer> builder = msgDao.queryBuilder();
        List<LocalMsgEntity> result = null;
        try {
            builder.orderBy("time", false);
            builder.where().eq("currentUser", currentUserId).and()
                    .eq("receiveMsgIsReaded", isReaded).and().eq("chatUser", chatUserID);
            result = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
    // 获取某个人的未读消息数，排除临时消息
    @Override
    public int getFromMsgCountByReadStatus(int userID, boolean isDisplay) {
        QueryBuilder<LocalMsgEntity, Integer> builder = msgDao.queryBuilder();
        int count = 0;
        try {
            builder.orderBy("time", false);
            builder.where().eq("currentUser", currentUserId).and().eq("receiveMsgIsReaded", isDisplay)
                    .and()
                    .eq("chatUser", userID)
                    .and().ne("msgType", MsgType.TYPE_TEMP);
            count = (int) builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    // 获取未读消息数量
    @Override
    public int getFromMsgCountByReadStatus(boolean isReaded) {
        QueryBuilder<LocalMsgEntity, Integer> builder = msgDao.queryBuilder();
        int count = 0;
        try {
            builder.where().eq("currentUser", currentUserId).and()
                    .eq("receiveMsgIsReaded", isReaded);
            // Counts across all chat partners, temporary messages included.
            count = (int) builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    // 将有消息的用户的所有未读消息置成已读
    @Override
    public void updateAllUnreadMsg() {
        // 消息修改语句
        UpdateBuilder<LocalMsgEntity, Integer> builder = msgDao.updateBuilder();
        try {
            builder.updateColumnValue("receiveMsgIsReaded", true);
            // Marks every message of the current user as read, whatever its partner.
            builder.where().eq("currentUser", currentUserId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改某一联系人的全部消息
     *
     * @param userID
     * @param isReaded
     */
    @Override
    public void updateFromMsgByStatus(int userID, boolean isReaded) {
        UpdateBuilder<LocalMsgEntity, Integer> builder = msgDao.updateBuilder();
        try {
            builder.updateColumnValue("receiveMsgIsReaded", isReaded);
            // Sets the read flag to isReaded for every message of the current user with this
            // partner.
            builder.where().eq("currentUser", currentUserId).and().eq("chatUser", userID);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 查询与某个人的所有聊天记录
    @Override
    public List<LocalMsgEntity> getMsgByUser(int userID) {
        QueryBuilder<LocalMsgEntity, Integer> builder = msgDao.queryBuilder();
        List<LocalMsgEntity> msgList = null;
        try {
            // Ordered newest first, so getMsgLastestOne can take element 0; temporary messages are
            // included.
            builder.orderBy("time", false);
            builder.where().eq("currentUser", currentUserId).and().eq("chatUser", userID);
            msgList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msgList;
    }

    /**
     * 按分页查询聊天记录
     *
     * @param userID
     * @param page
     * @return
     */
    @Override
    public List<LocalMsgEntity> getMsgByPage(int userID, int page) {
        // Fixed page size of 20; the time-based overload defaults to 24 instead.
        return getMsgByPage(userID, page, 20);
    }

    /**
     * 按分页查询聊天记录
     *
     * @param userID
     * @param page
     * @param pageSize
     * @return
     */
    @Override
    public List<LocalMsgEntity> getMsgByPage(int userID, int page, int pageSize) {
        List<LocalMsgEntity> result = null;
        // Pages are 1-based; page 0 or a non-positive size returns null without querying.
        if (page > 0 && pageSize > 0) {
            QueryBuilder<LocalMsgEntity, Integer> builder = msgDao.queryBuilder();
            try {
                builder.orderBy("time", false);
                builder.where().eq("currentUser", currentUserId).and().eq("chatUser", userID).and().ne("msgType",
                        MsgType.TYPE_TEMP);
                builder.limit(pageSize);
                // Skips the earlier pages. For example, page 3 with size 20 skips 40 rows and
                // returns rows 41 to 60 in newest-first order.
                builder.offset((page - 1) * pageSize);
                result = builder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 按分页查询聊天记录
     *
     * @param userID
     * @param page
     * @param time
     * @return
     */
    @Override
    public List<LocalMsgEntity> getMsgByPageAndTime(int userID, int page, long time, int pageSize) {
        List<LocalMsgEntity> result = null;
        if (page > 0 && pageSize > 0) {
            QueryBuilder<LocalMsgEntity, Integer> builder = msgDao.queryBuilder();
            try {
                builder.orderBy("time", false);
                builder.where().eq("currentUser", currentUserId).and().eq("chatUser", userID).and().ne("msgType",
                        MsgType.TYPE_TEMP).and().lt("time", time);
                builder.limit(pageSize);
                builder.offset((page - 1) * pageSize);
                result = builder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /*
         * 按分页查询聊天记录
         * 
         * @param userID
         * 
         * @param page
         * 
         * @param time
         * 
         * @return
         */
    @Override
    public List<LocalMsgEntity> getMsgByPageAndTime(int userID, int page, long time) {

        // Same query with a page size of 24.
        return getMsgByPageAndTime(userID, page, time, 24);
    }

    @Override
    public LocalMsgEntity getMsgLastestOne(int toId) {
        LocalMsgEntity msg = null;
        // Loads every message with this partner in order to take the first; the list is newest
        // first, so element 0 is the latest, and the result is null when there are no messages or
        // the query failed.
        List<LocalMsgEntity> msgList = getMsgByUser(toId);
        if (msgList != null && msgList.size() > 0) {
            msg = msgList.get(0);
        }
        return msg;
    }

    // 按聊天对象分组查询聊天记录
    @Override
    public List<LocalMsgEntity> getHistoryUserMessage() {
        List<LocalMsgEntity> msgList = null;
        QueryBuilder<LocalMsgEntity, Integer> builder = msgDao.queryBuilder();
        try {
            builder.where().eq("currentUser", currentUserId).and()
                    .raw("id = (select m.id from message m where m.currentUser = message.currentUser and m.chatUser = message.chatUser order by m.time desc, m.id desc limit 1)");
            // One row per chat partner, its latest message. The groups are then sorted newest first.
            builder.groupBy("chatUser");
            builder.orderBy("time", false);
            msgList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msgList;
    }

    @Override
    public long getMsgLastestTime(int userID) {
        long time = 0;
        try {
            // Both ids are ints joined into raw SQL on the message table; the results come back as
            // strings, so the value is parsed below.
            GenericRawResults<String[]> genericRawResults = msgDao.queryRaw("select time from message where currentUser=" + currentUserId + " and chatUser=" + userID
                    + " order by time desc limit 1");
            // With no rows, get(0) throws and the broad catch leaves the default 0; insert relies
            // on that 0 meaning no previous message.
            time = Long.parseLong(genericRawResults.getResults().get(0)[0]);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return time;
    }

    @Override
    public boolean deleteAll() {
        boolean isSuccess = false;
        DeleteBuilder<LocalMsgEntity, Integer> builder = msgDao
                .deleteBuilder();
        try {
            builder.where().eq("currentUser", currentUserId);
            // Removes every message of the current user, across all partners and types; false when
            // there were none.
            int num = builder.delete();
            if (num > 0) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public List<LocalMsgEntity> getMessageByName(String name) {
        QueryBuilder<LocalMsgEntity, Integer> builder = msgDao.queryBuilder();
        List<LocalMsgEntity> result = null;
        try {
            builder.orderBy("time", false);
            // The term is wrapped in % on both sides for a substring match and bound as a
            // parameter; any % or _ inside name also acts as a wildcard.
            builder.where().eq("currentUser", currentUserId).and().like("msgUserName", new SelectArg("%" + name + "%"));

            result = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<LocalMsgEntity> getMessageByContent(String content) {
        QueryBuilder<LocalMsgEntity, Integer> builder = msgDao.queryBuilder();
        List<LocalMsgEntity> result = null;
        try {
            builder.orderBy("time", false);
            builder.where().eq("currentUser", currentUserId).and()
                    .like("content", new SelectArg("%" + content + "%"));
            result = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除单条会话历史
     *
     * @param content 为空时只按时间删除
     * @param time
     * @return
     */
    @Override
    public boolean deleteByContentAndTime(String content, long time) {
        boolean isSuccess = false;
        DeleteBuilder<LocalMsgEntity, Integer> builder = msgDao.deleteBuilder();
        try {
            // With empty content, every message of the current user sent at exactly this time is
            // deleted, whatever its text or partner.
            if (TextUtils.isEmpty(content)) {
                builder.where().eq("currentUser", currentUserId).and()
                        .eq("time", time);
            } else {
                builder.where().eq("currentUser", currentUserId).and()
                        .eq("content", new SelectArg(content)).and().eq("time", time);
            }
            // More than one row can match the same content and time; all of them are removed and
            // the call still reports success.
            int num = builder.delete();
            if (num > 0) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


        return isSuccess;
    }

    /**
     * 删除单条聊天记录
     *
     * @param msg
     * @return
     */
    @Override
    public boolean deleteMsg(LocalMsgEntity msg) {
        // The message is matched by content and time rather than by its id, so rows that share
        // both are deleted together.
        return deleteByContentAndTime(msg.getContent(), msg.getTime());
    }

    @Override
    public boolean insertTempMsg(LocalMsgEntity message) {
        // Removing the old temporary row first means that insert's timestamp check and later
        // getTempMsg calls see only the new one.
        deleteExistTempMsg(message.getChatUser());
        message.setMsgType(MsgType.TYPE_TEMP);
        return insert(message);
    }

    @Override
    public LocalMsgEntity getTempMsg(int chatId) {
        QueryBuilder<LocalMsgEntity, Integer> builder = msgDao.queryBuilder();
        LocalMsgEntity tempMsg = null;
        try {
            builder.orderBy("time", false);
            builder.where().eq("currentUser", currentUserId).and().eq("chatUser", chatId).and().eq("msgType",
                    MsgType.TYPE_TEMP);
            // queryForFirst returns the newest TYPE_TEMP row, or null when there is none.
            tempMsg = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tempMsg;
    }

    @Override
    public boolean deleteExistTempMsg(int chatId) {
        boolean isSuccess = false;
        DeleteBuilder<LocalMsgEntity, Integer> builder = msgDao.deleteBuilder();
        try {
            builder.where().eq("currentUser", currentUserId).and().eq("chatUser", chatId).and().eq("msgType",
                    MsgType.TYPE_TEMP);
            // False when no temporary message existed, as happens before the first insertTempMsg
            // for a partner.
            int num = builder.delete();
            if (num > 0) {
                isSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * 指定的消息在本地是否存在
     *
     * @param content
     * @param time
     * @param fromUserNo
     * @param toUserNo
     * @return
     */
    @Override
    public boolean exist(String content, long time, int fromUserNo, int toUserNo) {
        boolean ret = false;

        QueryBuilder<LocalMsgEntity, Integer> builder = msgDao.queryBuilder();
        try {
            // Filters on fromUserNo instead of currentUserId; content, time and both ids must all
            // match.
            builder.where().eq("currentUser", fromUserNo).and().eq("chatUser", toUserNo).and().eq("time", time).and().eq("content", new SelectArg(content));
            if (builder.countOf() > 0) {
                ret = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
