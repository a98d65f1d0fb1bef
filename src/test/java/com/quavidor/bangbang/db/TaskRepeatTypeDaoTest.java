/*
 * Tests TaskRepeatTypeDao over an in-memory table of repeat rules: a batch insert, an insert of an
 * existing id that updates instead, lookups by id and by event, and a delete that takes the rules
 * of one event.
 */
package com.quavidor.bangbang.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;
import com.quavidor.bangbang.db.dao.impl.TaskRepeatTypeDao;
import com.quavidor.bangbang.entity.TaskRepeatEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The repeat rules of a routine event: stored per event, replaced by id, dropped per event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskRepeatTypeDaoTest {

    /**
     * Every rule repeats by day; everyDay is the value the update changes.
     */
    private static TaskRepeatEntity rule(int id, int eventId, int everyDay) {
        TaskRepeatEntity e = new TaskRepeatEntity();
        e.setId(id);
        e.setEvent_id(eventId);
        e.setEvery_day(everyDay);
        e.setType(TaskRepeatEntity.RepeatType.ByDay);
        return e;
    }

    @Test
    public void rulesAreKeptPerEventUpdatedByIdAndDeletedPerEvent() throws Exception {
        AndroidConnectionSource source = new AndroidConnectionSource(SQLiteDatabase.create(null));
        TableUtils.createTable(source, TaskRepeatEntity.class);
        // The explicit type arguments let createDao's result match the DAO's constructor.
        TaskRepeatTypeDao dao = new TaskRepeatTypeDao(DaoManager.<com.j256.ormlite.dao.Dao<TaskRepeatEntity, Integer>, TaskRepeatEntity>createDao(source, TaskRepeatEntity.class));

        assertTrue(dao.insert(Arrays.asList(rule(1, 7, 1), rule(2, 7, 2), rule(3, 8, 1))));
        // insert returns false when the id already exists and the row is updated: rule 2's
        // every_day goes from 2 to 5.
        assertFalse("an existing id is updated, not created", dao.insert(rule(2, 7, 5)));
        assertEquals(5, dao.getDataById(2).getEvery_day());
        assertEquals(2, dao.getDataByEventId(7).size());

        // deleteByEventId takes the rules themselves, here the two of event 7, and leaves rule 3
        // of event 8.
        assertTrue(dao.deleteByEventId(dao.getDataByEventId(7)));
        assertEquals(0, dao.getDataByEventId(7).size());
        assertEquals(1, dao.getAllData().size());
        // An empty list deletes nothing and returns false.
        assertFalse(dao.deleteByEventId(java.util.Collections.<TaskRepeatEntity>emptyList()));
    }
}
