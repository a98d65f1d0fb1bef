/*
 * Lists approval records. Each row shows the manager's avatar and name, a status label, a relative
 * time and the approval comment. getView binds a recycled or newly inflated row through
 * setContentData. A tap on a row's message layout is passed to the OnMsgListClickedListener along
 * with the row position. The listener may be set at any time, because it is checked when the tap
 * happens.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.FormNonstandardRecordEntity;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.bangbang.view.other.EmoteTextView;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.StringUtils;

/**
 * 回复留言列表(回复时间,头像,审批意见)
 */
public class FormNonstandardDetailAdapter extends BaseArrayListAdapter<FormNonstandardRecordEntity> {
	/**
	 * May be null, in which case taps on the message layout are ignored.
	 */
	private OnMsgListClickedListener msgListListener;
	public void setMsgListListener(OnMsgListClickedListener msgListListener) {
		this.msgListListener = msgListListener;
	}
	public FormNonstandardDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.listitem_form_nonstandard_record_item, null);
			holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.form_nonstandard_detail_list_iv_head);
			holder.mTvContent = (EmoteTextView) convertView.findViewById(R.id.form_nonstandard_detail_list_tv_msg);
			holder.mTvDate = (TextView) convertView.findViewById(R.id.form_nonstandard_detail_list_tv_date);
			holder.mTvName = (TextView) convertView.findViewById(R.id.form_nonstandard_detail_list_tv_name);
			holder.mStatus = (TextView) convertView.findViewById(R.id.form_nonstandard_detail_list_tv_status);
			holder.mView = (View) convertView.findViewById(R.id.form_nonstandard_detail_msg_layout);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		FormNonstandardRecordEntity entity = getItem(position);
		// A null entity leaves a recycled row showing whatever it held before.
		if(entity != null){
			setContentData(holder, entity, position);
		} 
		return convertView;
	}
	
	private void setContentData(Holder holder, FormNonstandardRecordEntity entity, final int position){
		FormNonstandardRecordEntity.FormNonstandardRecordStatus action = entity.getStatus();
		String approveMessage = entity.getDescription();
		// An empty description becomes a fixed approval text only for APPROVE_PASS; for any other
		// status it becomes "", which also clears the text of a recycled row.
		if(StringUtils.isEmpty(approveMessage)) {
    		approveMessage = "";
    		if(action == FormNonstandardRecordEntity.FormNonstandardRecordStatus.APPROVE_PASS) {
    			approveMessage = "审批通过！";
    		} 
    	}
    	holder.mTvContent.setText(approveMessage);
    	// createTime is converted with Long.valueOf before it is formatted as a relative time.
    	holder.mTvDate.setText(MyTimeUtils.getTimeSpace2(Long.valueOf(entity.getCreateTime())));
    	holder.mTvName.setText(entity.getManagerRealName());
    	holder.mStatus.setText(FormNonstandardRecordEntity.FormNonstandardRecordStatus.getStatusString(mContext, entity.getStatus()));
    	// A new listener is attached on every bind, so the captured position always matches the
    	// row being shown.
    	holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(msgListListener != null) {
					msgListListener.onClick(v, position);
				}
				
			}
		});
    	MainApplication.getInstance().getImageCache().displayImage(entity.
				getManagerAvatar(), holder.mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
	}
	
	private class Holder{
		CircleImageView mIvHead;
		EmoteTextView mTvContent;
		TextView mStatus;
		TextView mTvDate;
		TextView mTvName;
		View mView;
	}
	
	/**
	 * Implemented by the screen that hosts the list; it receives the tapped view and its row
	 * position.
	 */
	public interface OnMsgListClickedListener {
		public void onClick(View view, int position);
	}
}
