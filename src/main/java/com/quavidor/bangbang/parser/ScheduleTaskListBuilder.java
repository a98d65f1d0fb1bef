/*
 * Parses an array of schedule entries under "data" into ScheduleTaskEntity objects, one per
 * element in array order. It returns an empty list when checkError(json) returns false.
 * ScheduleTaskPagedListBuilder uses it as the inner parser for a page's "list" field. The field
 * mapping matches ScheduleTaskBuilder except for the company_no default.
 */
package com.quavidor.bangbang.parser;

import android.text.TextUtils;

import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：日程列表解析类
 */
public class ScheduleTaskListBuilder extends JSONBuilder<ScheduleTaskEntity> {

    @Override
    public ScheduleTaskEntity build(JSONObject json) throws JSONException, CommException {
        // Only list parsing is implemented, so build returns null.
        return null;
    }

    @Override
    public List<ScheduleTaskEntity> buildList(JSONObject json) throws JSONException, CommException {
        List<ScheduleTaskEntity> list = new ArrayList<ScheduleTaskEntity>();
        if (checkError(json)) {
            JSONArray dataList = json.getJSONArray("data");
            for (int i = 0; i < dataList.length(); i++) {
                // Each element must be a JSON object, or org.json throws and no partial list is
                // returned.
                JSONObject data = dataList.getJSONObject(i);
                ScheduleTaskEntity entity = new ScheduleTaskEntity();
                entity.setId(JSONUtils.getInt(data, "id", -1));
                // company_no defaults to 0 here but to -1 in ScheduleTaskBuilder, so a missing
                // value differs between the two parsers.
                entity.setCompany_no(JSONUtils.getInt(data, "company_no", 0));
                entity.setTitle(JSONUtils.getString(data, "event_name", ""));
                // 服务端可能返回字符串"null"
                String address = JSONUtils.getString(data, "address", "");
                // A literal "null" string becomes ""; a real empty string stays empty, and all
                // other text is kept.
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
                // begindate_utc and the other *_utc fields are multiplied by 1000, treating them
                // as seconds: 60 becomes 60000.
                entity.setStartTime_utc(JSONUtils.getLong(data, "begindate_utc", 0L) * 1000L);
                entity.setEndTime_utc(JSONUtils.getLong(data, "enddate_utc", 0L) * 1000L);
                entity.setFullDayTask(JSONUtils.getBoolean(data, "is_allday", false));
                entity.setAlert(JSONUtils.getBoolean(data, "is_alert", false));
                entity.setAlert_minitus_before(JSONUtils.getLong(data, "alert_minitus_before", 0L));
                entity.setAlert_minitus_after(JSONUtils.getLong(data, "alert_minitus_after", 0L));
                // The status int, default 0, is converted through
                // ScheduleTaskStatus.getTaskStatus.
                entity.setTaskStatus(ScheduleTaskEntity.ScheduleTaskStatus.getTaskStatus(JSONUtils.getInt(data, "status", 0)));
                entity.setUser_guid(JSONUtils.getString(data, "user_guid", ""));
                entity.setUpdatedon_utc(JSONUtils.getLong(data, "updatedon_utc", 0L) * 1000L);
                entity.setFinishedon_utc(JSONUtils.getLong(data, "finishedon_utc", 0L) * 1000L);
                list.add(entity);
            }
        }
        return list;
    }
}
