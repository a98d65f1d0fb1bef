package com.quavidor.bangbang.view.other;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows emoticon codes as their pictures while the text is typed, inserted by
 * EmoteInputView or set. getText() still holds the codes.
 */
public class EmoteEditText extends EditText {

	public EmoteEditText(Context context) {
		super(context);
		init();
	}

	public EmoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmoteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Adding spans does not change the text, so this does not call itself again.
				EmoteTextView.addEmoteSpans(getContext(), s, (int) (getTextSize() * 1.3f));
			}
		});
		// Text set from the layout came before the listener.
		EmoteTextView.addEmoteSpans(getContext(), getText(), (int) (getTextSize() * 1.3f));
	}
}
