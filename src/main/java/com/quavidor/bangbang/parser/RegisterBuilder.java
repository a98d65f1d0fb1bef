/*
 * Parses the response to a new-company registration into a SimpleResultEntity carrying the raw
 * code and message. statusOk becomes true only when checkError(json) returns true, and no "data"
 * field is read.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：新注册企业返回结果解析
 */
public class RegisterBuilder extends JSONBuilder<SimpleResultEntity> {

    @Override
    public SimpleResultEntity build(JSONObject json) throws JSONException, CommException {
        SimpleResultEntity simpleResultEntity = new SimpleResultEntity();
        simpleResultEntity.setStatusCode(JSONUtils.getInt(json, "code", 0));
        // statusOk starts false, so any response checkError rejects reports failure.
        simpleResultEntity.setStatusOk(false);
        simpleResultEntity.setMessage(JSONUtils.getString(json, "message", ""));

        if (checkError(json)){
            simpleResultEntity.setStatusOk(true);
        }
        return simpleResultEntity;
    }
}
