/*
 * Keeps a local table of user records, one row per employee plus a separate current-user row fixed
 * at id -1 and flagged isCurrentUser, all reached through one process-wide ORMLite Dao. Ordinary
 * employees are upserted by employeeId: insert clears the current-user flag and calls isExist,
 * then either creates a row or calls update, which rewrites a fixed set of columns on the rows
 * matching that employeeId. The current user is written by insertCurrentUser and changed by
 * updateCurrentUser, whose isCurrentUserExist check needs both id -1 and a matching uid. Employee
 * listings and searches filter on isCurrentUser = false. SQLExceptions are printed and swallowed,
 * giving false, 0 or null.
 */
package com.quavidor.bangbang.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavidor.bangbang.db.dao.UserInfoDaoI;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.lib.util.TextUtils;

import java.sql.SQLException;
import java.util.List;

public class UserInfoDao extends UserInfoDaoI {
	private Dao<UserInfoEntity, Integer> userDao = null;
	/**
	 * The single instance returned by getInstance; the Dao passed on the first call is the one
	 * kept for the process.
	 */
	private static UserInfoDaoI userManager = null;
	
	private UserInfoDao(Dao<UserInfoEntity, Integer> userManager){
		this.userDao = userManager;
	}
	
	public static UserInfoDaoI getInstance(Dao<UserInfoEntity, Integer> userManager){
		if(UserInfoDao.userManager == null){
			UserInfoDao.userManager = new UserInfoDao(userManager);
		}
		return UserInfoDao.userManager;
	}
	
