/*
 * Maps company replies onto GroupEntity: build reads one company from a data object, and buildList
 * reads one per element of a data array. Only build reads is_default_company and sets ok and
 * message; list items carry type, number, name and logo.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuilder extends JSONBuilder<GroupEntity>{
    public GroupBuilder () {
    }
    @Override
    public GroupEntity build(JSONObject jsonObject) throws JSONException, CommException {
        GroupEntity group = new GroupEntity();
        // Starts not ok and turns true only when checkError returns true, while 201 and negative
        // codes throw instead.
        group.setOk(false);
        group.setMessage(JSONUtils.getString(jsonObject, "message", ""));
        // data must be an object even on error codes, or JSONException comes from here first.
        JSONObject jo = jsonObject.getJSONObject("data");
        if(checkError(jsonObject)) {
            group.setOk(true);
            // A missing company_type falls back to 6 before GroupType maps it.
            group.setGroupType(GroupEntity.GroupType.getGroupType(JSONUtils
                        .getInt(jo, "company_type", 6)));
            group.setId(JSONUtils.getInt(jo, "company_no", 0));
            group.setName(JSONUtils.getString(jo, "company_name", ""));
            group.setGroupPic(JSONUtils.getString(jo, "logo", ""));
            group.setIsDefault(JSONUtils.getBoolean(jo, "is_default_company", false));
        }
        return group;
    }

    @Override
    public List<GroupEntity> buildList(JSONObject jsonObject) throws JSONException,
                CommException {
        List<GroupEntity> list = new ArrayList<GroupEntity>();
        if(checkError(jsonObject)) {
            JSONArray ja = jsonObject.getJSONArray("data");
            // A positive code skips the loop and returns an empty list.
            for(int i = 0; i< ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                GroupEntity group = new GroupEntity();
                group.setGroupType(GroupEntity.GroupType.getGroupType(JSONUtils
                            .getInt(jo, "company_type", 6)));
                group.setId(JSONUtils.getInt(jo, "company_no", 0));
                group.setName(JSONUtils.getString(jo, "company_name", ""));
                group.setGroupPic(JSONUtils.getString(jo, "logo", ""));
                list.add(group);
            }
        }
        return list;
    }

}
