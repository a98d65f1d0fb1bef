/*
 * Declares per-user schedule task storage: most queries and deletes take a uid, and tasks are
 * selected by status, by a timestamp window, or by a date string, with counts of all and completed
 * tasks over a period.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.ScheduleTaskEntity;

import java.util.List;

public abstract class ScheduleTaskDaoI implements BaseDaoI<ScheduleTaskEntity> {

    public abstract List<ScheduleTaskEntity> getTaskByStatus(String uid, ScheduleTaskEntity.ScheduleTaskStatus status); // 根据状态获取

    public abstract boolean deleteTaskByStatus(String uid, ScheduleTaskEntity.ScheduleTaskStatus status); // 删除任务状态

    public abstract boolean updateCompleteTime(int id, String completeTime); // 更新完成时间

    /**
     * Keyed by an int id, not a uid, unlike the status queries above.
     */
    public abstract boolean updateTaskStatus(int userInfoId, ScheduleTaskEntity.ScheduleTaskStatus status); // 更新任务状态

    public abstract boolean isExist(int id); // 根据id判断是否存在

    /**
     * Returns one user's tasks for the window bounded by beginTimeStamp and endTimeStamp.
     */
    public abstract List<ScheduleTaskEntity> getAllUserData(String currentUserId, long beginTimeStamp, long endTimeStamp);

    public abstract int getTaskCount(String datetime); // 形如2013-11-30
    public abstract boolean clearTaskByUser(String uid); // 清除uid下的所有task

    public abstract int getTaskCountByTime(String uid, long beginTime, long endTime); // 一段时间内的任务数量

    public abstract int getTaskCompleteByTime(String uid, long beginTime, long endTime); // 一段事件内的任务完成数量

    public abstract List<ScheduleTaskEntity> getAllTaskNormal(String uid); // 获取正常状态下的所有任务
}
