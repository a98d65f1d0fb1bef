/*
 * Shows either a loading state or an error state inside one container, below which sits a settings
 * button. The constructors inflate the outer page once. Each init(PageType) call then swaps in the
 * loading or the error layout and refreshes the view references the setters write to. Call
 * init(PageType) with the matching type before setPageLoading(String) or setPageError(String,
 * String, OnSettingClickListener), because those methods use the TextView fields that only the
 * swap assigns. The button's click handler reads the current listener each time it fires, so a
 * listener set later still takes effect.
 */
package com.quavidor.bangbang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.lib.util.TextUtils;

public class CommonPageView extends LinearLayout {

    private View mPage;
    private LayoutInflater mInflater;
    private PageType mPageType;
    private LinearLayout mLayoutContainer;
    private Context mContext;
    private Button mBtSetting;
    private TextView mTvError;
    private TextView mTvLoading;
    private ImageView mIvImage;

    private OnSettingClickListener onSettingListener;

    public enum PageType {
        PAGE_LOADING,
        PAGE_ERROR
    }

    public CommonPageView(Context context) {
        super(context);
        init(context);
    }

    public CommonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    @SuppressLint("NewApi")
    public CommonPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Searches only the inflated page subtree, which is the whole content of this view after
     * init(Context).
     */
    public View findViewByHeaderId(int id) {
        return mPage.findViewById(id);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout parameters of the XML root, so the next
        // lines set MATCH_PARENT explicitly.
        mPage = mInflater.inflate(R.layout.common_loading_page, null);
        removeAllViews();
        mPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mPage);

        // The container holds the swappable state layout, while the button sits outside it and
        // survives every swap.
        mLayoutContainer = (LinearLayout) findViewByHeaderId(R.id.common_page_container);
        mBtSetting = (Button) findViewByHeaderId(R.id.common_page_button);
    }

    public void init(PageType pageType) {
        mPageType = pageType;
        switch (pageType) {
            case PAGE_LOADING:
                setPageLoading();
                break;
            case PAGE_ERROR:
                setPageError();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the previous state layout first, so repeated calls never stack layouts, and hides the
     * button because the loading state has no action.
     */
    private void setPageLoading() {
        mLayoutContainer.removeAllViews();
        View loadingView = mInflater.inflate(R.layout.common_page_loading, null);
        mTvLoading = (TextView) loadingView.findViewById(R.id.common_page_text);
        loadingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLayoutContainer.addView(loadingView);
        mBtSetting.setVisibility(View.GONE);
    }

    /**
     * A null or empty text keeps whatever text the loading layout already shows.
     */
    public void setPageLoading(String loadingText) {
        if (!TextUtils.isEmpty(loadingText)) {
            mTvLoading.setText(loadingText);
        }
    }

    private void setPageError() {

        mLayoutContainer.removeAllViews();
        View netView = mInflater.inflate(R.layout.common_page_net_error, null);
        netView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTvError = (TextView) netView.findViewById(R.id.common_page_text);
        mIvImage = (ImageView) netView.findViewById(R.id.common_page_image);
        mLayoutContainer.addView(netView);

        mBtSetting.setVisibility(View.VISIBLE);
        // The handler checks onSettingListener on each click, so it reads the latest listener, and
        // clicks do nothing while it is null.
        mBtSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSettingListener != null) {
                    onSettingListener.onClick();
                }
            }
        });

    }

    /**
     * An empty or null button text hides the button, even though the error layout made it visible.
     * The listener is always replaced, and passing null turns clicks into no-ops.
     */
    public void setPageError(String netErrorText, String btText, OnSettingClickListener listener) {
        if (!TextUtils.isEmpty(netErrorText)) {
            mTvError.setText(netErrorText);
        }

        if (!TextUtils.isEmpty(btText)) {
            mBtSetting.setText(btText);
        } else {
            mBtSetting.setVisibility(View.GONE);
        }
        setOnSettingListener(listener);
    }

    /**
     * Does nothing until an error layout has been inflated. A negative resId shows the image but
     * keeps its current drawable.
     */
    public void setPageErrorImage(boolean isShow, int resId) {
        if (mIvImage != null) {
            if (isShow) {
                mIvImage.setVisibility(View.VISIBLE);
                if (resId >= 0) {
                    mIvImage.setImageResource(resId);
                }
            } else {
                mIvImage.setVisibility(View.GONE);
            }
        }
    }


    public void setOnSettingListener(OnSettingClickListener onSettingListener) {
        this.onSettingListener = onSettingListener;
    }

    /**
     * Callback for the settings button on the error page.
     */
    public interface OnSettingClickListener {
        public void onClick();
    }

}
