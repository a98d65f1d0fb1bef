/*
 * Stores one group as an ORMLite row in the group table, keyed by a caller-supplied id and tied to
 * the current user through currentUserUid, a column the table requires. The isOk and message
 * fields are not persisted and only carry a result with the object. The nested GroupType enum
 * turns a numeric type code into a constant or into a label from the group_type string array.
 * Out-of-range codes go to TYPE_OTHER and to the array's last entry, respectively.
 */
package com.quavidor.bangbang.entity;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.bangbang.R;
import com.quavidor.lib.bean.BaseEntity;

/**
 * 小组
 */
@DatabaseTable(tableName = "group")
public class GroupEntity extends BaseEntity {

	@DatabaseField(id = true, unique = true, canBeNull = false)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String groupPic;
	@DatabaseField(unknownEnumName="TYPE_OTHER")
	private GroupType groupType;
	
	@DatabaseField
	private String adminUserUid;
	/**
	 * With canBeNull = false, ORMLite rejects an insert or update while this field is null, so it
	 * must be set before saving.
	 */
	@DatabaseField(canBeNull = false)
	private String currentUserUid;
	@DatabaseField
	private String currentUserEid;
	
	@DatabaseField
    private int adminUserXmppId;
	
	@DatabaseField
	private boolean isDefault;

	private boolean isOk;
	private String message;

	public String getCurrentUserEid() {
		return currentUserEid;
	}

	public void setCurrentUserEid(String currentUserEid) {
		this.currentUserEid = currentUserEid;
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

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getGroupPic() {
		return groupPic;
	}

	public void setGroupPic(String groupPic) {
		this.groupPic = groupPic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GroupType getGroupType() {
		return groupType;
	}

	public void setGroupType(GroupType groupType) {
		this.groupType = groupType;
	}

	public String getAdminUserUId() {
		return adminUserUid;
	}

	public void setAdminUserUId(String adminUserUId) {
		this.adminUserUid = adminUserUId;
	}

	public String getCurrentUserUid() {
		return currentUserUid;
	}

	public void setCurrentUserUid(String currentUserUid) {
		this.currentUserUid = currentUserUid;
	}
	
	public int getAdminUserXmppId() {
		return adminUserXmppId;
	}

	public void setAdminUserXmppId(int adminUserXmppId) {
		this.adminUserXmppId = adminUserXmppId;
	}
	
	@Override
	public String toString() {
		return "GroupEntity [id=" + id + ", name=" + name + ", groupPic="
				+ groupPic + ", groupType=" + groupType + ", adminUserUid="
				+ adminUserUid + ", currentUserUid=" + currentUserUid
				+ ", currentUserEid=" + currentUserEid 
				+ ", isOk=" + isOk
				+ ", message=" + message + "]";
	}

	public enum GroupType {

		DEFAULT(0), TYPE_SOE(1), TYPE_PRIVATE(2), TYPE_PUBLIC(3), TYPE_JOINT_STOCK(
				4), TYPE_FOREIGN(5), TYPE_OTHER(6);

		int type;

		GroupType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		/**
		 * Codes 1 to 6 map to their constants, and 0, negative and larger values also fall to
		 * TYPE_OTHER, so DEFAULT is never returned. For example, getGroupType(4) gives
		 * TYPE_JOINT_STOCK, and getGroupType(0) gives TYPE_OTHER.
		 */
		public static GroupType getGroupType(int groupType) {
			GroupType type;
			switch (groupType) {
			case 1:
				type = TYPE_SOE;
				break;
			case 2:
				type = TYPE_PRIVATE;
				break;
			case 3:
				type = TYPE_PUBLIC;
				break;
			case 4:
				type = TYPE_JOINT_STOCK;
				break;
			case 5:
				type = TYPE_FOREIGN;
				break;
			case 6:
				type = TYPE_OTHER;
				break;

			default:
				type = TYPE_OTHER;
				break;
			}

			return type;
		}

		/**
		 * Takes the raw code, not a constant. Codes 1 to 6 index one below themselves, so 3 reads
		 * arrays[2], while 0, negatives and codes above 6 read the last element. The array needs
		 * at least six entries for code 6 to resolve.
		 */
		public static String getGroupTypeString(Context context, int groupType) {
			String[] arrays = context.getResources().getStringArray(R.array.group_type);
			return groupType > 0 && groupType <= 6 ? arrays[groupType-1] : arrays[arrays.length-1]; 
		}
	}
}
