/*
 * Stores task attachments through an ORMLite Dao held by one shared instance: getInstance builds
 * it on the first call and returns that same object afterwards. Each read, delete or path update
 * builds a fresh builder filtered on the id or taskId column. Every SQLException is printed and
 * turned into a null, false or no-op result rather than thrown. insert works as an upsert by
 * calling isExist before choosing update or create. Offline attachments are told apart by negative
 * ids, handed out one below the current smallest by getOutLineMinId, so the offline queries select
 * them with id < 0.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.db.dao.TaskAttachmentDaoI;
import com.quavidor.bangbang.entity.TaskAttachmentEntity;

import java.sql.SQLException;
import java.util.List;

/**
 * 任务附件管理
 * 
 */
public class TaskAttachmentDao extends TaskAttachmentDaoI{


	/**
	 * Shared by every getInstance caller; once set it is never replaced.
	 */
	private static TaskAttachmentDaoI attachmentManager = null;
	private Dao<TaskAttachmentEntity, Integer> attachmentDao = null;

	public TaskAttachmentDao(Dao<TaskAttachmentEntity, Integer> attachmentDao) {
		this.attachmentDao = attachmentDao;
	}

	/**
	 * 取得TaskAttachmentDao封装的接口实例
	 * */
	public static TaskAttachmentDaoI getInstance(
			Dao<TaskAttachmentEntity, Integer> attachmentDao) {
		// Only the first call's Dao is kept; later calls return the existing instance whatever Dao
		// they pass.
		if (attachmentManager == null) {
			attachmentManager = new TaskAttachmentDao(attachmentDao);
		}
		return attachmentManager;
	}

