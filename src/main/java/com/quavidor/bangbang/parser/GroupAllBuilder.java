/*
 * Maps company replies onto GroupAllEntity: build reads one company from a data object and
 * buildList reads one per element of a data array, each taking the number, name, logo and status.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.GroupAllEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAllBuilder extends JSONBuilder<GroupAllEntity> {
    public GroupAllBuilder() {}

    @Override
    public GroupAllEntity build(JSONObject jsonObject) throws JSONException, CommException {
        GroupAllEntity group = new GroupAllEntity();
        // ok starts false and only turns true once checkError passes, so a positive code yields a
        // not-ok entity that still holds the server message.
        group.setOk(false);
        group.setMessage(JSONUtils.getString(jsonObject, "message", ""));
        // Read before the code check: a reply whose data is not an object throws JSONException
        // even when code is an error.
        JSONObject jo = jsonObject.getJSONObject("data");
        if(checkError(jsonObject)) {
            group.setOk(true);
            group.setId(JSONUtils.getInt(jo, "company_no", 0));
            group.setName(JSONUtils.getString(jo, "company_name", ""));
            group.setGroupPic(JSONUtils.getString(jo, "logo", ""));
            // A missing status falls back to 4 before GroupStatus maps it.
            group.setStatus(GroupAllEntity.GroupStatus.getGroupStatus(JSONUtils
                        .getInt(jo, "status", 4)));
        }
        return group;
    }

    @Override
    public List<GroupAllEntity> buildList(JSONObject jsonObject) throws JSONException,
                CommException {
        List<GroupAllEntity> list = new ArrayList<GroupAllEntity>();
        if(checkError(jsonObject)) {
            JSONArray ja = jsonObject.getJSONArray("data");
            for(int i = 0; i< ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // List items get neither an ok flag nor a message.
                GroupAllEntity group = new GroupAllEntity();
                group.setId(JSONUtils.getInt(jo, "company_no", 0));
                group.setName(JSONUtils.getString(jo, "company_name", ""));
                group.setGroupPic(JSONUtils.getString(jo, "logo", ""));
                group.setStatus(GroupAllEntity.GroupStatus.getGroupStatus(JSONUtils
                            .getInt(jo, "status", 4)));
                list.add(group);
            }
        }
        return list;
    }

}
