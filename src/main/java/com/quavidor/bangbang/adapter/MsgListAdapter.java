/*
 * Binds a mixed list of notices, reminders and group notices into one row layout that is reused
 * across rows through a view holder. getView inflates or recycles a row, and setData picks a
 * branch by the item's runtime type. Each branch fills in the date, the time, the title, the
 * content and the icon. Notice and reminder content uses "#" markers to split the text into parts,
 * which setTextColor and setRemindColor turn into coloured spans. Read items get gray icons and
 * lighter text. Row clicks are passed with their position to a listener that can be swapped at any
 * time.
 */
package com.quavidor.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.entity.GroupNoticeEntity;
import com.quavidor.bangbang.entity.NoticeRemindEntity;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.util.UrlImageParser;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.bangbang.view.other.EmoteTextView;
import com.quavidor.bangbang.xmpp.entity.NoticeEntity;
import com.quavidor.lib.BaseArrayListAdapter;
import com.quavidor.lib.bean.BaseEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Items are raw BaseEntity objects. An item that is none of the three handled types gets only the
 * click handler, and its other views keep whatever the recycled row showed.
 */
public class MsgListAdapter extends BaseArrayListAdapter {
    /**
     * This may be null, in which case clicks do nothing. The click handler reads this field when
     * the click happens, so setting a new listener later also affects rows that are already bound.
     */
    private OnNoticeItemClickedListener listener;

