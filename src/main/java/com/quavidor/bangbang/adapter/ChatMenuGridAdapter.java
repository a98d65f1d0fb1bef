/*
 * Binds chat extension menu entries to grid cells, each showing the entry's icon resource and
 * name, plus a new-item marker only when isNewApp is true.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.ChatMenuEntity;
import com.quavidor.lib.BaseArrayListAdapter;

/**
 * 聊天界面附加功能(扩展功能菜单Grid)
 * 
 */
public class ChatMenuGridAdapter extends BaseArrayListAdapter<ChatMenuEntity> {
	/**
	 * Set on every getView call to the holder of the row being bound.
	 */
	private Holder holder = null;

	public ChatMenuGridAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMenuEntity appMenu = mDatas.get(position);
		// Child views are looked up once per inflated row and cached in a Holder kept as the
		// view's tag; recycled rows read it back.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.listitem_chatmenu, null);
			holder.mIvIcon = (ImageView) convertView
					.findViewById(R.id.chatmenu_iv_icon);
			holder.mIvNewNotice = (ImageView) convertView
					.findViewById(R.id.chatmenu_iv_new);
			holder.mTvTitle = (TextView) convertView
					.findViewById(R.id.chatmenu_tv_name);
			holder.baseView = convertView
					.findViewById(R.id.chatmenu_layout_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (appMenu != null) {
			holder.mIvIcon.setImageResource(appMenu.getImgResourceId());
			holder.mTvTitle.setText(appMenu.getName());
			// Both branches set visibility because a recycled cell may still show the marker from
			// an earlier entry.
			if (appMenu.isNewApp()) {
				holder.mIvNewNotice.setVisibility(View.VISIBLE);
			} else {
				holder.mIvNewNotice.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class Holder {
		ImageView mIvIcon;
		ImageView mIvNewNotice;
		TextView mTvTitle;
		View baseView;
	}

}
