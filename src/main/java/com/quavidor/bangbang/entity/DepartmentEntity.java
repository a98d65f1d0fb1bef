/*
 * Maps one department of a circle to a row of the department table, with its name, parent
 * department id, circle number and sort value. The departments form a tree through parentId.
 */
package com.quavidor.bangbang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavidor.lib.bean.BaseEntity;

/**
 * 圈子部门。parentId 为 0 时是顶级部门。
 */
@DatabaseTable(tableName = "department")
public class DepartmentEntity extends BaseEntity {

	/**
	 * Set by the code rather than generated, so each id must be unique across all stored
	 * departments.
	 */
	@DatabaseField(id = true, canBeNull = false)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private int parentId;
	@DatabaseField
	private int companyNo;
	@DatabaseField
	private int sort;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(int companyNo) {
		this.companyNo = companyNo;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public String toString() {
		return "DepartmentEntity [id=" + id + ", name=" + name + ", parentId=" + parentId
				+ ", companyNo=" + companyNo + ", sort=" + sort + "]";
	}
}
