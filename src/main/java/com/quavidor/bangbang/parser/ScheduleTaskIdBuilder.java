/*
 * Extracts the integer array under "data" as a list of schedule ids; only buildList does any work.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.lib.util.CommException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：日程ID列表解析类
 */
public class ScheduleTaskIdBuilder extends JSONBuilder<Integer> {

    @Override
    public Integer build(JSONObject json) throws JSONException, CommException {
        // Single-item parsing is not implemented, and this always yields null.
        return null;
    }

    @Override
    public List<Integer> buildList(JSONObject json) throws JSONException, CommException {
        List<Integer> list = new ArrayList<Integer>();
        if(checkError(json)){
            JSONArray dataList = json.getJSONArray("data");
            for (int i = 0; i < dataList.length(); i++) {
                // org.json's getInt throws JSONException for an element that cannot be read as a
                // number, which aborts the whole list.
                list.add(dataList.getInt(i));
            }
        }
        return list;
    }
}
