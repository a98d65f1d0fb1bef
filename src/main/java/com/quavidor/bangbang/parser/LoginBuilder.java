/*
 * Turns a login reply into a UserInfoEntity, copying the profile fields from the data object once
 * checkError passes and deriving a name index from the real name.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.util.Cn2Spell;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBuilder extends JSONBuilder<UserInfoEntity> {

    public LoginBuilder() {
    }

    @Override
    public UserInfoEntity build(JSONObject jsonObject) throws JSONException, CommException {
        UserInfoEntity userEntity = new UserInfoEntity();
        userEntity.setOk(false);
        userEntity.setMessage(JSONUtils.getString(jsonObject, "message", ""));
        // data must be an object even on error codes; otherwise org.json throws JSONException
        // before the code is checked.
        JSONObject jo = jsonObject.getJSONObject("data");
        if(checkError(jsonObject)) {
            userEntity.setOk(true);
            // user_no goes into the XmppId field and user_name into UserNo.
            userEntity.setXmppId(JSONUtils.getInt(jo, "user_no", 0));
            userEntity.setUid(JSONUtils.getString(jo, "user_guid", ""));
            userEntity.setEmail(JSONUtils.getString(jo, "email", ""));
            userEntity.setUserNo(JSONUtils.getString(jo, "user_name", ""));
            userEntity.setRealName(JSONUtils.getString(jo, "real_name", ""));
            // A missing sex falls back to -1 before SexType maps it.
            userEntity.setSex(UserInfoEntity.SexType.getSex(JSONUtils
                        .getInt(jo, "sex", -1)));
            userEntity.setHeadPic(JSONUtils.getString(jo, "avatar", ""));
            userEntity.setMobile(JSONUtils.getString(jo, "mobile", ""));
            userEntity.setQq(JSONUtils.getString(jo, "QQ", ""));
            userEntity.setWeixin(JSONUtils.getString(jo, "weixin", ""));
            userEntity.setSign(JSONUtils.getString(jo, "mood", ""));
            // Must follow setRealName, since the index is computed from the name already stored on
            // the entity.
            userEntity.setNameIndex(Cn2Spell.converterToFirstSpell(userEntity.getRealName()));
        }
        return userEntity;
    }

}
