/*
 * Parses a response whose data field is an array of app objects into a list of AppEntity, one per
 * element in array order, and tags each item with the gid value saved in preferences.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.entity.AppEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;
import com.quavidor.lib.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppItemBuilder extends JSONBuilder<AppEntity> {


    @Override
    public AppEntity build(JSONObject object) throws JSONException,
	    CommException {
		return null;
	}

    @Override
    public List<AppEntity> buildList(JSONObject object) throws JSONException,
	    CommException {
	// An empty list, not null, is returned when checkError rejects the response.
	List<AppEntity> list = new ArrayList<AppEntity>();
	
	if (checkError(object)) {
		// getJSONArray throws JSONException if data is missing or is not an array, which aborts
		// the whole list.
		JSONArray ja = object.getJSONArray("data");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
		    AppEntity appItem = new AppEntity();
		    // The entity's own lookup methods map the integer codes to enum values; 0 is passed as
		    // the fallback code.
		    appItem.setAppType(AppEntity.AppType.getAppType(JSONUtils.getInt(jo, "app_type", 0)));
		    appItem.setAppUrl(JSONUtils.getString(jo, "app_url", ""));
		    appItem.setClientType(AppEntity.ClientType.getClientType(JSONUtils.getInt(jo, "client_type", 0)));
		    appItem.setCreateTime(JSONUtils.getLong(jo , "created", 0));
		    appItem.setDescription(JSONUtils.getString(jo, "description", "暂无描述"));
		    appItem.setIntroduction(JSONUtils.getString(jo, "introduction", "暂无介绍"));
		    appItem.setLogo(JSONUtils.getString(jo, "logo", ""));
		    appItem.setName(JSONUtils.getString(jo, "app_name", ""));
		    appItem.setUid(JSONUtils.getString(jo, "app_guid", ""));
		    // Read from preferences for each item, so every entity built in one call carries the
		    // stored gid.
		    appItem.setCurrentUser(PreferencesUtils.getString(MainApplication.getInstance(), "gid", ""));
		    list.add(appItem);
		}
	}
	return list;
	    
	}
}
