/*
 * Converts a user profile response into a ChatUserEntity: the message is always copied, and the
 * profile fields and the OK flag are filled only when checkError accepts the response.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天模块
 *
 */
public class ChatUserBuilder extends JSONBuilder<ChatUserEntity> {
	@Override
	public ChatUserEntity build(JSONObject object) throws JSONException,
			CommException {
		ChatUserEntity entity = new ChatUserEntity();
		entity.setOk(false);
		entity.setMessage(JSONUtils.getString(object, "message", ""));
		// Fetched before checkError, so a missing data object throws JSONException even for an
		// error response.
		JSONObject jo = object.getJSONObject("data");
		if (checkError(object)) {
			entity.setOk(true);
			entity.setCompanyNo(JSONUtils.getInt(jo, "company_no", 0));
			entity.setEmail(JSONUtils.getString(jo, "email", ""));
			entity.setHeadPic(JSONUtils.getString(jo, "avatar", ""));
			entity.setMobile(JSONUtils.getString(jo, "mobile", ""));
			entity.setQq(JSONUtils.getString(jo, "QQ", ""));
			entity.setRealName(JSONUtils.getString(jo, "real_name", ""));
			// -1 is the fallback code handed to SexType.getSex when the sex field is absent.
			entity.setSex(UserInfoEntity.SexType.getSex(JSONUtils.getInt(jo, "sex", -1)));
			entity.setSign(JSONUtils.getString(jo, "mood", ""));
			entity.setUid(JSONUtils.getString(jo, "user_guid", ""));
			// user_no, a number, goes to id, while user_name goes to userNo as a string whose
			// fallback is "0".
			entity.setId(JSONUtils.getInt(jo, "user_no", 0));
			entity.setUserNo(JSONUtils.getString(jo, "user_name", "0"));
			entity.setWeixin(JSONUtils.getString(jo, "weixin", ""));
			entity.setEmployeeId(JSONUtils.getString(jo, "employee_guid", ""));
		}
		return entity;
	}
}
