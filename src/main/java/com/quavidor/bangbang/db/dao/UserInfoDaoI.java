/*
 * Declares user info storage for employees and the logged-in user: lookups by xmpp id, employee
 * id, uid or company, list updates and inserts of new entries, current-user rows, and sorted,
 * searched or paged employee lists. Unlike the other abstract stores here, it gives concrete
 * bodies for three base methods, so a subclass that does not override them gets a no-op update and
 * null results.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.UserInfoEntity;

import java.util.List;

public abstract class UserInfoDaoI implements BaseDaoI<UserInfoEntity> {

    public abstract UserInfoEntity getDataByXmppId(int xmppId); // 根据xmppId获取数据

// @formatter:off

    @Override
    public void updateById(UserInfoEntity data, int userId) {
    }

    /**
     * Returns null for every id unless a subclass overrides it.
     */
    @Override
    public UserInfoEntity getDataById(int id) {
        return null;
    }

    /**
     * Returns null rather than an empty list unless overridden, so callers iterating the result
     * must check for null.
     */
    @Override
    public List<UserInfoEntity> getAllData() {
        return null;
    }
// @formatter:on

    public abstract void update(List<UserInfoEntity> dataList); // 更新一组数据

    public abstract void addNotExist(List<UserInfoEntity> dataList); // 添加不存在的一组新数据

    public abstract UserInfoEntity getDataByEmployeeId(String currentUserId); // 根据员工id获取数据

    public abstract List<UserInfoEntity> getAllUserByCompanyNo(int companyNo); // 获取该CompanyNo下所有的人员信息

    public abstract boolean deleteAllUserByGroupId(int groupId); // 删除groupId下的所有用户

    public abstract void updateByEmployeeId(UserInfoEntity data, String currentUserId); // 根据员工Id更新数据

    public abstract boolean insertCurrentUser(UserInfoEntity data); // 插入当前登录的用户

    public abstract boolean updateCurrentUser(UserInfoEntity data); // 更新当前登录的用户数据表的数据

    public abstract UserInfoEntity getCurrentUserInfo(String uid); // 获取当前登录的用户的全部信息

    /**
     * Field-level overload that takes just four values instead of a whole entity for the current
     * user's row.
     */
    public abstract boolean updateCurrentUser(String loginName, UserInfoEntity.SexType sex, String headUrl, String eductionId); // 更新当前登录的用户数据表的数据

    public abstract boolean isCurrentUserExist(String uid); // 判断当前用户是否存在

    public abstract UserInfoEntity getDataByIdAndCompanyId(String currentUserId, int companyId); // 根据员工id和公司Id获取数据

    public abstract boolean updateUserNameByEmployeeId(String name, String employeeId); // 更新使用者名字根据id

    public abstract boolean updateRemark(String remark, String uid); // 更新备注

    public abstract boolean deleteByEmployeeId(String uid); // 根据uid删除

    public abstract UserInfoEntity getUserInfoByUid(String uid); // 根据uid查找

    public abstract boolean isExist(String uid); // 根据uid判读用户是否存在

    public abstract long getEmployeeLastModifyTime(String createTime); // 获取最新的更新时间

    public abstract List<UserInfoEntity> getEmployeeOrderByCondition(int conditon); // 根据条件排列employee,condition为0的时候，格式排列公司+名字排列。为1的时候只有名字。2:默认按照创建时间排列

    public abstract List<UserInfoEntity> getEmployeeByName(int contionCode, String name); // 根据名字获取相应的人

    /**
     * Single-argument paging; the overload below adds a condition code.
     */
    public abstract List<UserInfoEntity> getEmployeeByPage(int pageNo); // 根据page分页

    public abstract List<UserInfoEntity> getEmployeeByPage(int pageNo, int conditionCode); // 根据page和conditionCode分页
}
