/*
 * Base for the app's reply parsers, adding a shared check of the reply code that each builder runs
 * before reading data.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import org.json.JSONObject;

public abstract class JSONBuilder<T> extends com.quavidor.lib.parser.JSONBuilder<T>{

    public JSONBuilder() {
    }

    /**
     * 返回码为 0 时返回 true，正数时返回 false；
     * 201 抛出 token 过期异常，其余非正数抛出未知异常
     */
    public boolean checkError(JSONObject jsonObject) throws CommException {
        boolean result = true;
        // With no code the fallback 1 applies, so the method returns false. Examples: 5 gives
        // false, 201 throws with code 303, and -1 throws with code 400.
        int status = JSONUtils.getInt(jsonObject, "code", 1);
        if(status != 0) {
            if(status == 201) {
                throw new CommException("token expire " + status, 303);
            } else if(status > 0){
                result = false;
            } else {
                throw new CommException("unknow exception " + status, 400);
            }
        }
        return result;
    }
}
