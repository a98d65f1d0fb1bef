package com.quavidor.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list (mDatas). Every change redraws the list.
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected LayoutInflater mInflater;

	protected List<T> mDatas;

	public BaseArrayListAdapter(Context context) {
		this(context, null);
	}

	/** Works on the given list itself (a new one when null). */
	public BaseArrayListAdapter(Context context, List<T> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas != null ? datas : new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	/** The item at position, or null outside the list. */
	@Override
	public T getItem(int position) {
		if (position < 0 || position >= mDatas.size()) {
			return null;
		}
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getAllData() {
		return mDatas;
	}

	public void add(T data) {
		mDatas.add(data);
		notifyDataSetChanged();
	}

	public void add(int position, T data) {
		mDatas.add(position, data);
		notifyDataSetChanged();
	}

	public void addHead(T data) {
		add(0, data);
	}

	public void addAll(List<T> datas) {
		if (datas != null) {
			mDatas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/** Replaces the items with datas. */
	public void refreshData(List<T> datas) {
		if (datas == mDatas) {
			notifyDataSetChanged();
			return;
		}
		mDatas.clear();
		addAll(datas);
	}

	public void delete(int position) {
		if (position >= 0 && position < mDatas.size()) {
			mDatas.remove(position);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		mDatas.clear();
		notifyDataSetChanged();
	}
}
