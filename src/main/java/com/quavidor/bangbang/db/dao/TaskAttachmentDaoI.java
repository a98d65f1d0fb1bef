/*
 * Declares storage for task attachments in two sets: synced rows read and cleared by task id, and
 * offline rows inserted with a user id and later read or removed by task or all at once.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.TaskAttachmentEntity;

import java.util.List;

public abstract class TaskAttachmentDaoI implements BaseDaoI<TaskAttachmentEntity> {
    public abstract List<TaskAttachmentEntity> getDataByTaskId(int taskId); // 根据任务id获取list

    public abstract boolean deleteByTaskID(int taskId); // 根据任务id删除,用于重新拉取服务器数据，先清空

    public abstract boolean updateFilePath(int id, String filePath); // 更新文件路径

    public abstract boolean isExist(int id); // 检测id是否存在

    public abstract boolean insertOutLineFile(int currentUserId, TaskAttachmentEntity taskAttachmentEntity); // 插入离线附件task

    public abstract List<TaskAttachmentEntity> getOutLineFileByTaskId(int taskId); // 根据任务id获取离线task

    public abstract boolean deleteOutLineFileByTaskId(int taskId); // 根据任务id删除离线的task

    public abstract boolean deleteOutLineFileAll(); // 删除所有离线数据
}
