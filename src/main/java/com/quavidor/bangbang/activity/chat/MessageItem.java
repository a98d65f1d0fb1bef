/*
 * Builds the view for one chat message: getInstance picks a subclass from the message type, then
 * init inflates the send or receive template from the source type, binds the shared views, lets
 * the subclass add its own content and loads the sender's avatar. Callers then attach listeners,
 * call fillContent and either fillTimeStamp or hideTimeStamp on the finished item, and take its
 * view from getRootView. Subclasses supply onInitViews, which fills the bubble container, and
 * onFillMessage, which applies per-message state such as the send status. The listener fields are
 * read only when a click happens, so they may be set after the view is built.
 */
package com.quavidor.bangbang.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;
import com.quavidor.bangbang.common.AppConfig;
import com.quavidor.bangbang.util.MyTimeUtils;
import com.quavidor.bangbang.view.CircleImageView;
import com.quavidor.bangbang.xmpp.entity.LocalMsgEntity;
import com.quavidor.bangbang.xmpp.entity.MsgStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 消息基类
 * <p>
 * <p>
 * <p>
 * <ul>
 * <strong>MessageItem</strong>
 * <li>设置MessageItem人的内容图片和昵称</li>
 * <li>设置时针</li>
 * <li>设置气泡背景</li>
 * <li>设置气泡内的内容</li>
 * </ul>
 */

