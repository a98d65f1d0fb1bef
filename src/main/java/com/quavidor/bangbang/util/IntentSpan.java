package com.quavidor.bangbang.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable part of a text that hands the click to a listener (the TextView needs
 * LinkMovementMethod).
 */
public class IntentSpan extends ClickableSpan {
	private final View.OnClickListener mListener;

	public IntentSpan(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View view) {
		mListener.onClick(view);
	}
}