	@Override
	public boolean insert(UserInfoEntity t) {
		boolean success = false;
		// Clearing the flag keeps the row visible to the employee listings, which filter on
		// isCurrentUser = false.
		t.setCurrentUser(false);//设置不是当前用户信息
		
		try {
			
			// isExist counts every row with this employeeId, the id -1 row included; when it
			// matches, update runs and success stays false, so true means a new row was created.
			if(this.isExist(t.getEmployeeId())){//存在，则更新
				update(t);
			}else{//不存在，则插入
				success = userDao.create(t) == 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return success;
	}

	@Override
	public boolean insert(List<UserInfoEntity> list) {
		// Null or empty gives false; otherwise true whatever each insert returned.
		boolean success = false;
		
		if(list != null && list.size() > 0){
			for(int i = 0;i < list.size();i++){
				insert(list.get(i));
			}
			
			success = true;
		}
		
		return success;
	}
	
	@Override
	public boolean delete(UserInfoEntity t) {
		return deleteByEmployeeId(t.getEmployeeId());
	}

	@Override
	public void update(UserInfoEntity t) {
		
		try {
			// The where clause below matches every row with this employeeId, so several rows, or
			// the id -1 row when it carries the same employeeId, change together.
			if(this.isExist(t.getEmployeeId())){//存在数据时才进行更新
				UpdateBuilder<UserInfoEntity, Integer> updateBuilder = userDao.updateBuilder();
				updateBuilder.where().eq("employeeId", t.getEmployeeId());
				
				// Only these fifteen columns are written; id, uid, employeeId and isCurrentUser
				// keep their stored values.
				updateBuilder.updateColumnValue("headPic", t.getHeadPic());
				updateBuilder.updateColumnValue("xmppId", t.getXmppId());
				updateBuilder.updateColumnValue("userNo", t.getUserNo());
				updateBuilder.updateColumnValue("email", t.getEmail());
				updateBuilder.updateColumnValue("realName", t.getRealName());
				updateBuilder.updateColumnValue("phone", t.getPhone());
				updateBuilder.updateColumnValue("mobile", t.getMobile());
				updateBuilder.updateColumnValue("weixin", t.getWeixin());
				updateBuilder.updateColumnValue("qq", t.getQq());
				updateBuilder.updateColumnValue("sex", t.getSex());
				updateBuilder.updateColumnValue("sign", t.getSign());
				updateBuilder.updateColumnValue("nameIndex", t.getNameIndex());
				updateBuilder.updateColumnValue("companyNo", t.getCompanyNo());
				updateBuilder.updateColumnValue("createTime", t.getCreateTime());
				updateBuilder.updateColumnValue("updateTime", t.getUpdateTime());
				
				updateBuilder.update();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public UserInfoEntity getUserInfoByUid(String uid) {
		// A null or empty uid throws instead of querying.
		if(TextUtils.isEmpty(uid)){
			throw new IllegalArgumentException("user id is null");
		}
		UserInfoEntity userInfo = null;
		
		QueryBuilder<UserInfoEntity, Integer> queryBuilder = userDao.queryBuilder();
		
		try {
			queryBuilder.where().eq("uid", uid);
			userInfo = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return userInfo;
	}

	@Override
	public UserInfoEntity getCurrentUserInfo(String currentUId) {
		// The argument is only checked for emptiness; the row is then chosen by id -1 alone, so
		// the stored uid is not compared.
		if(TextUtils.isEmpty(currentUId)){
			throw new IllegalArgumentException("current user id is null, please invoke setCurrentUser(int) set id");
		}
		
		UserInfoEntity userInfo = null;
		
		QueryBuilder<UserInfoEntity, Integer> queryBuilder = userDao.queryBuilder();
		
		try {
			queryBuilder.where().eq("id", -1);
			userInfo = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return userInfo;
	}
	
	//这里检测是否是同一个人
	@Override
	public boolean isCurrentUserExist(String uid) {
		boolean exist = false;
		
		QueryBuilder<UserInfoEntity, Integer> queryBuilder = userDao.queryBuilder();
		
		try {
			// Both conditions must hold: a current-user row saved for another uid counts as
			// absent, which makes updateCurrentUser skip the write.
			queryBuilder.where().eq("id", -1).and().eq("uid", uid);
			exist = queryBuilder.countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return exist;
	}

	@Override
	public boolean insertCurrentUser(UserInfoEntity userInfo) {
		boolean success = false;
		// Fixing the id at -1 gives the current user one known row, and the caller's entity is
		// changed in place. deleteById(-1) clears any old row first and catches its own
		// SQLException, so create is tried even when that delete failed.
		userInfo.setCurrentUser(true);//设置是当前用户的信息
		userInfo.setId(-1);
		
		try {
			deleteById(-1);
			success = userDao.create(userInfo) == 1;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return success;
	}

	@Override
	public boolean updateCurrentUser(UserInfoEntity t) {
		boolean success = false;
		
		try {
			if(this.isCurrentUserExist(t.getUid())){//存在数据时才进行更新
				UpdateBuilder<UserInfoEntity, Integer> updateBuilder = userDao.updateBuilder();
				updateBuilder.where().eq("id", -1);
				
				// Unlike update, companyNo, createTime and updateTime are left as stored; success
				// needs exactly one changed row.
				updateBuilder.updateColumnValue("headPic", t.getHeadPic());
				updateBuilder.updateColumnValue("xmppId", t.getXmppId());
				updateBuilder.updateColumnValue("userNo", t.getUserNo());
				updateBuilder.updateColumnValue("email", t.getEmail());
				updateBuilder.updateColumnValue("realName", t.getRealName());
				updateBuilder.updateColumnValue("phone", t.getPhone());
				updateBuilder.updateColumnValue("mobile", t.getMobile());
				updateBuilder.updateColumnValue("weixin", t.getWeixin());
				updateBuilder.updateColumnValue("qq", t.getQq());
				updateBuilder.updateColumnValue("sex", t.getSex());
				updateBuilder.updateColumnValue("sign", t.getSign());
				updateBuilder.updateColumnValue("nameIndex", t.getNameIndex());
				
				int update = updateBuilder.update();
				success = update == 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return success;
	}

	@Override
	public boolean updateCurrentUser(String uid, UserInfoEntity.SexType sex, String mobile, String mood) {
		boolean success = false;
		
		try {
			if(this.isCurrentUserExist(uid)){//存在数据时才进行更新
				UpdateBuilder<UserInfoEntity, Integer> updateBuilder = userDao.updateBuilder();
				updateBuilder.where().eq("id", -1);
				
				// An empty mobile or mood leaves the stored value as is, while sex is always
				// written, null included. The mood text goes into the sign column.
				if(!TextUtils.isEmpty(mobile)){
					updateBuilder.updateColumnValue("mobile", mobile);
				}
				if(!TextUtils.isEmpty(mood)){
					updateBuilder.updateColumnValue("sign", mood);
				}
				updateBuilder.updateColumnValue("sex", sex);
				success = updateBuilder.update() == 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return success;
	}

	@Override
	public List<UserInfoEntity> getEmployeeByPage(int page) {
		// Uses a page size of 24.
		return getEmployeeByPage(page, 24);
	}

	@Override
	public List<UserInfoEntity> getEmployeeByPage(int page, int pageSize) {
		List<UserInfoEntity> employeeList = null;
		// Pages count from 1; a page or pageSize below 1 returns null without a query.
		if(page > 0 && pageSize > 0){
			QueryBuilder<UserInfoEntity, Integer> queryBuilder = userDao.queryBuilder();
			
			try {
				queryBuilder.orderBy("realName", true);
				queryBuilder.where().eq("isCurrentUser", false);//排除当前用户信息
				queryBuilder.limit(pageSize);//每页最大数据量
				// Example: page 3 with pageSize 24 skips (3 - 1) * 24 = 48 rows and returns rows
				// 49 to 72 in realName order.
				queryBuilder.offset((page - 1) * pageSize);
				
				employeeList = queryBuilder.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		
		return employeeList;
	}

	@Override
	public List<UserInfoEntity> getEmployeeOrderByCondition(int type) {
		QueryBuilder<UserInfoEntity, Integer> builder = userDao.queryBuilder();
		
		try {
			// Type 0 or any unknown value sorts by realName, 1 by employeeId, 2 by companyNo, each
			// ascending.
			switch(type){
				case 0:
					builder.orderBy("realName", true);
					break;
				case 1:
					builder.orderBy("employeeId", true);
					break;
				case 2:
					builder.orderBy("companyNo", true);
					break;
				default:
					builder.orderBy("realName", true);
					break;
			}

			builder.where().eq("isCurrentUser", false);//排除当前用户信息
			return builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
		return null;
	}

	@Override
	public List<UserInfoEntity> getEmployeeByName(int type, String condition) {
		QueryBuilder<UserInfoEntity, Integer> builder = userDao.queryBuilder();
		
		try {
			// Type picks the searched column: 0, 1 and unknown values realName, 2 email, 3 mobile,
			// 4 phone, 5 qq, 6 weixin. The text is wrapped in % for a substring match, so "li"
			// becomes "%li%"; SelectArg binds it as a parameter, but a % or _ inside condition
			// still acts as a LIKE wildcard.
			switch(type){
				case 0:
					builder.where().eq("isCurrentUser", false).and().like("realName", new SelectArg("%"+ condition + "%"));//排除当前用户信息
					break;
				case 1:
					builder.where().eq("isCurrentUser", false).and().like("realName", new SelectArg("%"+ condition + "%"));//排除当前用户信息
					break;
				case 2:
					builder.where().eq("isCurrentUser", false).and().like("email", new SelectArg("%"+ condition + "%"));//排除当前用户信息
					break;
				case 3:
					builder.where().eq("isCurrentUser", false).and().like("mobile", new SelectArg("%"+ condition + "%"));//排除当前用户信息
					break;
				case 4:
					builder.where().eq("isCurrentUser", false).and().like("phone", new SelectArg("%"+ condition + "%"));//排除当前用户信息
					break;
				case 5:
					builder.where().eq("isCurrentUser", false).and().like("qq", new SelectArg("%"+ condition + "%"));//排除当前用户信息
					break;
				case 6:
					builder.where().eq("isCurrentUser", false).and().like("weixin", new SelectArg("%"+ condition + "%"));//排除当前用户信息
					break;
				default:
					builder.where().eq("isCurrentUser", false).and().like("realName", new SelectArg("%"+ condition + "%"));//排除当前用户信息
					break;
			}

			return builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
		return null;
	}

	@Override
	public long getEmployeeLastModifyTime(String employeeId) {
		// Stays 0 when no row has this employeeId or the query fails; with several matches the
		// first row's updateTime is used.
		long lastModifyTime = 0;
		
		QueryBuilder<UserInfoEntity, Integer> builder = userDao.queryBuilder();
		
		try {
			builder.where().eq("employeeId", employeeId);
			
			UserInfoEntity info = builder.queryForFirst();
			if(info != null){
				lastModifyTime = info.getUpdateTime();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return lastModifyTime;
	}

	@Override
	public void update(List<UserInfoEntity> datas) {
		// Each item goes through update, so items with no stored row are skipped; a null list
		// throws.
		for(int i = 0;i < datas.size();i++){
			update(datas.get(i));
		}
	}

	@Override
	public boolean updateRemark(String employeeId, String remark) {
		// Starts true and turns false when no row changed or the update throws. The remark is
		// stored in the sign column, the same column updateCurrentUser fills from mood.
		boolean success = true;
		UpdateBuilder<UserInfoEntity, Integer> builder = userDao.updateBuilder();
		try {
			builder.where().eq("employeeId", employeeId);
			builder.updateColumnValue("sign", remark);
			int row = builder.update();
			if(row < 1){
				success = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}

	@Override
	public void addNotExist(List<UserInfoEntity> datas) {
		if(datas != null && datas.size() > 0){
			for(int i = 0;i < datas.size();i++){
				UserInfoEntity userEntity = datas.get(i);
				// insert repeats this existence check, so this query only decides whether insert
				// is called at all.
				if(!isExist(userEntity.getEmployeeId())){//不存在时才插入
					this.insert(userEntity);
				}
			}
		}
	}

	@Override
	public boolean deleteByEmployeeId(String employeeId) {
		boolean success = false;
		
		DeleteBuilder<UserInfoEntity, Integer> builder = userDao.deleteBuilder();
		try {
			// Deletes every row with this employeeId, the id -1 row included when it carries the
			// same one.
			builder.where().eq("employeeId", employeeId);
			success = builder.delete() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return success;
	}

	@Override
	public boolean isExist(String employeeId) {
		boolean isExist = false;
		
		QueryBuilder<UserInfoEntity, Integer> builder = userDao.queryBuilder();
		
		try {
			builder.where().eq("employeeId", employeeId);
			
			isExist = builder.countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return isExist;
	}

	@Override
	public void updateByEmployeeId(UserInfoEntity t, String employeeId) {
		t.setEmployeeId(employeeId);
		update(t);
	}

	@Override
	public UserInfoEntity getDataByIdAndCompanyId(String employeeId, int companyId) {
		UserInfoEntity info = null;
		
		QueryBuilder<UserInfoEntity, Integer> builder = userDao.queryBuilder();
		try {
			// companyId is compared against the companyNo column; the first matching row is
			// returned.
			builder.where().eq("employeeId", employeeId).and().eq("companyNo", companyId);
			
			info = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public List<UserInfoEntity> getAllUserByCompanyNo(int companyId) {
		QueryBuilder<UserInfoEntity, Integer> userQueryBuilder = userDao.queryBuilder();
        try {
        	// Unlike the other listings this one does not filter on isCurrentUser, so the
        	// current-user row is included when its companyNo matches; rows come in ascending
        	// nameIndex order.
        	userQueryBuilder.orderBy("nameIndex", true);
			userQueryBuilder.where().eq("companyNo", companyId);
			return userQueryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return null;
	}

	@Override
	public UserInfoEntity getDataByEmployeeId(String employeeId) {
		UserInfoEntity entity = null;
		
		QueryBuilder<UserInfoEntity, Integer> builder = userDao.queryBuilder();
		
		try {
			builder.where().eq("employeeId", employeeId);
			entity = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

	@Override
	public boolean updateUserNameByEmployeeId(String userName, String employeeId) {
		// Same pattern as updateRemark: true only when at least one row's realName changed.
		boolean success = true;
		
		UpdateBuilder<UserInfoEntity, Integer> builder = userDao.updateBuilder();
		try {
			builder.where().eq("employeeId", employeeId);
			builder.updateColumnValue("realName", userName);
			int row = builder.update();
			if(row < 1){
				success = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}

	@Override
	public UserInfoEntity getDataByXmppId(int xmppId) {
		UserInfoEntity userInfo = null;
		
		QueryBuilder<UserInfoEntity, Integer> builder = userDao.queryBuilder();
		
		try {
			builder.where().eq("xmppId", xmppId);
			userInfo = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return userInfo;
	}

    @Override
    public boolean deleteById(int id) {
        boolean success = false;

        DeleteBuilder<UserInfoEntity, Integer> deleteBuilder = userDao.deleteBuilder();
        try {
            // insertCurrentUser calls this with -1 to drop the current-user row before recreating
            // it.
            deleteBuilder.where().eq("id", id);
            int index = deleteBuilder.delete();
            success = index > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return success;
    }

    @Override
    public boolean deleteAllUserByGroupId(int groupId) {
        boolean success = false;
        DeleteBuilder<UserInfoEntity, Integer> deleteBuilder = userDao.deleteBuilder();
        try {
            // The group id is matched against companyNo, so every row of that company goes, the
            // current-user row included.
            deleteBuilder.where().eq("companyNo", groupId);
            int index = deleteBuilder.delete();
            success = index > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return success;
    }
}