public abstract class MessageItem {
    protected OnHeadViewClickedListener headListener;
    protected OnStatusClickedListener onStatusListener;
    protected Context mContext;
    /**
     * Bubble drawable chosen in init; initViews applies it, so it must be set before initViews
     * runs.
     */
    protected int mBackground;
    private RelativeLayout mLayoutTimeStampContainer;
    private TextView mHtvTimeStampTime;
    protected View mRootView;
    protected LinearLayout mLayoutMessageContainer;
    private LinearLayout mLayoutHeaderContainer;
    private CircleImageView mIvPhotoView;
    protected TextView mTvUserName;
    private LinearLayout mLayoutStatus;
    private TextView mHtvStatus;
    /**
     * Id handed to the status listener; it is set together with that listener by
     * setOnStatusClickedListener.
     */
    protected int pos = 0;
    protected LayoutInflater mInflater;
    /**
     * Shared click handler for the status view; it forwards a click on the failure icon as pos.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (onStatusListener != null) {
                onStatusListener.onClick(pos);
            }
        }
    };

    protected LocalMsgEntity mMsg;

    /**
     * Only stores the message and the inflater; no views exist until init runs from getInstance,
     * so items should be obtained through getInstance.
     */
    public MessageItem(LocalMsgEntity ce, Context context) {

        mMsg = ce;
        mContext = context;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * The subclass constructor finishes before init is called, so onInitViews, reached from init,
     * already sees mMsg and the subclass's initialized fields.
     */
    public static MessageItem getInstance(LocalMsgEntity ce, Context context) {
        MessageItem fc = null;
        switch (ce.getMsgType()) {
            case TYPE_TEXT:
                fc = new TextMessageItem(ce, context);
                break;
            case TYPE_IMAGE:
                fc = new ImageMessageItem(ce, context);
                break;
            default:
                break;

        }
        fc.init(ce);
        return fc;
    }

    /**
     * Views are bound only when the source type is receiver or send; for any other type mRootView
     * stays null and neither the views nor the avatar are set.
     */
    private void init(final LocalMsgEntity msg) {
        switch (msg.getSourceType()) {
            case TYPE_RECEIVER:
                mRootView = mInflater.inflate(R.layout.include_chat_template_receive, null);
                mBackground = R.drawable.bg_message_box_receive;
                break;
            case TYPE_SEND:
                mRootView = mInflater.inflate(R.layout.include_chat_template_send, null);
                mBackground = R.drawable.bg_message_box_send;
                break;
            default:
                break;
        }
        if (mRootView != null) {
            initViews(mRootView, msg);
            fillPhotoView(msg.getHeadImg());
        }
    }

    protected void initViews(View view, final LocalMsgEntity msg) {
        mLayoutTimeStampContainer = (RelativeLayout) view.findViewById(R.id.message_layout_timecontainer);
        mHtvTimeStampTime = (TextView) view.findViewById(R.id.message_tv_timestamp);
        mLayoutMessageContainer = (LinearLayout) view.findViewById(R.id.message_layout_messagecontainer);
        // Uses mBackground picked in init, which is why init chooses the template before calling
        // this method.
        mLayoutMessageContainer.setBackgroundResource(mBackground);

        mLayoutHeaderContainer = (LinearLayout) view.findViewById(R.id.message_layout_headercontainer);
        mIvPhotoView = (CircleImageView) view.findViewById(R.id.message_iv_userphoto);
        mIvPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headListener != null) {
                    // Passes the message entity's id and the numeric code of its source type.
                    headListener.onClick(msg.getId(), msg.getSourceType().type);
                }
            }
        });
        mTvUserName = (TextView) view.findViewById(R.id.message_tv_username);
        mHtvStatus = (TextView) view.findViewById(R.id.message_tv_status);
        mLayoutStatus = (LinearLayout) view.findViewById(R.id.message_layout_status);

        // Called last so the subclass can add its content to the already bound message container.
        onInitViews();

    }



    public void fillContent() {
        onFillMessage();
    }

    protected void fillStatus(MsgStatus status) {
        // Only a failed send changes the view: the status area is shown with the failure icon and
        // made clickable. Any other status leaves the template's own visibility.
        if (mLayoutStatus != null && status == MsgStatus.STATUS_FAIL) {
            mLayoutStatus.setVisibility(View.VISIBLE);
            mHtvStatus.setBackgroundResource(R.drawable.ic_chat_failed);
            mHtvStatus.setClickable(true);
            mHtvStatus.setOnClickListener(listener);
        }
    }

    /**
     * Needs init to have bound the views. A time of 0 shows the container with the template's text
     * unchanged. Today and yesterday are labelled "今天"/"昨天" plus HH:mm, otherwise weekday plus
     * HH:mm in the same week, or the full date.
     */
    public void fillTimeStamp() {
        mLayoutTimeStampContainer.setVisibility(View.VISIBLE);


        if (mMsg.getTime() != 0) {

            if (MyTimeUtils.isSameWeek(System.currentTimeMillis(), mMsg.getTime())) {
                // isDay is today or yesterday, within 48 h: a message from the day before
                // yesterday gets its weekday.
                if (isDay(mMsg.getTime())) {
                    if (MyTimeUtils.isSameDay(mMsg.getTime(), System.currentTimeMillis())) {
                        mHtvTimeStampTime.setText("今天 " + getDateByHourAndMin(mMsg.getTime()));
                    } else {
                        mHtvTimeStampTime.setText("昨天 " + getDateByHourAndMin(mMsg.getTime()));
                    }
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(mMsg.getTime());
                    mHtvTimeStampTime.setText(MyTimeUtils.getWeekOfDayString(cal) + " " + getDateByHourAndMin(mMsg.getTime()));
                }
            } else {
                // Yesterday can lie in the previous week, so the today and yesterday labels are
                // still checked here before falling back to the full date.
                if (isDay(mMsg.getTime())) {
                    if (MyTimeUtils.isSameDay(mMsg.getTime(), System.currentTimeMillis())) {
                        mHtvTimeStampTime.setText("今天 " + getDateByHourAndMin(mMsg.getTime()));
                    } else {
                        mHtvTimeStampTime.setText("昨天 " + getDateByHourAndMin(mMsg.getTime()));
                    }
                } else {
                    mHtvTimeStampTime.setText(getDateCNNotSecond(mMsg.getTime()));
                }
            }
        }
    }

    /**
     * Days below 10 are printed without a leading zero and with one space: day 5 at 09:30 gives
     * the year and month, then "5日 09:30". Days 10 and up use the dd pattern with two spaces
     * before the time, as in "15日  09:30". Both use the default locale and time zone.
     */
    public String getDateCNNotSecond(long timeMill) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMill);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat format = null;
        if (day < 10) {
            format = new SimpleDateFormat("yyyy年MM月");
            String date = format.format(new Date(timeMill));
            sb.append(date);
            sb.append(day + "日 ");
            sb.append(getDateByHourAndMin(timeMill));
        } else {
            format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
            String date = format.format(new Date(timeMill));
            sb.append(date);
        }
        return sb.toString();
    }

    /**
     * Formats on a 24-hour clock with a new formatter on each call, so 9:05 pm gives 21:05.
     */
    public String getDateByHourAndMin(long timeMill) {
        SimpleDateFormat format = null;
        format = new SimpleDateFormat("HH:mm");
        String date = format.format(new Date(timeMill));
        return date;
    }

    /**
     * A week is 7 × 24 × 60 × 60,000 = 604,800,000 ms. A time in the future gives a negative gap
     * and also counts as within the week.
     */
    private boolean isWeek(long timeMill) {
        Long min = 1000L * 60L;
        Long week = 7L * (24L * (60L * min));
        Long currentTime = System.currentTimeMillis();
        Long timeSpace = currentTime - timeMill;
        return timeSpace < week;
    }

    /**
     * A day is 86,400,000 ms, and both tests must hold. For example, a message read at 01:00 that
     * is 30 hours old was sent at 19:00 two calendar days back. It passes the 48-hour test, but it
     * is neither today nor yesterday, so the result is false.
     */
    private boolean isDay(long timeMill) {
        Long min = 1000L * 60L;
        Long day = 24L * (60L * min);
        Long currentTime = System.currentTimeMillis();
        Long timeSpace = currentTime - timeMill;
        return timeSpace < 2 * day && (MyTimeUtils.isToday(timeMill) || MyTimeUtils.isSameDay(timeMill, currentTime - day));
    }

    /**
     * Needs the views bound by init, as fillTimeStamp does.
     */
    public void hideTimeStamp() {
        mLayoutTimeStampContainer.setVisibility(View.GONE);
    }

    public void fillPhotoView(String path) {
        mLayoutHeaderContainer.setVisibility(View.VISIBLE);
        // The placeholder is set first so the avatar shows the default image whenever the cache
        // does not set one for path.
        mIvPhotoView.setImageResource(R.drawable.ic_person_default_headview_bg);
        MainApplication.getInstance().getImageCache().displayImage(path, mIvPhotoView,
                AppConfig.getCommonImageViewOptionsNotScale());

    }

    /**
     * Requires the item's context to be a ChatActivity; any other context makes the cast throw.
     */
    protected void refreshAdapter() {
        ((ChatActivity) mContext).refreshAdapter();
    }

    // 子类需要覆盖设置内容函数
    protected abstract void onFillMessage();

    protected abstract void onInitViews();

    // 返回消息的根View
    public View getRootView() {
        return mRootView;
    }

    public interface OnMsgViewLongClickedListener {
        public void onClick(int id);
    }

    /**
     * @param listener
     * @param id
     * @Title: setMsgViewLongClickedListener
     * @Description: 设置长按事件
     * @return: void
     */
    public abstract void setMsgViewLongClickedListener(OnMsgViewLongClickedListener listener, int id);

    public interface OnStatusClickedListener {
        public void onClick(int id);
    }

    /**
     * id is stored as pos and is what the listener receives when the failure icon is clicked.
     */
    public void setOnStatusClickedListener(OnStatusClickedListener listener, int id) {
        this.onStatusListener = listener;
        this.pos = id;
    }

    public interface OnContentClickedListener {
        public void onClick(int id);
    }

    /**
     * The first argument receives the message entity's id, as passed by the avatar click handler
     * in initViews.
     */
    public interface OnHeadViewClickedListener {
        public void onClick(int userId, int sourceType);
    }

    /**
     * @param listener
     * @Title: setMsgClickedListener
     * @Description: 设置内容被点击触发事件
     * @return: void
     */
    public abstract void setMsgClickedListener(OnContentClickedListener listener, int id);

    /**
     * Only stored here; the avatar click handler reads it at click time, so it can be set after
     * getInstance.
     */
    public void setOnHeadViewListener(OnHeadViewClickedListener headListener) {
        this.headListener = headListener;
    }

}
