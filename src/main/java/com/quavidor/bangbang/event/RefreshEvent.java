/*
 * Asks listeners to refresh. It carries a flag, a RefreshType telling what to refresh, and an
 * optional object. The field initializers already give false and DEFAULT, and the no-arg
 * constructor sets the same values again.
 */
package com.quavidor.bangbang.event;

public class RefreshEvent {
	private boolean isRefresh = false;
	private RefreshType refreshType = RefreshType.DEFAULT;
	private Object object;

	public enum RefreshType {
		DEFAULT, REFRESH_TASK, REFRESH_TASK_NUM, REFRESH_TASK_STATUS, REFRESH_CANLENER_COMPLETE, REFRESH_CANLENER_ADD, REFRESH_CANLENER_DELETE, REFRESH_CANLENER_REFRESH, REFRESH_GROUP_INFO, REFRESH_GROUP, REFRESH_CANLENER_ALL, REFRESH_FORM_NONSTANDARD, REFRESH_FORM_STANDARD
	}

	public RefreshEvent() {
		isRefresh = false;
		refreshType = RefreshType.DEFAULT;
	}

	/**
	 * A null refreshType passed here replaces the DEFAULT value. The object field can be set only
	 * through setObject.
	 */
	public RefreshEvent(boolean isRefresh, RefreshType refreshType) {
		super();
		this.isRefresh = isRefresh;
		this.refreshType = refreshType;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public RefreshType getRefreshType() {
		return refreshType;
	}

	public void setRefreshType(RefreshType refreshType) {
		this.refreshType = refreshType;
	}

}
