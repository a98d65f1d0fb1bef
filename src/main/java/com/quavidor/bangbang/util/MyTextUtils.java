package com.quavidor.bangbang.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

/**
 * Small text styling helpers.
 */
public class MyTextUtils {

	/**
	 * Underlines the characters start..end (end exclusive) of the TextView's current text.
	 */
	public static void addUnderlineText(Context context, TextView textView, int start, int end) {
		SpannableString text = new SpannableString(textView.getText());
		text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(text);
	}
}
