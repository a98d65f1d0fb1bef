/*
 * Tests TaskPagedBuilder. It reads the envelope's code and message and the paging fields under
 * data, and it parses the task list into TaskEntity objects. A refused page still gets an empty
 * list and no next page. A successful one whose data lacks a list throws JSONException.
 */
package com.quavidor.bangbang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.entity.TaskEntity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A page of tasks (the task lists): the page fields are read, and the list is wrapped in an
 * envelope of its own and parsed by the task parser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskPagedBuilderTest {

    @Test
    public void listIsRewrappedAndParsedItemByItem() throws Exception {
        // The second item has only an id, to show the defaults for missing fields.
        JsonResultEntity<PagedResultEntity<TaskEntity>> page = new TaskPagedBuilder().build(new JSONObject(
                "{\"code\":0,\"message\":\"ok\",\"data\":{\"has_next\":true,\"index\":2,\"page_size\":10,\"total\":11,"
                        + "\"list\":[{\"id\":5,\"task_name\":\"周报\",\"status\":2,\"incharge\":\"e-9\"},{\"id\":6}]}}"));
        assertEquals(0, page.getCode());
        PagedResultEntity<TaskEntity> data = page.getData();
        assertTrue(data.isHasNext());
        assertEquals(11, data.getTotal());
        assertEquals(2, data.getList().size());
        assertEquals("周报", data.getList().get(0).getTaskName());
        // Status 2 on the wire decodes to GOING, and incharge becomes the employee id.
        assertEquals(TaskEntity.TaskStatus.GOING, data.getList().get(0).getTaskStatus());
        assertEquals("e-9", data.getList().get(0).getInchargeEmployeeId());
        assertEquals("a missing status reads as closed", TaskEntity.TaskStatus.CLOSE, data.getList().get(1).getTaskStatus());
    }

    @Test
    public void aRefusedPageStillCarriesAnEmptyList() throws Exception {
        // Code 7 is a refusal: data is empty, yet getData is non-null and holds an empty list.
        JsonResultEntity<PagedResultEntity<TaskEntity>> page = new TaskPagedBuilder().build(
                new JSONObject("{\"code\":7,\"message\":\"无权限\",\"data\":{}}"));
        assertEquals(7, page.getCode());
        assertEquals("无权限", page.getMessage());
        assertTrue(page.getData().getList().isEmpty());
        assertFalse(page.getData().isHasNext());
    }

    @Test(expected = JSONException.class)
    public void aPageWithoutListIsMalformed() throws Exception {
        // Code 0 makes the builder read data, and the missing list key throws instead of giving an
        // empty list.
        new TaskPagedBuilder().build(new JSONObject("{\"code\":0,\"data\":{\"total\":0}}"));
    }
}
