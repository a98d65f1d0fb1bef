package com.quavidor.bangbang.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.bangbang.R;

/**
 * Title bar of the screens: an optional left icon button, a left title, a middle title and, on the
 * right, either an icon button or a text button. init(HeaderStyle) picks which parts are shown;
 * the setters fill them in. Both right views report to the same right listener.
 */
public class HeaderLayout extends LinearLayout {

	private ImageButton mIbLeft;
	private TextView mTvLeftTitle;
	private TextView mTvMiddleTitle;
	private ImageButton mIbRight;
	private TextView mTvRightText;
	/**
	 * The right view the current style uses, or null when the style has none.
	 */
	private View mRightView;

	private onLeftImageButtonClickListener mLeftListener;
	private onRightImageButtonClickListener mRightListener;

	public enum HeaderStyle {
		TITLE_LEFT_IMAGEBUTTON,
		TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON,
		TITLE_LEFT_BUTTON_AND_RIGHT_TEXT,
		TITLE_RIGHT_TEXT_BUTTON
	}

	public HeaderLayout(Context context) {
		super(context);
		init(context);
	}

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View header = LayoutInflater.from(context).inflate(R.layout.ui_header_layout, this, false);
		removeAllViews();
		addView(header);

		mIbLeft = (ImageButton) header.findViewById(R.id.ui_header_left_button);
		mTvLeftTitle = (TextView) header.findViewById(R.id.ui_header_left_title);
		mTvMiddleTitle = (TextView) header.findViewById(R.id.ui_header_middle_title);
		mIbRight = (ImageButton) header.findViewById(R.id.ui_header_right_button);
		mTvRightText = (TextView) header.findViewById(R.id.ui_header_right_text);

		// The listener fields are read at click time, so setters called later still take effect.
		mIbLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLeftListener != null) {
					mLeftListener.onClick();
				}
			}
		});
		OnClickListener rightClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRightListener != null) {
					mRightListener.onClick();
				}
			}
		};
		mIbRight.setOnClickListener(rightClick);
		mTvRightText.setOnClickListener(rightClick);
	}

	/**
	 * Shows the parts of the given style and hides the others. Texts and listeners already set are
	 * kept, so the title may be set before or after this call.
	 */
	public void init(HeaderStyle style) {
		switch (style) {
		case TITLE_LEFT_IMAGEBUTTON:
			showParts(true, false, null);
			break;
		case TITLE_LEFT_BUTTON_AND_RIGHT_BUTTON:
			showParts(true, false, mIbRight);
			break;
		case TITLE_LEFT_BUTTON_AND_RIGHT_TEXT:
			showParts(true, false, mTvRightText);
			break;
		case TITLE_RIGHT_TEXT_BUTTON:
			showParts(false, true, mTvRightText);
			break;
		default:
			break;
		}
	}

	private void showParts(boolean leftButton, boolean leftTitle, View right) {
		mIbLeft.setVisibility(leftButton ? View.VISIBLE : View.GONE);
		mTvLeftTitle.setVisibility(leftTitle ? View.VISIBLE : View.GONE);
		mRightView = right;
		mIbRight.setVisibility(right == mIbRight ? View.VISIBLE : View.GONE);
		mTvRightText.setVisibility(right == mTvRightText ? View.VISIBLE : View.GONE);
	}

	public void setMiddleTitle(CharSequence title) {
		mTvMiddleTitle.setText(title);
	}

	/**
	 * Back-style icon on the left; the title becomes the screen title in the middle.
	 */
	public void setTitleLeftImageButton(String title, int iconRes, onLeftImageButtonClickListener listener) {
		mIbLeft.setImageResource(iconRes);
		mIbLeft.setVisibility(View.VISIBLE);
		mTvMiddleTitle.setText(title);
		mLeftListener = listener;
	}

	public void setTitleLeftButtonAndRightButton(int leftRes, onLeftImageButtonClickListener leftListener,
			int rightRes, onRightImageButtonClickListener rightListener) {
		mIbLeft.setImageResource(leftRes);
		mIbLeft.setVisibility(View.VISIBLE);
		mLeftListener = leftListener;
		mIbRight.setImageResource(rightRes);
		mTvRightText.setVisibility(View.GONE);
		mIbRight.setVisibility(View.VISIBLE);
		mRightView = mIbRight;
		mRightListener = rightListener;
	}

	/**
	 * A null right text hides the right text button.
	 */
	public void setTitleLeftButtonAndRightTextButton(int leftRes, onLeftImageButtonClickListener leftListener,
			String rightText, onRightImageButtonClickListener rightListener) {
		mIbLeft.setImageResource(leftRes);
		mIbLeft.setVisibility(View.VISIBLE);
		mLeftListener = leftListener;
		mIbRight.setVisibility(View.GONE);
		if (rightText == null) {
			mTvRightText.setVisibility(View.GONE);
			mRightView = null;
		} else {
			mTvRightText.setText(rightText);
			mTvRightText.setVisibility(View.VISIBLE);
			mRightView = mTvRightText;
		}
		mRightListener = rightListener;
	}

	/**
	 * Title on the left (with an optional icon before it, null for none) and a text button on the
	 * right.
	 */
	public void setTitleRightTextButton(String title, Drawable titleIcon, String rightText,
			onRightImageButtonClickListener rightListener) {
		setTitleRightTextButton(title, titleIcon, rightText);
		mRightListener = rightListener;
	}

	/**
	 * Relabels the title and the right text button and keeps the right listener.
	 */
	public void setTitleRightTextButton(String title, Drawable titleIcon, String rightText) {
		mTvLeftTitle.setText(title);
		mTvLeftTitle.setCompoundDrawablesWithIntrinsicBounds(titleIcon, null, null, null);
		mTvLeftTitle.setVisibility(View.VISIBLE);
		mIbRight.setVisibility(View.GONE);
		mTvRightText.setText(rightText);
		mTvRightText.setVisibility(View.VISIBLE);
		mRightView = mTvRightText;
	}

	/**
	 * Shows the text on the right in place of the right icon; clicks still go to the right
	 * listener.
	 */
	public void setTitltleRightText(String text) {
		mIbRight.setVisibility(View.GONE);
		mTvRightText.setText(text);
		mTvRightText.setVisibility(View.VISIBLE);
		mRightView = mTvRightText;
	}

	/**
	 * false hides the right button (icon or text); true shows the one last set up again.
	 */
	public void setTitleRightButtonStatus(boolean isShow) {
		if (isShow) {
			if (mRightView != null) {
				mRightView.setVisibility(View.VISIBLE);
			}
		} else {
			mIbRight.setVisibility(View.GONE);
			mTvRightText.setVisibility(View.GONE);
		}
	}

	public interface onLeftImageButtonClickListener {
		public void onClick();
	}

	public interface onRightImageButtonClickListener {
		public void onClick();
	}
}
