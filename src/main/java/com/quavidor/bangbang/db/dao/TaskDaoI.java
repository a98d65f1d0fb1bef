/*
 * Declares task storage on top of the base contract. Queries select tasks by status, by a role
 * field name with uid and role, and by company and employee for tasks the user created or
 * received, split into not-completed and completed. Several overloads add a sub-task filter or a
 * count limit, and the max-update-time queries take the sub-task flag as a String. Separate
 * methods handle offline tasks and per-task counters for reminders, unread attachments and unread
 * comments.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.TaskEntity;

import java.util.List;

public abstract class TaskDaoI implements BaseDaoI<TaskEntity> {
    // 获取任务列表
    public abstract List<TaskEntity> getTaskByStatus(TaskEntity.TaskStatus status, int companyType);

    /**
     * Takes no companyType, so unlike getTaskByStatus it is not narrowed by company type.
     */
    public abstract boolean deleteTaskByStatus(TaskEntity.TaskStatus status);

    public abstract TaskEntity getTaskByIdAndStatus(int taskId, TaskEntity.TaskStatus status); // 根据taskId,TaskStatus获取task

    public abstract boolean updateTaskStatus(int id, TaskEntity.TaskStatus status); // 更新任务状态

    // 根据角色获取指定状态任务列表
    public abstract List<TaskEntity> getTaskByStatusAndRole(TaskEntity.TaskStatus status, String filedName, String uid, int role, int companyType);

    // 根据角色获取指定条件的任务列表
    public abstract List<TaskEntity> getTaskByRole(String filedName, String uid, int role, int companyType);

    public abstract boolean isExist(int id); // 判断id是否存在

    /**
     * Takes the latest comment text for the task as a String.
     */
    public abstract boolean updateTaskComment(int taskId, String lastComment); // 更新任务评论数量

    public abstract boolean updateIsHaveRemind(int id, boolean isHaveRemind); // 更新是否提醒

    /**
     * Takes a boolean direction flag rather than a new count, so callers never pass the number
     * itself.
     */
    public abstract boolean updateUnreadAttachNum(int id, boolean isAdd); // 更新任务的离线附件数目

    public abstract boolean updateUnreadCommentNum(int id, boolean isAdd); // 更新任务的离线评论数目

    // 获取离线数据task
    public abstract List<TaskEntity> getOutLineTask();

    /**
     * Returns an int rather than the boolean used by the other writes.
     */
    public abstract int insertOutLineTask(TaskEntity task); // 插入离线任务

    public abstract int getTaskNum(int companyId, String employeeId, boolean isHandle, String filedName); // 根据字段查看任务数量

    /**
     * The sub-task filter arrives as a String here, while the getTaskMyReceiveNotComplete
     * overloads take it as an int.
     */
    public abstract long getTaskMaxUpdateTime(int companyId,String employeeId,String hasSubTask, String filedName); // 根据companyId,employeeId获取任务的最大更新时间

    public abstract List<TaskEntity> getTaskMyCreateNotComplete(String employeeId, int companyId); // 根据personer获取我创建的未完成的任务列表

    public abstract long getTaskMyCreateMaxUpdateTime(int companyId, String employeeId, String hasSubTask); // 根据我创建的companyId,employeeId获取任务最大更新时间

    public abstract List<TaskEntity> getTaskMyCreateComplete(String employeeId, int companyId, TaskEntity.TaskStatus status); // 根据status获取我创建的已完成的任务列表

    public abstract List<TaskEntity> getTaskMyReceiveNotComplete(String employeeId, int companyId); // 根据人员信息获取我接收的未完成的任务列表

    public abstract List<TaskEntity> getTaskMyReceiveNotComplete(String employeeId, int companyId, int hasSubTask); // 根据人员信息获取我接收的未完成的任务列表

    public abstract List<TaskEntity> getTaskMyReceiveNotComplete(String employeeId, int companyId, int hasSubTask, int canSeeNum); // 根据可查看数目

    public abstract long getTaskMyReceiveMaxUpdateTime(int companyId, String employeeId, String hasSubTask); // 根据我接收的companyId,employeeId获取任务最大更新时间

    public abstract List<TaskEntity> getTaskMyReceiveComplete(String employeeId, int companyId, TaskEntity.TaskStatus status); // 根据状态获取我接收的已完成任务列表

    public abstract List<TaskEntity> getTaskByCompleteStatus(int companyId); // 根据登录用户companyId获取已完成的任务

    // 根据条件，运行人，时间区间，任务状态获取总数
    public abstract int getTaskCountByTimeAndStatus(long beginTimeStamp, long endTimeStamp, TaskEntity.TaskStatus status, int companyType);

    /**
     * Adds moreType to the canSeeNum overload below it; both serve the paged not-completed list of
     * created tasks.
     */
    public abstract List<TaskEntity> getTaskMyCreateNotComplete(String employeeId, int companyId, int canSeeNum, int moreType); // 分页根据可查看数目

    public abstract List<TaskEntity> getTaskMyCreateNotComplete(String employeeId, int companyId, int canSeeNum); // 根据可查看数目

    public abstract int getTaskTotalNum(long beginTimestamp, long endTimeStamp, String uid);

    public abstract int getTaskCompleteNum(long beginTimestamp, long endTimestamp, TaskEntity.TaskStatus status, String uid);

    public abstract int getTaskNotCompleteNum(String uid, boolean isToday);

}
