/*
 * Declares repeat-rule storage keyed by event id, with single-id and list forms for deletion and a
 * list-based update.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.TaskRepeatEntity;

import java.util.List;

public abstract class TaskRepeatTypeDaoI implements BaseDaoI<TaskRepeatEntity> {

    public abstract List<TaskRepeatEntity> getDataByEventId(int eventId); // 根据taskId获取一条

    public abstract boolean deleteByEventId(int eventId); // 根据eventId删除一条

    public abstract void updateByEventId(List<TaskRepeatEntity> taskRepeatEntityList);

    /**
     * Overload of deleteByEventId that takes the entities themselves instead of one event id.
     */
    public abstract boolean deleteByEventId(List<TaskRepeatEntity> taskRepeatEntityList); // 根据taskId删除一组数据

    public abstract boolean isExist(int id); // 判断id是否存在
}
