package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.FormStandardEntity.FormStandardStatus;

import java.util.List;

/**
 * <pre>
 *     desc   : 标准签核dao接口
 * </pre>
 */
public abstract class FormStandardDaoI implements BaseDaoI<FormStandardEntity> {
	/**
	 * 查询签核
	 * 
	 * @param id
	 * @return
	 */
	public abstract boolean isExist(int id);

	/**
	 * 待我处理的签核——待我处理
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public abstract List<FormStandardEntity> getIApproveList(String emlpoyeeId, int pageIndex, int pageSize);

	/**
	 * 待我处理的签核——待我处理——搜索
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @param key
	 * @return
	 */
	public abstract List<FormStandardEntity> getIApproveList(String emlpoyeeId, int pageIndex, int pageSize, String key);

	/**
	 * 待我处理的签核——待我处理——是否完结筛选
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @param status
	 * @param key
	 * @return
	 */
	public abstract List<FormStandardEntity> getIApproveList(String emlpoyeeId, int pageIndex, int pageSize,
			FormStandardStatus status, String key);

	/**
	 * 待我处理的签核——已处理
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public abstract List<FormStandardEntity> getIApprovedList(String emlpoyeeId, int pageIndex, int pageSize);

	/**
	 * 待我处理的签核——已处理——搜索
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @param key
	 * @return
	 */
	public abstract List<FormStandardEntity> getIApprovedList(String emlpoyeeId, int pageIndex, int pageSize, String key);

	/**
	 * 我发起的签核——待提交
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public abstract List<FormStandardEntity> getICreateList(String emlpoyeeId, int pageIndex, int pageSize);

	/**
	 * 我发起的签核——待提交——搜索
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @param key
	 * @return
	 */
	public abstract List<FormStandardEntity> getICreateList(String emlpoyeeId, int pageIndex, int pageSize, String key);

	/**
	 * 我发起的签核——待提交——是否完结筛选
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @param status
	 * @param key
	 * @return
	 */
	public abstract List<FormStandardEntity> getICreateList(String emlpoyeeId, int pageIndex, int pageSize,
			FormStandardStatus status, String key);

	/**
	 * 获取签核数量
	 * 
	 * @param companyId
	 * @param employeeId
	 * @param isFinished
	 * @param keyword
	 * @return
	 */
	public abstract int getFormStandardNum(int companyId, String employeeId, boolean isFinished, String keyword);

	/**
	 * 更新签核状态
	 * 
	 * @param id
	 * @param status
	 * @return
	 */
	public abstract boolean updateStatus(int id, FormStandardStatus status);
}
