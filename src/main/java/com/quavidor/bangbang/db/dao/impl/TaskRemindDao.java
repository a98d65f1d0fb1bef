/*
 * Stores task reminders through one shared ORMLite Dao wrapper; the constructor is private, so
 * getInstance is the only way to obtain it, and the Dao passed on its first call is the one kept.
 * insert upserts by calling isExist, while update and updateById route back through insert only
 * when the row already exists, so neither ever creates a row. Time queries compare timeMills
 * against the given milliseconds divided by 1000 and sort ascending. Offline reminders use
 * negative ids, assigned one below the smallest present by getOutLineMinId and selected with id <
 * 0. SQLExceptions are printed and turned into null or false.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.db.dao.TaskRemindDaoI;
import com.quavidor.bangbang.entity.TaskRemindEntity;
import com.quavidor.lib.util.TextUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 任务提醒管理
 * 
 */
public class TaskRemindDao extends TaskRemindDaoI {

	private static TaskRemindDaoI taskRemindManager = null;
	private Dao<TaskRemindEntity, Integer> taskRemindDao = null;

	private TaskRemindDao(Dao<TaskRemindEntity, Integer> taskRemindDao) {
		this.taskRemindDao = taskRemindDao;
	}

	/**
	 * 取得TaskRemindDao封装的接口实例
	 */
	public static TaskRemindDaoI getInstance(
			Dao<TaskRemindEntity, Integer> taskRemindDao) {
		if (taskRemindManager == null) {
			taskRemindManager = new TaskRemindDao(taskRemindDao);
		}
		return taskRemindManager;
	}

