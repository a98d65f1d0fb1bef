/*
 * Keeps the per-approver records of standard approval forms in an ORMLite Dao, through one shared
 * instance created on the first getInstance call. Besides upsert, delete, update and lookup by id,
 * it looks up one form's records by formId. It returns a paged record list, whether any record
 * exists, whether an employee has a GOING record on the form and which record that is, and the
 * manager avatar of the lowest-id GOING record. Errors are printed and become false or null.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.db.dao.FormStandardRecordDaoI;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.TextUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * <>Description：<br>
 * 标准审批流
 */
public class FormStandardRecordDao extends FormStandardRecordDaoI {
	/**
	 * Set on the first getInstance call and never reset, so the first Dao passed serves every
	 * later caller.
	 */
	private static FormStandardRecordDaoI daoManager = null;
	private Dao<FormStandardRecordEntity, Integer> dao = null;

	public FormStandardRecordDao(Dao<FormStandardRecordEntity, Integer> dao) {
		this.dao = dao;
	}

	public static FormStandardRecordDaoI getInstance(Dao<FormStandardRecordEntity, Integer> dao) {
		if(daoManager == null){
			daoManager = new FormStandardRecordDao(dao);
		}
		return daoManager;
	}

	@Override
	public List<FormStandardRecordEntity> getRecordListByFormId(String formId) {
		// Page 1 with no extra ordering gives the form's first ten records by ascending id.
		return getRecordListByFormId(formId, 1, "");
	}

	@Override
	public List<FormStandardRecordEntity> getRecordListByFormId(String formId, int page, String orderBy) {
		List<FormStandardRecordEntity> datas = null;

		QueryBuilder<FormStandardRecordEntity, Integer> builder = dao.queryBuilder();
		int pageSize = 10;
		if(TextUtils.isEmpty(orderBy)){
			// Ascending id is the default. A supplied column also sorts ascending, with no
			// tiebreak column added.
			builder.orderBy("id", true);
		} else {
			builder.orderBy(orderBy, true);
		}
		Where<FormStandardRecordEntity, Integer> where = builder.where();
		try {
			where = where.eq("formId", formId);
			// Pages hold ten rows at offset (page - 1) * 10, so page 3 returns rows 21 to 30.
			builder.limit(pageSize);
			builder.offset((page - 1) * pageSize);
			datas = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when the query throws, and an empty list when the form has no records.
		return datas;
	}

	@Override
	public boolean isExist(int id) {
		boolean result = false;
		QueryBuilder<FormStandardRecordEntity, Integer> builder = dao.queryBuilder();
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

	/**
	 * Upsert by id: an existing row is updated, otherwise a new one is created. The result is
	 * false when create reports a row count other than one, or when the update or create throws
	 * an SQL exception.
	 */
	@Override
	public boolean insert(FormStandardRecordEntity entity) {
		boolean result = true;
		if (isExist(entity.getId())) {
			try {
				// dao.update is called directly, not through update(), which handles its own
				// exceptions, so a failed update can set the result to false here.
				dao.update(entity);
			} catch (SQLException e) {
				e.printStackTrace();
				result = false;
			}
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
	public boolean insert(List<FormStandardRecordEntity> list) {
		if (list == null) {
			return false;
		}

		// Each record is upserted separately, so earlier writes stay when one fails. Failures are
		// logged by id, and any non-null list returns true.
		for (int i = 0; i < list.size(); i++) {
			boolean flag = insert(list.get(i));
			if (!flag) {
				LogUtils.e("FormStandardRecordDao", "insert list " + list.get(i).getId() + " fail!");
			}
		}

		return true;
	}

	@Override
	public boolean delete(FormStandardRecordEntity entity) {
		return deleteById(entity.getId());
	}

	@Override
	public boolean deleteById(int id) {
		boolean result = false;
		DeleteBuilder<FormStandardRecordEntity, Integer> builder = dao.deleteBuilder();
		try {
			builder.where().eq("id", id);
			// True only when at least one row with this id was removed.
			if (builder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void update(FormStandardRecordEntity formStandardRecord) {
		try {
			dao.update(formStandardRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateById(FormStandardRecordEntity entity, int id) {
		// The id is set on the caller's own entity, so the object keeps it after the call.
		entity.setId(id);

		update(entity);
	}

	@Override
	public FormStandardRecordEntity getDataById(int id) {
		FormStandardRecordEntity entity = null;
		QueryBuilder<FormStandardRecordEntity, Integer> builder = dao.queryBuilder();
		try {
			builder.where().eq("id", id);
			entity = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	@Override
	public List<FormStandardRecordEntity> getAllData() {
		List<FormStandardRecordEntity> list = null;
		QueryBuilder<FormStandardRecordEntity, Integer> builder = dao.queryBuilder();
		try {
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public boolean canApprove(String formId, String employeeId) {
		boolean result = false;
		QueryBuilder<FormStandardRecordEntity, Integer> builder = dao.queryBuilder();
		try {
			// True when at least one record for this form names the employee as manager and is
			// still GOING. An SQL error gives false.
			builder.where().eq("formId", formId).and().eq("managerEmployeeId", employeeId).and().eq("status", FormStandardRecordEntity.FormStandardRecordStatus.GOING);
			if (builder.countOf() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public FormStandardRecordEntity getApprovingRecord(String formId, String employeeId) {
		FormStandardRecordEntity entity = null;
		QueryBuilder<FormStandardRecordEntity, Integer> builder = dao.queryBuilder();
		try {
			builder.where().eq("formId", formId).and().eq("managerEmployeeId", employeeId).and().eq("status", FormStandardRecordEntity.FormStandardRecordStatus.GOING);
			// Returns the first such GOING record, or null when there is none or the query throws.
			entity = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	@Override
	public boolean isHasRecord(String formId) {
		boolean result = false;
		QueryBuilder<FormStandardRecordEntity, Integer> builder = dao.queryBuilder();
		try {
			builder.where().eq("formId", formId);
			// True when the form has any record, whatever its status.
			if (builder.countOf() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getNextApproveAvatar(String formId) {
		QueryBuilder<FormStandardRecordEntity, Integer> builder = dao.queryBuilder();
		FormStandardRecordEntity record;
		String avatar = null;
		try {
			// Sorting by ascending id makes queryForFirst return the form's GOING record with the
			// smallest id.
			builder.orderBy("id", true);
			builder.where().eq("formId", formId).and().eq("status", FormStandardRecordEntity.FormStandardRecordStatus.GOING);

			record = builder.queryForFirst();
			if (record != null) {
				avatar = record.getManagerAvatar();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when the form has no GOING record or the query throws.
		return avatar;
	}
}
