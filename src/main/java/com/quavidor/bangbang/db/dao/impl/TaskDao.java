/*
 * Stores, looks up, counts and patches task rows in a local "task" table through an ORMLite Dao
 * for TaskEntity. Most methods use ORMLite query, delete or update builders on column names such
 * as id, companyId, taskStatus and the two employee id columns. The count and max-time methods
 * instead build raw SQL strings and parse the first cell of the first result row. Methods that
 * reach the database catch the exception, print it and return a fallback such as false, 0 or null.
 * Offline tasks get negative ids, each one below the smallest id among waiting-for-submit rows.
 */
package com.quavidor.bangbang.db.dao.impl;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavidor.bangbang.db.dao.TaskDaoI;
import com.quavidor.bangbang.entity.TaskEntity;
import com.quavidor.bangbang.entity.TaskEntity.TaskStatus;
import com.quavidor.lib.util.TextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public class TaskDao extends TaskDaoI{
	private static final String TAG = TaskDao.class.getSimpleName();

	/**
	 * Shared instance, built on the first getInstance call and returned unchanged on later calls.
	 */
	private static TaskDaoI taskManager = null;
	/**
	 * ORMLite DAO for TaskEntity rows keyed by their Integer id; every query in this class goes
	 * through it.
	 */
	private Dao<TaskEntity, Integer> taskDao = null;
	
	public TaskDao(Dao<TaskEntity, Integer> dao){
		taskDao = dao;
	}
	/**
	 * Only the dao passed on the first call is used; the dao argument of any later call is
	 * ignored.
	 */
	public static TaskDaoI getInstance(Dao<TaskEntity, Integer> dao){
		if(taskManager ==  null){
			taskManager = new TaskDao(dao);
		}
		return taskManager;
	}
	
	@Override
	public boolean insert(TaskEntity data) {
		boolean insertResult = true;
		// Upsert: when a row with this id already exists it is overwritten through update, and
		// true is returned because update reports no result.
		if(isExist(data.getId())){
			update(data);
		}else{
			try {
				int result = taskDao.create(data);
				// ORMLite create returns the number of rows inserted, so only exactly one row
				// counts as success.
				insertResult = result == 1 ? true : false;
			} catch (SQLException e) {
				e.printStackTrace();
				insertResult = false;
			}
		}
		return insertResult;
	}
	
	@Override
	public boolean insert(List<TaskEntity> listData) {
		if(listData == null){
			return false;
		}
		boolean result ;
		// Each element is inserted on its own; a failure is only logged by task name and the loop
		// goes on.
		for (int i = 0; i < listData.size(); i++) {
			result = insert(listData.get(i));
			if(!result){
				Log.e(TAG,"insert task "+listData.get(i).getTaskName() +" fail!");
			}
		}
		// True for any non-null list, including an empty one or one where some inserts failed.
		return true;
	}
	
	@Override
	public boolean delete(TaskEntity data) {
		// Only the entity's id is used to find the row.
		return deleteById(data.getId());
	}
	
	@Override
	public boolean deleteById(int taskId) {
		boolean deleteResult = false;
		// True when at least one row with this id was removed; false when none matched or the SQL
		// failed.
		DeleteBuilder<TaskEntity, Integer> builder = taskDao.deleteBuilder();
		try {
			builder.where().eq("id", taskId);
			int result = builder.delete();
			if(result > 0){
				deleteResult = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deleteResult;
	}
	
	@Override
	public void update(TaskEntity data) {
		try {
			// ORMLite update writes all of the entity's fields to the row with the entity's id;
			// the row count and any error are not passed back.
			taskDao.update(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateById(TaskEntity data,int taskId) {
		// The caller's object is changed in place: its id is replaced by taskId before it is
		// written.
		data.setId(taskId);
		update(data);
	}

	@Override
	public TaskEntity getDataById(int taskId) {
		TaskEntity dataResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
        try {
			builder.where().eq("id", taskId);
			// queryForFirst gives null when no row matches, and null is also returned after an SQL
			// error.
			dataResult = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dataResult;
	}

	@Override
	public List<TaskEntity> getAllData() {
		List<TaskEntity> listResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
        try {
        	// On SQL error the result is null rather than an empty list.
        	listResult = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listResult;
	}
	
	@Override
	public boolean isExist(int taskId) {
		boolean isExist = false;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
		try {
			builder.where().eq("id", taskId);
			// Counts matching rows instead of loading them; existence means a count above zero.
			long count = builder.countOf();
			if(count > 0){
				isExist = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isExist;
	}
	
	@Override
	public List<TaskEntity> getTaskByStatus(TaskEntity.TaskStatus status,int companyId) {
		List<TaskEntity> listResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
        try {
        	// Newest end time first (descending), limited to one company and an exact status.
        	builder.orderBy("endTime", false);
        	Where<TaskEntity, Integer> where = builder.where();
        	where.eq("companyId", companyId).and().eq("taskStatus", status);
        	listResult = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listResult;
	}
	
	@Override
	public boolean updateTaskStatus(int taskId,TaskStatus newStatus) {
		boolean updateResult = true;
		UpdateBuilder<TaskEntity, Integer> builder = taskDao.updateBuilder();
		try {
			builder.where().eq("id", taskId);
			// approveTime is stamped only when the new status is CLOSE; updateTime is stamped on
			// every call.
			builder.updateColumnValue("taskStatus", newStatus);
			if(newStatus == TaskStatus.CLOSE){
				builder.updateColumnValue("approveTime", System.currentTimeMillis()/1000);
			}
			// Times are stored in whole seconds, e.g. 12,345 ms becomes 12.
			builder.updateColumnValue("updateTime", System.currentTimeMillis()/1000);
			int result = builder.update();
			// False when no row has taskId, as well as on SQL error.
			if(result < 1){
				updateResult = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			updateResult = false;
		}
		return updateResult;
	}
	
	@Override
	public boolean deleteTaskByStatus(TaskStatus status) {
		boolean deleteResult = false;
		DeleteBuilder<TaskEntity, Integer> builder = taskDao.deleteBuilder();
		try {
			// Removes every row in this status at once; false when none matched.
			builder.where().eq("taskStatus", status);
			int result = builder.delete();
			if(result > 0){
				deleteResult = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deleteResult;
	}
	
	@Override
	public List<TaskEntity> getTaskByCompleteStatus(int companyId) {
		List<TaskEntity> listResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
        try {
        	builder.orderBy("endTime", false);
        	// Produces companyId = c AND (taskStatus = DELETE OR taskStatus = CLOSE); ORMLite's
        	// and/or combine the clauses passed to them, giving this grouping.
        	Where<TaskEntity, Integer> where = builder.where();
        	where.and(where.eq("companyId", companyId),
        			where.or(where.eq("taskStatus", TaskStatus.DELETE),
        			where.eq("taskStatus", TaskStatus.CLOSE)));
        	listResult = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listResult;
	}
	
	
	@Override
	public int getTaskCountByTimeAndStatus(long startTime, long endTime,TaskStatus status, int companyId) {
		int taskResult = 0;
		try {
			GenericRawResults<String[]> rawResults  = null;
			if(status != null){
				// Counts tasks whose span overlaps the inclusive window: start inside it, end
				// inside it, or the task covering it. With window 100..200, a task 50..150 matches
				// by endTime, 50..250 by the third clause, and 210..300 does not match. The status
				// is written as its string form inside quotes.
				String sql = "select count(*) from task where taskStatus = '"+status+"' and companyId = "+companyId+
						" and ( startTime between "+ startTime +
						" and "+ endTime +
						" or endTime between "+ startTime +
						" and "+ endTime +
						" or ( startTime < "+ startTime +
						" and endTime > "+ endTime+")"+")";
				rawResults = taskDao.queryRaw(sql);
			}else{
				// A null status drops the status filter but keeps the same overlap test.
				String sql = "select count(*) from task where companyId = "+companyId+" and ( "+
						" startTime between "+ startTime +
						" and "+ endTime +
						" or endTime between "+ startTime +
						" and "+ endTime +
						" or ( startTime < "+ startTime +
						" and endTime > "+ endTime+")"+")";
				rawResults = taskDao.queryRaw(sql);

			}
			 List<String[]>  resultList = rawResults.getResults();
			 // The single count row's first cell is parsed; any failure along the way leaves the
			 // result at 0.
			 taskResult = Integer.parseInt(resultList.get(0)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskResult;
	}
	
	
	@Override
	public int getTaskCompleteNum(long startTime, long endTime,TaskStatus status, String employeeId) {
		int taskResult = 0;
		try {
			// The employee id is bound to the ? placeholder, and SQL between includes both ends of
			// the approveTime window.
			String sql = "select count(*) from task where inchargeEmployeeId = ? and taskStatus = '"+status+"'"+
					" and  approveTime between "+ startTime + " and "+ endTime;
			
			GenericRawResults<String[]> rawResults = taskDao.queryRaw(sql, String.valueOf(employeeId));
			List<String[]> resultList = rawResults.getResults();
			taskResult = Integer.parseInt(resultList.get(0)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskResult;
	}
	
	@Override
	public int getTaskTotalNum(long startTime, long endTime, String employeeId) {
		int taskResult = 0;
		try {
			// Same overlap test as getTaskCountByTimeAndStatus for one incharge employee, leaving
			// out tasks in END, WAIT_SUBMIT and DEFAULT.
			String sql = "select count(*) from task where inchargeEmployeeId = ? and " +
					" taskStatus <> '"+TaskStatus.END+"' and " +
					" taskStatus <> '"+TaskStatus.WAIT_SUBMIT+"' and " +
					" taskStatus <> '"+TaskStatus.DEFAULT+"' and ("+
					" startTime between "+ startTime + " and "+ endTime +
					" or endTime between "+ startTime + " and "+ endTime +
					" or ( startTime < "+ startTime + " and endTime > "+ endTime+")"+")";
			
			GenericRawResults<String[]> rawResults = taskDao.queryRaw(sql, String.valueOf(employeeId));
			List<String[]> resultList = rawResults.getResults();
			taskResult = Integer.parseInt(resultList.get(0)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskResult;
	}
	
	/**
	 * 根据权限和状态查询任务列表
	 * @param status 任务内部状态
	 * @param createEmployeeId 创建者id
	 * @param inChargeEmployeeId 负责人id
	 * @param item 角色类型
	 * @param enterpriseId 公司id
	 * @return 符合条件的任务列表
	 */
	@Override
	public List<TaskEntity> getTaskByStatusAndRole(TaskEntity.TaskStatus status,
			String createEmployeeId, String inChargeEmployeeId, int item,
			int enterpriseId) {
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
        try {
        	builder.orderBy("endTime", false);
        	// item picks the filter: 0 by creator, 1 by incharge employee, 2 by both, always with
        	// company and status. Any other value sets no where clause, so every task is returned,
        	// ordered by endTime.
        	switch (item) {
			case 0://按创建者过滤
				builder.where().eq("companyId", enterpriseId).and()
				               .eq("taskStatus", status).and()
				               .eq("createEmployeeid", createEmployeeId);
				break;
			case 1://按负责人过滤
				builder.where().eq("companyId", enterpriseId).and()
				               .eq("taskStatus", status).and()
				               .eq("inchargeEmployeeId", inChargeEmployeeId);
				break;
			case 2://同时按负责人和创建者过滤
				builder.where().eq("companyId", enterpriseId).and()
				               .eq("taskStatus", status).and()
				               .eq("inchargeEmployeeId", inChargeEmployeeId).and()
				               .eq("createEmployeeid", createEmployeeId);
				break;
			default:
				break;
			}
        	return builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after an SQL error.
		return null;
	}
	
	/**
	 * 根据权限查询任务列表
	 * @param createEmployeeId 创建者id
	 * @param inChargeEmployeeId 负责人id
	 * @param item 角色类型
	 * @param enterpriseId 公司id
	 * @return 符合条件的任务列表
	 */
	@Override
    public List<TaskEntity> getTaskByRole(String createEmployeeId,
				String inChargeEmployeeId, int item,int enterpriseId) {
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
        try {
        	builder.orderBy("endTime", false);
			// Same role switch as getTaskByStatusAndRole without the status condition; an unknown
			// item returns all tasks.
			switch (item) {
			case 0://按创建者过滤
				builder.where().eq("companyId", enterpriseId).and()
				               .eq("createEmployeeid", createEmployeeId);
				break;
			case 1://按负责人过滤
				builder.where().eq("companyId", enterpriseId).and()
							   .eq("inchargeEmployeeId", inChargeEmployeeId);
				break;
			case 2://同时按负责人和创建者过滤
				builder.where().eq("companyId", enterpriseId).and()
							   .eq("inchargeEmployeeId", inChargeEmployeeId).and()
							   .eq("createEmployeeid", createEmployeeId);
				break;
			default:
				break;
			}
        	return builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public boolean updateIsHaveRemind(int taskId,boolean isHaveRemind) {
		boolean updateResult = true;
		UpdateBuilder<TaskEntity, Integer> builder = taskDao.updateBuilder();
		try {
			builder.where().eq("id", taskId);
			// Sets only the isRemind column; false when taskId matches no row.
			builder.updateColumnValue("isRemind", isHaveRemind);
			int result = builder.update();
			if(result < 1){
				updateResult = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			updateResult = false;
		}
		return updateResult;
	}
	@Override
	public TaskEntity getTaskByIdAndStatus(int taskId, TaskStatus status) {
		TaskEntity dataResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
        try {
			// Null when the id exists but its status differs, just as when the id is absent.
			builder.where().eq("id", taskId).and().eq("taskStatus", status);
			dataResult = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dataResult;
	}
	
	
	/**
	 * Smallest id among WAIT_SUBMIT rows, read from the first row of the ascending list; 0 when
	 * there are none or the query fails.
	 */
	private int getOutLineMinId() {
		int minNum = 0;
		try {
			String sql = "select id from task where taskStatus = '"+TaskStatus.WAIT_SUBMIT+"' order by id";
			
			GenericRawResults<String[]> rawResults = taskDao.queryRaw(sql);
			List<String[]> resultList = rawResults.getResults();
			if(resultList.size()>0){
				minNum = Integer.parseInt(resultList.get(0)[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return minNum;
	}
	
	@Override
	public int insertOutLineTask(TaskEntity data) {
		int newId = getOutLineMinId();
		// The new id is one below that minimum: with no waiting rows the first offline task gets
		// -1, and with existing ids -1 and -2 the next gets -3. The status is forced to
		// WAIT_SUBMIT.
		data.setId(newId-1);
		data.setTaskStatus(TaskStatus.WAIT_SUBMIT);
		int insertResult = 0;
		try {
			taskDao.create(data);
			// Returns the assigned id on success and 0 after an SQL error.
			insertResult = newId-1;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return insertResult;
	}
	
	@Override
	public List<TaskEntity> getOutLineTask() {
		List<TaskEntity> listResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
        try {
        	//负数表示未提交离线任务
        	Where<TaskEntity, Integer> where = builder.where();
        	where.lt("id", 0).and().eq("taskStatus", TaskStatus.WAIT_SUBMIT);
        	listResult = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listResult;
	}
	@Override
	public boolean updateTaskComment(int taskId, String comment) {
		boolean updateResult = true;
		UpdateBuilder<TaskEntity, Integer> builder = taskDao.updateBuilder();
		try {
			builder.where().eq("id", taskId);
			// Sets only commentApprove; false when taskId matches no row or the SQL fails.
			builder.updateColumnValue("commentApprove", comment);
			int result = builder.update();
			if(result < 1){
				updateResult = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			updateResult = false;
		}
		return updateResult;
	}
	
	
	@Override
	public int getTaskNotCompleteNum(String inchargeEmployeeId, boolean isCreate) {
		int taskResult = 0;
		try {
			String sql = "";
			// isCreate chooses which employee column is matched against the bound id. Both
			// branches count tasks in NEW, GOING, COMPLETE, APPROVE_REFUSE or APPROVE_PASS.
			if(!isCreate){
				sql = "select count(*) from task where inchargeEmployeeId = ?"+
						" and (taskStatus = '"+TaskStatus.NEW+"'"+
						" or  taskStatus = '"+TaskStatus.GOING+"'"+
						" or  taskStatus = '"+TaskStatus.COMPLETE+"'"+
						" or  taskStatus = '"+TaskStatus.APPROVE_REFUSE+"'"+
						" or  taskStatus = '"+TaskStatus.APPROVE_PASS+"'"+")";
			}else{
				sql = "select count(*) from task where createEmployeeid = ?"+
						" and (taskStatus = '"+TaskStatus.NEW+"'"+
						" or  taskStatus = '"+TaskStatus.GOING+"'"+
						" or  taskStatus = '"+TaskStatus.COMPLETE+"'"+
						" or  taskStatus = '"+TaskStatus.APPROVE_REFUSE+"'"+
						" or  taskStatus = '"+TaskStatus.APPROVE_PASS+"'"+")";
			}
			
			
			GenericRawResults<String[]> rawResults = taskDao.queryRaw(sql, String.valueOf(inchargeEmployeeId));
			List<String[]> resultList = rawResults.getResults();
			taskResult = Integer.parseInt(resultList.get(0)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskResult;
	}

	@Override
	public boolean updateUnreadCommentNum(int taskId, boolean isCreator) {
		boolean updateResult = true;
		UpdateBuilder<TaskEntity, Integer> builder = taskDao.updateBuilder();
		try {
			builder.where().eq("id", taskId);
			// Resets only the unread comment counter of the side given by isCreator to 0; the
			// other side's counter is unchanged.
			if(isCreator){
				builder.updateColumnValue("unReadCommentNumCreator", 0);
			}else{
				builder.updateColumnValue("unReadCommentNumIncharge", 0);
			}
			int result = builder.update();
			if(result < 1){
				updateResult = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			updateResult = false;
		}
		return updateResult;
	}

	@Override
	public boolean updateUnreadAttachNum(int taskId, boolean isCreator) {
		boolean updateResult = true;
		UpdateBuilder<TaskEntity, Integer> builder = taskDao.updateBuilder();
		try {
			builder.where().eq("id", taskId);
			// Same as updateUnreadCommentNum but for the unread attachment counters.
			if(isCreator){
				builder.updateColumnValue("unReadAttachNumCreator", 0);
			}else{
				builder.updateColumnValue("unReadAttachNumIncharge", 0);
			}
			int result = builder.update();
			if(result < 1){
				updateResult = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			updateResult = false;
		}
		return updateResult;
	}
	
	
	@Override
	public List<TaskEntity> getTaskMyCreateNotComplete(String createEmployeeId, int companyId) {
		List<TaskEntity> listResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
        try {
        	// Soonest end time first; END and CLOSE rows are left out and the result is not paged.
        	builder.orderBy("endTime", true);
        	Where<TaskEntity, Integer> where = builder.where();
        	where.and(where.eq("companyId", companyId),
        			where.eq("createEmployeeid", createEmployeeId),
        			where.ne("taskStatus", TaskStatus.END),
        			where.ne("taskStatus", TaskStatus.CLOSE));
        					
        	listResult = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listResult;
	}
	
	@Override
	public List<TaskEntity> getTaskMyCreateNotComplete(String createEmployeeId, int companyId,int page) {
		// Page size is fixed at 10, and page is passed through as startId.
		return getTaskMyCreateNotComplete(createEmployeeId,companyId,page,10);
	}
	
	@Override
	public List<TaskEntity> getTaskMyCreateNotComplete(String createEmployeeid,
												int companyId, int startId, int pageSize) {
		List<TaskEntity> listResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
        try {
        	builder.orderBy("endTime", true);
        	Where<TaskEntity, Integer> where = builder.where();
        	where.and(where.eq("companyId", companyId),
        			where.eq("createEmployeeid", createEmployeeid),
        			where.ne("taskStatus", TaskStatus.END),
        			where.ne("taskStatus", TaskStatus.CLOSE));
        	builder.limit((long) pageSize);
        	// startId acts as a 1-based page number: offset = (startId-1)*pageSize, so page 3 of
        	// size 10 skips 20 rows and returns rows 21 to 30.
        	builder.offset((long)((startId-1)*pageSize));
        	listResult = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listResult;
	}

	@Override
	public long getTaskMaxUpdateTime(int companyId,String inchargeEmployeeId,String createEmployeeId,
									 String statusWhere) {
		long maxTime = 0;
		try {
			// companyId is compared as a quoted string; a second identical companyId condition is
			// added when it is positive.
			String sql = "select max(updateTime) from task where  companyId = '"+companyId+"' ";
			List<String> args = new ArrayList<String>();
			// Each employee filter is added only when non-empty, and its value goes to args in the
			// same order as its ? placeholder.
			if(!TextUtils.isEmpty(inchargeEmployeeId)){
				sql += " and inchargeEmployeeId = ?";
				args.add(inchargeEmployeeId);
			}
			if(!TextUtils.isEmpty(createEmployeeId)){
				sql += " and createEmployeeid = ?";
				args.add(createEmployeeId);
			}
			if(companyId >0){
				sql += " and companyId = '"+companyId+"' ";
			}

			// statusWhere is appended verbatim after the other conditions, so it must begin with a
			// connective such as "and".
			if(!TextUtils.isEmpty(statusWhere)){
				sql += (" " + statusWhere + " ");
			}
			GenericRawResults<String[]> rawResults = taskDao.queryRaw(sql, args.toArray(new String[args.size()]));
			List<String[]> resultList = rawResults.getResults();
			// When no row matches, max returns NULL, Long.parseLong throws, and 0 is returned.
			maxTime = Long.parseLong(resultList.get(0)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxTime;
	}

	@Override
	public long getTaskMyReceiveMaxUpdateTime(int companyId, String inchargeEmployeeId
											  ,String statusWhere) {
		// Receiver-side variant: delegates with the creator id left empty.
		return getTaskMaxUpdateTime(companyId,inchargeEmployeeId,"",statusWhere);
	}

	@Override
	public long getTaskMyCreateMaxUpdateTime(int companyId,String createEmployeeId
											 ,String statusWhere) {
		// Creator-side variant: delegates with the incharge employee id left empty.
		return getTaskMaxUpdateTime(companyId, "", createEmployeeId,statusWhere);
	}

	@Override
	public List<TaskEntity> getTaskMyReceiveNotComplete(String chargeEmployeeId, int companyId) {
		List<TaskEntity> listResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
		try {
			// Receiver-side counterpart of getTaskMyCreateNotComplete: same order and exclusions,
			// matched on inchargeEmployeeId.
			builder.orderBy("endTime", true);
			Where<TaskEntity, Integer> where = builder.where();
			where.and(
					where.eq("companyId", companyId),
					where.eq("inchargeEmployeeId", chargeEmployeeId),
					where.ne("taskStatus", TaskStatus.END),
					where.ne("taskStatus", TaskStatus.CLOSE)
			);
			listResult = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listResult;
	}

	@Override
	public List<TaskEntity> getTaskMyReceiveNotComplete(String chargeEmployeeId, int companyId, int page) {
		return getTaskMyReceiveNotComplete(chargeEmployeeId,companyId,page,10);
	}

	@Override
	public List<TaskEntity> getTaskMyReceiveNotComplete(String chargeEmployeeId,
												 int companyId, int startId, int pageSize) {
		List<TaskEntity> listResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
		try {
			builder.orderBy("endTime", true);
			Where<TaskEntity, Integer> where = builder.where();
			where.and(
					where.eq("companyId", companyId),
					where.eq("inchargeEmployeeId", chargeEmployeeId),
					where.ne("taskStatus", TaskStatus.END),
					where.ne("taskStatus", TaskStatus.CLOSE)
			);
			builder.limit((long) pageSize);
			// Same 1-based page arithmetic as the creator version.
			builder.offset((long)((startId-1)*pageSize));
			listResult = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listResult;
	}
	@Override
	public List<TaskEntity> getTaskMyCreateComplete(String createEmployeeid,
											 int companyId, TaskStatus status) {
		List<TaskEntity> listResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
		try {
			// Exact status, soonest end time first, not paged.
			builder.orderBy("endTime", true);
			Where<TaskEntity, Integer> where = builder.where();
			where.and(
					where.eq("companyId", companyId),
					where.eq("createEmployeeid", createEmployeeid),
					where.eq("taskStatus", status)
					);
			listResult = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listResult;
	}


	@Override
	public List<TaskEntity> getTaskMyReceiveComplete(String chargeEmployeeId,
											  int companyId, TaskStatus status) {
		List<TaskEntity> listResult = null;
		QueryBuilder<TaskEntity, Integer> builder = taskDao.queryBuilder();
		try {
			// Same as getTaskMyCreateComplete but matched on the incharge employee.
			builder.orderBy("endTime", true);
			Where<TaskEntity, Integer> where = builder.where();
			where.and(
					where.eq("companyId", companyId),
					where.eq("inchargeEmployeeId", chargeEmployeeId),
					where.eq("taskStatus", status)
			);
			listResult = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listResult;
	}
	@Override
	public int getTaskNum(int companyId, String id, boolean isCreator,String statusWhere) {
		int taskNum = 0;
		try {
			// isCreator picks the column bound to id; the companyId handling and the verbatim
			// statusWhere suffix follow getTaskMaxUpdateTime.
			String sql = "select count(0) from task where  companyId = '"+companyId+"' ";

			if(isCreator){
				sql += " and createEmployeeid = ?";
			}else {
				sql += " and inchargeEmployeeId = ?";
			}
			if(companyId >0){
				sql += " and companyId = '"+companyId+"' ";
			}
			if(!TextUtils.isEmpty(statusWhere)){
				sql += (" " + statusWhere + " ");
			}
			GenericRawResults<String[]> rawResults = taskDao.queryRaw(sql, String.valueOf(id));
			List<String[]> resultList = rawResults.getResults();
			// 0 after any failure.
			taskNum = Integer.parseInt(resultList.get(0)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskNum;
	}
}
