/*
 * Turns a server JSON response into notice entities: build reads a single notice object under
 * "data", and buildList reads an array of them under "data". Both map the same seven fields with
 * the same defaults. Both read fields only when checkError(json) returns true, so a response it
 * rejects yields an entity with ok false or an empty list.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：通知公告解析类
 */
public class NoticeItemBuilder extends JSONBuilder<GroupNoticeEntity> {

    @Override
    public GroupNoticeEntity build(JSONObject json) throws JSONException, CommException {
        GroupNoticeEntity entity = new GroupNoticeEntity();
        entity.setOk(false);
        entity.setMessage(JSONUtils.getString(json, "message", ""));

        // This runs before the checkError gate, so a response whose "data" is absent or not an
        // object makes org.json throw JSONException, even when the response would otherwise come
        // back as not ok.
        JSONObject data = json.getJSONObject("data");

        if (checkError(json)) {
            entity.setOk(true);
            entity.setCompanyId(JSONUtils.getInt(data, "company_no", 0));
            entity.setContent(JSONUtils.getString(data, "content", ""));
            // created_utc is stored exactly as received, with none of the times-1000 scaling the
            // schedule parsers apply.
            entity.setCreateTime(JSONUtils.getLong(data, "created_utc", 0L));
            entity.setId(JSONUtils.getInt(data, "id", 0));
            // A missing publish_org falls back to a fixed non-empty organization string, unlike
            // the other string fields, which fall back to "".
            entity.setPublishOrg(JSONUtils.getString(data, "publish_org", "总经办"));
            entity.setTitle(JSONUtils.getString(data, "title", ""));
            entity.setCreateUser(JSONUtils.getString(data, "createdby", ""));
        }
        return entity;
    }

    @Override
    public List<GroupNoticeEntity> buildList(JSONObject json) throws JSONException, CommException {
        List<GroupNoticeEntity> list = new ArrayList<GroupNoticeEntity>();

        if (checkError(json)) {
            // Here "data" must be an array, and each element must be an object or getJSONObject
            // throws. List entities never get ok or message set.
            JSONArray dataList = json.getJSONArray("data");

            for (int i = 0; i < dataList.length(); i++) {
                JSONObject data = dataList.getJSONObject(i);
                GroupNoticeEntity noticeItem = new GroupNoticeEntity();
                noticeItem.setCompanyId(JSONUtils.getInt(data, "company_no", 0));
                noticeItem.setContent(JSONUtils.getString(data, "content", ""));
                noticeItem.setCreateTime(JSONUtils.getLong(data, "created_utc", 0L));
                noticeItem.setId(JSONUtils.getInt(data, "id", 0));
                noticeItem.setPublishOrg(JSONUtils.getString(data, "publish_org", "总经办"));
                noticeItem.setTitle(JSONUtils.getString(data, "title", ""));
                noticeItem.setCreateUser(JSONUtils.getString(data, "createdby", ""));
                list.add(noticeItem);
            }
        }
        return list;
    }
}
