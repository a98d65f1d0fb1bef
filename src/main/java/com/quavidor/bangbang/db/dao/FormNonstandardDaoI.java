package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.bangbang.entity.FormNonstandardEntity.FormNonstandardStatus;

import java.util.List;

/**
 * <pre>
 *     desc   : 非标签核dao接口
 * </pre>
 */
public abstract class FormNonstandardDaoI implements BaseDaoI<FormNonstandardEntity> {
	/**
	 * 查询签核
	 * 
	 * @param id
	 * @return
	 */
	public abstract boolean isExist(int id);

	/**
	 * 我处理的签核
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public abstract List<FormNonstandardEntity> getIApproveList(String emlpoyeeId, int pageIndex, int pageSize);

	/**
	 * 我处理的签核 搜索
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @param key
	 * @return
	 */
	public abstract List<FormNonstandardEntity> getIApproveList(String emlpoyeeId, int pageIndex, int pageSize, String key);

	/**
	 * 我处理的签核——是否完结筛选
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @param status
	 * @param key
	 * @return
	 */
	public abstract List<FormNonstandardEntity> getIApproveList(String emlpoyeeId, int pageIndex, int pageSize,
			FormNonstandardStatus status, String key);

	/**
	 * 我发起的签核
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public abstract List<FormNonstandardEntity> getICreateList(String emlpoyeeId, int pageIndex, int pageSize);

	/**
	 * 我发起的签核——搜索
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @param key
	 * @return
	 */
	public abstract List<FormNonstandardEntity> getICreateList(String emlpoyeeId, int pageIndex, int pageSize, String key);

	/**
	 * 我发起的签核——是否完结筛选
	 * 
	 * @param emlpoyeeId
	 * @param pageIndex
	 * @param pageSize
	 * @param status
	 * @param key
	 * @return
	 */
	public abstract List<FormNonstandardEntity> getICreateList(String emlpoyeeId, int pageIndex, int pageSize,
			FormNonstandardStatus status, String key);

	/**
	 * 获取签核数量
	 * 
	 * @param companyId
	 * @param employeeId
	 * @param isFinished
	 * @param keyword
	 * @return
	 */
	public abstract int getFormNonstandardNum(int companyId, String employeeId, boolean isFinished, String keyword);

	/**
	 * 更新签核状态
	 * 
	 * @param id
	 * @param status
	 * @return
	 */
	public abstract boolean updateStatus(int id, FormNonstandardStatus status);
}
