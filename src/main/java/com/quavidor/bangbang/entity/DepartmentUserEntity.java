/*
 * Records that one employee belongs to one department, as a row of department_user that links
 * departmentId to employeeId within a circle (companyNo). A ChatUserEntity can be attached in
 * memory, but only the four annotated fields reach the database.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

/**
 * 部门成员
 */
@DatabaseTable(tableName = "department_user")
public class DepartmentUserEntity extends BaseEntity {

	/**
	 * Supplied by the code, not generated by the database.
	 */
	@DatabaseField(id = true, canBeNull = false)
	private int id;
	@DatabaseField
	private int departmentId;
	/**
	 * Declared NOT NULL, so every row must name an employee; inserting a member with a null
	 * employeeId fails in the database.
	 */
	@DatabaseField(canBeNull = false)
	private String employeeId;
	@DatabaseField
	private int companyNo;

	/**
	 * The member's chat user, looked up by employeeId; not stored and may be null.
	 */
	private ChatUserEntity employeeEntity;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public int getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(int companyNo) {
		this.companyNo = companyNo;
	}

	public ChatUserEntity getEmployeeEntity() {
		return employeeEntity;
	}

	public void setEmployeeEntity(ChatUserEntity employeeEntity) {
		this.employeeEntity = employeeEntity;
	}

	@Override
	public String toString() {
		return "DepartmentUserEntity [id=" + id + ", departmentId=" + departmentId
				+ ", employeeId=" + employeeId + ", companyNo=" + companyNo + "]";
	}
}
