/*
 * Parses task repeat rules from a reply's data array into TaskRepeatEntity objects, and only
 * buildList fills them. Each rule carries its repeat type and interval fields for year, month,
 * week and day. It also carries calendar anchors (month, day, week of month and day of week), a
 * workday flag, the linked event id, and start and end times.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.TaskRepeatEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskRepeatBuilder extends JSONBuilder<TaskRepeatEntity> {

	@Override
	public TaskRepeatEntity build(JSONObject jsonObject) throws JSONException,
			CommException {

		return null;
	}

	@Override
	public List<TaskRepeatEntity> buildList(JSONObject jsonObject)
			throws JSONException, CommException {
		List<TaskRepeatEntity> list = new ArrayList<TaskRepeatEntity>();
		if (checkError(jsonObject)) {
			JSONArray ja = jsonObject.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				TaskRepeatEntity entity = new TaskRepeatEntity();
				entity.setId(JSONUtils.getInt(jo, "id", 0));
				entity.setType(JSONUtils.getInt(jo, "repeat_type", 0));
				entity.setEvery_year(JSONUtils.getInt(jo, "every_year", 0));
				entity.setEvery_month(JSONUtils.getInt(jo, "every_month", 0));
				entity.setEvery_week(JSONUtils.getInt(jo, "every_week", 0));
				entity.setEvery_day(JSONUtils.getInt(jo, "every_day", 0));
				entity.setWorkday(JSONUtils.getBoolean(jo, "is_workday", false));
				entity.setMonth(JSONUtils.getInt(jo, "month", 0));
				entity.setDay(JSONUtils.getInt(jo, "day", 0));
				entity.setWeekofmonth(JSONUtils.getInt(jo, "weekofmonth", 0));
				// The server's day of week is shifted up by one, so 0 becomes 1 and 6 becomes 7; a
				// missing key also becomes 1.
				entity.setDayofweek(JSONUtils.getInt(jo, "dayofweek", 0) + 1);
				entity.setEvent_id(JSONUtils.getInt(jo, "event_id", 0));
				// 秒转为毫秒
				entity.setStartDate(JSONUtils.getLong(jo, "begindate_utc", 0L) * 1000L);
				entity.setEndDate(JSONUtils.getLong(jo, "enddate_utc", 0L) * 1000L);
				list.add(entity);
			}
		}
		return list;
	}

}
