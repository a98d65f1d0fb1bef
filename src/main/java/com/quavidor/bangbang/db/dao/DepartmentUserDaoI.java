/*
 * Abstract contract for department-employee link rows. It adds list updates and lookups or
 * deletions keyed by department id, group id or String employee id. BaseDaoI's updateById,
 * getDataById and getAllData are not re-declared, but they stay abstract for subclasses to
 * implement.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.DepartmentUserEntity;

import java.util.List;

public abstract class DepartmentUserDaoI implements BaseDaoI<DepartmentUserEntity> {
	@Override
	public abstract boolean insert(DepartmentUserEntity departmentUser);

	@Override
	public abstract boolean insert(List<DepartmentUserEntity> list);

	@Override
	public abstract boolean delete(DepartmentUserEntity DepartmentUserEntity);

	@Override
	public abstract boolean deleteById(int id);

	@Override
	public abstract void update(DepartmentUserEntity departmentUser);

	public abstract void update(List<DepartmentUserEntity> list);

	public abstract List<DepartmentUserEntity> getEmployeesByDepartmentId(int departmentId);

	public abstract boolean deleteEmployeesByDepartmentId(int departmentId);

	public abstract boolean deleteEmployeesByGroupId(int groupId);

	/**
	 * Finds a single row by the pair of department id and employee id, since one employee can
	 * belong to several departments.
	 */
	public abstract DepartmentUserEntity getDataByDepartmentIdAndEmployeeId(int departmentId,
			String employeeId);

	public abstract boolean deleteByEmployeeId(String employeeId);
	public abstract boolean isEmpty();
	public abstract boolean isExist(int id);
}
