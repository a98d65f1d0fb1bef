package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

/**
 * 消息列表中各类消息（通知、提醒、聊天）的基类：都带有时间。
 * It declares no database fields, so the tables of its subclasses keep only their own columns.
 */
public abstract class MsgBaseEntity extends BaseEntity {

	public abstract long getTime();

	public abstract void setTime(long time);
}
