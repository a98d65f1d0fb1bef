/*
 * Pairs a group with a flag where true means it was joined and false means it was left.
 */
package com.quavidor.bangbang.event;

import com.quavidor.bangbang.entity.GroupEntity;

public class GroupEvent {
	private GroupEntity groupInfo;
	private boolean isJoin;//false-退出， true-加入

	/**
	 * Leaves groupInfo null and isJoin false, so this event reads as a leave until it is set.
	 */
	public GroupEvent() {
	}
	
	public GroupEvent(GroupEntity groupData, boolean isJoin) {
		super();
		this.groupInfo = groupData;
		this.isJoin = isJoin;
	}

	public GroupEntity getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupEntity groupInfo) {
		this.groupInfo = groupInfo;
	}



	public boolean isJoin() {
		return isJoin;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	@Override
	public String toString() {
		return "GroupEvent [groupInfo=" + groupInfo + ", isJoin=" + isJoin + "]";
	}

	
	
}
