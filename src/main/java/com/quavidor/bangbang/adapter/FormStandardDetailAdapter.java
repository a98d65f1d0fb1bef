/*
 * Lists approval records for a form, each row showing the manager's avatar and name, an action
 * label, a message and, for finished actions, a relative time. getView reuses row views through a
 * tag holder and passes each record to setContentData, which fills the views and rewires the
 * message area's click handler. Clicks on that area go to the listener set with
 * setMsgListListener. The listener is looked up when the click happens, so it may be set before or
 * after binding.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.FormStandardRecordEntity;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.bangbang.view.other.EmoteTextView;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.StringUtils;

/**
 * 审批记录列表
 */
public class FormStandardDetailAdapter extends BaseArrayListAdapter<FormStandardRecordEntity> {

    /**
     * Null until setMsgListListener is called; clicks made before then are ignored.
     */
    private OnMsgListClickedListener msgListListener;

    public FormStandardDetailAdapter(Context context) {
        super(context);
    }

    public void setMsgListListener(OnMsgListClickedListener msgListListener) {
        this.msgListListener = msgListListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.listitem_form_nonstandard_record_item, null);
            holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.form_nonstandard_detail_list_iv_head);
            holder.mTvContent = (EmoteTextView) convertView.findViewById(R.id.form_nonstandard_detail_list_tv_msg);
            holder.mTvDate = (TextView) convertView.findViewById(R.id.form_nonstandard_detail_list_tv_date);
            holder.mTvName = (TextView) convertView.findViewById(R.id.form_nonstandard_detail_list_tv_name);
            holder.mStatus = (TextView) convertView.findViewById(R.id.form_nonstandard_detail_list_tv_status);
            holder.mView = convertView.findViewById(R.id.form_nonstandard_detail_msg_layout);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        FormStandardRecordEntity entity = (FormStandardRecordEntity) getItem(position);
        if (entity != null) {
            setContentData(holder, entity, position);
        }
        return convertView;
    }

    private void setContentData(Holder holder, FormStandardRecordEntity entity, final int position) {
        FormStandardRecordEntity.FormStandardRecordStatus action = entity.getStatus();
        String approveMessage = entity.getDescription();
        // An approved record with no description shows "审批通过！", meaning approval passed. Any other
        // record with no description shows an empty message.
        if (StringUtils.isEmpty(approveMessage)) {
            if (action == FormStandardRecordEntity.FormStandardRecordStatus.APPROVE_PASS) {
                approveMessage = "审批通过！";
            } else {
                approveMessage = "";
            }
        }
        holder.mTvContent.setText(approveMessage);

        // A time is shown only for statuses other than DEFAULT, WAIT_SUBMIT and GOING, and those
        // three show an empty date. createTime goes through Long.valueOf before
        // MyTimeUtils.getTimeSpace2 formats it.
        holder.mTvDate.setText((entity.getStatus() != FormStandardRecordEntity.FormStandardRecordStatus.DEFAULT
                && entity.getStatus() != FormStandardRecordEntity.FormStandardRecordStatus.WAIT_SUBMIT && entity.getStatus() != FormStandardRecordEntity.FormStandardRecordStatus.GOING) ?
                MyTimeUtils.getTimeSpace2(Long.valueOf(entity.getCreateTime())) : "");
        holder.mTvName.setText(entity.getManagerRealName());
        holder.mStatus.setText(FormStandardRecordEntity.FormStandardRecordStatus.getActionString(mContext, entity.getStatus()));
        // The handler is replaced on each bind so that a recycled row reports its current position
        // rather than the position of its earlier record.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgListListener != null)
                    msgListListener.onClick(v, position);
            }
        });

        MainApplication.getInstance().getImageCache().displayImage(entity.getManagerAvatar(), holder.mIvHead,
                AppConfig.getCommonImageViewOptionsNotScale());
    }

    private class Holder {
        CircleImageView mIvHead;
        EmoteTextView mTvContent;
        TextView mTvDate;
        TextView mTvName;
        TextView mStatus;
        View mView;
    }

    /**
     * 记录项点击监听
     */
    public interface OnMsgListClickedListener {
        /**
         * Receives the clicked message view and the row position, not the record;
         * getItem(position) returns the record.
         */
        public void onClick(View view, int position);
    }

}
