/*
 * Draws a vertical, number-only wheel and lets the user drag it. Each move adds its pixel delta to
 * mScrollOffset, and onDraw shifts the rows by that offset. On release the offset is rounded to
 * whole items and committed through setCurrentItem, which tells the changed listeners. setRange,
 * setLabel and setCyclic change what is shown and redraw; setRange may also move the current item.
 */
package com.quavidor.bangbang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavidor.bangbang.view.other.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the numbers min..max (items 0..max-min), shown two digits wide with an
 * optional label after the current one. Dragging scrolls it; on release it settles on the nearest
 * item. A cyclic wheel wraps around at both ends.
 */
public class WheelView extends View {

	/**
	 * Sets the measured height (five rows). onDraw draws three rows on each side of the centre,
	 * one more than fit, so a row sliding in during a drag is already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private int mMin = 0;
	private int mMax = 9;
	/**
	 * Index from 0; the shown value is mMin plus this index.
	 */
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	private String mLabel = "";

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBandPaint = new Paint();
	/**
	 * Row pitch of 36dp. Drawing, measuring and converting drag pixels into items all use it.
	 */
	private int mItemHeight;

	/** Pixels the wheel is dragged away from the current item; positive shows earlier items. */
	private float mScrollOffset = 0;
	/**
	 * Y of the previous touch event, so each move adds only its own delta.
	 */
	private float mLastY;

	private final List<OnWheelChangedListener> mChangedListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mTextPaint.setTextSize(16 * density);
		mTextPaint.setColor(Color.parseColor("#ff9a9a9a"));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setTextSize(18 * density);
		mCurrentPaint.setColor(Color.parseColor("#ff2e9e5b"));
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setFakeBoldText(true);
		mBandPaint.setColor(Color.parseColor("#ffe8f5ec"));
		mItemHeight = (int) (36 * density);
	}

	/**
	 * Sets the values shown; the current item is kept within the new range.
	 */
	public void setRange(int min, int max) {
		mMin = min;
		// A reversed range collapses to one item: setRange(5, 3) shows only 5. This keeps
		// getItemsCount at least 1, so the modulo in setCurrentItem and getItemText never divides
		// by zero.
		mMax = Math.max(min, max);
		if (mCurrentItem > mMax - mMin) {
			setCurrentItem(mMax - mMin);
		}
		invalidate();
	}

	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	/**
	 * Value of the current item, min + index.
	 */
	public int getCurrentValue() {
		return mMin + mCurrentItem;
	}

	public void setLabel(String label) {
		mLabel = label == null ? "" : label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. Changed listeners hear
	 * of every real change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			// The double modulo also wraps negatives: with 12 items, -1 gives (-1 + 12) % 12 = 11,
			// and 13 gives 1.
			index = ((index % count) + count) % count;
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangedListeners) {
				listener.onChanged(this, old, index);
			}
		}
		// Redraws even when the index is unchanged, e.g. after a release that resets the offset
		// but settles on the same item.
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangedListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width of four digits plus the label in the larger current-item paint, plus padding.
		// resolveSize lets an exact parent spec override it.
		int width = (int) (mCurrentPaint.measureText("0000" + mLabel) + getPaddingLeft() + getPaddingRight());
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private String getItemText(int index) {
		int count = getItemsCount();
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		int value = mMin + index;
		// Pads 0 to 9 with a leading zero, so 5 shows as "05". Negatives and values of 10 or more
		// are left as they are.
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mBandPaint);
		// Splits the offset into whole items and a remainder. With a row height of 100, an offset
		// of 250 gives shift 2 and rest 50. The cast truncates toward zero, so -250 gives -2 and
		// -50, and rest keeps the offset's sign.
		int shift = (int) (mScrollOffset / mItemHeight);
		float rest = mScrollOffset - shift * mItemHeight;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(mCurrentItem - shift + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * mItemHeight + rest;
			Paint paint = mTextPaint;
			// The centre row is highlighted and labelled only while it is within half a row of the
			// band.
			if (i == 0 && Math.abs(rest) < mItemHeight / 2f) {
				paint = mCurrentPaint;
				text = text + mLabel;
			}
			// Ascent is negative, so subtracting half of descent plus ascent lowers the baseline
			// until the glyphs are centred on y.
			canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				// Keeps a parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollOffset += event.getY() - mLastY;
			mLastY = event.getY();
			if (!mCyclic) {
				// A plain wheel stops at its first and last items.
				float maxDown = mCurrentItem * mItemHeight;
				float maxUp = -(getItemsCount() - 1 - mCurrentItem) * mItemHeight;
				mScrollOffset = Math.max(maxUp, Math.min(maxDown, mScrollOffset));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Rounds to the nearest item: offset 160 with height 100 gives 2 steps, so item 5
			// becomes 3. A positive offset shows earlier items, hence the subtraction. The offset
			// is cleared first, so listeners and the redraw see the settled wheel.
			int steps = Math.round(mScrollOffset / mItemHeight);
			mScrollOffset = 0;
			setCurrentItem(mCurrentItem - steps);
			invalidate();
			break;
		default:
			break;
		}
		// Consumes every event while enabled, so the view keeps getting MOVE and UP after DOWN.
		return true;
	}
}
