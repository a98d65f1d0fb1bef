/*
 * Shows a list of choices from the adapter given to setAdapter. A tap on a row calls the plain
 * listener with the position, then the second listener with the position, the row id and the
 * adapter's item, each only if it is set. The dialog then closes. Both listeners may be set
 * together.
 */
package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quavidor.bangbang.R;
import com.quavidor.lib.view.BaseDialog;

/**
 * Dialog showing a list of choices. A tap reports the row to the listeners that are set and then
 * closes the dialog.
 */
public class SimpleListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
	private ListView mListView;
	/**
	 * Kept so the second listener can be given the item behind the tapped row.
	 */
	private BaseAdapter mAdapter;
	private onSimpleListItemClickListener mOnSimpleListItemClickListener;
	private onSimpleListItemClickListener2 mOnSimpleListItemClickListener2;

	public SimpleListDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.ui_dialog_simple_list);
		mListView = (ListView) findViewById(R.id.ui_simple_list);
		mListView.setOnItemClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
		mOnSimpleListItemClickListener = listener;
	}

	public void setOnSimpleListItemClickListener2(onSimpleListItemClickListener2 listener) {
		mOnSimpleListItemClickListener2 = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnSimpleListItemClickListener != null) {
			mOnSimpleListItemClickListener.onItemClick(position);
		}
		if (mOnSimpleListItemClickListener2 != null) {
			// The long row id is cast to int and reaches the listener as index; ids beyond int
			// range are truncated.
			mOnSimpleListItemClickListener2.onItemClick(position, (int) id, mAdapter.getItem(position));
		}
		// Closes the dialog after both callbacks, on every tap.
		dismiss();
	}

	public interface onSimpleListItemClickListener {
		public void onItemClick(int position);
	}

	/**
	 * index is the row id the adapter gives, item the adapter's item at position.
	 */
	public interface onSimpleListItemClickListener2 {
		public void onItemClick(int position, int index, Object item);
	}
}
