/*
 * A popup list of strings from a resource array that reports the tapped row index to a listener.
 * The list view is bound in initViews and given this window as its item click handler in
 * initEvents. setArrayList loads the array into a SimpleStringAdapter, one StringEntity per
 * string, and attaches it to the list, so it needs initViews to have run. Clicks pass only the
 * position, so callers map it back to their own array.
 */
package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.adapter.SimpleStringAdapter;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.lib.BasePopupWindow;

public class TitleBarListPopupWindow extends BasePopupWindow implements
		AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView mListView;
	private String[] array;
	final SimpleStringAdapter adapter;

	private onPopupListClickListener mOnPopupListClickListener;

	public TitleBarListPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(
				R.layout.include_dialog_titlebar, null), width, height);
		mContext = context;
		setAnimationStyle(R.style.Popup_Animation_Alpha);
		adapter = new SimpleStringAdapter(mContext);
	}

	/**
	 * The adapter is created once in the constructor and never cleared here, so each call adds to
	 * whatever it already holds.
	 */
	public void setArrayList(int arrayId) {
		array = mContext.getResources().getStringArray(arrayId);
		for(int i=0;i<array.length;i++){
			final StringEntity se = new StringEntity(array[i]);
			adapter.add(se);
		}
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
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		if (mOnPopupListClickListener != null) {
			mOnPopupListClickListener.onListItemClick(index);

		}
	}

	public interface onPopupListClickListener {
		public void onListItemClick(int position);
	}
}
