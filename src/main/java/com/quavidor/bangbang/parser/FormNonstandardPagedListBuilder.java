/*
 * Parses a paged list of non-standard forms. The paging fields come from data, and the list inside
 * data is wrapped in a response envelope and re-parsed by FormNonstandardBuilder. The returned
 * JsonResultEntity mirrors the response's code and message.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.bangbang.entity.JsonResultEntity;
import com.quavidor.bangbang.entity.PagedResultEntity;
import com.quavidor.lib.parser.ParserFactory;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FormNonstandardPagedListBuilder extends JSONBuilder<JsonResultEntity<PagedResultEntity<FormNonstandardEntity>>> {

	@Override
	public JsonResultEntity<PagedResultEntity<FormNonstandardEntity>> build(JSONObject object)
			throws JSONException, CommException {

		JsonResultEntity<PagedResultEntity<FormNonstandardEntity>> entity = new JsonResultEntity<PagedResultEntity<FormNonstandardEntity>>();
		// Gives a rejected response an empty page object instead of null data; on success it is
		// replaced below.
		entity.setData(new PagedResultEntity<FormNonstandardEntity>());
		entity.setCode(JSONUtils.getInt(object, "code", 0));
		entity.setMessage(JSONUtils.getString(object, "message", ""));
		JSONObject josonData = object.getJSONObject("data");
		if (checkError(object)) {
			PagedResultEntity<FormNonstandardEntity> data = new PagedResultEntity<FormNonstandardEntity>();
			data.setHasNext(JSONUtils.getBoolean(josonData, "has_next", false));
			data.setIndex(JSONUtils.getInt(josonData, "index", 0));
			data.setPageSize(JSONUtils.getInt(josonData, "page_size", 0));
			data.setTotal(JSONUtils.getInt(josonData, "total", 0));

			// wrap the raw list in a standard envelope so the item builder can parse it
			String listJson = JSONUtils.getString(josonData, "list", "");
			// Example: a list of [{"id":5}] becomes {"code":0,"message":"0","data":[{"id":5}]},
			// the shape FormNonstandardBuilder.buildList reads its array from. If the empty
			// fallback string is returned, the text ends in "data":} and new JSONObject throws
			// JSONException.
			listJson = "{\"code\":0,\"message\":\"0\",\"data\":" + listJson + "}";

			List<Object> list = ParserFactory.getParserResultList(new FormNonstandardBuilder(), new JSONObject(listJson));
			// The raw cast turns the List<Object> from ParserFactory into the typed list without
			// copying it, and the cast is unchecked.
			List<FormNonstandardEntity> forms = (List) list;
			data.setList(forms);

			entity.setData(data);
		}

		return entity;
	}

	@Override
	public List<JsonResultEntity<PagedResultEntity<FormNonstandardEntity>>> buildList(JSONObject object) throws JSONException, CommException {

		return super.buildList(object);
	}
}
