/*
 * Reads and writes standard approval forms through an ORMLite Dao held by one shared instance,
 * which getInstance creates on its first call. The single-row operations (upsert by id, delete,
 * update, lookup) work as in the record DAOs. The list queries select forms in GOING status
 * assigned to a manager, forms on which that manager has a passed or refused record, and forms an
 * employee created. The GOING and created lists page ten rows at a time through the query builder.
 * The approved list and the count use raw SQL, and the approved list checks form_standard_records
 * matched by formId. SQL errors are printed and become false, null or zero.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.db.dao.FormStandardDaoI;
import com.quavidor.bangbang.entity.FormStandardEntity;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.lib.util.LogUtils;
import com.quavidor.lib.util.TextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <>Description：<br>
 * 标准审批流
 */
public class FormStandardDao extends FormStandardDaoI {
	/**
	 * Set on the first getInstance call and never reset, so later calls return the instance built
	 * around the first Dao, whatever Dao they pass.
	 */
	private static FormStandardDaoI manager = null;
	private Dao<FormStandardEntity, Integer> dao = null;

	public FormStandardDao(Dao<FormStandardEntity, Integer> dao) {
		this.dao = dao;
	}

	public static FormStandardDaoI getInstance(Dao<FormStandardEntity, Integer> dao) {
		if(manager == null){
			manager = new FormStandardDao(dao);
		}
		return manager;
	}

