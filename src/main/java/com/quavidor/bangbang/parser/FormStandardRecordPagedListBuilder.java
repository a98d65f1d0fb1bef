/*
 * Parses one page of approval records: paging counters come from the data object, and the list
 * value is wrapped in a success envelope and parsed item by item through a
 * FormStandardRecordBuilder via ParserFactory. Unlike the form page, no attachments are stored
 * along the way.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.lib.parser.ParserFactory;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FormStandardRecordPagedListBuilder extends JSONBuilder<JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>>> {

    @Override
    public JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>> build(JSONObject jsonObject)
                throws JSONException, CommException {
        JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>> entity = 
                new JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>>();
        // The pre-set empty page keeps data non-null when checkError returns false, for example
        // with a missing code, which is stored as 0 but read as 1 by checkError.
        entity.setData(new PagedResultEntity<FormStandardRecordEntity>());
        entity.setCode(JSONUtils.getInt(jsonObject, "code", 0));
        entity.setMessage(JSONUtils.getString(jsonObject, "message", ""));
        JSONObject josonData = jsonObject.getJSONObject("data");
        if (checkError(jsonObject)) {
            PagedResultEntity<FormStandardRecordEntity> data = new PagedResultEntity<FormStandardRecordEntity>();
            data.setHasNext(JSONUtils.getBoolean(josonData, "has_next", false));
            data.setIndex(JSONUtils.getInt(josonData, "index", 0));
            data.setPageSize(JSONUtils.getInt(josonData, "page_size", 0));
            data.setTotal(JSONUtils.getInt(josonData, "total", 0));
            
            String listJson = JSONUtils.getString(josonData, "list", "");
            // An empty list string leaves "data":} in the envelope, which the JSONObject
            // constructor rejects with JSONException.
            listJson = "{\"code\":0,\"message\":\"0\",\"data\":" + listJson + "}";
            List<Object> list = ParserFactory.getParserResultList(
                        new FormStandardRecordBuilder(), new JSONObject(listJson));
            // Unchecked cast through Object; element types are only checked when items are read.
            List<FormStandardRecordEntity> forms = (List<FormStandardRecordEntity>) ((Object)list);
            data.setList(forms);
            entity.setData(data);
        }

        return entity;
    }

    /**
     * Defers to the library base class.
     */
    @Override
    public List<JsonResultEntity<PagedResultEntity<FormStandardRecordEntity>>> buildList(JSONObject jsonObject) throws JSONException,
                CommException {
        return super.buildList(jsonObject);
    }

}
