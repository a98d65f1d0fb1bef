/*
 * Binds StringEntity items to rows inflated from a layout chosen at construction. The public
 * constructor uses the default one-line layout, and subclasses pass their own. Each row's holder
 * keeps its text view, so recycled rows are only rebound.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.StringEntity;
import com.quavidor.lib.BaseArrayListAdapter;

/**
 * One line of text per StringEntity, for list dialogs and popups.
 */
public class SimpleStringAdapter extends BaseArrayListAdapter<StringEntity> {
	private final int mLayoutId;

	public SimpleStringAdapter(Context context) {
		this(context, R.layout.ui_listitem_simple_string);
	}

	/**
	 * Rows from another one-line layout, whose text has the id ui_simple_string_text.
	 */
	protected SimpleStringAdapter(Context context, int layoutId) {
		super(context);
		mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
			holder = new Holder();
			// Every layout used here must contain a view with this id; otherwise findViewById
			// returns null and binding fails.
			holder.mTvText = (TextView) convertView.findViewById(R.id.ui_simple_string_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		StringEntity entity = getItem(position);
		// A null item gives an empty line instead of the recycled row's old text.
		holder.mTvText.setText(entity != null ? entity.getText() : "");
		return convertView;
	}

	class Holder {
		TextView mTvText;
	}
}
