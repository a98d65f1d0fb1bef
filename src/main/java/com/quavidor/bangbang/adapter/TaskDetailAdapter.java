/*
 * Binds task comments to list rows: the content goes into an emote-aware text view, alongside a
 * relative time from MyTimeUtils, the author name and an avatar loaded through the application's
 * image cache. Taps on a row's message area go to an optional OnMsgListClickedListener together
 * with the row position, so a host can react to the specific comment tapped.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.TaskCommentEntity;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.bangbang.view.other.EmoteTextView;
import com.quavidor.lib.BaseArrayListAdapter;

public class TaskDetailAdapter extends BaseArrayListAdapter<TaskCommentEntity> {

    /**
     * Read when a tap happens rather than at bind time, so a listener set after rows are shown
     * still receives clicks; while it is null, taps do nothing.
     */
    private OnMsgListClickedListener msgListListener;

    public TaskDetailAdapter(Context mContext) {
        super(mContext);
    }

    public void setMsgListListener(OnMsgListClickedListener msgListListener) {
        this.msgListListener = msgListListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.listitem_task_detail, null);
            holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.task_detail_list_iv_head);
            holder.mTvContent = (EmoteTextView) convertView.findViewById(R.id.task_detail_list_tv_msg);
            holder.mTvDate = (TextView) convertView.findViewById(R.id.task_detail_list_tv_date);
            holder.mTvName = (TextView) convertView.findViewById(R.id.task_detail_list_tv_name);
            holder.mView = convertView.findViewById(R.id.task_detail_msg_layout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        TaskCommentEntity entity = (TaskCommentEntity) getItem(position);
        if (null != entity) {
            setContentData(holder, entity, position);
        }
        return convertView;
    }

    private class Holder {
        CircleImageView mIvHead;
        EmoteTextView mTvContent;
        TextView mTvDate, mTvName;
        View mView;
    }

    private void setContentData(final Holder holder, TaskCommentEntity entity, final int position) {
        holder.mTvContent.setText(entity.getContent());
        // The stored time is turned into a Long before being formatted relative to now.
        holder.mTvDate.setText(MyTimeUtils.getTimeSpace2(Long.valueOf(entity.getTime())));
        holder.mTvName.setText(entity.getUserName());

        // A new click listener is attached on every bind so a recycled row reports the position it
        // currently shows, not the one it was first created for.
        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != msgListListener) {
                    msgListListener.onClick(v, position);
                }
            }
        });

        MainApplication
                .getInstance()
                .getImageCache()
                .displayImage(entity.getUserPic(), holder.mIvHead,
                        AppConfig.getCommonImageViewOptionsNotScale());
    }

    /**
     * Implemented by the host to learn which comment row was tapped; v is the tapped message
     * layout.
     */
    public interface OnMsgListClickedListener {
        public void onClick(View v, int position);
    }

}
