package com.quavidor.bangbang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavidor.bangbang.R;

/**
 * ListView with a pull-down header that asks its OnRefreshListener for new data, and a footer
 * button that asks its bottom listener for more. Both are on by default; the footer is only shown
 * once a bottom listener is set. The caller ends a refresh with onRefreshComplete and a load with
 * onBottomComplete.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** The finger moves this many pixels for each pixel the header comes down. */
	private static final int PULL_RATIO = 2;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private View mHeader;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderSecondText;
	private int mHeaderHeight;
	private int mHeaderState = STATE_RESET;
	private boolean mIsDropDownStyle = true;
	private boolean mRecording = false;
	private float mDownY;

	private View mFooter;
	private ProgressBar mFooterProgress;
	private Button mFooterButton;
	private boolean mIsOnBottomStyle = true;
	private boolean mFooterAdded = false;
	private boolean mHasMore = true;
	private boolean mIsLoadingMore = false;
	private boolean mShowFooterProgressBar = true;
	private boolean mAutoLoadOnBottom = false;

	private OnRefreshListener mOnRefreshListener;
	private View.OnClickListener mOnBottomListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.ui_refresh_list_header, this, false);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.ui_refresh_header_progress);
		mHeaderText = (TextView) mHeader.findViewById(R.id.ui_refresh_header_text);
		mHeaderSecondText = (TextView) mHeader.findViewById(R.id.ui_refresh_header_second_text);
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
		addHeaderView(mHeader, null, false);

		mFooter = inflater.inflate(R.layout.ui_refresh_list_footer, this, false);
		mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.ui_refresh_footer_progress);
		mFooterButton = (Button) mFooter.findViewById(R.id.ui_refresh_footer_button);
		mFooterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnBottomListener != null && mHasMore && !mIsLoadingMore) {
					mOnBottomListener.onClick(v);
				}
			}
		});

		super.setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * false removes the pull-down header, so the list can no longer be refreshed by pulling.
	 */
	public void setDropDownStyle(boolean isDropDownStyle) {
		if (mIsDropDownStyle == isDropDownStyle) {
			return;
		}
		mIsDropDownStyle = isDropDownStyle;
		if (isDropDownStyle) {
			addHeaderView(mHeader, null, false);
		} else {
			resetHeader();
			removeHeaderView(mHeader);
		}
	}

	/**
	 * false removes the "load more" footer.
	 */
	public void setOnBottomStyle(boolean isOnBottomStyle) {
		mIsOnBottomStyle = isOnBottomStyle;
		updateFooter();
	}

	public void setOnBottomListener(View.OnClickListener listener) {
		mOnBottomListener = listener;
		updateFooter();
	}

	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}

	public void setShowFooterProgressBar(boolean show) {
		mShowFooterProgressBar = show;
	}

	/**
	 * true loads the next page by itself when the last row scrolls into view.
	 */
	public void setAutoLoadOnBottom(boolean autoLoad) {
		mAutoLoadOnBottom = autoLoad;
	}

	/**
	 * Second line under the header text, e.g. the time of the last refresh.
	 */
	public void setHeaderSecondText(CharSequence text) {
		mHeaderSecondText.setText(text);
		mHeaderSecondText.setVisibility(View.VISIBLE);
	}

	/**
	 * True while the header is pulled down or refreshing.
	 */
	public boolean isHeaderShown() {
		return mHeaderState != STATE_RESET;
	}

	/**
	 * Hides the header again after a refresh.
	 */
	public void onRefreshComplete() {
		resetHeader();
	}

	/**
	 * Shows the footer as loading; the caller then asks for the next page.
	 */
	public void onBottom() {
		mIsLoadingMore = true;
		mFooterButton.setText(R.string.ui_refresh_footer_loading);
		mFooterButton.setEnabled(false);
		mFooterProgress.setVisibility(mShowFooterProgressBar ? View.VISIBLE : View.GONE);
	}

	/**
	 * Ends a load: the footer offers more again, or says there is no more after setHasMore(false).
	 */
	public void onBottomComplete() {
		mIsLoadingMore = false;
		mFooterProgress.setVisibility(View.GONE);
		if (mHasMore) {
			mFooterButton.setText(R.string.ui_refresh_footer_more);
			mFooterButton.setEnabled(true);
		} else {
			mFooterButton.setText(R.string.ui_refresh_footer_no_more);
			mFooterButton.setEnabled(false);
		}
	}

	private void updateFooter() {
		boolean show = mIsOnBottomStyle && mOnBottomListener != null;
		if (show && !mFooterAdded) {
			addFooterView(mFooter, null, false);
			mFooterAdded = true;
		} else if (!show && mFooterAdded) {
			removeFooterView(mFooter);
			mFooterAdded = false;
		}
	}

	private void setHeaderPadding(int top) {
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		switch (state) {
		case STATE_RESET:
		case STATE_PULL:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.ui_refresh_pull);
			break;
		case STATE_RELEASE:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.ui_refresh_release);
			break;
		case STATE_REFRESHING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.ui_refresh_loading);
			break;
		default:
			break;
		}
	}

	private void resetHeader() {
		mRecording = false;
		setHeaderState(STATE_RESET);
		setHeaderPadding(-mHeaderHeight);
	}

	private void startRefresh() {
		setHeaderState(STATE_REFRESHING);
		setHeaderPadding(0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * Pulls are followed here rather than in onTouchEvent, so they work even when a row takes the
	 * touch first.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mIsDropDownStyle || mHeaderState == STATE_REFRESHING) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mRecording = getFirstVisiblePosition() == 0;
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRecording && getFirstVisiblePosition() == 0) {
				mRecording = true;
				mDownY = ev.getY();
			}
			if (mRecording) {
				int pulled = (int) ((ev.getY() - mDownY) / PULL_RATIO);
				if (pulled > 0) {
					setHeaderPadding(pulled - mHeaderHeight);
					setHeaderState(pulled >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
					setSelection(0);
					// The list itself does not scroll while the header is being pulled.
					return true;
				} else if (mHeaderState != STATE_RESET) {
					resetHeader();
					mRecording = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRecording = false;
			if (mHeaderState == STATE_RELEASE || mHeaderState == STATE_PULL) {
				boolean refresh = mHeaderState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP;
				// Rows see a cancel, so a pull does not end in a row click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				if (refresh) {
					startRefresh();
				} else {
					resetHeader();
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mAutoLoadOnBottom && mFooterAdded && mHasMore && !mIsLoadingMore && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			onBottom();
			mOnBottomListener.onClick(mFooterButton);
		}
	}
}
