/*
 * Extracts the access token from an authentication reply into a TokenEntity, and records the reply
 * code and whether checkError accepted the reply.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.TokenEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenBuilder extends JSONBuilder<TokenEntity> {

	@Override
	public TokenEntity build(JSONObject jsonObject) throws JSONException,CommException {
		TokenEntity tokenEntity = new TokenEntity();
		tokenEntity.setStatusOk(false);
		tokenEntity.setStatusCode(JSONUtils.getInt(jsonObject, "code", 0));
		if (checkError(jsonObject)) {
			tokenEntity.setStatusOk(true);
			// A missing data object is tolerated here: the null default makes the code skip the
			// token, which is left unset.
			JSONObject jo = JSONUtils.getJSONObject(jsonObject, "data", null);
			if (jo != null) {
				tokenEntity.setToken(JSONUtils.getString(jo, "access_token", ""));
			}
		}
		return tokenEntity;
	}
	
}
