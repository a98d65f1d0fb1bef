/*
 * Shows a list of nonstandard form entries, one row per entry, with the other party's avatar, the
 * title, description, update date, a status label with a status-dependent background and text
 * colour, and a shared unread badge. refreshData replaces the list and addAll appends to it, and
 * both re-bind through getView. getView reuses row views via a tag holder and hands binding to
 * setData, which in turn calls setTextColor and setFlag. Clicks and long clicks on a row go to the
 * listeners set through the two setters, with that row's position and entity; the listeners are
 * checked for null when the click happens.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.FormNonstandardEntity;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.TimeUtils;

import java.util.List;

/**
 * 非标视图适配器
 */
public class FormNonstandardListAdapter extends BaseArrayListAdapter<FormNonstandardEntity> {

    /**
     * Employee id read once from preferences in the constructor, or an empty string when that
     * preference is missing. setData compares it with each entry's creator id to decide whose
     * avatar to show.
     */
    private String currentUser = ""; //获取用户的id
    private OnFormNonstandardListClickedListener onClickListener;
    private OnFormNonstandardListLongClickedListener onLongClickListener;
    /**
     * Side length in pixels given to the flag drawables in setFlag. The field is static, so once
     * any constructor with a density below 2 lowers it to 20, every instance shares that value,
     * and a later adapter built with a higher density does not raise it again.
     */
    private static int width = 30; // 标志图标的大小
    /**
     * The same count appears on every row's badge, and zero hides the badge.
     */
    private int unreadNum = 0; //未阅读的申请单数量
    /**
     * When true, getCount reports one extra position past the data, and getView leaves that
     * position unbound.
     */
    private boolean isShowBottom = false; //是否显示最后一条样式
    private double mDensity = 2.0; // 像素比例

    public FormNonstandardListAdapter(Context context, double density) {
        super(context);
        mDensity = density;
        currentUser = PreferencesUtils.getString(context, "current_employee_id", "");
        // Low-density screens, for example density 1.5, get 20-pixel flag drawables instead of 30.
        if (density < 2) {
            width = 20;
        }
    }

    @Override
    public void addAll(List<FormNonstandardEntity> mData) {
        mDatas.addAll(mData);
        notifyDataSetChanged();
    }

