/*
 * Parses a plain operation result into a SimpleResultEntity holding code and message. statusOk is
 * set only when checkError(json) returns true, and nothing under "data" is read.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：简单的操作结果解析类
 */
public class SimpleResultBuilder extends JSONBuilder<SimpleResultEntity> {

    @Override
    public SimpleResultEntity build(JSONObject json) throws JSONException, CommException {
        SimpleResultEntity simpleResultEntity = new SimpleResultEntity();
        // Failure is the default before any field is read.
        simpleResultEntity.setStatusOk(false);
        simpleResultEntity.setStatusCode(JSONUtils.getInt(json, "code", 0));
        simpleResultEntity.setMessage(JSONUtils.getString(json, "message", ""));

        if (checkError(json)){
            simpleResultEntity.setStatusOk(true);
        }
        return simpleResultEntity;
    }
}
