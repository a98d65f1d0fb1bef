/*
 * Describes one circle the user belongs to or has applied to: its number, name, picture and the
 * user's member status, plus an isOk flag and a message. It is plain data with no table mapping.
 * GroupStatus turns the server's numeric member status into an enum.
 */
package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

/**
 * 用户所在的圈子及其在圈子中的状态
 */
public class GroupAllEntity extends BaseEntity {

	/**
	 * 圈子编号（company_no）
	 */
	private int id;
	private String name;
	private String groupPic;
	private GroupStatus status;

	private boolean isOk;
	private String message;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public boolean isOk() {
		return isOk;
	}

	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupPic() {
		return groupPic;
	}

	public void setGroupPic(String groupPic) {
		this.groupPic = groupPic;
	}

	public GroupStatus getStatus() {
		return status;
	}

	public void setStatus(GroupStatus status) {
		this.status = status;
	}

	/**
	 * The codes are the user's member status in the circle: 0 join applied, 1 member, 4 exit
	 * applied. Any other code (2 exited, 3 refused) gives DEFAULT, from which the user may apply.
	 */
	public enum GroupStatus {
		AUTHSTR(0), INSERVICE(1), QUITTING(4), DEFAULT(-1);

		int status;

		GroupStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Maps codes with a switch. Each constant's own code maps back to it:
		 * getGroupStatus(QUITTING.getStatus()) is getGroupStatus(4), which gives QUITTING, and -1
		 * falls to default, which gives DEFAULT again.
		 */
		public static GroupStatus getGroupStatus(int status) {
			GroupStatus groupStatus;
			switch (status) {
			case 0:
				groupStatus = AUTHSTR;
				break;
			case 1:
				groupStatus = INSERVICE;
				break;
			case 4:
				groupStatus = QUITTING;
				break;
			default:
				groupStatus = DEFAULT;
				break;
			}
			return groupStatus;
		}
	}
}
