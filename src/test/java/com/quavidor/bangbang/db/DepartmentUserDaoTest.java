/*
 * Checks the department member DAO that MainApplication hands out. Members are inserted as a
 * batch, read back by department, and removed by company number, which leaves other companies'
 * members in place. Setup first clears two static singletons so the DAO is built again for this
 * test's application.
 */
package com.quavidor.bangbang.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.db.dao.DepartmentUserDaoI;
import com.quavidor.bangbang.db.dao.impl.ChatUserDao;
import com.quavidor.bangbang.db.dao.impl.DepartmentUserDao;
import com.quavidor.bangbang.entity.DepartmentUserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Department members of the circles, as the application hands out their store: kept per
 * department, and dropped for a whole circle at once.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartmentUserDaoTest {

    private DepartmentUserDaoI dao;

    @Before
    public void open() throws Exception {
        // the DAOs are process-wide singletons: start each test on this application's database
        for (Field f : new Field[] {DepartmentUserDao.class.getDeclaredField("userManager"),
                ChatUserDao.class.getDeclaredField("chatUserManager")}) {
            // setAccessible lets reflection write the field whatever its declared access; null
            // makes the next getter build the DAO again.
            f.setAccessible(true);
            f.set(null, null);
        }
        dao = MainApplication.getInstance().getDepartmentUserInfoDao();
    }

    private static DepartmentUserEntity member(int id, int departmentId, String employeeId, int companyNo) {
        DepartmentUserEntity m = new DepartmentUserEntity();
        m.setId(id);
        m.setDepartmentId(departmentId);
        m.setEmployeeId(employeeId);
        m.setCompanyNo(companyNo);
        return m;
    }

    @Test
    public void membersAreDroppedPerCircle() {
        // Members 1 and 2 share department 10 and company 5; member 3 is in department 20 and
        // company 6.
        assertTrue(dao.insert(Arrays.asList(member(1, 10, "e-1", 5), member(2, 10, "e-2", 5), member(3, 20, "e-3", 6))));
        assertEquals(2, dao.getEmployeesByDepartmentId(10).size());

        // Group id 5 matches the companyNo of members 1 and 2, so both go while member 3 stays.
        assertTrue(dao.deleteEmployeesByGroupId(5));
        assertEquals(0, dao.getEmployeesByDepartmentId(10).size());
        assertEquals("the other circle keeps its members", 1, dao.getEmployeesByDepartmentId(20).size());
        // A delete that removes no rows returns false.
        assertFalse("nothing left to drop", dao.deleteEmployeesByGroupId(5));
    }
}
