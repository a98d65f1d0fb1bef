/*
 * Stores a circle member as a row of user_info with identity and contact columns, the pinyin name
 * index, the membership status, creation and update times and a move reason. The signed-in user's
 * row is marked through isCurrentUser. The class also implements Comparator, so any instance, even
 * a freshly built one, can sort a contact list by name index. ChatUserEntity converts to and from
 * this type. isOk and message hold a status and a message without being columns.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

import java.util.Comparator;

/**
 * 用户（圈子成员）信息。当前登录用户的信息固定存放在 id 为 -1 的行中。
 * Also the comparator the contact list sorts by: nameIndex, ignoring case.
 */
@DatabaseTable(tableName = "user_info")
public class UserInfoEntity extends BaseEntity implements Comparator<UserInfoEntity> {

	/**
	 * The employee id from the server, or -1 for the current user's row.
	 */
	@DatabaseField(id = true, unique = true, canBeNull = false)
	private int id;
	@DatabaseField
	private String employeeId;
	@DatabaseField
	private String uid;
	/**
	 * The chat (xmpp) user number, read from JSON "user_no".
	 */
	@DatabaseField
	private int xmppId;
	/**
	 * The "bang number", read from JSON "user_name".
	 */
	@DatabaseField
	private String userNo;
	@DatabaseField
	private String email;
	@DatabaseField
	private String realName;
	/**
	 * phone is kept apart from mobile, and getChatUser does not carry it into ChatUserEntity.
	 */
	@DatabaseField
	private String phone;
	@DatabaseField
	private String mobile;
	@DatabaseField
	private String weixin;
	@DatabaseField
	private String qq;
	@DatabaseField
	private String headPic;
	@DatabaseField
	private String sign;
	/**
	 * Stored by the constant's name; a stored name that matches no constant reads back as NONE.
	 */
	@DatabaseField(unknownEnumName = "NONE")
	private SexType sex;
	/**
	 * 姓名拼音首字母
	 */
	@DatabaseField
	private String nameIndex;
	@DatabaseField
	private int companyNo;
	/**
	 * createTime and updateTime are raw longs; this class fixes no unit for them.
	 */
	@DatabaseField
	private long createTime;
	@DatabaseField
	private long updateTime;
	/**
	 * 成员状态：0 申请加入，1 成员，2 已退出，3 拒绝加入，4 申请退出
	 */
	@DatabaseField
	private int status;
	@DatabaseField
	private String moveReason;
	/**
	 * Named like the column the DAO queries; written through setCurrentUser.
	 */
	@DatabaseField(defaultValue = "0")
	private boolean isCurrentUser;

	/**
	 * Not annotated, so both stay in memory only. ChatUserEntity.getChatUser copies them, but
	 * transUserInfo does not restore them.
	 */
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

	public boolean isCurrentUser() {
		return isCurrentUser;
	}

	public void setCurrentUser(boolean isCurrentUser) {
		this.isCurrentUser = isCurrentUser;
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

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getXmppId() {
		return xmppId;
	}

	public void setXmppId(int xmppId) {
		this.xmppId = xmppId;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public SexType getSex() {
		return sex;
	}

	public void setSex(SexType sex) {
		this.sex = sex;
	}

	public String getNameIndex() {
		return nameIndex;
	}

	public void setNameIndex(String nameIndex) {
		this.nameIndex = nameIndex;
	}

	public int getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(int companyNo) {
		this.companyNo = companyNo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMoveReason() {
		return moveReason;
	}

	public void setMoveReason(String moveReason) {
		this.moveReason = moveReason;
	}

	/**
	 * Orders by nameIndex, ignoring case; a missing index sorts first.
	 */
	@Override
	public int compare(UserInfoEntity lhs, UserInfoEntity rhs) {
		// Reads only the two arguments and never this instance's fields, so the comparator's own
		// data does not matter. Example: indexes "b" and "A" give "b".compareToIgnoreCase("A") >
		// 0, so "A" sorts first; "a" and "A" compare equal and keep their list order under a
		// stable sort.
		String l = lhs.getNameIndex() == null ? "" : lhs.getNameIndex();
		String r = rhs.getNameIndex() == null ? "" : rhs.getNameIndex();
		// compareToIgnoreCase goes character by character, so an index such as "AB" sorts after
		// "A" and before "B".
		return l.compareToIgnoreCase(r);
	}

	/**
	 * Prints the ids, names and status but no contact details or times.
	 */
	@Override
	public String toString() {
		return "UserInfoEntity [id=" + id + ", employeeId=" + employeeId + ", uid=" + uid
				+ ", xmppId=" + xmppId + ", userNo=" + userNo + ", realName=" + realName
				+ ", companyNo=" + companyNo + ", status=" + status + ", isOk=" + isOk
				+ ", message=" + message + "]";
	}

	public enum SexType {
		NONE(0), MALE(1), FEMALE(2);

		/**
		 * The numeric code, 0, 1 or 2 for NONE, MALE and FEMALE, which getType returns.
		 */
		int type;

		SexType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		/**
		 * Any code other than 1 or 2 (the parsers pass -1 for a missing "sex") gives NONE.
		 */
		public static SexType getSex(int type) {
			// Example: getSex(2) returns FEMALE, and getSex(0) falls to default and returns NONE,
			// so each constant's own code maps back to it.
			SexType sex;
			switch (type) {
			case 1:
				sex = MALE;
				break;
			case 2:
				sex = FEMALE;
				break;
			default:
				sex = NONE;
				break;
			}
			return sex;
		}
	}
}
