/*
 * Stores and reads nonstandard approval flow records through an ORMLite Dao held by one shared
 * instance, which getInstance creates on its first call. Each method builds its own query, delete
 * or update against that Dao. Writes are upserts keyed by id: insert checks isExist and then
 * updates or creates, and the list form repeats that for each element. SQL errors are printed and
 * become false, null or no effect instead of being thrown.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.db.dao.FormNonstandardRecordDaoI;
import com.quavidor.bangbang.entity.FormNonstandardRecordEntity;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.TextUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * <>Description：<br>
 * 非标准审批流
 */
public class FormNonstandardRecordDao extends FormNonstandardRecordDaoI {
	/**
	 * Shared by every getInstance call and never reset, so the Dao passed on the first call is the
	 * one all later callers get.
	 */
	private static FormNonstandardRecordDaoI daoManager = null;
	private Dao<FormNonstandardRecordEntity, Integer> dao = null;

	public FormNonstandardRecordDao(Dao<FormNonstandardRecordEntity, Integer> dao) {
		this.dao = dao;
	}

	public static FormNonstandardRecordDaoI getInstance(Dao<FormNonstandardRecordEntity, Integer> dao) {
		if(daoManager == null){
			daoManager = new FormNonstandardRecordDao(dao);
		}
		return daoManager;
	}

	@Override
	public List<FormNonstandardRecordEntity> getRecordListByFormId(String formId) {
		// Page 1 with no extra ordering gives the first ten records of the form by ascending
		// createTime.
		return getRecordListByFormId(formId, 1, "");
	}

	@Override
	public List<FormNonstandardRecordEntity> getRecordListByFormId(String formId, int page, String orderBy) {
		List<FormNonstandardRecordEntity> datas = null;

		QueryBuilder<FormNonstandardRecordEntity, Integer> builder = dao.queryBuilder();
		int pageSize = 10;
		if(TextUtils.isEmpty(orderBy)){
			builder.orderBy("createTime", true);
		} else {
			// A caller-supplied column sorts descending first, and createTime ascending then
			// orders ties.
			builder.orderBy(orderBy, false);
			builder.orderBy("createTime", true);
		}
		Where<FormNonstandardRecordEntity, Integer> where = builder.where();
		try {
			where = where.eq("formId", formId);
			// Pages hold ten rows at offset (page - 1) * 10, so page 3 skips 20 rows and returns
			// rows 21 to 30.
			builder.limit(pageSize);
			builder.offset((page - 1) * pageSize);
			datas = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when the query throws, and an empty list when no record has this formId.
		return datas;
	}

	@Override
	public boolean isExist(int id) {
		boolean result = false;
		QueryBuilder<FormNonstandardRecordEntity, Integer> builder = dao.queryBuilder();
		try {
			builder.where().eq("id", id);
			if (builder.countOf() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean insert(FormNonstandardRecordEntity entity) {
		boolean result = true;
		// In the update branch the result stays true, because update handles its own exceptions
		// and reports nothing back.
		if (isExist(entity.getId())) {
			update(entity);
		} else {
			try {
				if (dao.create(entity) != 1) {
					result = false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean insert(List<FormNonstandardRecordEntity> list) {
		if (list == null) {
			return false;
		}

		// Elements are written one by one, so earlier writes stay if a later one fails. A failure
		// is only logged, and any non-null list, including an empty one, returns true.
		for (int i = 0; i < list.size(); i++) {
			boolean flag = insert(list.get(i));
			if (!flag) {
				LogUtils.e("FormNonstandardRecordDao", "insert list " + list.get(i).getId() + " fail!");
			}
		}

		return true;
	}

	@Override
	public boolean delete(FormNonstandardRecordEntity entity) {
		return deleteById(entity.getId());
	}

	@Override
	public boolean deleteById(int id) {
		boolean result = false;
		DeleteBuilder<FormNonstandardRecordEntity, Integer> builder = dao.deleteBuilder();
		try {
			builder.where().eq("id", id);
			// True only when at least one row with this id was removed. A missing id or an SQL
			// error gives false.
			if (builder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void update(FormNonstandardRecordEntity entity) {
		try {
			dao.update(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateById(FormNonstandardRecordEntity entity, int id) {
		// The id is set on the caller's own entity, so the object keeps the new id after the call.
		entity.setId(id);

		update(entity);
	}

	@Override
	public FormNonstandardRecordEntity getDataById(int id) {
		FormNonstandardRecordEntity entity = null;
		QueryBuilder<FormNonstandardRecordEntity, Integer> builder = dao.queryBuilder();
		try {
			builder.where().eq("id", id);
			// Null when no row has this id or the query throws.
			entity = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	@Override
	public List<FormNonstandardRecordEntity> getAllData() {
		List<FormNonstandardRecordEntity> list = null;
		QueryBuilder<FormNonstandardRecordEntity, Integer> builder = dao.queryBuilder();
		try {
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
