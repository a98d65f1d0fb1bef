/*
 * Parses one page of approval-standard forms: the paging counters come from the data object, and
 * the form items come from its list value, which is wrapped in a success envelope and handed to
 * ParserFactory with a FormStandardBuilder. Because that builder inserts attachments, loading a
 * page also stores every attachment of every listed form.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.lib.parser.ParserFactory;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FormStandardPagedListBuilder extends JSONBuilder<JsonResultEntity<PagedResultEntity<FormStandardEntity>>> {

    @Override
    public JsonResultEntity<PagedResultEntity<FormStandardEntity>> build(JSONObject jsonObject)
                throws JSONException, CommException {
        JsonResultEntity<PagedResultEntity<FormStandardEntity>> entity = 
                new JsonResultEntity<PagedResultEntity<FormStandardEntity>>();
        // An empty page is installed first so the result carries a page object even when
        // checkError returns false.
        entity.setData(new PagedResultEntity<FormStandardEntity>());
        // A missing code is stored as 0 here, while checkError reads its own fallback of 1 and
        // returns false, so such a reply keeps the empty page.
        entity.setCode(JSONUtils.getInt(jsonObject, "code", 0));
        entity.setMessage(JSONUtils.getString(jsonObject, "message", ""));
        JSONObject josonData = jsonObject.getJSONObject("data");
        if (checkError(jsonObject)) {
            PagedResultEntity<FormStandardEntity> data = new PagedResultEntity<FormStandardEntity>();
            data.setHasNext(JSONUtils.getBoolean(josonData, "has_next", false));
            data.setIndex(JSONUtils.getInt(josonData, "index", 0));
            data.setPageSize(JSONUtils.getInt(josonData, "page_size", 0));
            data.setTotal(JSONUtils.getInt(josonData, "total", 0));
            
            String listJson = JSONUtils.getString(josonData, "list", "");
            listJson = "{\"code\":0,\"message\":\"0\",\"data\":" + listJson + "}";
            List<Object> list = ParserFactory.getParserResultList(
                        new FormStandardBuilder(), new JSONObject(listJson));
            // Casting through Object turns List<Object> into List<FormStandardEntity> without
            // checking elements; a wrong element type only throws when an item is read.
            List<FormStandardEntity> forms = (List<FormStandardEntity>) ((Object)list);
            data.setList(forms);
            entity.setData(data);
        }

        return entity;
    }

    /**
     * No list form of its own; defers to the library base class.
     */
    @Override
    public List<JsonResultEntity<PagedResultEntity<FormStandardEntity>>> buildList(JSONObject jsonObject) throws JSONException,
                CommException {
        return super.buildList(jsonObject);
    }

}
