/*
 * Tests LocalMsgDao on an in-memory message table, with the DAO built for account ME. msg() makes
 * a received text message from PEER, owned by a given account. Tests insert rows for ME and for
 * another account to show that queries see only ME's rows. They cover the time label rule, lookup
 * by content, time and both users, and how drafts relate to unread counts.
 */
package com.quavidor.bangbang.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.quavidor.bangbang.db.dao.impl.LocalMsgDao;
import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgStatus;
import com.quavidor.bangbang.xmpp.entity.MsgType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Chat history: a time label where a conversation resumes after three minutes, one row
 * per received message, unread counts without drafts, all scoped to the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalMsgDaoTest {

    /**
     * The signed-in account, the chat partner, and a second local account whose rows must stay
     * hidden.
     */
    private static final int ME = 10001, PEER = 10002, OTHER_ACCOUNT = 10003;
    /**
     * T0 is a fixed base time in epoch milliseconds; MINUTE is 60000 ms.
     */
    private static final long T0 = 1400000000000L, MINUTE = 60 * 1000L;

    private LocalMsgDao dao;

    @Before
    public void open() throws Exception {
        AndroidConnectionSource source = new AndroidConnectionSource(SQLiteDatabase.create(null));
        TableUtils.createTable(source, LocalMsgEntity.class);
        // the DAO is a process-wide singleton: start each test on its own database
        Field instance = LocalMsgDao.class.getDeclaredField("messageManager");
        instance.setAccessible(true);
        instance.set(null, null);
        Dao<LocalMsgEntity, Integer> messages = com.j256.ormlite.dao.DaoManager.createDao(source, LocalMsgEntity.class);
        // getInstance ties the DAO to ME, so the queries below are scoped to that account.
        dao = LocalMsgDao.getInstance(messages, ME);
    }

    private static LocalMsgEntity msg(int owner, String content, long time, boolean read) {
        LocalMsgEntity m = new LocalMsgEntity();
        // Id -1 goes in on insert, and the first test checks that stored rows come back with
        // positive ids.
        m.setId(-1);
        m.setCurrentUser(owner);
        m.setChatUser(PEER);
        m.setContent(content);
        m.setTime(time);
        m.setMsgType(MsgType.TYPE_TEXT);
        m.setChatType(ChatType.TYPE_P2P);
        m.setSendMsgStatus(MsgStatus.STATUS_READED);
        m.setSourceType(LocalMsgEntity.SourceType.TYPE_RECEIVER);
        m.setReceiveMsgReaded(read);
        return m;
    }

    @Test
    public void timeLabelShowsAfterAThreeMinuteGap() {
        assertTrue(dao.insert(msg(ME, "a", T0, true)));
        dao.insert(msg(OTHER_ACCOUNT, "other account", T0 + 2 * MINUTE, true));
        // b is 179999 ms after a, one millisecond short of three minutes, so it gets no label; c
        // is exactly 180000 ms after b, so it does, and the other account's row in between is
        // ignored.
        dao.insert(msg(ME, "b", T0 + 3 * MINUTE - 1, true));
        dao.insert(msg(ME, "c", T0 + 6 * MINUTE - 1, true));

        // History comes newest first and leaves out the OTHER_ACCOUNT row.
        List<LocalMsgEntity> history = dao.getMsgByUser(PEER);
        assertEquals(3, history.size());
        assertEquals("newest first", "c", history.get(0).getContent());
        assertTrue(history.get(0).isShowTime());
        assertFalse("2:59.999 after a", history.get(1).isShowTime());
        assertFalse("the first message of a chat", history.get(2).isShowTime());
        assertTrue("ids are generated", history.get(0).getId() > 0);
        assertEquals(LocalMsgEntity.SourceType.TYPE_RECEIVER, history.get(0).getSourceType());
    }

    @Test
    public void aReceivedMessageIsKnownByContentTimeAndBothUsers() {
        dao.insert(msg(ME, "hello", T0, false));
        assertTrue(dao.exist("hello", T0, ME, PEER));
        // The time must match to the millisecond, and the owning account must match as well.
        assertFalse(dao.exist("hello", T0 + 1, ME, PEER));
        assertFalse(dao.exist("hello", T0, OTHER_ACCOUNT, PEER));

        // a quote in the text is a plain character, so the message is found and not stored twice
        dao.insert(msg(ME, "I'm late", T0, false));
        assertTrue(dao.exist("I'm late", T0, ME, PEER));
        assertEquals(1, dao.getMessageByContent("I'm").size());
    }

    @Test
    public void unreadCountsLeaveOutDraftsAndReadingClearsThem() {
        dao.insert(msg(ME, "1", T0, false));
        dao.insert(msg(ME, "2", T0 + MINUTE, false));
        // A second draft for the same peer replaces the first, so getTempMsg gives draft 2.
        dao.insertTempMsg(msg(ME, "draft", T0 + 2 * MINUTE, false));
        dao.insertTempMsg(msg(ME, "draft 2", T0 + 3 * MINUTE, false));
        assertEquals("draft 2", dao.getTempMsg(PEER).getContent());
        // Only the two received messages count as unread; the draft does not, though it was made
        // unread.
        assertEquals(2, dao.getFromMsgCountByReadStatus(PEER, false));
        assertEquals("only one draft is kept", 2, dao.getMsgByPage(PEER, 1).size());

        // Marking PEER's messages read brings the count over all peers to 0, since only PEER had
        // unread ones.
        dao.updateFromMsgByStatus(PEER, true);
        assertEquals(0, dao.getFromMsgCountByReadStatus(false));
    }
}