	@Override
	public boolean insert(FormStandardEntity formStandard) {
		boolean result = true;
		// An existing id is handled by update, whose outcome does not change the result. Otherwise
		// create must report exactly one new row.
		if (isExist(formStandard.getId())) {
			update(formStandard);
		} else {
			try {
				if (dao.create(formStandard) != 1) {
					result = false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	public boolean insert(List<FormStandardEntity> list) {
		if (list == null) {
			return false;
		}

		// Each form is upserted separately and failures are logged by title. Any non-null list
		// returns true.
		for (int i = 0; i < list.size(); i++) {
			boolean flag = insert(list.get(i));
			if (!flag) {
				LogUtils.e("TaskDao", "insert task " + list.get(i).getTitle() + " fail!");
			}
		}

		return true;
	}

	@Override
	public boolean isExist(int id) {
		boolean result = false;
		QueryBuilder<FormStandardEntity, Integer> builder = dao.queryBuilder();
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
	public boolean delete(FormStandardEntity formStandard) {
		return deleteById(formStandard.getId());
	}

	@Override
	public boolean deleteById(int id) {
		boolean result = false;
		DeleteBuilder<FormStandardEntity, Integer> builder = dao.deleteBuilder();
		try {
			builder.where().eq("id", id);
			if (builder.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void update(FormStandardEntity formStandard) {
		try {
			dao.update(formStandard);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateById(FormStandardEntity entity, int id) {
		entity.setId(id);

		update(entity);
	}

	@Override
	public FormStandardEntity getDataById(int id) {
		FormStandardEntity entity = null;
		QueryBuilder<FormStandardEntity, Integer> builder = dao.queryBuilder();
		try {
			builder.where().eq("id", id);
			entity = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	@Override
	public List<FormStandardEntity> getAllData() {
		List<FormStandardEntity> list = null;
		QueryBuilder<FormStandardEntity, Integer> builder = dao.queryBuilder();
		try {
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public List<FormStandardEntity> getIApproveList(String managerEmployeeId, int companyId, int page, FormStandardEntity.FormStandardStatus status, String orderBy) {
		List<FormStandardEntity> datas = null;

		QueryBuilder<FormStandardEntity, Integer> builder = dao.queryBuilder();
		// Pages hold ten rows at offset (page - 1) * 10, so page 2 returns rows 11 to 20.
		int pageSize = 10;
		if(TextUtils.isEmpty(orderBy)){
			// Newest updateTime comes first. A caller-supplied column, also descending, takes
			// priority, and updateTime orders ties.
			builder.orderBy("updateTime", false);
		} else {
			builder.orderBy(orderBy, false);
			builder.orderBy("updateTime", false);
		}

		Where<FormStandardEntity, Integer> where = builder.where();
		// Requires companyNo = companyId AND status = GOING AND managerEmployeeId = the given id.
		// and(...) combines the three clauses that the eq calls pushed onto the where builder.
		try {
			where.and(where.eq("companyNo", companyId), where.eq("status", FormStandardEntity.FormStandardStatus.GOING), where.eq("managerEmployeeId", managerEmployeeId));

			// With a status argument, one more status equality is ANDed onto the clauses above.
			// Null leaves the filter as it was built.
			if(status != null){
				where.and().eq("status", status);
			}

			builder.limit(pageSize);
			builder.offset((page - 1) * pageSize);
			datas = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return datas;
	}

	@Override
	public List<FormStandardEntity> getICreateList(String createEmployeeId, int companyId, int page) {
		return getICreateList(createEmployeeId, companyId, page, "");
	}

	@Override
	public List<FormStandardEntity> getICreateList(String createEmployeeId, int companyId, int page, String orderBy) {
		// The three- and four-argument forms come here with a null status, so they apply no status
		// filter beyond the company and creator.
		return getICreateList(createEmployeeId, companyId, page, null, orderBy);
	}

	@Override
	public List<FormStandardEntity> getIApproveList(String managerEmployeeId, int companyId, int page) {
		// Goes through the four-argument form to the five-argument one with an empty orderBy and a
		// null status.
		return getIApproveList(managerEmployeeId, companyId, page, "");
	}

	@Override
	public List<FormStandardEntity> getIApprovedList(String managerEmployeeId, int companyId, int page) {
		return getIApprovedList(managerEmployeeId, companyId, page, "");
	}
	
	@Override
	public List<FormStandardEntity> getIApprovedList(final String managerEmployeeId, final int companyId, int page, String orderBy) {
		List<FormStandardEntity> datas = null;
		try{
			if(TextUtils.isEmpty(orderBy)){
				// orderBy is a column name that becomes a descending order by clause. Empty falls
				// back to updateTime.
				orderBy = "order by updateTime desc";
			} else {
				orderBy = "order by " + orderBy + " desc";
			}
			// The order of this select list fixes the positions mapRow reads below, so changing
			// one means changing the other.
			String sql = "select updateEmployeeId, attachmentName, title, attachmentUrl, status, createAvatar, createEmployeeId, createRealName, description, flowId, formId, managerRealName, managerEmployeeId, managerAvatar, isRead, updateTime, attachmentSize, createTime, companyNo, id, attachmentId from form_standard where id in(";
			// The subquery collects ids of forms with at least one record by this manager.
			// Wrapping it in id in(...) returns each form once, even when several of its records
			// match.
			sql = sql + "select f.id from form_standard AS f INNER JOIN form_standard_records AS r on f.formId = r.formId ";
			// managerEmployeeId is bound to the ? placeholder through the last queryRaw argument.
			// companyId is written into the text as a number.
			sql = sql + " where r.managerEmployeeId=? and f.companyNo=" + companyId+ "  ";
			// Only records whose status is pass or refuse count, so forms whose record for this
			// manager is still in progress are left out.
			sql = sql + " and (r.status = '"+ FormStandardRecordEntity.FormStandardRecordStatus.APPROVE_PASS
					+"' or r.status = '"+ FormStandardRecordEntity.FormStandardRecordStatus.APPROVE_REFUSE+"')";
			sql = sql + " )" + orderBy;

			GenericRawResults<FormStandardEntity> rawResults = dao.queryRaw(sql,
				new RawRowMapper<FormStandardEntity>() {
				// Columns are read by position, in the order of the select list
				@Override
				public FormStandardEntity mapRow(String[] columnNames, String[] resultColumns)
						throws SQLException {
					FormStandardEntity formStandard = new FormStandardEntity();
					formStandard.setUpdateEmployeeId(resultColumns[0]);
					formStandard.setAttachmentName(resultColumns[1]);
					formStandard.setTitle(resultColumns[2]);
					formStandard.setAttachmentUrl(resultColumns[3]);
					// valueOf throws for a status text that matches no constant, and the parse
					// calls below throw on null or non-numeric columns. Either one makes the whole
					// method return null through the outer catch.
					formStandard.setStatus(FormStandardEntity.FormStandardStatus.valueOf(resultColumns[4]));
					formStandard.setCreateAvatar(resultColumns[5]);
					formStandard.setCreateEmployeeId(resultColumns[6]);
					formStandard.setCreateRealName(resultColumns[7]);
					formStandard.setDescription(resultColumns[8]);
					formStandard.setFlowId(resultColumns[9]);
					formStandard.setFormId(resultColumns[10]);
					formStandard.setManagerRealName(resultColumns[11]);
					formStandard.setManagerEmployeeId(resultColumns[12]);
					formStandard.setManagerAvatar(resultColumns[13]);
					formStandard.setIsRead(Integer.parseInt(resultColumns[14]));
					formStandard.setUpdateTime(Long.parseLong(resultColumns[15]));
					formStandard.setAttachmentSize(Long.parseLong(resultColumns[16]));
					formStandard.setCreateTime(Long.parseLong(resultColumns[17]));
					formStandard.setCompanyNo(Integer.parseInt(resultColumns[18]));
					formStandard.setId(Integer.parseInt(resultColumns[19]));
					formStandard.setAttachmentId(Integer.parseInt(resultColumns[20]));
					return formStandard;
				}
			}, String.valueOf(managerEmployeeId));
			try {
				Iterator<FormStandardEntity> it = rawResults.iterator();
				// The list is created only after the query succeeds, so no rows gives an empty
				// list while a failure gives null.
				datas = new ArrayList<FormStandardEntity>();
				FormStandardEntity model = null;
				while(it.hasNext()){
					model = it.next();
					datas.add(model);
				}
			} finally {
				// The raw result cursor is closed even when iteration throws.
				rawResults.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
			datas = null;
		}
		return datas;
	}

	@Override
	public List<FormStandardEntity> getIApproveList(String managerEmployeeId, int companyId, int page, String orderBy) {
		return getIApproveList(managerEmployeeId, companyId, page, null, orderBy);
	}

	@Override
	public List<FormStandardEntity> getICreateList(String createEmployeeId, int companyId, int page, FormStandardEntity.FormStandardStatus status, String orderBy) {
		List<FormStandardEntity> datas = null;

		QueryBuilder<FormStandardEntity, Integer> builder = dao.queryBuilder();
		int pageSize = 10;
		if(TextUtils.isEmpty(orderBy)){
			builder.orderBy("updateTime", false);
		} else {
			builder.orderBy(orderBy, false);
			builder.orderBy("updateTime", false);
		}

		Where<FormStandardEntity, Integer> where = builder.where();
		// Matches companyNo and createEmployeeId only. Unlike the GOING list, no status is
		// required unless one is passed.
		try {
			where.and(where.eq("companyNo", companyId), where.eq("createEmployeeId", createEmployeeId));

			if(status != null){
				where.and().eq("status", status);
			}

			builder.limit(pageSize);
			builder.offset((page - 1) * pageSize);
			// Pages hold ten rows at offset (page - 1) * 10.
			datas = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return datas;
	}

	@Override
	public int getFormStandardNum(int corpId, String employeeId, boolean isCreator, String con) {
		int num = 0;
		try{
			// count(0) counts the matching rows. The employee id is bound to the ? added below, in
			// the column that isCreator chooses.
			String sql = "select count(0) from form_standard where  companyNo = '" + corpId + "' ";
					
			if (isCreator) {
				sql += " and createEmployeeId =?";
			} else {
				sql += " and managerEmployeeId =?";
			}
			if (corpId > 0) {
				sql += " and companyNo = '" + corpId + "' ";
			}
			// con is appended verbatim after the other conditions, so it must be a complete
			// fragment that continues the where clause, for example one starting with and.
			if (!TextUtils.isEmpty(con)) {
				sql += " " + con + " ";
			}
			GenericRawResults<String[]> rawResults = dao.queryRaw(sql, String.valueOf(employeeId));
			List<String[]> datas = rawResults.getResults();
			// The count is the first column of the first result row. Any failure, including a
			// parse error, leaves num at 0.
			num = Integer.parseInt(datas.get(0)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	@Override
	public boolean updateStatus(int id, FormStandardEntity.FormStandardStatus status) {
		boolean result = true;
		UpdateBuilder<FormStandardEntity, Integer> builder = dao.updateBuilder();
		try{
			builder.where().eq("id", id);
			// Only the status column is written, and the row's other columns keep their values.
			builder.updateColumnValue("status", status);
			// False when no row has this id, and also when the update throws.
			if(builder.update() < 1){
				result = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
