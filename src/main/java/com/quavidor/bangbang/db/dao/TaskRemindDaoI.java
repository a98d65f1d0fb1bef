/*
 * Declares task reminder storage: synced reminders read and deleted by task id, offline reminders
 * kept separately per task, and time-based queries that take a timestamp and the current uid.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.TaskRemindEntity;

import java.util.List;

public abstract class TaskRemindDaoI implements BaseDaoI<TaskRemindEntity> {

    public abstract List<TaskRemindEntity> getDataByTaskId(int taskId); // 根据任务id获取一条数据

    public abstract boolean deleteByTaskId(int taskId); // 根据任务id删除提醒

    public abstract List<TaskRemindEntity> getDataByTimeAndUid(long currentTime, String currentUid); // 根据时间戳去获取提醒

    public abstract boolean insertOutLineTaskRemind(TaskRemindEntity taskRemindEntity); // 插入离线提醒

    /**
     * Lists the offline reminders stored for one task id, as added by insertOutLineTaskRemind.
     */
    public abstract List<TaskRemindEntity> getOutLineTaskRemindByTaskId(int taskId);

    public abstract boolean deleteOutLineTaskRemind(); // 删除所有的离线数据

    public abstract boolean deleteOutLineTaskRemindByTaskId(int taskId); // 删除该taskId的离线任务提醒

    public abstract boolean isExistTaskRemind(int taskId); // 判断task是否添加了离线提醒

    public abstract boolean isExist(int id); // 判断id是否存在

    public abstract List<TaskRemindEntity> getDataByTime(long currentTimestamp, String currentUid); // 根据当前时分需要的提醒

}
