package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.FormNonstandardRecordEntity;

import java.util.List;

/**
 * <pre>
 *     desc   : 非标签核回复dao接口
 * </pre>
 */
public abstract class FormNonstandardRecordDaoI implements BaseDaoI<FormNonstandardRecordEntity> {
	/**
	 * 查询回复
	 * 
	 * @param id
	 * @return
	 */
	public abstract boolean isExist(int id);

	/**
	 * 获取所有回复
	 * 
	 * @param formId
	 * @return
	 */
	public abstract List<FormNonstandardRecordEntity> getRecordListByFormId(String formId);

	/**
	 * 获取所有回复
	 * 
	 * @param formId
	 * @return
	 */
	public abstract List<FormNonstandardRecordEntity> getRecordListByFormId(String formId, int pageSize, String laterDate);
}
