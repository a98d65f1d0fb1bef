/*
 * Declares task comment storage: list comments for a task id and check whether a comment id
 * exists.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.TaskCommentEntity;

import java.util.List;

public abstract class TaskCommentDaoI implements BaseDaoI<TaskCommentEntity> {
    public abstract List<TaskCommentEntity> getCommentByTaskId(int taskId); // 根据任务id获取评论
    
    public abstract boolean isExist(int taskCommentId); // 判断是否存在
}