    public MsgListAdapter(Context context, OnNoticeItemClickedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        Holder holder;
        // A new row is inflated and its child views are looked up once and cached in a Holder
        // stored as the view tag. Recycled rows reuse that Holder instead of looking the views up
        // again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_msg_content, null);
            holder = new Holder();
            holder.mIvHead = (CircleImageView) convertView
                    .findViewById(R.id.main_listitem_iv_head);
            holder.mTvContent = (EmoteTextView) convertView
                    .findViewById(R.id.main_listitem_tv_content);
            holder.mTvDate1 = (TextView) convertView.findViewById(R.id.main_listitem_tv_date);
            holder.mTvDate2 = (TextView) convertView.findViewById(R.id.main_listitem_tv_date2);
            holder.mTvNum = (TextView) convertView.findViewById(R.id.main_listitem_tv_num);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.main_listitem_tv_title);
            holder.mView = convertView.findViewById(R.id.main_listitem_view);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        setData(holder, position);
        return convertView;
    }

    private void setData(Holder holder, final int position) {
        BaseEntity entity = (BaseEntity) getItem(position);
        if (entity == null)
            return;

        // A new handler is attached on every bind so that a recycled row reports the position it
        // currently shows, not the position it was first inflated for.
        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, position);
                }
            }
        });

        if (entity instanceof NoticeEntity) {
            NoticeEntity noticeEntity = (NoticeEntity) entity;
            // Date1 gets the date without the year, and Date2 gets the 24-hour time from
            // getDateByHourAndMin. Both come from the same timestamp.
            holder.mTvDate1.setText(MyTimeUtils
                    .getDateCNNotYearCN(((NoticeEntity) entity).getTime()));
            holder.mTvDate2.setText(getDateByHourAndMin(noticeEntity.getTime()));

            holder.mTvTitle.setText(NoticeEntity.NoticeType.getTypeString(mContext,
                    noticeEntity.getNoticeType()));

            // If coloring throws, for example because the content has fewer "#" parts than the
            // notice type needs and a pos index falls out of range, or because the detail type is
            // null, the content is shown as plain text with the markers removed. Null content
            // becomes an empty string.
            try {
                setTextColor(holder.mTvContent, noticeEntity.getContent(), noticeEntity.getNoticeId());
            } catch (Exception e) {
                e.printStackTrace();
                holder.mTvContent.setText(noticeEntity.getContent() == null ? "" : noticeEntity.getContent().replace("#", ""));
            }

            // Unread notices use the coloured icon for their type and read notices use the gray
            // one. Any type not listed falls back to the system icons.
            switch (noticeEntity.getNoticeType()) {
                case TYPE_SYSTEM:
                    if (!noticeEntity.isReaded()) {
                        holder.mIvHead.setImageResource(R.drawable.ic_notice_system);
                    } else {
                        holder.mIvHead.setImageResource(R.drawable.ic_notice_system_gray);
                    }
                    break;
                case TYPE_GROUP:
                    if (!noticeEntity.isReaded()) {
                        holder.mIvHead.setImageResource(R.drawable.ic_notice_group);
                    } else {
                        holder.mIvHead.setImageResource(R.drawable.ic_notice_group_gray);
                    }
                    break;
                case TYPE_TASK:
                    if (!noticeEntity.isReaded()) {
                        holder.mIvHead.setImageResource(R.drawable.ic_notice_task);
                    } else {
                        holder.mIvHead.setImageResource(R.drawable.ic_notice_task_gray);
                    }
                    break;
                default:
                    if (!noticeEntity.isReaded()) {
                        holder.mIvHead.setImageResource(R.drawable.ic_notice_system);
                    } else {
                        holder.mIvHead.setImageResource(R.drawable.ic_notice_system_gray);
                    }
                    break;
            }
            // Read items get a lighter gray and unread items a darker gray. These colours act as
            // the base colour for any part of the text that has no span.
            if (noticeEntity.isReaded()) {
                holder.mTvTitle.setTextColor(Color.parseColor("#ffbebbb4"));
                holder.mTvContent.setTextColor(Color.parseColor("#ffbebbb4"));
            } else {
                holder.mTvTitle.setTextColor(Color.parseColor("#ff5f5f5f"));
                holder.mTvContent.setTextColor(Color.parseColor("#ff5f5f5f"));
            }

        } else if (entity instanceof NoticeRemindEntity) {
            NoticeRemindEntity noticeEntity = (NoticeRemindEntity) entity;
            holder.mTvDate1.setText(MyTimeUtils.getDateCNNotYearCN(noticeEntity.getTime()));
            holder.mTvDate2.setText(getDateByHourAndMin(noticeEntity.getTime()));

            holder.mTvTitle.setText(noticeEntity.getTitle());
            // This plain text is replaced below by setRemindColor. The setText here and the text
            // colours set above both happen before that call.
            holder.mTvContent.setText(noticeEntity.getContent());

            // Calendar reminders get the calendar icon. Every other reminder type gets the task
            // icon, with a gray version once the reminder has been read.
            if (noticeEntity.getType() == NoticeRemindEntity.RemindType.REMIND_CANLENDER) {
                if (noticeEntity.isReaded()) {
                    holder.mIvHead.setImageResource(R.drawable.ic_app_calendar_gray);
                } else {
                    holder.mIvHead.setImageResource(R.drawable.ic_app_calendar);
                }
            } else {
                if (noticeEntity.isReaded()) {
                    holder.mIvHead.setImageResource(R.drawable.ic_app_task_gray);
                } else {
                    holder.mIvHead.setImageResource(R.drawable.ic_app_task);
                }
            }

            if (noticeEntity.isReaded()) {
                holder.mTvTitle.setTextColor(Color.parseColor("#ffbebbb4"));
                holder.mTvContent.setTextColor(Color.parseColor("#ffbebbb4"));
            } else {
                holder.mTvTitle.setTextColor(Color.parseColor("#ff5f5f5f"));
                holder.mTvContent.setTextColor(Color.parseColor("#ff5f5f5f"));
            }

            setRemindColor(holder.mTvContent, noticeEntity.getContent());
        } else if (entity instanceof GroupNoticeEntity) {
            GroupNoticeEntity groupNoticeEntity = (GroupNoticeEntity) entity;
            holder.mTvDate1.setText(MyTimeUtils.getDateCNNotYearCN(groupNoticeEntity.getCreateTime()));
            holder.mTvDate2.setText(getDateByHourAndMin(groupNoticeEntity.getCreateTime()));

            holder.mTvTitle.setText(groupNoticeEntity.getTitle());
            // The title set here is replaced by the HTML-derived text a few lines below.
            holder.mTvContent.setText(groupNoticeEntity.getTitle());

            // The image getter is called for any img tags, but toString keeps only the plain
            // characters, so the row shows the HTML as flat text. Newlines are then removed so the
            // content stays on one line.
            String content = Html.fromHtml(groupNoticeEntity.getContent(),
                    new UrlImageParser(holder.mTvContent, mContext), null).toString().replace("\n","");

            holder.mTvContent.setText(content);
        }
    }

    /**
     * Receives the view that was clicked and the adapter position of its row.
     */
    public interface OnNoticeItemClickedListener {
        abstract void onClick(View v, int position);
    }

    public void setOnNoticeItemClickedListener(OnNoticeItemClickedListener listner) {
        this.listener = listner;
    }

    // Highlights the text before the first "#" and strips all "#" markers
    private void setRemindColor(TextView text, String str) {
        String[] strList = str.split("#");
        // The highlight length is the length of the text before the first "#". For "Meeting#at
        // noon" this is 7, so "Meeting" is coloured orange within "Meetingat noon". With no "#" in
        // the text, the whole string is highlighted.
        int len = strList[0].length();
        Pattern p = Pattern.compile("#");
        Matcher m = p.matcher(str);
        String s = m.replaceAll("");

        SpannableString spanString = new SpannableString(s);
        ForegroundColorSpan span1 = null;
        try {
            span1 = new ForegroundColorSpan(Color.parseColor("#f08c42"));
            // Removing the markers before building the span keeps the offsets correct, because all
            // of the first part comes before the first "#". A failure here is only logged, and the
            // text is still set without the span.
            spanString.setSpan(span1, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        text.setText(spanString);
    }

    // Colors "#"-delimited segments of the notice text depending on the notice type
    private void setTextColor(TextView text, String arg, NoticeEntity.DetailNoticeType type) {
        String[] str = arg.split("#");
        Pattern p = Pattern.compile("#");
        Matcher m = p.matcher(arg);
        String s = m.replaceAll("");

        // Each entry in pos is the start offset of one part in the string after the markers are
        // removed. For "Alice#joined#Team A", len is {5,6,6} and pos is {0,5,11,17}. Part i then
        // covers pos[i] to pos[i+1]. Empty parts at the end are dropped by split and add no entry.
        int length = str.length;
        int[] len = new int[length];
        int[] pos = new int[length + 1];
        pos[0] = 0;
        for (int i = 0; i < length; i++) {
            len[i] = str[i].length();
        }
        // Each pos[i] is built as the running sum of the lengths of the parts before part i. pos
        // has one more entry than there are parts, so with two parts it holds only pos[0] to
        // pos[2].
        for (int i = 1; i < length + 1; i++) {
            for (int j = 0; j < i; j++) {
                pos[i] += len[j];
            }
        }

        SpannableString spanString = new SpannableString(s);

        // Outcome types colour only the second part green. Apply, exit, new-task, receive,
        // complete and end types colour the first part orange and the third part green; for the
        // example, that is "Alice" orange and "Team A" green. Any other type gets no spans. With
        // too few parts, the pos lookup throws to the caller's catch.
        switch (type) {
            case GROUP_JOIN_AGREE:
            case GROUP_JOIN_REFUSE:
            case GROUP_EXIT_ADMIN_AGREE:
            case GROUP_EXIT_ADMIN_REFUSE:
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#70A92D")), pos[1],
                        pos[2], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case GROUP_JOIN_APPLY:
            case GROUP_EXIT_APPLY:
            case GROUP_EXIT_GROUP:
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#f08c42")), pos[0],
                        pos[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#70A92D")), pos[2],
                        pos[3], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case TASK_APPROVE_PASS:
            case TASK_APPROVE_REFUSE:
            case TASK_CLOSE:
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#70A92D")), pos[1],
                        pos[2], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case TASK_NEW_TASK:
            case TASK_RECEIVE:
            case TASK_COMPLETE:
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#f08c42")), pos[0],
                        pos[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#70A92D")), pos[2],
                        pos[3], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case TASK_END:
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#f08c42")), pos[0],
                        pos[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#70A92D")), pos[2],
                        pos[3], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                break;
        }

        text.setText(spanString);
    }

    /**
     * Formats the timestamp as 24-hour "HH:mm" in the default time zone, so 13:05 stays "13:05". A
     * new formatter is created on each call.
     */
    public String getDateByHourAndMin(long date_time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String time = format.format(new Date(date_time));
        return time;
    }

    /**
     * Holds the row's child views after the first lookup. mTvNum and mContent are never read by
     * this adapter.
     */
    private class Holder {
        CircleImageView mIvHead;
        TextView mTvDate1;
        TextView mTvDate2;
        EmoteTextView mTvContent;
        TextView mTvTitle;
        TextView mTvNum;
        View mView;
        TextView mContent;
    }

}
