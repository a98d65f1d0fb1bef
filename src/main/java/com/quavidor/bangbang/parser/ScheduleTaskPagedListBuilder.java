/*
 * Parses one page of schedule entries. build reads the paging fields from the object under "data",
 * then reparses its "list" value through ScheduleTaskListBuilder via ParserFactory. The result
 * always holds a non-null PagedResultEntity, left empty when checkError(json) returns false,
 * together with the outer code and message.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.bangbang.entity.ScheduleTaskEntity;
import com.quavidor.lib.parser.ParserFactory;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：日程分页列表解析类
 */
public class ScheduleTaskPagedListBuilder extends JSONBuilder<JsonResultEntity<PagedResultEntity<ScheduleTaskEntity>>> {

    @Override
    public JsonResultEntity<PagedResultEntity<ScheduleTaskEntity>> build(JSONObject json) throws JSONException, CommException {
        JsonResultEntity<PagedResultEntity<ScheduleTaskEntity>> jsonResult = new JsonResultEntity<PagedResultEntity<ScheduleTaskEntity>>();
        // An empty page is set first, so data is non-null even when checkError rejects the
        // response.
        jsonResult.setData(new PagedResultEntity<ScheduleTaskEntity>());

        jsonResult.setCode(JSONUtils.getInt(json, "code", 0));
        jsonResult.setMessage(JSONUtils.getString(json, "message", ""));

        // This is fetched before the gate, so a missing or non-object "data" throws JSONException.
        JSONObject josonData = json.getJSONObject("data");
        if (checkError(json)) {
            PagedResultEntity<ScheduleTaskEntity> data = new PagedResultEntity<ScheduleTaskEntity>();
            data.setHasNext(JSONUtils.getBoolean(josonData, "has_next", false));
            data.setIndex(JSONUtils.getInt(josonData, "index", 0));
            data.setPageSize(JSONUtils.getInt(josonData, "page_size", 0));
            data.setTotal(JSONUtils.getInt(josonData, "total", 0));

            // 将列表包装成标准结果格式，交给列表解析器处理
            String listJson = JSONUtils.getString(josonData, "list", "");
            // Wraps the raw list text as {"code":0,"message":"0","data":<list>}, since
            // ScheduleTaskListBuilder reads a top-level "data" array behind checkError. If "list"
            // is missing, the empty string produces "data":}, and the JSONObject constructor
            // throws.
            listJson = "{\"code\":"+0+",\"message\":\""+ 0 +"\",\"data\":" + listJson + "}";

            List<ScheduleTaskEntity> tasks = (List)ParserFactory.getParserResultList(new ScheduleTaskListBuilder(), new JSONObject(listJson));
            data.setList(tasks);
            jsonResult.setData(data);
        }

        return jsonResult;
    }

    @Override
    public List<JsonResultEntity<PagedResultEntity<ScheduleTaskEntity>>> buildList(JSONObject json) throws JSONException, CommException {
        // Delegates to the base class and adds no list behavior.
        return super.buildList(json);
    }

}
