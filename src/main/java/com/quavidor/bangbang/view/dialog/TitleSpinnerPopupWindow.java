/*
 * A popup list of GroupEntity rows that hands the tapped entity and its index to a listener.
 * initViews binds the list view and initEvents makes this window its item click handler.
 * setArrayList passes the list to the TitleGroupSpinnerAdapter and attaches the adapter, so it
 * relies on initViews having run. getSize reports the adapter's row count.
 */
package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.TitleGroupSpinnerAdapter;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.lib.BasePopupWindow;

import java.util.List;

public class TitleSpinnerPopupWindow extends BasePopupWindow implements
		AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView mListView;
	final TitleGroupSpinnerAdapter adapter;

	private onPopupListClickListener mOnPopupListClickListener;

	public TitleSpinnerPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(
				R.layout.include_dialog_titlebar, null), width, height);
		mContext = context;
		setAnimationStyle(R.style.Popup_Animation_Alpha);
		adapter = new TitleGroupSpinnerAdapter(mContext);
	}

	public void setArrayList(List<GroupEntity> list) {
		adapter.refreshData(list);
		mListView.setAdapter(adapter);
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.common_listview);
	}

	@Override
	public void initEvents() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
	}

	public void setOnPopupListClickListener(onPopupListClickListener l) {
		this.mOnPopupListClickListener = l;
	}

	public int getSize() {
		return adapter.getCount();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		if (mOnPopupListClickListener != null) {
			// The row is read back from the adapter by index and cast to GroupEntity before both
			// are passed on.
			GroupEntity be = (GroupEntity) adapter.getItem(index);
			mOnPopupListClickListener.onListItemClick(be, index);
		}
	}

	public interface onPopupListClickListener {
		public void onListItemClick(GroupEntity entity, int position);
	}
}
