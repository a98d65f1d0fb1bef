/*
 * Works like SimpleResultBuilder, but on success it replaces the message with the string form of
 * "data", so the payload travels in the message field.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.SimpleResultEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明： 简单的操作结果解析类，数据存储在message中
 */
public class SimpleResultBuilder2 extends JSONBuilder<SimpleResultEntity> {

    @Override
    public SimpleResultEntity build(JSONObject json) throws JSONException, CommException {
        SimpleResultEntity simpleResultEntity = new SimpleResultEntity();
        simpleResultEntity.setStatusOk(false);
        simpleResultEntity.setStatusCode(JSONUtils.getInt(json, "code", 0));
        simpleResultEntity.setMessage(JSONUtils.getString(json, "message", ""));

        if (checkError(json)){
            simpleResultEntity.setStatusOk(true);
            // This overwrites the top-level message read above; on failure the server's message is
            // kept. A missing "data" gives "".
            simpleResultEntity.setMessage(JSONUtils.getString(json, "data", ""));
        }
        return simpleResultEntity;
    }
}
