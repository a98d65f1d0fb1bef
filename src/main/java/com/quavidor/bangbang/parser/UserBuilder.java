/*
 * Turns server JSON responses into UserInfoEntity objects: build reads one user from the "data"
 * object, and buildList reads each element of the "data" array. Both methods read fields only
 * after checkError from the JSONBuilder base accepts the response. They map the same keys with the
 * same defaults, so a key added to one should be added to the other. Each user also gets a name
 * index, computed from its real name after all other fields are set.
 */
package com.quavidor.bangbang.parser;

import android.text.TextUtils;

import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.bangbang.util.Cn2Spell;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBuilder extends JSONBuilder<UserInfoEntity> {

    @Override
    public UserInfoEntity build(JSONObject jsonObj) throws JSONException,
            CommException {
        // The entity starts as not ok and carries the server message, so when checkError rejects
        // the response the caller still gets an entity holding the reason.
        UserInfoEntity user = new UserInfoEntity();
        user.setOk(false);
        user.setMessage(JSONUtils.getString(jsonObj, "message", ""));
        JSONObject jo = jsonObj.getJSONObject("data");
        if (checkError(jsonObj)) {
            user.setOk(true);
            user.setCompanyNo(JSONUtils.getInt(jo, "company_no", 0));
            user.setCreateTime(JSONUtils.getLong(jo, "created", 0));
            user.setEmail(JSONUtils.getString(jo, "email", ""));
            user.setHeadPic(JSONUtils.getString(jo, "avatar", ""));
            user.setId(JSONUtils.getInt(jo, "id", 0));
            user.setMobile(JSONUtils.getString(jo, "mobile", ""));
            user.setPhone(JSONUtils.getString(jo, "phone", ""));
            user.setQq(JSONUtils.getString(jo, "QQ", ""));
            user.setRealName(JSONUtils.getString(jo, "real_name", ""));
            // A missing "sex" key passes -1 to SexType.getSex, which decides what that value maps
            // to.
            user.setSex(UserInfoEntity.SexType.getSex(JSONUtils
                    .getInt(jo, "sex", -1)));
            user.setSign(JSONUtils.getString(jo, "mood", ""));
            user.setUid(JSONUtils.getString(jo, "user_guid", ""));
            user.setUpdateTime(JSONUtils.getLong(jo, "updated", 0));
            user.setXmppId(JSONUtils.getInt(jo, "user_no", 0));
            // Unlike the other string fields, user_name defaults to the string "0" rather than an
            // empty string.
            user.setUserNo(JSONUtils.getString(jo, "user_name", "0"));
            user.setWeixin(JSONUtils.getString(jo, "weixin", ""));
            user.setEmployeeId(JSONUtils.getString(jo, "employee_guid", ""));
            // A missing status reads as 1, not 0.
            user.setStatus(JSONUtils.getInt(jo, "status", 1));

            String join_reason = JSONUtils.getString(jo, "join_reason", "");
            String leave_reason = JSONUtils.getString(jo, "leave_reason", "");

            // Join reason takes priority over leave reason: with join_reason "transfer" and
            // leave_reason "quit" the move reason is "transfer". Only when both are empty is it
            // set to an empty string.
            if (!TextUtils.isEmpty(join_reason))
                user.setMoveReason(join_reason);
            else if (!TextUtils.isEmpty(leave_reason))
                user.setMoveReason(leave_reason);
            else
                user.setMoveReason("");
            // The name index is derived last, from the real name already stored, so a missing
            // real_name yields the index of an empty string.
            user.setNameIndex(Cn2Spell.converterToFirstSpell(user.getRealName()));
        }
        return user;
    }

    @Override
    public List<UserInfoEntity> buildList(JSONObject jsonObj)
            throws JSONException, CommException {
        // An empty list, never null, comes back when checkError rejects the response or the array
        // has no elements.
        List<UserInfoEntity> data = new ArrayList<UserInfoEntity>();
        if (checkError(jsonObj)) {
            JSONArray ja = jsonObj.getJSONArray("data");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // Unlike build, list items never get setOk or a message, so their ok flag keeps
                // the UserInfoEntity default.
                UserInfoEntity user = new UserInfoEntity();
                user.setCompanyNo(JSONUtils.getInt(jo, "company_no", 0));
                user.setCreateTime(JSONUtils.getLong(jo, "created", 0));
                user.setEmail(JSONUtils.getString(jo, "email", ""));
                user.setHeadPic(JSONUtils.getString(jo, "avatar", ""));
                user.setId(JSONUtils.getInt(jo, "id", 0));
                user.setMobile(JSONUtils.getString(jo, "mobile", ""));
                user.setPhone(JSONUtils.getString(jo, "phone", ""));
                user.setQq(JSONUtils.getString(jo, "QQ", ""));
                user.setRealName(JSONUtils.getString(jo, "real_name", ""));
                user.setSex(UserInfoEntity.SexType.getSex(JSONUtils
                        .getInt(jo, "sex", -1)));
                user.setSign(JSONUtils.getString(jo, "mood", ""));
                user.setUid(JSONUtils.getString(jo, "user_guid", ""));
                user.setUpdateTime(JSONUtils.getLong(jo, "updated", 0));
                user.setXmppId(JSONUtils.getInt(jo, "user_no", 0));
                user.setUserNo(JSONUtils.getString(jo, "user_name", "0"));
                user.setWeixin(JSONUtils.getString(jo, "weixin", ""));
                user.setEmployeeId(JSONUtils.getString(jo, "employee_guid", ""));
                user.setStatus(JSONUtils.getInt(jo, "status", 1));

                String join_reason = JSONUtils.getString(jo, "join_reason", "");
                String leave_reason = JSONUtils.getString(jo, "leave_reason", "");

                if (!TextUtils.isEmpty(join_reason))
                    user.setMoveReason(join_reason);
                else if (!TextUtils.isEmpty(leave_reason))
                    user.setMoveReason(leave_reason);
                else
                    user.setMoveReason("");
                user.setNameIndex(Cn2Spell.converterToFirstSpell(user.getRealName()));
                data.add(user);
            }
        }
        return data;
    }

}
