package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.bangbang.view.other.EmoteTextView;
import com.quavidor.lib.BaseArrayListAdapter;

/**
 * Announcements of a circle, one row each: title, the announcement's text without its markup,
 * and its date. A tap on a row goes to the listener with the row's position.
 */
public class GroupNoticeAdapter extends BaseArrayListAdapter {
	private OnNoticeItemClickedListener listener;

	public GroupNoticeAdapter(Context context, OnNoticeItemClickedListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_msg_content, parent, false);
			holder = new Holder();
			holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.main_listitem_iv_head);
			holder.mTvContent = (EmoteTextView) convertView.findViewById(R.id.main_listitem_tv_content);
			holder.mTvDate1 = (TextView) convertView.findViewById(R.id.main_listitem_tv_date);
			holder.mTvDate2 = (TextView) convertView.findViewById(R.id.main_listitem_tv_date2);
			holder.mTvNum = (TextView) convertView.findViewById(R.id.main_listitem_tv_num);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.main_listitem_tv_title);
			holder.mView = convertView.findViewById(R.id.main_listitem_view);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Set on every bind so the captured position matches the row's current item.
		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v, position);
				}
			}
		});

		Object item = getItem(position);
		if (item instanceof GroupNoticeEntity) {
			GroupNoticeEntity notice = (GroupNoticeEntity) item;
			holder.mIvHead.setImageResource(R.drawable.ic_app_notice);
			holder.mTvTitle.setText(notice.getTitle());
			holder.mTvDate1.setText(MyTimeUtils.getDateCNNotYearCN(notice.getCreateTime()));
			holder.mTvDate2.setText(MyTimeUtils.getDateENMin(notice.getCreateTime()));
			holder.mTvNum.setVisibility(View.GONE);
			// The text is shown on one line; the object characters that stand for images are
			// dropped (the detail screen shows them).
			String content = notice.getContent() == null ? "" : Html.fromHtml(notice.getContent()).toString();
			holder.mTvContent.setText(content.replace("\uFFFC", "").replace("\n", ""));
		}
		return convertView;
	}

	public interface OnNoticeItemClickedListener {
		public void onClick(View v, int position);
	}

	private class Holder {
		CircleImageView mIvHead;
		TextView mTvDate1;
		TextView mTvDate2;
		EmoteTextView mTvContent;
		TextView mTvTitle;
		TextView mTvNum;
		View mView;
	}
}
