package com.quavidor.lib;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A focusable popup over a content view; a touch outside or Back closes it. The constructor
 * calls initViews, initEvents and init, in that order.
 */
public abstract class BasePopupWindow extends PopupWindow {

	protected View mContentView;

	public BasePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height, true);
		mContentView = contentView;
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		initViews();
		initEvents();
		init();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();

	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}
}
