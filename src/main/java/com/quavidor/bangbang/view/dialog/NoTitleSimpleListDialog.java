/*
 * Shows a list of choices without a title bar, in a theme the caller chooses. A tap on a row sends
 * the row's position to the optional listener and then closes the dialog.
 */
package com.quavidor.bangbang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quavidor.bangbang.R;

/**
 * Untitled list of choices in the given theme. A tap reports the row and closes the dialog.
 */
public class NoTitleSimpleListDialog extends Dialog implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private onSimpleListItemClickListener mOnSimpleListItemClickListener;

	public NoTitleSimpleListDialog(Context context, int theme) {
		super(context, theme);
		// Android needs window features to be requested before any content is set, so this call
		// must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_dialog_no_title_simple_list);
		mListView = (ListView) findViewById(R.id.ui_no_title_simple_list);
		mListView.setOnItemClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	public void setAdapter(BaseAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
		mOnSimpleListItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnSimpleListItemClickListener != null) {
			mOnSimpleListItemClickListener.onItemClick(position);
		}
		// Closes the dialog on every tap, whether or not a listener is set.
		dismiss();
	}

	/**
	 * position is the row's index in the adapter given to setAdapter.
	 */
	public interface onSimpleListItemClickListener {
		public void onItemClick(int position);
	}
}
