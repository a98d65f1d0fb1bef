/*
 * Standalone abstract contract, not based on BaseDaoI, for storing group notices by int id. They
 * can be read all together, per company, or as a company's latest ones.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.GroupNoticeEntity;

import java.util.List;

/**
 * <pre>
 *     desc   : 集团通知dao 接口
 * </pre>
 */
public abstract class GroupNoticeDaoI {

	public abstract boolean insert(GroupNoticeEntity noticeEntity);

	public abstract boolean insert(List<GroupNoticeEntity> list);

	public abstract GroupNoticeEntity getById(int id);

	public abstract List<GroupNoticeEntity> getNoticeListByCompanyId(int companyId);

	public abstract List<GroupNoticeEntity> getNoticeList();

	public abstract boolean isExist(int id);

	public abstract List<GroupNoticeEntity> getLastNoticeList(int companyId);
	
}
