/*
 * Builds department membership entries from a response and links each one to a locally stored chat
 * user found by its employee guid. The DAO is taken from the application at the start of each call
 * and kept in a field, so both methods need the application instance to be available.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.db.dao.ChatUserDaoI;
import com.quavidor.bangbang.entity.DepartmentUserEntity;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentUserBuilder extends JSONBuilder<DepartmentUserEntity> {
    /**
     * Reassigned from MainApplication at the start of each build or buildList call; it is not set
     * in the constructor.
     */
    private ChatUserDaoI mChatUserDao;
    
    @Override
    public DepartmentUserEntity build(JSONObject object) throws JSONException,
	    CommException {
	DepartmentUserEntity entity = new DepartmentUserEntity();
	mChatUserDao = MainApplication.getInstance().getChatUserDao();
		JSONObject jo = object.getJSONObject("data");
	    if (checkError(object)) {
			entity.setId(JSONUtils.getInt(jo, "id", 0));
			entity.setDepartmentId(JSONUtils.getInt(jo, "department_id", 0));
			entity.setEmployeeId(JSONUtils.getString(jo, "employee_guid", ""));
			entity.setCompanyNo(JSONUtils.getInt(jo, "company_no", 0));
			// Uses the employee id set just above, so this line must stay after setEmployeeId;
			// when the guid is missing, the lookup runs with the empty fallback string.
			entity.setEmployeeEntity(mChatUserDao.getByEmployeeId(entity.getEmployeeId()));
	    }
	return entity;
    }

    @Override
    public List<DepartmentUserEntity> buildList(JSONObject object)
	    throws JSONException, CommException {
	List<DepartmentUserEntity> list = new ArrayList<DepartmentUserEntity>();
	mChatUserDao = MainApplication.getInstance().getChatUserDao();
	if (checkError(object)) {
	    JSONArray ja = object.getJSONArray("data");
	    for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			DepartmentUserEntity entity = new DepartmentUserEntity();
			entity.setId(JSONUtils.getInt(jo, "id", 0));
			entity.setDepartmentId(JSONUtils.getInt(jo, "department_id", 0));
			entity.setEmployeeId(JSONUtils.getString(jo, "employee_guid", ""));
			entity.setCompanyNo(JSONUtils.getInt(jo, "company_no", 0));
			// One DAO lookup runs per array element, so a list of n members makes n lookups.
			entity.setEmployeeEntity(mChatUserDao.getByEmployeeId(entity.getEmployeeId()));
		    list.add(entity);
	    }
	}
	return list;
    }

}