    @Override
    public void refreshData(List<FormNonstandardEntity> mData) {
        mDatas.clear();
        mDatas.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * The last counted position gets type 1 and the others get type 0. ListView therefore recycles
     * the bottom row's view only for another bottom row. With isShowBottom true, that bottom
     * position is the extra one past the data.
     */
    public int getItemViewType(int position) {
        return position == getCount() - 1 ? 1 : 0;
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return isShowBottom ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Binds a data row unless isShowBottom is set and this is the last or only position, in
        // which case the given convertView is returned unchanged. For example, with three items
        // and isShowBottom true, getCount is 4, so positions 0 to 2 are bound and 3 is not.
        if (!isShowBottom || (getCount() != 1 && (position != getCount() - 1))) {
            final FormNonstandardSubHolder holder;
            final FormNonstandardEntity entity = (FormNonstandardEntity) getItem(position);
            if (convertView == null) {
                holder = new FormNonstandardSubHolder();
                convertView = mInflater.inflate(R.layout.listitem_form_nonstandard_item, null);
                holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.contact_item_iv_headview);
                holder.mTvContent = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_content);
                holder.mTvData = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_data);
                holder.mTvTitle = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_title);
                holder.mTvStatus = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_status);
                holder.mLine = convertView.findViewById(R.id.form_nonstandard_item_line_view);
                holder.mTvFlag = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_flag);
                holder.mTvFlagAtta = (TextView) convertView.findViewById(R.id.form_nonstandard_main_listitem_sub_tv_flag_attach);
                holder.mTvBadge = (TextView) convertView.findViewById(R.id.main_listitem_tv_num);

                // The holder is stored as the view's tag so that recycled views skip the
                // findViewById lookups.
                convertView.setTag(holder);

            } else {
                holder = (FormNonstandardSubHolder) convertView.getTag();
            }
            if (entity != null) {
                setData(holder, entity, position, convertView);
            }

        }
        return convertView;
    }

    private void setData(FormNonstandardSubHolder holder, final FormNonstandardEntity entity, final int position, View convertView) {
        if (holder != null && holder.mTvContent != null) {
            // Shows the other party's avatar: an entry the current user created shows the
            // manager's avatar, and any other entry shows its creator's avatar.
            if (currentUser.equals(entity.getCreateEmployeeId())) {
                MainApplication.getInstance().getImageCache().displayImage(entity.getManagerAvatar(), holder.mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
            } else {
                MainApplication.getInstance().getImageCache().displayImage(entity.getCreateAvatar(), holder.mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
            }

            if (unreadNum == 0) {
                holder.mTvBadge.setVisibility(View.GONE);
            } else {
                holder.mTvBadge.setVisibility(View.VISIBLE);
                holder.mTvBadge.setText("" + unreadNum);
            }
            holder.mTvContent.setText(entity.getDescription());
            holder.mTvData.setText(TimeUtils.getDateNotMin(entity.getUpdateTime()));
            holder.mTvTitle.setText(entity.getTitle());
            holder.mTvStatus.setText(FormNonstandardEntity.FormNonstandardStatus.getStatusString(mContext, entity.getStatus()));

            // Listeners are set again on every bind so that a recycled view reports the position
            // and entity it now shows, not those of its earlier row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null)
                        onClickListener.onClick(position, entity);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onLongClickListener != null)
                        onLongClickListener.onClick(position, entity);
                    // Returning true consumes the long press, so the view does not also fire its
                    // click listener.
                    return true;
                }
            });
            setTextColor(entity.getStatus(), holder);
            setFlag(entity, 1, holder);
        }
    }

    /**
     * 设置标志位
     */
    private void setFlag(FormNonstandardEntity entity, int progress, FormNonstandardSubHolder holder) {

        // Both flag views are made visible and given a single space, whatever the entry holds.
        holder.mTvFlag.setVisibility(View.VISIBLE);
        holder.mTvFlag.setText(" ");
        holder.mTvFlagAtta.setVisibility(View.VISIBLE);
        holder.mTvFlagAtta.setText(" ");

        Drawable d = mContext.getResources().getDrawable(R.drawable.schedule_clock);
        Drawable d1 = mContext.getResources().getDrawable(R.drawable.ic_common_notice);
        Drawable d2 = mContext.getResources().getDrawable(R.drawable.ic_common_attachment);
        // Each drawable is bounded to a width-by-width square, 30 or 20 pixels depending on the
        // constructor's density check.
        d.setBounds(0, 0, width, width);
        d1.setBounds(0, 0, width, width);
        d2.setBounds(0, 0, width, width);
    }

    // 状态颜色
    private void setTextColor(FormNonstandardEntity.FormNonstandardStatus status, FormNonstandardSubHolder holder) {

        // getIdentifier returns 0 when no drawable has the built name, and that case selects
        // bg_task_complete below. For example, a status value of 2 looks up
        // bg_form_nonstandard_status_2.
        int emoticonsId = mContext.getResources().getIdentifier("bg_form_nonstandard_status_" + status.getStatus(), "drawable", mContext.getPackageName());
        if (emoticonsId > 0) {
            holder.mTvStatus.setBackgroundResource(emoticonsId);
        } else {
            holder.mTvStatus.setBackgroundResource(R.drawable.bg_task_complete);
        }

        // Statuses without a case here keep whatever text colour the view already had, which on a
        // recycled row is the colour from its earlier entry.
        switch (status) {
            case GOING:
                holder.mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
                break;
            case APPROVE_PASS:
                holder.mTvStatus.setTextColor(Color.parseColor("#ffffff"));
                break;
            case APPROVE_REFUSE:
                holder.mTvStatus.setTextColor(Color.parseColor("#fdfdfd"));
                break;
            case WAIT_SUBMIT:
                holder.mTvStatus.setTextColor(Color.parseColor("#ffffff"));
                break;

        }
    }

    /**
     * Caches a row's child views; it is created in getView and stored as the row's tag.
     */
    private class FormNonstandardSubHolder {
        TextView mTvContent;
        View mLine;
        CircleImageView mIvHead;
        TextView mTvData;
        TextView mTvTitle;
        TextView mTvStatus;
        TextView mTvFlag;
        TextView mTvFlagAtta;
        TextView mTvBadge;
    }

    /**
     * Reports position -1 and a null entity to the click listener, since the click does not come
     * from any data row.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (onClickListener != null)
                onClickListener.onClick(-1, null);
        }
    };


    public void setOnLongClickListener(OnFormNonstandardListLongClickedListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }


    public void setOnClickListener(OnFormNonstandardListClickedListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnFormNonstandardListClickedListener {
        public void onClick(int position, FormNonstandardEntity entity);
    }

    public interface OnFormNonstandardListLongClickedListener {
        public void onClick(int position, FormNonstandardEntity entity);
    }

    /**
     * Two overloads report a position and a boolean status, one with the entity and one without
     * it.
     */
    public interface OnFormNonstandardStatusChangeListener {
        public void onStatusChanged(int position, boolean status, FormNonstandardEntity entity);

        public void onStatusChanged(int position, boolean status);
    }

}
