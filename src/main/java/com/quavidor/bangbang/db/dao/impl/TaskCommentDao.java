/*
 * Stores task comments through one shared ORMLite Dao wrapper, created on the first getInstance
 * call and reused afterwards. insert upserts by calling isExist before update or create; the other
 * methods build query or delete builders filtered on the id or taskId column. Every SQLException
 * is printed and turned into a null, false or no-op result instead of being thrown.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.db.dao.TaskCommentDaoI;
import com.quavidor.bangbang.entity.TaskCommentEntity;

import java.sql.SQLException;
import java.util.List;

/**
 * 任务评论管理
 * 
 */
public class TaskCommentDao extends TaskCommentDaoI {

	private static TaskCommentDaoI taskCommentManager = null;
	private Dao<TaskCommentEntity, Integer> taskCommentDao = null;

	public TaskCommentDao(Dao<TaskCommentEntity, Integer> taskCommentDao) {
		this.taskCommentDao = taskCommentDao;
	}

	/**
	 * 取得TaskCommentDao封装的接口实例
	 * */
	public static TaskCommentDaoI getInstance(
			Dao<TaskCommentEntity, Integer> taskCommentDao) {
		// Only the first call's Dao is kept; later calls get the same instance whatever they pass.
		if (taskCommentManager == null) {
			taskCommentManager = new TaskCommentDao(taskCommentDao);
		}
		return taskCommentManager;
	}

	/**
	 * An existing id is updated and true returned without checking that update; otherwise create
	 * must insert exactly one row, and a SQLException from create ends in false.
	 */
	@Override
	public boolean insert(TaskCommentEntity t) {
		boolean result = true;
		// 判断添加的评论是否存在
		if (isExist(t.getId())) {
			// 存在着更新
			update(t);
			return result;
		} else {
			try {
				if (taskCommentDao.create(t) != 1) {
					result = false;
				}
				return result;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean insert(List<TaskCommentEntity> list) {
		// True for any non-null list, an empty one included; the per-comment insert results are
		// ignored.
		boolean result = true;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				insert(list.get(i));
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean delete(TaskCommentEntity t) {
		// Only t's id decides which row is removed.
		return deleteById(t.getId());
	}

	@Override
	public boolean deleteById(int id) {
		boolean result = false;
		// 查找删除的评论

		DeleteBuilder<TaskCommentEntity, Integer> deleteBuilder = taskCommentDao
				.deleteBuilder();

		try {
			Where<TaskCommentEntity, Integer> where = deleteBuilder.where();
			where.eq("id", id);
			// False when no comment had this id as well as when the delete failed.
			if (deleteBuilder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void update(TaskCommentEntity t) {
		try {
			taskCommentDao.update(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateById(TaskCommentEntity t, int id) {
		// Changes the caller's object id before writing.
		t.setId(id);
		update(t);
	}

	@Override
	public TaskCommentEntity getDataById(int id) {
		TaskCommentEntity taskCommentEntity = null;
		QueryBuilder<TaskCommentEntity, Integer> queryBuilder = taskCommentDao.queryBuilder();
		try {
			Where<TaskCommentEntity, Integer> where = queryBuilder
					.where();
			where.eq("id", id);
			// Null when no comment has this id or the query fails.
			taskCommentEntity = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return taskCommentEntity;
	}

	@Override
	public List<TaskCommentEntity> getAllData() {
		List<TaskCommentEntity> commentList = null;
		QueryBuilder<TaskCommentEntity, Integer> queryBuilder = taskCommentDao
				.queryBuilder();
		try {
			// Null on failure, not an empty list.
			commentList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return commentList;
	}

	@Override
	public boolean isExist(int id) {
		boolean result = false;
		QueryBuilder<TaskCommentEntity, Integer> queryBuilder = taskCommentDao
				.queryBuilder();
		try {
			Where<TaskCommentEntity, Integer> where = queryBuilder
					.where();
			where.eq("id", id);
			// A failed count reads as not existing, which makes insert try create.
			long count = queryBuilder.countOf();
			if (count > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据任务taskId取得任务评论
	 * 
	 */
	@Override
	public List<TaskCommentEntity> getCommentByTaskId(int taskId) {
		List<TaskCommentEntity> commentList = null;
		QueryBuilder<TaskCommentEntity, Integer> queryBuilder = taskCommentDao
				.queryBuilder();
		try {
			// Descending by time, so the newest comment comes first.
			queryBuilder.orderBy("time", false);
			Where<TaskCommentEntity, Integer> where = queryBuilder
					.where();
			where.eq("taskId", taskId);
			commentList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return commentList;
	}

}
