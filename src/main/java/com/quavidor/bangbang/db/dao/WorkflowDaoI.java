/*
 * Declares workflow storage scoped by company number: list all or by status, delete or test
 * emptiness per company, check an id, and fetch by flow id string.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.WorkflowEntity;

import java.util.List;

public abstract class WorkflowDaoI implements BaseDaoI<WorkflowEntity> {
    public abstract List<WorkflowEntity> getListByCompanyNo(int companyNo);

    public abstract List<WorkflowEntity> getListByCompanyNo(int companyNo, WorkflowEntity.WorkflowStatus status);

    public abstract boolean deleteByCompanyNo(int companyNo);

    public abstract boolean isExist(int id);

    public abstract boolean isEmpty(int companyNo);

    public abstract WorkflowEntity getByFlowId(String flowId);
}
