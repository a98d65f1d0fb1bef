/*
 * Maps server replies onto FormStandardRecordEntity objects: build reads one record from a data
 * object, and buildList reads one per element of a data array. Both copy the same fields and
 * differ only in how the ok flag is set. No nested lists are parsed and no database writes happen.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormStandardRecordBuilder extends JSONBuilder<FormStandardRecordEntity> {

    @Override
    public FormStandardRecordEntity build(JSONObject jsonObject) throws JSONException,
                CommException {
        FormStandardRecordEntity entity = new FormStandardRecordEntity();
        // ok follows the raw code (0 gives true, the fallback 1 gives false) and is set before
        // checkError can throw for 201 or a negative code.
        entity.setOk(JSONUtils.getInt(jsonObject, "code", 1) == 0 ? true : false);
        entity.setMessage(JSONUtils.getString(jsonObject, "message", ""));
        
        // data must be a JSON object even for an error code, since org.json throws JSONException
        // here before the code is checked.
        JSONObject jo = jsonObject.getJSONObject("data");
        if (checkError(jsonObject)) {
            entity.setId(JSONUtils.getInt(jo, "id", 0));
            entity.setFormId(JSONUtils.getString(jo, "form_guid", ""));
            // A missing status falls back to 0 before it is mapped through
            // FormStandardRecordStatus; the form builder uses 1 instead.
            entity.setStatus(FormStandardRecordEntity.FormStandardRecordStatus.getStatus(JSONUtils
                        .getInt(jo, "status", 0)));
            entity.setDescription(JSONUtils.getString(jo, "description", ""));
            entity.setManagerEmployeeId(JSONUtils.getString(jo, "manager_guid", ""));
            entity.setManagerRealName(JSONUtils.getString(jo, "manager_realname", ""));
            entity.setCreateRealName(JSONUtils.getString(jo, "create_realname", ""));
            entity.setCreateEmployeeId(JSONUtils.getString(jo, "create_by", ""));
            entity.setCreateTime(JSONUtils.getLong(jo, "createon_utc", 0));
            entity.setManagerAvatar(JSONUtils.getString(jo, "manager_avatar", ""));
        }
        return entity;
    }

    @Override
    public List<FormStandardRecordEntity> buildList(JSONObject jsonObject) throws JSONException,
                CommException {
        List<FormStandardRecordEntity> list = new ArrayList<FormStandardRecordEntity>();
        // On a positive code the list stays empty and the reason is lost, since no message is read
        // here.
        if(checkError(jsonObject)) {
            JSONArray ja = jsonObject.getJSONArray("data");
            for(int i = 0; i< ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                FormStandardRecordEntity entity = new FormStandardRecordEntity();
                // checkError has already passed, so every item is marked ok.
                entity.setOk(true);
                entity.setId(JSONUtils.getInt(jo, "id", 0));
                entity.setFormId(JSONUtils.getString(jo, "form_guid", ""));
                entity.setStatus(FormStandardRecordEntity.FormStandardRecordStatus.getStatus(JSONUtils
                            .getInt(jo, "status", 0)));
                entity.setDescription(JSONUtils.getString(jo, "description", ""));
                entity.setManagerEmployeeId(JSONUtils.getString(jo, "manager_guid", ""));
                entity.setManagerRealName(JSONUtils.getString(jo, "manager_realname", ""));
                entity.setCreateRealName(JSONUtils.getString(jo, "create_realname", ""));
                entity.setCreateEmployeeId(JSONUtils.getString(jo, "create_by", ""));
                entity.setCreateTime(JSONUtils.getLong(jo, "createon_utc", 0));
                entity.setManagerAvatar(JSONUtils.getString(jo, "manager_avatar", ""));
                list.add(entity);
            }
        }
        return list;
    }
}
