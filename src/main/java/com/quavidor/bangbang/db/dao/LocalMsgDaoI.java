package com.quavidor.bangbang.db.dao;

import java.util.List;

/**
 * T is the stored message type. Conversations are keyed by the other party's int userId, and times
 * are long values.
 */
public interface LocalMsgDaoI<T> {

	public boolean insert(T t);

	/**
	 * Temporary messages have their own insert, lookup and delete, keyed by userId.
	 */
	public boolean insertTempMsg(T t);

	/**
	 * Takes no user, so it acts on every conversation at once.
	 */
	public void updateAllUnreadMsg();

	/**
	 * Scope is limited to one userId.
	 */
	public boolean deleteExistTempMsg(int userId);

	public T getTempMsg(int userId);

	/**
	 * 根据会话用户列表并查出来时间降序
	 *
	 * @return
	 */
	public List<T> getHistoryUserMessage();

	/**
	 * Returned as a long, in the same time unit as the date passed to exist.
	 */
	public long getMsgLastestTime(int userId);

	/**
	 * Matches on sender, date, direction and user together. isSend is an int flag, not a boolean.
	 */
	public boolean exist(String from, long date, int isSend, int userId);

	public T getMsgLastestOne(int userId);

	/**
	 * 根据用户获消息
	 *
	 * @param userId
	 * @return
	 */
	public List<T> getMsgByUser(int userId);

	/**
	 * 根据用户获消息有分页
	 *
	 * @param page
	 * @param size
	 * @param fromUser 发送方或者接受方用户id
	 * @return
	 */
	public List<T> getMsgByPage(int page, int size, int fromUser);

	/**
	 * 分页获取消息
	 *
	 * @param page
	 * @param size
	 * @return
	 */
	public List<T> getMsgByPage(int page, int size);

	/**
	 * 根据用户获消息有分页和时间(大于)：接收或发送的消息
	 *
	 * @param page
	 * @param size
	 * @param time
	 * @param fromUser
	 * @return
	 */
	public List<T> getMsgByPageAndTime(int page, int size, long time, int fromUser);

	/**
	 * 分页获取时间(大于)之后的消息
	 *
	 * @param page
	 * @param size
	 * @param time
	 * @return
	 */
	public List<T> getMsgByPageAndTime(int page, int size, long time);

	/**
	 * 根据内容获取消息
	 *
	 * @param content
	 * @return
	 */
	public List<T> getMessageByContent(String content);

	/**
	 * 根据名字获取消息
	 *
	 * @param from
	 * @return
	 */
	public List<T> getMessageByName(String from);

	/**
	 * 根据某个用户更新是否已读状态
	 *
	 * @param userId
	 * @param status
	 */
	public void updateFromMsgByStatus(int userId, boolean status);

	/**
	 * 根据某个用户及状态获取消息
	 *
	 * @param userId
	 * @param status
	 * @return
	 */
	public List<T> getFromMsgByReadStatus(int userId, boolean status);

	/**
	 * 获取所有某个状态的消息数量
	 *
	 * @param status
	 * @return
	 */
	public int getFromMsgCountByReadStatus(boolean status);

	/**
	 * 根据某个用户及状态获取消息数量
	 *
	 * @param userId
	 * @param status
	 * @return
	 */
	public int getFromMsgCountByReadStatus(int userId, boolean status);

	/**
	 * 根据某个用户删除消息
	 *
	 * @param userId
	 * @return
	 */
	public boolean delete(int userId);

	/**
	 * 删除指定消息
	 *
	 * @param t
	 * @return
	 */
	public boolean delete(T t);

	/**
	 * 根据内容删除消息
	 *
	 * @param content
	 * @return
	 */
	public boolean deleteByContent(String content);

	/**
	 * 删除所有消息
	 *
	 * @return
	 */
	public boolean deleteAll();

	/**
	 * 根据内容和时间删除本地消息
	 *
	 * @param content
	 * @param time
	 * @return
	 */
	public boolean deleteByContentAndTime(String content, long time);

	/**
	 * 删除本地消息
	 *
	 * @param t
	 * @return
	 */
	public boolean deleteMsg(T t);
}
