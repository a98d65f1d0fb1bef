/*
 * Checks the local database schema two ways. A fresh install is opened through DaoManager. An
 * in-memory database is built with the first version's tables and run through DBHelper.onUpgrade
 * from 1 to 8. schema() reduces both to a sorted map of table name to column names, and the two
 * maps must be equal. The version 1 tables are made from the current entity classes with the later
 * columns cut out of each CREATE statement.
 */
package com.quavidor.bangbang.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;
import com.quavidor.bangbang.entity.AppEntity;
import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.NoticeRemindEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;
import com.quavidor.bangbang.entity.TaskCommentEntity;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The local store's schema: a fresh install gets every table from the entities, and a file from
 * the first version, upgraded step by step, ends with the same tables and columns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBHelperTest {

    /** Tables the first version had; the upgrade steps create the others. */
    private static final Class<?>[] VERSION_1 = {UserInfoEntity.class, GroupEntity.class, TaskEntity.class,
            TaskAttachmentEntity.class, TaskCommentEntity.class, LocalMsgEntity.class, ScheduleTaskEntity.class,
            TaskRepeatEntity.class, TaskRemindEntity.class, AppEntity.class, ChatUserEntity.class,
            NoticeEntity.class, NoticeRemindEntity.class};
    /** Columns the upgrade steps add to those tables (versions 2 and 8). */
    private static final String ADDED = "inchargeHeadPic|unReadCommentNumCreator|unReadCommentNumIncharge"
            + "|unReadAttachNumCreator|unReadAttachNumIncharge|completeTime|isDefault";

    /**
     * Kept in a field so close() can release it after the test, even when an assert fails.
     */
    private DaoManager daoManager;

    @After
    public void close() {
        // Null when the test failed before constructing it.
        if (daoManager != null) {
            daoManager.close();
        }
    }

    @Test
    public void freshAndUpgradedInstallsEndWithTheSameTables() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the app's DaoManager opens the shared helper; the first use of the file creates it
        daoManager = new DaoManager(context);
        assertTrue(daoManager.getSystemAttachmentDao().isTableExists());
        SQLiteDatabase fresh = OpenHelperManager.getHelper(context, DBHelper.class).getWritableDatabase();
        // getHelper counts one use of the helper, so the call is paired with releaseHelper at
        // once.
        OpenHelperManager.releaseHelper();
        Map<String, TreeSet<String>> created = schema(fresh);
        // Twenty-three tables in all, with android_metadata and sqlite_sequence left out by
        // schema().
        assertEquals(23, created.size());
        assertTrue(created.get("user_info").contains("isCurrentUser"));
        assertTrue(created.get("message").contains("receiveMsgIsReaded"));

        // create(null) makes an in-memory database, so the old schema never touches the app's
        // file.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        AndroidConnectionSource source = new AndroidConnectionSource(old);
        for (Class<?> c : VERSION_1) {
            for (String sql : TableUtils.getCreateTableStatements(source, c)) {
                // The regex drops a named column's whole definition with its trailing comma; for
                // example "`completeTime` BIGINT, " becomes empty.
                old.execSQL(sql.replaceAll("`(" + ADDED + ")` [^,]*, ", ""));
            }
        }
        // Confirms that the cut worked before the upgrade runs.
        assertFalse(schema(old).get("task").contains("inchargeHeadPic"));

        // Runs every upgrade step from version 1 to 8 on the old database.
        new DBHelper(context).onUpgrade(old, source, 1, 8);
        assertEquals(created, schema(old));
    }

    /**
     * TreeMap and TreeSet sort names, so equality ignores the order in which tables and columns
     * were created.
     */
    private static Map<String, TreeSet<String>> schema(SQLiteDatabase db) {
        Map<String, TreeSet<String>> tables = new TreeMap<String, TreeSet<String>>();
        Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        while (t.moveToNext()) {
            TreeSet<String> columns = new TreeSet<String>();
            Cursor c = db.rawQuery("PRAGMA table_info(`" + t.getString(0) + "`)", null);
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndex("name")));
            }
            c.close();
            tables.put(t.getString(0), columns);
        }
        t.close();
        return tables;
    }
}
