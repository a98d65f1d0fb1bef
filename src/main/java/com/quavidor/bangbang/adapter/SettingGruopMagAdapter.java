/*
 * Lists groups, each with an avatar, a name, an id in parentheses, a group-type label and a quit
 * button. getView recycles rows through a Holder, and setData fills them from the GroupEntity at
 * that position, loading the avatar through the application's image cache. One shared click
 * listener serves every quit button: it reads the row position stored in the button's tag and
 * passes it to the listener set with setQuitListener.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.GroupEntity;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.lib.BaseArrayListAdapter;

public class SettingGruopMagAdapter extends
        BaseArrayListAdapter<GroupEntity> {

    /**
     * A single instance is shared by all rows. It works only because setData stores an Integer
     * position in each button's tag before the listener is attached, and the cast here depends on
     * that tag.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (quitListener != null) {
                quitListener.onClick(v, position);
            }
        }

    };

    /**
     * Until setQuitListener is called this is null, and quit clicks are ignored.
     */
    private OnGroupQuitClickListener quitListener;

    public SettingGruopMagAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup paramViewGroup) {

        // The entity is read from getAllData rather than getItem. A null entity leaves the
        // recycled row's old content in place.
        GroupEntity entity = (GroupEntity) getAllData().get(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.listitem_setting_quit_group, null);
            holder.mIvHead = (CircleImageView) convertView
                    .findViewById(R.id.setting_group_quit_listitem_image);
            holder.mQuit = (Button) convertView
                    .findViewById(R.id.setting_group_listitem_quit);
            holder.mTvName = (TextView) convertView
                    .findViewById(R.id.setting_group_quit_listitem_name);
            holder.mTvNo = (TextView) convertView
                    .findViewById(R.id.setting_group_quit_listitem_no);
            holder.mTvId = (TextView) convertView.findViewById(R.id.contact_item_tv_id);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (entity != null) {
            setData(holder, entity, position);
        }

        return convertView;
    }

    private void setData(Holder holder, GroupEntity entity, int position) {
        holder.mTvName.setText(entity.getName());
        // The id is wrapped in parentheses, so id 42 shows as "(42)".
        holder.mTvId.setText("(" + entity.getId() + ")");
        holder.mTvNo.setText(GroupEntity.GroupType.getGroupTypeString(mContext,entity.getGroupType().getType()));
        // The position is stored again on every bind so that a recycled button reports the row it
        // currently shows.
        holder.mQuit.setTag(position);
        holder.mQuit.setOnClickListener(listener);
        // The avatar is loaded from the group picture through the shared image cache, using the
        // common display options without scaling.
        MainApplication.getInstance().getImageCache()
                .displayImage(entity.getGroupPic(), holder.mIvHead, AppConfig.getCommonImageViewOptionsNotScale());
    }

    public interface OnGroupQuitClickListener {
        abstract void onClick(View v, int position);
    }

    public void setQuitListener(OnGroupQuitClickListener listner) {
        this.quitListener = listner;
    }

    private class Holder {
        CircleImageView mIvHead;
        TextView mTvName;
        TextView mTvNo;
        TextView mTvId;
        Button mQuit;
    }
}
