/*
 * Binds local chat messages into search result rows that show the date, the sender name and a
 * one-line summary of the content. getView inflates or recycles a row with a cached Holder, and
 * setData fills it in from the LocalMsgEntity at that position.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.view.other.EmoteTextView;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.TimeUtils;

public class MsgSearchAdapter extends BaseArrayListAdapter<LocalMsgEntity> {

    public MsgSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        Holder holder;
        // The child views are looked up once per inflated row and stored as the view tag, so
        // recycled rows skip the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_msg_search, null);
            holder = new Holder();
            holder.mTvContent = (EmoteTextView) convertView
                    .findViewById(R.id.main_listitem_tv_content);
            holder.mTvDate1 = (TextView) convertView.findViewById(R.id.main_listitem_tv_date);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.main_listitem_tv_title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        setData(holder, position);
        return convertView;
    }

    private void setData(Holder holder, int position) {
        // A null item leaves the row's recycled content as it was.
        LocalMsgEntity entity = (LocalMsgEntity) getItem(position);
        if (entity == null)
            return;

        // Shows the message date through TimeUtils.getDateNotMin, and shows the sender's name as
        // the title.
        holder.mTvDate1.setText(TimeUtils.getDateNotMin(entity.getTime()));

        holder.mTvTitle.setText(entity.getMsgUserName());

        // The size is set on every bind, so every row gets the same value whether it is new or
        // recycled.
        holder.mTvContent.setSize(35);
        // Text messages show their content, and file and image messages show a fixed label. Any
        // other type shows empty content.
        if (MsgType.isTextMsg(entity.getMsgType())) {
            holder.mTvContent.setText(entity.getContent());
        } else if (entity.getMsgType() == MsgType.TYPE_FILE) {
            holder.mTvContent.setText(mContext.getString(R.string.msg_type_file));
        } else if (entity.getMsgType() == MsgType.TYPE_IMAGE) {
            holder.mTvContent.setText(mContext.getString(R.string.msg_type_image));
        } else {
            holder.mTvContent.setText("");
        }
    }

    private class Holder {
        TextView mTvDate1;
        EmoteTextView mTvContent;
        TextView mTvTitle;
    }
}
