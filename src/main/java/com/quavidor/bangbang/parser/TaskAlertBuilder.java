/*
 * Parses task reminder records. build reads one object under "data" into a TaskRemindEntity with
 * ok and message, and buildList reads a "data" array into entities carrying only id, task id and
 * alert time. Records are read only when checkError(json) returns true.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：任务提醒解析类
 */
public class TaskAlertBuilder extends JSONBuilder<TaskRemindEntity> {

    @Override
    public TaskRemindEntity build(JSONObject json) throws JSONException, CommException {
        TaskRemindEntity entity = new TaskRemindEntity();
        entity.setOk(false);
        entity.setMessage(JSONUtils.getString(json, "message", ""));

        // This is fetched before the gate, so a response lacking an object "data" throws instead
        // of returning ok false.
        JSONObject data = json.getJSONObject("data");

        if (checkError(json)) {
            entity.setOk(true);
            entity.setId(JSONUtils.getInt(data, "id", 0));
            entity.setTaskId(JSONUtils.getInt(data, "task_id", 0));
            // alert_date is stored unscaled into timeMills, defaulting to 0 when missing.
            entity.setTimeMills(JSONUtils.getLong(data, "alert_date", 0L));
        }
        return entity;
    }

    @Override
    public List<TaskRemindEntity> buildList(JSONObject json) throws JSONException, CommException {
        List<TaskRemindEntity> list = new ArrayList<TaskRemindEntity>();

        if (checkError(json)) {
            JSONArray dataList = json.getJSONArray("data");

            for (int i = 0; i < dataList.length(); i++) {
                JSONObject data = dataList.getJSONObject(i);
                // Array order is kept in the returned list, and each element must be a JSON
                // object.
                TaskRemindEntity entity = new TaskRemindEntity();
                entity.setId(JSONUtils.getInt(data, "id", 0));
                entity.setTaskId(JSONUtils.getInt(data, "task_id", 0));
                entity.setTimeMills(JSONUtils.getLong(data, "alert_date", 0L));

                list.add(entity);
            }
        }
        return list;
    }
}
