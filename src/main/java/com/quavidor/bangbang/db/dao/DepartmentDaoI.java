/*
 * Re-declares every BaseDaoI method as abstract for departments and adds tree-style queries: root
 * departments of a company, children of a parent id, and bulk removal per company. Nothing here
 * has a body, so a concrete subclass must implement all of them.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.DepartmentEntity;

import java.util.List;

public abstract class DepartmentDaoI implements BaseDaoI<DepartmentEntity> {

	@Override
	public abstract boolean insert(DepartmentEntity department);

	@Override
	public abstract boolean insert(List<DepartmentEntity> list);

	@Override
	public abstract boolean delete(DepartmentEntity DepartmentEntity);

	@Override
	public abstract boolean deleteById(int id);

	@Override
	public abstract void update(DepartmentEntity department);

	@Override
	public abstract void updateById(DepartmentEntity department, int id);

	@Override
	public abstract DepartmentEntity getDataById(int id);

	@Override
	public abstract List<DepartmentEntity> getAllData();

	public abstract List<DepartmentEntity> getRootDepartmentList(int companyId);

	public abstract boolean deleteAllDepartmentByGroupId(int companyId);

	public abstract List<DepartmentEntity> getChildrenListByParentId(int id);

	public abstract boolean clearAll();
	
	public abstract boolean isEmpty();
	public abstract String getNameById(int id);
	/**
	 * Checks by parent id, while isDepartmentExist and isExist check by a department's own id.
	 */
	public abstract boolean departmentParentIsExist(int parentId);
	public abstract boolean isDepartmentExist(int departmentId);
	public abstract boolean isExist(int id);
}
