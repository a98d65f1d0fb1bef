package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.FormStandardRecordEntity;

import java.util.List;

/**
 * <pre>
 *     desc   : 标准签核回复dao接口
 * </pre>
 */
public abstract class FormStandardRecordDaoI implements BaseDaoI<FormStandardRecordEntity> {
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
	public abstract List<FormStandardRecordEntity> getRecordListByFormId(String formId);

	/**
	 * 获取所有回复
	 * 
	 * @param formId
	 * @return
	 */
	public abstract List<FormStandardRecordEntity> getRecordListByFormId(String formId, int pageSize, String laterTime);

	/**
	 * 获取正在处理的回复对象
	 * 
	 * @param formId
	 * @return
	 */
	public abstract FormStandardRecordEntity getApprovingRecord(String formId, String employeeId);

	/**
	 * 是否可以处理
	 * 
	 * @param formId
	 * @return
	 */
	public abstract boolean canApprove(String formId, String employeeId);

	/**
	 * 下一个处理人头像
	 * 
	 * @param formId
	 * @return
	 */
	public abstract String getNextApproveAvatar(String formId);

	/**
	 * 是否有回复
	 * 
	 * @param formId
	 * @return
	 */
	public abstract boolean isHasRecord(String formId);
}
