/*
 * Abstract contract for chat groups on top of BaseDaoI. Groups are found by gid or int id, have
 * their name, type and avatar updated together, and record which employee is the current user and
 * which xmppId is the super administrator.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.entity.GroupEntity.GroupType;

import java.util.List;

/**
 * <pre>
 *     desc   : 群组dao接口
 *     </pre>
 */
public abstract class GroupDaoI implements BaseDaoI<GroupEntity> {

	/**
	 * Returns a list, so one gid can match more than one stored row.
	 */
	public abstract List<GroupEntity> getGroupListByGid(String gid);

	public abstract boolean isExist(int groupId);

	public abstract boolean updateCurrentUser(int clientId, String employeeId);

	public abstract boolean updateGroupInfo(int id, String name, GroupType type, String avatar);

	public abstract boolean updateCurrentUserEmployeeId(int groupId, String employeeId);

	/**
	 * 更新群超级管理员
	 *
	 * @param companyId
	 * @param gid
	 * @param xmppId
	 * @return
	 */
	public abstract boolean updateGroupAdminUser(int companyId, String gid, int xmppId);

	/**
	 * 获取群超级管理员Id
	 *
	 * @param clientId
	 * @return
	 */
	public abstract int getGroupAdminUserXmppId(int clientId);

	/**
	 * 获取群超级管理员Gid
	 *
	 * @param clientId
	 * @return
	 */
	public abstract String getGroupAdminUserGid(int clientId);

	/**
	 * Takes no id, unlike the per-group methods above.
	 */
	public abstract boolean clearAll();
}
