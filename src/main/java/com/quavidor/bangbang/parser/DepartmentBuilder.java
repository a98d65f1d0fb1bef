/*
 * Maps department JSON to DepartmentEntity, either one object from data through build or an array
 * from data through buildList. Both paths copy the same five fields, so a new field has to be
 * added in both.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.entity.DepartmentEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentBuilder extends JSONBuilder<DepartmentEntity> {
    
    @Override
    public DepartmentEntity build(JSONObject object) throws JSONException,
	    CommException {
	DepartmentEntity  department = new DepartmentEntity();
		// Read before checkError, so a missing data object throws JSONException, and a rejected
		// response returns an entity on which none of these setters ran.
		JSONObject jo = object.getJSONObject("data");
	    if (checkError(object)) {
		department.setId(JSONUtils.getInt(jo, "department_id", 0));
		department.setName(JSONUtils.getString(jo, "name", ""));
		department.setParentId(JSONUtils.getInt(jo, "parent_id", 0));
		department.setCompanyNo(JSONUtils.getInt(jo, "company_no", 0));
		department.setSort(JSONUtils.getInt(jo, "sort", 0));

	    }
	return department;
    }

    @Override
    public List<DepartmentEntity> buildList(JSONObject object)
	    throws JSONException, CommException {
	// Stays empty when checkError rejects the response, so callers get an empty list rather than
	// null.
	List<DepartmentEntity> list = new ArrayList<DepartmentEntity>();
	
	if (checkError(object)) {
	    JSONArray ja = object.getJSONArray("data");
	    for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			DepartmentEntity  department = new DepartmentEntity();
			department.setId(JSONUtils.getInt(jo, "department_id", 0));
			department.setName(JSONUtils.getString(jo, "name", ""));
			department.setParentId(JSONUtils.getInt(jo, "parent_id", 0));
			department.setCompanyNo(JSONUtils.getInt(jo, "company_no", 0));
			department.setSort(JSONUtils.getInt(jo, "sort", 0));
		    list.add(department);
	    }
	}
	return list;
	    
	}

}
