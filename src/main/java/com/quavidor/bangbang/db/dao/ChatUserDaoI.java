/*
 * Extends the generic int-id contract for chat users with lookups by xmppId, by employee id, or by
 * company number plus uid, and with single-field updates of avatar and signature.
 */
package com.quavidor.bangbang.db.dao;

import com.quavidor.bangbang.entity.ChatUserEntity;

/**
 * <pre>
 *     desc   : 用户dao接口
 *     </pre>
 */
public abstract class ChatUserDaoI implements BaseDaoI<ChatUserEntity> {

	public abstract boolean isExist(int xmppId);

	public abstract ChatUserEntity getByEmployeeId(String employeeId);

	public abstract ChatUserEntity getByCompanyNoAndUid(int companyNo, String uid);

	public abstract boolean updateAvatar(int xmppId, String avatar);

	public abstract boolean updateSign(int xmppId, String sign);

}
