/*
 * Lists form attachments, each row showing the file title, the uploader's name and avatar, the
 * creation date, and a type icon chosen from the file extension. getView reuses row views through
 * a tag holder. It colours the title green when a file already exists at the path built by
 * getSavePath, and grey otherwise. setFileDownloaded re-binds every row so that this colour
 * catches up after a download, and deleteAnnexById removes one entry by attachment id.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.entity.SystemAttachmentEntity;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.util.FileUtils;
import com.quavidor.lib.util.PreferencesUtils;
import com.quavidor.lib.util.StringUtils;
import com.quavidor.lib.util.TimeUtils;

import java.util.List;

public class FormStandardAnnexAdapter extends BaseArrayListAdapter<SystemAttachmentEntity> {

    public FormStandardAnnexAdapter(Context context) {
        super(context);
    }

    /**
     * Changes no data; it only makes visible rows check their file paths again when they are
     * re-bound.
     */
    public void setFileDownloaded() {
        notifyDataSetChanged();
    }

    public void deleteAnnexById(int id) {
        List<SystemAttachmentEntity> list = getAllData();
        // Linear scan. Only the first entry with a matching id is removed, and an id that matches
        // no entry leaves the list unchanged.
        for (int i = 0; i < list.size(); i++) {
            int attachId = list.get(i).getId();
            if (attachId == id) {
                delete(i);
                return;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.listitem_form_standard_attachment_item, null);
            holder.mIvAnnex = (ImageView) convertView.findViewById(R.id.form_standard_detail_list_tv_annex);
            holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.form_standard_detail_list_iv_head);
            holder.mTvDate = (TextView) convertView.findViewById(R.id.form_standard_detail_list_tv_date);
            holder.mTvName = (TextView) convertView.findViewById(R.id.form_standard_detail_list_tv_name);
            holder.mTvUserName = (TextView) convertView.findViewById(R.id.form_standard_detail_list_tv_username);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SystemAttachmentEntity entity = (SystemAttachmentEntity) getItem(position);
        if (entity != null) {
            if (FileUtils.isFileExist(getSavePath(entity)))
                holder.mTvName.setTextColor(Color.parseColor("#70A92D"));
            else
                holder.mTvName.setTextColor(Color.parseColor("#ff5f5f5f"));
            // Date comes from the attachment's creation time, not from when the file was
            // downloaded.
            holder.mTvDate.setText(TimeUtils.getDateENNotSecond(entity.getCreateTime()));
            holder.mTvName.setText(entity.getTitle());
            // An empty name, or the literal text "null", falls back to the "realname" preference,
            // which shows as empty when that preference is unset.
            if (StringUtils.isEmpty(entity.getUserRealName()) || entity.getUserRealName().equals("null")) {
                holder.mTvUserName.setText(PreferencesUtils.getString(mContext, "realname", ""));
            } else {
                holder.mTvUserName.setText(entity.getUserRealName());
            }
            MainApplication.getInstance().getImageCache().displayImage(entity.getUserAvatar(), holder.mIvHead,
                    AppConfig.getCommonImageViewOptionsNotScale());
            if(!TextUtils.isEmpty(entity.getFileExt())){
                // Drops the first character of the extension, so ".pdf" looks up "ic_pdf". If no
                // drawable has that name, ic_unknown is used. An empty extension also shows
                // ic_unknown.
                String ext = entity.getFileExt().substring(1);
                int emoticonsId = mContext.getResources().getIdentifier("ic_" + ext, "drawable", mContext.getPackageName());
                if (emoticonsId > 0) {
                    holder.mIvAnnex.setImageResource(emoticonsId);
                } else {
                    holder.mIvAnnex.setImageResource(R.drawable.ic_unknown);
                }
            } else {
                holder.mIvAnnex.setImageResource(R.drawable.ic_unknown);
            }

        }
        return convertView;
    }

    private class Holder {
        ImageView mIvAnnex;
        CircleImageView mIvHead;
        TextView mTvName;
        TextView mTvUserName;
        TextView mTvDate;
    }

    private String getSavePath(SystemAttachmentEntity entity) {
        // Builds download root + /attachment/FormStandard/<id>/<id><ext>. For example, id 42 with
        // ext ".pdf" gives .../attachment/FormStandard/42/42.pdf, so the extension must keep its
        // leading dot to form a proper file name.
        return MainApplication.mDownloadPath + "/attachment/FormStandard/" + entity.getId() + "/" + entity.getId() + entity.getFileExt();
    }
}
