/*
 * Turns a server reply into FormStandardEntity objects, one from a data object in build or one per
 * element of a data array in buildList, and saves every attachment it finds along the way. Both
 * methods copy the same set of fields. They then take each item's attach_list text, wrap it in a
 * success envelope and feed it through ParserFactory with a SystemAttachmentBuilder. Each
 * resulting attachment is tagged with the approval-standard app id and module name, inserted
 * through the DAO held in the field, and added to the form, so parsing writes to the database as a
 * side effect.
 */
package com.quavidor.bangbang.parser;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.common.AppConstants;
import com.quavidor.bangbang.db.dao.SystemAttachmentDaoI;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.SystemAttachmentEntity;
import com.quavidor.lib.parser.ParserFactory;
import com.quavidor.lib.util.CommException;
import com.quavidor.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormStandardBuilder extends JSONBuilder<FormStandardEntity> {
    /**
     * DAO used for the inserts; both methods fetch it from the MainApplication singleton on entry,
     * so it is set before any attachment loop runs, and calls on one builder instance share and
     * overwrite it.
     */
    private SystemAttachmentDaoI systemAttachmentDao;

    @Override
    public FormStandardEntity build(JSONObject jsonObject) throws JSONException, CommException {
        systemAttachmentDao = MainApplication.getInstance().getSystemAttachmentDao();
        FormStandardEntity entity = new FormStandardEntity();
        // A code of 0 gives true; with no code the fallback 1 gives false. The flag is set before
        // checkError can throw for 201 or a negative code.
        entity.setOk(JSONUtils.getInt(jsonObject, "code", 1) == 0 ? true : false);
        entity.setMessage(JSONUtils.getString(jsonObject, "message", ""));

        // data is read before the code is checked, so even an error reply must carry an object
        // under data, or org.json throws JSONException here before checkError can report the code.
        JSONObject jo = jsonObject.getJSONObject("data");
        if (checkError(jsonObject)) {
            entity.setTitle(JSONUtils.getString(jo, "title", ""));
            entity.setCompanyNo(JSONUtils.getInt(jo, "company_no", 0));
            entity.setId(JSONUtils.getInt(jo, "id", 0));
            entity.setAttachmentName(JSONUtils.getString(jo, "attach_name", ""));
            entity.setAttachmentSize(JSONUtils.getLong(jo, "attach_size", 0));
            entity.setAttachmentUrl(JSONUtils.getString(jo, "attach_url", ""));
            entity.setCreateAvatar(JSONUtils.getString(jo, "create_avatar", ""));
            entity.setCreateEmployeeId(JSONUtils.getString(jo, "created_by", ""));
            entity.setCreateTime(JSONUtils.getLong(jo, "createon_utc", 0));
            entity.setDescription(JSONUtils.getString(jo, "description", ""));
            entity.setCreateRealName(JSONUtils.getString(jo, "create_realname", ""));
            entity.setFormId(JSONUtils.getString(jo, "form_guid", ""));
            entity.setFlowId(JSONUtils.getString(jo, "flow_guid", ""));
            entity.setManagerEmployeeId(JSONUtils.getString(jo, "manager_guid", ""));
            entity.setManagerRealName(JSONUtils.getString(jo, "manager_realname", ""));
            entity.setManagerAvatar(JSONUtils.getString(jo, "manager_avatar", ""));
            // A missing status falls back to 1 before it is mapped to a FormStandardStatus.
            entity.setStatus(FormStandardEntity.FormStandardStatus.getTaskStatus(JSONUtils
                        .getInt(jo, "status", 1)));
            entity.setUpdateEmployeeId(JSONUtils.getString(jo, "updated_by", ""));
            entity.setUpdateTime(JSONUtils.getLong(jo, "updateon_utc", 0));
            String listJson = JSONUtils.getString(jo, "attach_list", "");
            // The attachment list text is wrapped as code 0, message and data so it has the shape
            // of a full reply, with the code checkError treats as success. If the text read is
            // empty, the result ends in "data":} and the JSONObject constructor throws
            // JSONException.
            listJson = "{\"code\":0,\"message\":\"0\",\"data\":" + listJson + "}";
            List<Object> dataList = ParserFactory.getParserResultList(
                        new SystemAttachmentBuilder(), new JSONObject(listJson));
            List<SystemAttachmentEntity> attachList = new ArrayList<SystemAttachmentEntity>();
            for (Object object : dataList) {
                // Each element is expected to be a SystemAttachmentEntity; anything else throws
                // ClassCastException.
                SystemAttachmentEntity dbEntity = (SystemAttachmentEntity) object;
                // Tagging comes before the insert so the stored row carries the app id and module
                // name.
                dbEntity.setAppGuid(AppConstants.APP_APPROVAL_STANDARD);
                dbEntity.setModuleName("app.form.standard");
                systemAttachmentDao.insert(dbEntity);
                attachList.add(dbEntity);
            }
            entity.setAttachmentList(attachList);
        }
        return entity;
    }

    @Override
    public List<FormStandardEntity> buildList(JSONObject jsonObject) throws JSONException,
                CommException {
        // Same DAO refresh as in build, because buildList can be entered without build ever
        // running.
        systemAttachmentDao = MainApplication.getInstance().getSystemAttachmentDao();
        List<FormStandardEntity> list = new ArrayList<FormStandardEntity>();
        // Unlike build, no ok flag or message is set per item; a positive code just returns the
        // empty list, and code 201 or a negative code throws from checkError.
        if (checkError(jsonObject)) {
            JSONArray ja = jsonObject.getJSONArray("data");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                FormStandardEntity entity = new FormStandardEntity();
                entity.setTitle(JSONUtils.getString(jo, "title", ""));
                entity.setCompanyNo(JSONUtils.getInt(jo, "company_no", 0));
                entity.setId(JSONUtils.getInt(jo, "id", 0));
                entity.setAttachmentName(JSONUtils.getString(jo, "attach_name", ""));
                entity.setAttachmentSize(JSONUtils.getLong(jo, "attach_size", 0));
                entity.setAttachmentUrl(JSONUtils.getString(jo, "attach_url", ""));
                entity.setCreateAvatar(JSONUtils.getString(jo, "create_avatar", ""));
                entity.setCreateEmployeeId(JSONUtils.getString(jo, "created_by", ""));
                entity.setCreateTime(JSONUtils.getLong(jo, "createon_utc", 0));
                entity.setDescription(JSONUtils.getString(jo, "description", ""));
                entity.setCreateRealName(JSONUtils.getString(jo, "create_realname", ""));
                entity.setFormId(JSONUtils.getString(jo, "form_guid", ""));
                entity.setFlowId(JSONUtils.getString(jo, "flow_guid", ""));
                entity.setManagerEmployeeId(JSONUtils.getString(jo, "manager_guid", ""));
                entity.setManagerRealName(JSONUtils.getString(jo, "manager_realname", ""));
                entity.setManagerAvatar(JSONUtils.getString(jo, "manager_avatar", ""));
                entity.setStatus(FormStandardEntity.FormStandardStatus.getTaskStatus(JSONUtils
                                    .getInt(jo, "status", 1)));
                entity.setUpdateEmployeeId(JSONUtils.getString(jo, "updated_by", ""));
                entity.setUpdateTime(JSONUtils.getLong(jo, "updateon_utc", 0));
                String listJson = JSONUtils.getString(jo, "attach_list", "");
                // Same wrapping as in build, applied per form, so a page of N forms runs N
                // attachment parses and inserts one row per attachment.
                listJson = "{\"code\":0,\"message\":\"0\",\"data\":" + listJson + "}";
                List<Object> dataList = ParserFactory.getParserResultList(
                            new SystemAttachmentBuilder(), new JSONObject(listJson));
                List<SystemAttachmentEntity> attachList = new ArrayList<SystemAttachmentEntity>();
                for (Object object : dataList) {
                    SystemAttachmentEntity dbEntity = (SystemAttachmentEntity) object;
                    dbEntity.setAppGuid(AppConstants.APP_APPROVAL_STANDARD);
                    dbEntity.setModuleName("app.form.standard");
                    systemAttachmentDao.insert(dbEntity);
                    attachList.add(dbEntity);
                }
                entity.setAttachmentList(attachList);
                list.add(entity);
            }
        }
        return list;
    }

}
