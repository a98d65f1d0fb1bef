/*
 * Persists a chat partner as a row of the chat_user table and converts between it and
 * UserInfoEntity. getChatUser copies a contact field by field and keys the row by the contact's
 * xmppId, and its list overload does the same for each element. transUserInfo goes the other way
 * and rebuilds a contact from the stored columns. The isOk and message pair travels only from
 * contact to chat user, never back.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天对象。id 为对方的 xmpp 用户号（UserInfoEntity 的 xmppId）。
 */
@DatabaseTable(tableName = "chat_user")
public class ChatUserEntity extends BaseEntity {

	/**
	 * The primary key is set by the code, not generated by the database, so two objects with the
	 * same id map to the same row.
	 */
	@DatabaseField(id = true, unique = true, canBeNull = false)
	private int id;
	@DatabaseField
	private String employeeId;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String userNo;
	@DatabaseField
	private int companyNo;
	@DatabaseField
	private String realName;
	@DatabaseField
	private String email;
	@DatabaseField
	private String mobile;
	@DatabaseField
	private String qq;
	@DatabaseField
	private String weixin;
	@DatabaseField
	private String headPic;
	@DatabaseField
	private String sign;
	/**
	 * Stored by the enum constant's name; a stored name that matches no constant reads back as
	 * NONE.
	 */
	@DatabaseField(unknownEnumName = "NONE")
	private UserInfoEntity.SexType sex;

	/**
	 * Not annotated, so neither field is a column, and after a read from the table both come back
	 * as false and null.
	 */
	private boolean isOk;
	private String message;

	/**
	 * 联系人转换为聊天对象
	 */
	public static ChatUserEntity getChatUser(UserInfoEntity user) {
		// The user must not be null. Phone, nameIndex, status, createTime, updateTime, moveReason
		// and the contact's own id are not carried over, because this table has no columns for
		// them.
		ChatUserEntity chatUser = new ChatUserEntity();
		chatUser.setId(user.getXmppId());
		chatUser.setEmployeeId(user.getEmployeeId());
		chatUser.setUid(user.getUid());
		chatUser.setUserNo(user.getUserNo());
		chatUser.setCompanyNo(user.getCompanyNo());
		chatUser.setRealName(user.getRealName());
		chatUser.setEmail(user.getEmail());
		chatUser.setMobile(user.getMobile());
		chatUser.setQq(user.getQq());
		chatUser.setWeixin(user.getWeixin());
		chatUser.setHeadPic(user.getHeadPic());
		chatUser.setSign(user.getSign());
		chatUser.setSex(user.getSex());
		chatUser.setOk(user.isOk());
		chatUser.setMessage(user.getMessage());
		return chatUser;
	}

	/**
	 * A null list gives an empty list, not null. Otherwise the result keeps the input order with
	 * one entry per element, so every element must be non-null.
	 */
	public static List<ChatUserEntity> getChatUser(List<UserInfoEntity> users) {
		List<ChatUserEntity> chatUsers = new ArrayList<ChatUserEntity>();
		if (users != null) {
			for (UserInfoEntity user : users) {
				chatUsers.add(getChatUser(user));
			}
		}
		return chatUsers;
	}

	/**
	 * 聊天对象转换为联系人
	 */
	public static UserInfoEntity transUserInfo(ChatUserEntity chatUser) {
		// The new contact's id stays 0 and its isOk and message keep their defaults; only the
		// stored columns are copied back, and this row's id becomes xmppId.
		UserInfoEntity user = new UserInfoEntity();
		user.setXmppId(chatUser.getId());
		user.setEmployeeId(chatUser.getEmployeeId());
		user.setUid(chatUser.getUid());
		user.setUserNo(chatUser.getUserNo());
		user.setCompanyNo(chatUser.getCompanyNo());
		user.setRealName(chatUser.getRealName());
		user.setEmail(chatUser.getEmail());
		user.setMobile(chatUser.getMobile());
		user.setQq(chatUser.getQq());
		user.setWeixin(chatUser.getWeixin());
		user.setHeadPic(chatUser.getHeadPic());
		user.setSign(chatUser.getSign());
		user.setSex(chatUser.getSex());
		return user;
	}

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

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public int getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(int companyNo) {
		this.companyNo = companyNo;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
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

	public UserInfoEntity.SexType getSex() {
		return sex;
	}

	public void setSex(UserInfoEntity.SexType sex) {
		this.sex = sex;
	}

	/**
	 * Prints only the identifying and status fields; email, mobile, headPic and the other contact
	 * details are left out.
	 */
	@Override
	public String toString() {
		return "ChatUserEntity [id=" + id + ", employeeId=" + employeeId + ", uid=" + uid
				+ ", realName=" + realName + ", companyNo=" + companyNo + ", isOk=" + isOk
				+ ", message=" + message + "]";
	}
}
