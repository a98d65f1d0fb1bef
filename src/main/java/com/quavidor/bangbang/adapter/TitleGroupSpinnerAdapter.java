package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.lib.BaseArrayListAdapter;

/**
 * Circle names for the title bar's circle switcher. The entry with id -1 is the "join or create a
 * circle" action and is shown in green.
 */
public class TitleGroupSpinnerAdapter extends BaseArrayListAdapter<GroupEntity> {

	public TitleGroupSpinnerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ui_listitem_title_group_spinner, parent, false);
			holder = new Holder();
			holder.mTvName = (TextView) convertView.findViewById(R.id.ui_title_group_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GroupEntity group = getItem(position);
		if (group != null) {
			holder.mTvName.setText(group.getName());
			holder.mTvName.setTextColor(group.getId() == -1 ? Color.parseColor("#ff2e9e5b")
					: Color.parseColor("#ff333333"));
		}
		return convertView;
	}

	class Holder {
		TextView mTvName;
	}
}