	/**
	 * Upserts by id: an existing row is overwritten through update and true is returned without
	 * checking that update, otherwise create must add exactly one row. A SQLException from create
	 * falls through to the final return false.
	 */
	@Override
	public boolean insert(TaskAttachmentEntity t) {
		boolean result = true;
		// 判断添加的文件是否存在
		if (isExist(t.getId())) {
			// 存在着更新
			update(t);
			return result;
		} else {
			try {
				// create returns the number of rows inserted, so anything other than 1 counts as
				// failure.
				if (attachmentDao.create(t) != 1) {
					result = false;
				}
				return result;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 批量插入附件
	 * 
	 */
	@Override
	public boolean insert(List<TaskAttachmentEntity> list) {
		// The result only records whether the list was non-null; each item's insert outcome is
		// discarded, so an empty list or one with failing items still yields true.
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

	/**
	 * 删除附件
	 * 
	 */
	@Override
	public boolean delete(TaskAttachmentEntity t) {
		// Only t's id is used, so its other fields need not match the stored row.
		return deleteById(t.getId());
	}

	/**
	 * 删除附件
	 * 
	 */
	@Override
	public boolean deleteById(int id) {
		boolean result = false;
		// 查找删除的文件

		DeleteBuilder<TaskAttachmentEntity, Integer> deleteBuilder = attachmentDao
				.deleteBuilder();

		try {
			Where<TaskAttachmentEntity, Integer> where = deleteBuilder.where();
			where.eq("id", id);
			// delete returns the number of rows removed, so false means either no row had this id
			// or the statement failed.
			if (deleteBuilder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The Dao update matches on the entity's id; its row count and any SQLException are not passed
	 * back to the caller.
	 */
	@Override
	public void update(TaskAttachmentEntity t) {
		try {
			attachmentDao.update(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateById(TaskAttachmentEntity t, int id) {
		// Overwrites t's id in place, so the caller's object keeps the new id after the call.
		t.setId(id);
		update(t);
	}

	@Override
	public TaskAttachmentEntity getDataById(int id) {
		TaskAttachmentEntity attachmentEntity = null;
		QueryBuilder<TaskAttachmentEntity, Integer> queryBuilder = attachmentDao
				.queryBuilder();
		try {
			Where<TaskAttachmentEntity, Integer> where = queryBuilder.where();
			where.eq("id", id);
			// queryForFirst gives null when no row matches; null is also returned after a
			// SQLException.
			attachmentEntity = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return attachmentEntity;
	}

	@Override
	public List<TaskAttachmentEntity> getAllData() {
		List<TaskAttachmentEntity> attachmentList = null;
		QueryBuilder<TaskAttachmentEntity, Integer> queryBuilder = attachmentDao
				.queryBuilder();
		try {
			// On a SQLException the list stays null rather than empty, so callers must check for
			// null.
			attachmentList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return attachmentList;
	}

	@Override
	public boolean isExist(int id) {
		boolean result = false;
		QueryBuilder<TaskAttachmentEntity, Integer> queryBuilder = attachmentDao
				.queryBuilder();
		try {
			Where<TaskAttachmentEntity, Integer> where = queryBuilder.where();
			where.eq("id", id);
			// Counts rows instead of loading one; a failed count leaves the result false, which
			// insert then treats as a new row.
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
	 * 根据任务taskId取得该项任务的附件
	 * 
	 */
	@Override
	public List<TaskAttachmentEntity> getDataByTaskId(int taskId) {
		List<TaskAttachmentEntity> attachmentList = null;
		QueryBuilder<TaskAttachmentEntity, Integer> queryBuilder = attachmentDao
				.queryBuilder();
		try {
			// Descending order puts the newest attachment first.
			queryBuilder.orderBy("createTime", false);
			Where<TaskAttachmentEntity, Integer> where = queryBuilder.where();
			where.eq("taskId", taskId);
			attachmentList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return attachmentList;
	}

	/**
	 * 更新文件本地路径
	 */
	@Override
	public boolean updateFilePath(int id, String newPath) {
		boolean result = true;
		UpdateBuilder<TaskAttachmentEntity, Integer> updateBuilder = attachmentDao
				.updateBuilder();

		try {
			Where<TaskAttachmentEntity, Integer> where = updateBuilder.where();
			where.eq("id", id);

			// Only the fileLocalPath column is written; the row's other columns keep their values,
			// and num < 1 means no row had this id.
			updateBuilder.updateColumnValue("fileLocalPath", newPath);
			int num = updateBuilder.update();
			if (num < 1) {
				result = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public boolean deleteByTaskID(int taskId) {
		boolean result = false;
		// 查找删除的文件

		DeleteBuilder<TaskAttachmentEntity, Integer> deleteBuilder = attachmentDao
				.deleteBuilder();

		try {
			// The id is not filtered, so this removes the task's offline (negative-id) attachments
			// as well.
			Where<TaskAttachmentEntity, Integer> where = deleteBuilder.where();
			where.eq("taskId", taskId);
			if (deleteBuilder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 插入离线任务附件
	 * 
	 */
	@Override
	public boolean insertOutLineFile(int taskId, TaskAttachmentEntity attachmentEntity) {
		boolean result = true;
		// Example: with offline ids -1 and -3 stored, getOutLineMinId returns -3 and the new row
		// gets -4; with none stored it returns 0 and the row gets -1.
		int id = getOutLineMinId();
		id = id - 1;
		// Any id and taskId the entity already carried are replaced.
		attachmentEntity.setId(id);
		attachmentEntity.setTaskId(taskId);
		try {
			if (attachmentDao.create(attachmentEntity) != 1) {
				result = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 根据任务taskId获取离线附件
	 */
	@Override
	public List<TaskAttachmentEntity> getOutLineFileByTaskId(int taskId) {
		List<TaskAttachmentEntity> attachmentList = null;
		QueryBuilder<TaskAttachmentEntity, Integer> queryBuilder = attachmentDao
				.queryBuilder();
		try {
			// Negative ids mark offline rows, so this returns only the task's offline attachments,
			// in no set order.
			Where<TaskAttachmentEntity, Integer> where = queryBuilder.where();
			where.lt("id", 0).and().eq("taskId", taskId);
			attachmentList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return attachmentList;
	}

	/**
	 *删除某个离线任务附件
	 */
	@Override
	public boolean deleteOutLineFileByTaskId(int taskId) {
		boolean result = false;
		// 查找删除的文件

		DeleteBuilder<TaskAttachmentEntity, Integer> deleteBuilder = attachmentDao
				.deleteBuilder();

		try {
			Where<TaskAttachmentEntity, Integer> where = deleteBuilder.where();
			where.lt("id", 0).and().eq("taskId", taskId);
			if (deleteBuilder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 删除所有离线任务附件
	 */
	@Override
	public boolean deleteOutLineFileAll() {
		boolean result = false;
		// 查找删除的文件

		DeleteBuilder<TaskAttachmentEntity, Integer> deleteBuilder = attachmentDao
				.deleteBuilder();

		try {
			// Deletes offline attachments of every task; rows with id 0 or above are kept.
			Where<TaskAttachmentEntity, Integer> where = deleteBuilder.where();
			where.lt("id", 0);
			if (deleteBuilder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// 离线附件使用负数id，返回当前最小的负数id（没有则为0）
	private int getOutLineMinId() {
		int id = 0;
		try {
			GenericRawResults<String[]> rawResults = attachmentDao
					.queryRaw("select id from attachment where id < 0 order by id");
			List<String[]> results = rawResults.getResults();
			if (results.size() > 0) {
				// Raw results give each column as a string, so the first column of the first row
				// is parsed back to an int.
				id = Integer.parseInt(results.get(0)[0]);
				return id;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return id;
	}

}
