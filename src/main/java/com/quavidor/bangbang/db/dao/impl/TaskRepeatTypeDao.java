/*
 * Persists task repeat-rule rows through one ORMLite Dao held by a process-wide instance, looking
 * rows up by their own id or by the event_id they belong to. Writes are upserts: insert calls
 * isExist and falls back to update, which rewrites the row keyed by the entity's id. Each
 * SQLException is printed and swallowed, so callers get false, null or nothing instead of an
 * exception.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavidor.bangbang.db.dao.TaskRepeatTypeDaoI;
import com.quavidor.bangbang.entity.TaskRepeatEntity;

import java.sql.SQLException;
import java.util.List;

public class TaskRepeatTypeDao extends TaskRepeatTypeDaoI {
	private Dao<TaskRepeatEntity, Integer> taskDao = null;
	/**
	 * Holds the single instance handed out by getInstance; once set, it keeps the Dao given on the
	 * first call.
	 */
	private static TaskRepeatTypeDao  taskManager = null;
	
	public TaskRepeatTypeDao(Dao<TaskRepeatEntity,Integer>  taskDao){
		this.taskDao = taskDao;
	}
	
	/**
	 * Later calls ignore their argument and return the instance built on the first call.
	 */
	public static TaskRepeatTypeDao getInstance(Dao<TaskRepeatEntity,Integer>  taskDao){
		if(taskManager == null){
			taskManager = new TaskRepeatTypeDao(taskDao);
		}
		return taskManager;
	}
	
	
	@Override
	public boolean insert(TaskRepeatEntity t) {
		// Stays false on the update path, so true means only that exactly one new row was created.
		boolean success = false;
		
		if(this.isExist(t.getId())){//存在则更新
			update(t);
		}else{
			try {
				success = taskDao.create(t) == 1;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return success;
	}

	@Override
	public boolean insert(List<TaskRepeatEntity> list) {
		if(list == null){
			return false;
		}
		for(int i = 0;i<list.size();i++){
			this.insert(list.get(i));
		}
		
		return true;
	}

	@Override
	public boolean delete(TaskRepeatEntity t) {
		return deleteById(t.getId());
	}

	@Override
	public boolean deleteById(int id) {
		boolean success = false;
		
		DeleteBuilder<TaskRepeatEntity, Integer> builder = taskDao.deleteBuilder();
		
		try {
			builder.where().eq("id", id);
			success = builder.delete() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return success;
	}

	@Override
	public boolean deleteByEventId(List<TaskRepeatEntity> repeatType) {
		boolean delete = false;
		if(repeatType != null && repeatType.size() > 0){
			TaskRepeatEntity repeat = repeatType.get(0);
			int event_id = repeat.getEvent_id();
			delete = deleteByEventId(event_id);
		}
		
		return delete;
	}

	@Override
	public boolean deleteByEventId(int id) {
		boolean success = false;
		
		DeleteBuilder<TaskRepeatEntity, Integer> builder = taskDao.deleteBuilder();
		
		try {
			builder.where().eq("event_id", id);
			success = builder.delete() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return success;
	}

	@Override
	public void update(TaskRepeatEntity t) {
		try {
			taskDao.update(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void updateByEventId(List<TaskRepeatEntity> t) {
        try {
            for (int i = 0;i< t.size();i++){
                taskDao.update(t.get(i));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

	}

	@Override
	public void updateById(TaskRepeatEntity t, int id) {
		// Overwrites the id on the caller's entity before updating by it.
		t.setId(id);
		update(t);
	}

	@Override
	public TaskRepeatEntity getDataById(int id) {
		TaskRepeatEntity entity = null;
		
		QueryBuilder<TaskRepeatEntity, Integer> builder = taskDao.queryBuilder();
		
		try {
			builder.where().eq("id", id);
			entity = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

	@Override
	public List<TaskRepeatEntity> getDataByEventId(int event_id) {
		// Stays null only when the query throws; no match yields an empty list.
		List<TaskRepeatEntity> list = null;
		
		QueryBuilder<TaskRepeatEntity, Integer> builder = taskDao.queryBuilder();
		
		try {
			builder.where().eq("event_id", event_id);
			
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	@Override
	public List<TaskRepeatEntity> getAllData() {
		List<TaskRepeatEntity> list = null;
		
		QueryBuilder<TaskRepeatEntity, Integer> builder = taskDao.queryBuilder();
		
		try {	
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	@Override
	public boolean isExist(int taskRepeatTypeId) {
		boolean exist = false;
		
		QueryBuilder<TaskRepeatEntity, Integer> queryBuilder = taskDao.queryBuilder();
		
		try {
			queryBuilder.where().eq("id", taskRepeatTypeId);
			exist = queryBuilder.countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return exist;
	}
}
