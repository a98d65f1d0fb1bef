/*
 * Wraps any reply into a NormalResultEntity holding its code, message and data as text, with
 * statusOk showing whether checkError accepted the code.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.NormalResultEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalResultBuilder extends JSONBuilder<NormalResultEntity> {
    

    @Override
    public NormalResultEntity build(JSONObject jsonObject) throws JSONException
    , CommException {
        NormalResultEntity normalResultEntity = new NormalResultEntity();
        normalResultEntity.setStatusOk(false);
        // Fields are copied before the check, so a positive code still keeps its message; a
        // missing code is stored as 0, although checkError reads it as 1 and returns false.
        normalResultEntity.setStatusCode(JSONUtils.getInt(jsonObject, "code", 0));
        normalResultEntity.setMessage(JSONUtils.getString(jsonObject, "message", ""));
        normalResultEntity.setData(JSONUtils.getString(jsonObject, "data", ""));
        if(checkError(jsonObject)) {
            normalResultEntity.setStatusOk(true);
        }
        return normalResultEntity;
    }

}
