/*
 * Tests UserInfoDao on an in-memory user table. insertCurrentUser writes the signed-in user into
 * the row with id -1, looked up by uid. Circle members are inserted by employee id, and an
 * existing employee is updated in place. Each test resets the DAO's static singleton so that it
 * wraps a new table.
 */
package com.quavidor.bangbang.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.db.dao.impl.UserInfoDao;
import com.quavidor.bangbang.entity.UserInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The signed-in user is kept in the reserved row -1, apart from the circle's members, which are
 * upserted by employee id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserInfoDaoTest {

    private UserInfoDaoI dao;

    @Before
    public void open() throws Exception {
        AndroidConnectionSource source = new AndroidConnectionSource(SQLiteDatabase.create(null));
        TableUtils.createTable(source, UserInfoEntity.class);
        // the DAO is a process-wide singleton: start each test on its own database
        Field instance = UserInfoDao.class.getDeclaredField("userManager");
        instance.setAccessible(true);
        instance.set(null, null);
        Dao<UserInfoEntity, Integer> users = com.j256.ormlite.dao.DaoManager.createDao(source, UserInfoEntity.class);
        dao = UserInfoDao.getInstance(users);
    }

    private static UserInfoEntity user(int id, String employeeId, String uid, String name) {
        UserInfoEntity u = new UserInfoEntity();
        u.setId(id);
        u.setEmployeeId(employeeId);
        u.setUid(uid);
        u.setRealName(name);
        u.setMobile("139");
        u.setSex(UserInfoEntity.SexType.MALE);
        return u;
    }

    @Test
    public void currentUserIsRowMinusOneAndNotAContact() {
        // The id passed in does not matter: the row is saved with id -1 whatever the entity held.
        assertTrue(dao.insertCurrentUser(user(0, null, "u-a", "甲")));
        // There is only one -1 row, so the second login overwrites the first and u-a is no longer
        // found.
        assertTrue("a second login replaces the row", dao.insertCurrentUser(user(0, null, "u-me", "我")));
        assertFalse(dao.isCurrentUserExist("u-a"));
        assertEquals("我", dao.getCurrentUserInfo("u-me").getRealName());
        assertEquals(-1, dao.getCurrentUserInfo("u-me").getId());

        // the member list holds the user too, under their employee id
        assertTrue(dao.insert(Arrays.asList(user(31, "e-me", "u-me", "我"), user(32, "e-2", "u-2", "乙"))));
        // Page 1 lists both members but not the -1 row, even though u-me is in both places.
        List<UserInfoEntity> contacts = dao.getEmployeeByPage(1);
        assertEquals(2, contacts.size());
        for (UserInfoEntity c : contacts) {
            // Positive ids set member rows apart from the current user's -1 row.
            assertTrue(c.getId() > 0);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void currentUserLookupNeedsAnId() {
        // An empty uid is refused with IllegalArgumentException.
        dao.getCurrentUserInfo("");
    }

    @Test
    public void currentUserEditsApplyOnlyToTheSameAccount() {
        dao.insertCurrentUser(user(0, null, "u-me", "我"));
        // A uid that does not match the stored current user changes nothing and returns false.
        assertFalse(dao.updateCurrentUser("u-other", UserInfoEntity.SexType.FEMALE, "", "x"));
        // The arguments after the uid are sex, mobile and sign.
        assertTrue(dao.updateCurrentUser("u-me", UserInfoEntity.SexType.FEMALE, "", "忙"));
        UserInfoEntity me = dao.getCurrentUserInfo("u-me");
        assertEquals(UserInfoEntity.SexType.FEMALE, me.getSex());
        assertEquals("empty mobile keeps the stored one", "139", me.getMobile());
        assertEquals("忙", me.getSign());
    }

    @Test
    public void membersAreUpsertedByEmployeeId() {
        assertTrue(dao.insert(user(32, "e-2", "u-2", "乙")));
        UserInfoEntity renamed = user(32, "e-2", "u-2", "乙二");
        renamed.setXmppId(10002);
        // Same employee id e-2: the row is updated, so the count stays 1 and both the new name and
        // the new XMPP id are read back.
        assertFalse("an existing member is updated, not created", dao.insert(renamed));
        assertEquals(1, dao.getEmployeeOrderByCondition(0).size());
        assertEquals("乙二", dao.getDataByXmppId(10002).getRealName());
        assertTrue(dao.updateRemark("e-2", "备注"));
        // updateRemark writes into the sign field, which is where the remark is read back.
        assertEquals("备注", dao.getDataByEmployeeId("e-2").getSign());
    }
}
