/*
 * Generic contract shared by most entity DAO classes here, with int ids used for lookup, deletion
 * and update, and void update methods that return no success flag.
 */
package com.quavidor.bangbang.db.dao;

import java.util.List;

/**
 * <pre>
 *     desc   : 基础dao接口
 *     </pre>
 */
public interface BaseDaoI<T> {

	public boolean insert(T t);

	public boolean insert(List<T> list);

	public boolean delete(T t);

	public boolean deleteById(int id);

	public void update(T t);

	public void updateById(T t, int id);

	public T getDataById(int id);

	public List<T> getAllData();

}
