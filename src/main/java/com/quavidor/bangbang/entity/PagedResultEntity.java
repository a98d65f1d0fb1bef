/*
 * Carries one page of results together with the page index, the page size, the total count and
 * whether another page follows.
 */
package com.quavidor.bangbang.entity;

import com.quavidor.lib.bean.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据。A failed request never sets the list, so it starts empty.
 */
public class PagedResultEntity<T> extends BaseEntity {

	/**
	 * Starts as an empty list, so getList is non-null until setList is called. setList stores the
	 * given reference, which may be null.
	 */
	private List<T> list = new ArrayList<T>();
	/**
	 * 是否有下一页
	 */
	private boolean hasNext;
	private int index;
	private int pageSize;
	private int total;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
