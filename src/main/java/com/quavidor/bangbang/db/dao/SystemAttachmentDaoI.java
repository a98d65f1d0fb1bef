/*
 * Declares attachment lookups by a primary id and a type string, plus an existence check by int
 * id.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.SystemAttachmentEntity;

import java.util.List;

public abstract class SystemAttachmentDaoI implements BaseDaoI<SystemAttachmentEntity> {
    public abstract List<SystemAttachmentEntity> getListByPrimaryId(String primaryId, String type);
    public abstract boolean isExist(int id);
}
