/*
 * Parses one schedule entry from the object under "data" into a ScheduleTaskEntity, reading it
 * only when checkError(json) returns true; otherwise only message is set. ScheduleTaskListBuilder
 * repeats the same mapping for each array element, so field changes belong in both.
 */
package com.quavidor.bangbang.parser;

import android.text.TextUtils;

import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：日程View解析器
 * */
public class ScheduleTaskBuilder extends JSONBuilder<ScheduleTaskEntity> {

    @Override
    public ScheduleTaskEntity build(JSONObject json) throws JSONException, CommException {
        ScheduleTaskEntity entity = new ScheduleTaskEntity();
        entity.setMessage(JSONUtils.getString(json, "message", ""));
        if (checkError(json)) {
            JSONObject data = json.getJSONObject("data");
            // Missing id and company_no default to -1 here, whereas ScheduleTaskListBuilder
            // defaults company_no to 0.
            entity.setId(JSONUtils.getInt(data, "id", -1));
            entity.setCompany_no(JSONUtils.getInt(data, "company_no", -1));
            entity.setTitle(JSONUtils.getString(data, "event_name", ""));

            // 服务端可能返回字符串"null"
            String address = JSONUtils.getString(data, "address", "");
            // Only the exact text "null" is blanked; any other value, including "", passes through
            // unchanged.
            if (!TextUtils.isEmpty(address) && address.equals("null")){
                entity.setAddress("");
            }else {
                entity.setAddress(address);
            }
            String description = JSONUtils.getString(data, "description", "");
            if (!TextUtils.isEmpty(description) && description.equals("null")){
                entity.setDescription("");
            }else {
                entity.setDescription(description);
            }
            // The *_utc fields are treated as seconds and scaled to milliseconds, e.g. 1500000000
            // becomes 1500000000000. A missing field stays 0.
            entity.setStartTime_utc(JSONUtils.getLong(data, "begindate_utc", 0L) * 1000L);
            entity.setEndTime_utc(JSONUtils.getLong(data, "enddate_utc", 0L) * 1000L);
            entity.setFullDayTask(JSONUtils.getBoolean(data, "is_allday", false));
            entity.setAlert(JSONUtils.getBoolean(data, "is_alert", false));
            // The alert offsets are kept unscaled, unlike the timestamps.
            entity.setAlert_minitus_before(JSONUtils.getLong(data, "alert_minitus_before", 0L));
            entity.setAlert_minitus_after(JSONUtils.getLong(data, "alert_minitus_after", 0L));
            // The raw status int, default 0, is mapped through ScheduleTaskStatus.getTaskStatus.
            entity.setTaskStatus(ScheduleTaskEntity.ScheduleTaskStatus.getTaskStatus(JSONUtils.getInt(data, "status", 0)));
            entity.setUser_guid(JSONUtils.getString(data, "user_guid", ""));
            entity.setUpdatedon_utc(JSONUtils.getLong(data, "updatedon_utc", 0L) * 1000L);
            entity.setFinishedon_utc(JSONUtils.getLong(data, "finishedon_utc", 0L) * 1000L);
        }
        return entity;
    }

}
