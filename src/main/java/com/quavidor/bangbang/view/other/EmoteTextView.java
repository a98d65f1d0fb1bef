package com.quavidor.bangbang.view.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that shows the emoticon codes of its text ([zemN], [zemjiN]) as their pictures.
 * Codes without a picture in MainApplication.mEmoticonsId stay as text.
 */
public class EmoteTextView extends TextView {
	static final Pattern EMOTE_PATTERN = Pattern.compile("\\[zem(ji)?\\d+\\]");

	/** Emoticon size in pixels; 0 means the size of the text. */
	private int mSize = 0;

	public EmoteTextView(Context context) {
		super(context);
	}

	public EmoteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Size of the emoticons in pixels; the current text is shown again at that size.
	 */
	public void setSize(int size) {
		mSize = size;
		SpannableString text = new SpannableString(getText());
		Matcher matcher = EMOTE_PATTERN.matcher(text);
		while (matcher.find()) {
			for (ImageSpan span : text.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
				text.removeSpan(span);
			}
		}
		setText(text);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null || text.length() == 0) {
			super.setText(text, type);
			return;
		}
		SpannableString spannable = new SpannableString(text);
		addEmoteSpans(getContext(), spannable, mSize > 0 ? mSize : (int) (getTextSize() * 1.3f));
		super.setText(spannable, type);
	}

	/**
	 * Puts a picture span over every emoticon code of the text that has a picture and none yet.
	 */
	static void addEmoteSpans(Context context, Spannable text, int size) {
		Matcher matcher = EMOTE_PATTERN.matcher(text);
		while (matcher.find()) {
			if (text.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
				continue;
			}
			Integer id = MainApplication.mEmoticonsId.get(matcher.group());
			if (id == null || id == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, size, size);
			text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
