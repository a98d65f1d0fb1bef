/*
 * Emoticon panel that edits the EmoteEditText given to setEditText. The grid shows each code of
 * MainApplication.mEmoticons by position; a tap inserts that code over the selection. The delete
 * key removes the whole code that ends at the cursor, otherwise one character. Both actions do
 * nothing until an edit text is set.
 */
package com.quavidor.bangbang.view.other;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.bangbang.MainApplication;
import com.quavidor.bangbang.R;

import java.util.regex.Matcher;

/**
 * Emoticon panel: a grid of every emoticon of MainApplication.mEmoticons and a delete key. A tap
 * on an emoticon puts its code at the cursor of the EmoteEditText set with setEditText; delete
 * removes the code or character before the cursor.
 */
public class EmoteInputView extends LinearLayout {
	private Context mContext;
	private View mRootView;
	private GridView mGridView;
	private EmoteEditText mEditText;

	public EmoteInputView(Context context) {
		super(context);
		init(context);
	}

	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EmoteInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// The layout is inflated without a parent and then added with explicit match-parent width,
		// so it is the only child of this layout.
		mRootView = inflate(mContext, R.layout.ui_emote_input_view, null);
		removeAllViews();
		addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mGridView = (GridView) mRootView.findViewById(R.id.ui_emote_grid);
		mGridView.setAdapter(new EmoteAdapter());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter reads the same list by the same index, so position selects the
				// tapped code.
				insertEmote(MainApplication.mEmoticons.get(position));
			}
		});
		mRootView.findViewById(R.id.ui_emote_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteBeforeCursor();
			}
		});
	}

	public void setEditText(EmoteEditText editText) {
		mEditText = editText;
	}

	private void insertEmote(String code) {
		if (mEditText == null) {
			return;
		}
		Editable text = mEditText.getText();
		// Selection ends can come in either order, so min and max order them. max(0, ...) turns
		// the -1 of a missing cursor into 0. With start 7 and end 3, characters 3 to 7 are
		// replaced.
		int start = Math.max(0, Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd()));
		int end = Math.max(0, Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd()));
		text.replace(start, end, code);
		// Puts the cursor right after the inserted code: at 3 plus the code's length.
		mEditText.setSelection(start + code.length());
	}

	private void deleteBeforeCursor() {
		if (mEditText == null) {
			return;
		}
		Editable text = mEditText.getText();
		int end = mEditText.getSelectionStart();
		// With no cursor, deletion happens at the end of the text.
		if (end < 0) {
			end = text.length();
		}
		if (end == 0) {
			return;
		}
		int start = end - 1;
		// A code just before the cursor goes as a whole.
		Matcher matcher = EmoteTextView.EMOTE_PATTERN.matcher(text.subSequence(0, end));
		// Scans the codes before the cursor and keeps the last one ending exactly there. In
		// "hi[zem12]" with the cursor at 9, characters 2 to 9 are removed. With the cursor at 8 no
		// code ends there, so only "2" goes.
		while (matcher.find()) {
			if (matcher.end() == end) {
				start = matcher.start();
			}
		}
		text.delete(start, end);
	}

	private class EmoteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MainApplication.mEmoticons.size();
		}

		@Override
		public Object getItem(int position) {
			return MainApplication.mEmoticons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, the same index used into mEmoticons.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) convertView;
			// Styling is set once per new cell; recycled cells keep it.
			if (cell == null) {
				cell = new TextView(mContext);
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(10);
				cell.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
			}
			String code = MainApplication.mEmoticons.get(position);
			Integer id = MainApplication.mEmoticonsId.get(code);
			// Without a picture the cell shows the code itself.
			if (id != null && id != 0) {
				// Both branches set text and background, because a recycled cell may still hold
				// the other kind.
				cell.setText("");
				cell.setBackgroundResource(id);
			} else {
				cell.setText(code);
				cell.setBackgroundResource(0);
			}
			return cell;
		}
	}
}