	/**
	 * Both the update and create branches require a row count of exactly 1, and a SQLException
	 * from either gives false.
	 */
	@Override
	public boolean insert(TaskRemindEntity t) {
		boolean result = true;
		try {
			// isExist yields false on failure, so a failed lookup sends the entity to create.
			if (isExist(t.getId())) {
				if (taskRemindDao.update(t) != 1) {
					result = false;
				}
			} else {
				if (taskRemindDao.create(t) != 1) {
					result = false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public boolean isExist(int id) {
		boolean result = false;
		QueryBuilder<TaskRemindEntity, Integer> builder = taskRemindDao
				.queryBuilder();
		try {
			Where<TaskRemindEntity, Integer> where = builder.where();
			where.eq("id", id);
			long count = builder.countOf();
			if (count > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public boolean insert(List<TaskRemindEntity> list) {
		// The list must be non-null since size() is called directly; true is returned whatever the
		// items' insert results were.
		for (int i = 0; i < list.size(); i++) {
			insert(list.get(i));
		}
		return true;
	}

	@Override
	public boolean delete(TaskRemindEntity t) {
		// Only t's id decides which reminder is removed.
		boolean result = deleteById(t.getId());
		return result;
	}

	@Override
	public boolean deleteById(int id) {
		boolean result = false;
		DeleteBuilder<TaskRemindEntity, Integer> deleteBuilder = taskRemindDao
				.deleteBuilder();
		try {
			Where<TaskRemindEntity, Integer> where = deleteBuilder.where();
			where.eq("id", id);
			if (deleteBuilder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void update(TaskRemindEntity t) {
		// Does nothing for an unknown id; for a known one insert checks existence again and then
		// updates.
		if (isExist(t.getId())) {
			insert(t);
		}
	}

	@Override
	public void updateById(TaskRemindEntity t, int id) {
		// The given id is checked before t is changed, so t keeps its own id when no row has that
		// id.
		if (isExist(id)) {
			t.setId(id);
			insert(t);
		}
	}

	@Override
	public TaskRemindEntity getDataById(int id) {
		TaskRemindEntity remind = null;
		QueryBuilder<TaskRemindEntity, Integer> builder = taskRemindDao
				.queryBuilder();
		try {
			Where<TaskRemindEntity, Integer> where = builder.where();
			where.eq("id", id);
			remind = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return remind;
	}

	@Override
	public List<TaskRemindEntity> getAllData() {
		List<TaskRemindEntity> remindList = null;
		QueryBuilder<TaskRemindEntity, Integer> builder = taskRemindDao
				.queryBuilder();
		try {
			remindList = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return remindList;
	}

	@Override
	public List<TaskRemindEntity> getDataByTaskId(int taskId) {
		List<TaskRemindEntity> remindList = null;
		QueryBuilder<TaskRemindEntity, Integer> builder = taskRemindDao
				.queryBuilder();
		try {
			// Earliest reminder first.
			builder.orderBy("timeMills", true);
			Where<TaskRemindEntity, Integer> where = builder.where();
			where.eq("taskId", taskId);
			remindList = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return remindList;
	}

	@Override
	public boolean deleteByTaskId(int taskId) {
		boolean result = false;
		DeleteBuilder<TaskRemindEntity, Integer> deleteBuilder = taskRemindDao
				.deleteBuilder();
		try {
			Where<TaskRemindEntity, Integer> where = deleteBuilder.where();
			where.eq("taskId", taskId);
			if (deleteBuilder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean isExistTaskRemind(int taskId) {
		boolean result = false;
		QueryBuilder<TaskRemindEntity, Integer> builder = taskRemindDao
				.queryBuilder();
		try {
			Where<TaskRemindEntity, Integer> where = builder.where();
			where.eq("taskId", taskId);
			// Counts by taskId, so this answers whether the task has any reminder at all.
			long count = builder.countOf();
			if (count > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public List<TaskRemindEntity> getDataByTime(long timeMills,String userEmployeeId) {
		List<TaskRemindEntity> remindList = null;
		QueryBuilder<TaskRemindEntity, Integer> builder = taskRemindDao.queryBuilder();
		try {
			builder.orderBy("timeMills", true);
			Where<TaskRemindEntity, Integer> where = builder.where();
			// When TextUtils.isEmpty reports userEmployeeId empty the employee filter is dropped
			// and reminders of every employee from that time on are returned.
			if(TextUtils.isEmpty(userEmployeeId)){
				where.ge("timeMills", timeMills/1000);
			}else{
				where.eq("inchargeEmployeeId", userEmployeeId).and().ge("timeMills", timeMills/1000);
			}
			
			// Example: timeMills 90999 becomes 90 after integer division, so rows whose timeMills
			// is 90 or more are returned.
			remindList = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return remindList;
	}
	
	@Override
	public List<TaskRemindEntity> getDataByTimeAndUid(long timeMills,String userId) {
		List<TaskRemindEntity> remindList = null;
		QueryBuilder<TaskRemindEntity, Integer> builder = taskRemindDao.queryBuilder();
		try {
			builder.orderBy("timeMills", true);
			// Same seconds comparison as getDataByTime, but filtered on uid with no fallback for
			// an empty userId.
			Where<TaskRemindEntity, Integer> where = builder.where();
			where.eq("uid", userId).and().ge("timeMills", timeMills/1000);
			
			remindList = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return remindList;
	}

	

	@Override
	public boolean insertOutLineTaskRemind(TaskRemindEntity remind) {
		boolean result = true;
		// Example: with offline ids -2 and -5 stored the new reminder gets -6; with none stored,
		// or if the lookup fails, it gets -1.
		int id = getOutLineMinId();
		id = id -1;
		// taskId is not set here, so remind must already carry it.
		remind.setId(id);

		try {
			if (taskRemindDao.create(remind) != 1) {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 获取某条任务的离线任务提醒
	 * @param taskId
	 * @return
	 */
	@Override
	public List<TaskRemindEntity> getOutLineTaskRemindByTaskId(int taskId) {
		List<TaskRemindEntity> remindList = null;
		QueryBuilder<TaskRemindEntity, Integer> builder = taskRemindDao
				.queryBuilder();
		try {
			// Only the task's negative-id (offline) reminders are returned.
			Where<TaskRemindEntity, Integer> where = builder.where();
			where.lt("id",0).and().eq("taskId", taskId);
			remindList = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return remindList;
	}

	@Override
	public boolean deleteOutLineTaskRemind() {
		boolean result = false;
		DeleteBuilder<TaskRemindEntity, Integer> deleteBuilder = taskRemindDao
				.deleteBuilder();
		try {
			// Removes offline reminders of every task; rows with id 0 or above are kept.
			Where<TaskRemindEntity, Integer> where = deleteBuilder.where();
			where.lt("id", 0);
			if (deleteBuilder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// 离线提醒使用负数id，返回当前最小的负数id（没有则为0）
	private int getOutLineMinId(){
		int id = 0;
		try {
			// The raw SQL names the task_remind table directly; ascending order puts the most
			// negative id in the first row.
			GenericRawResults<String[]> rawResults = 
			taskRemindDao.queryRaw("select id from task_remind where id < 0 order by id");
			List<String[]> results = rawResults.getResults();
			if(results.size()>0){
				// The first column of the first row comes back as a string and is parsed to an
				// int; any failure, a parse error included, leaves 0.
				id =Integer.parseInt(results.get(0)[0]);
				return id;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return id;
	}

	@Override
	public boolean deleteOutLineTaskRemindByTaskId(int taskId) {
		boolean result = false;
		DeleteBuilder<TaskRemindEntity, Integer> deleteBuilder = taskRemindDao.deleteBuilder();
		try {
			// Removes only this task's offline reminders; its rows with id 0 or above are kept.
			Where<TaskRemindEntity, Integer> where = deleteBuilder.where();
			where.lt("id", 0).and().eq("taskId", taskId);
			if (deleteBuilder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

}
