/*
 * Plain in-memory holder that pairs a section title with the BaseArrayListAdapter supplying its
 * items, plus an optional int id; it is not mapped to a table.
 */
package com.quavidor.bangbang.entity;

import com.quavidor.lib.BaseArrayListAdapter;

/**
 * 分类列表的列表项实体类
 */
public class CategoryListEntity {

    private String mTitle;
    private BaseArrayListAdapter mAdapter;
    private int id;

    public CategoryListEntity(){}

    /**
     * Leaves id at 0; use the three-argument constructor or setId when the id matters.
     */
    public CategoryListEntity(String title, BaseArrayListAdapter adapter) {
        this.mTitle = title;
        this.mAdapter = adapter;
    }

    public CategoryListEntity(int id, String title, BaseArrayListAdapter adapter){
        this.id = id;
        this.mTitle = title;
        this.mAdapter = adapter;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public BaseArrayListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(BaseArrayListAdapter adapter) {
        this.mAdapter = adapter;
    }

}
