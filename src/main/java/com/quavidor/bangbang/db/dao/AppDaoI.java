/*
 * Abstract contract for stored app entries keyed by a String appId; it does not extend BaseDaoI.
 * Besides insert, update and removal, it keeps the full app list apart from a "my app" list, and
 * ids are added to or removed from that list one at a time.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.AppEntity;

import java.util.List;

public abstract class AppDaoI {

	public abstract boolean insert(AppEntity app);

	public abstract boolean insert(List<AppEntity> apps);

	public abstract List<AppEntity> getAllAppList();

	public abstract List<AppEntity> getMyAppList();

	public abstract AppEntity getAppInfo(String appId);

	public abstract boolean removeById(String appId);

	public abstract boolean removeAll();

	public abstract boolean isExist(String appId);

	public abstract boolean addToMyAppList(String appId);

	public abstract boolean removeFromMyAppList(String appId);

	public abstract boolean update(AppEntity app);
}
