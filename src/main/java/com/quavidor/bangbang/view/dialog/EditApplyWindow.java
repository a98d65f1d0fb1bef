/*
 * A popup for entering a line of text and submitting it through a listener. The constructor
 * inflates the layout at full width over a translucent gray background and lets the soft keyboard
 * resize it. initViews binds the title, subtitle, input and buttons, and initEvents wires touch,
 * typing and button handling onto them. The commit icon's look follows whether the input is empty,
 * the delete button clears or closes, and commit hands the trimmed text to the listener without
 * closing the window. position and params are values the caller stores and reads back.
 */
package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.bangbang.R;
import com.quavidor.lib.BasePopupWindow;
import com.quavidor.lib.util.TextUtils;

public class EditApplyWindow extends BasePopupWindow {
	private Context context;
	public TextView tvTitle;
	public TextView tvSubInfo;
	private EditText etContent;
	private View mView;
	private ImageButton btDelete;
	private ImageView ivCommit;
	private OnCommitClickedListener listener;

	/**
	 * Stored for the caller and not read anywhere in this class, like params below.
	 */
	private int position;
	private Object params;

	public EditApplyWindow(Context context) {
		super(LayoutInflater.from(context).inflate(
				R.layout.dialog_group_join, null), LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.context = context;
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
				R.color.transparent_gray));
		this.setBackgroundDrawable(dw);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setAnimationStyle(R.style.Popup_Animation_UpDown);

	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setTitle(int titleRes) {
		tvTitle.setText(context.getString(titleRes));
	}

	public void setSubTitle(String text) {
		tvSubInfo.setVisibility(View.VISIBLE);
		tvSubInfo.setText(text);
	}

	public void setEditTextHint(String hint) {
		etContent.setHint(hint);
	}

	public Object getParams() {
		return params;
	}

	public void setParams(Object params) {
		this.params = params;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void initViews() {
		mView = findViewById(R.id.popupwin_layout);
		btDelete = (ImageButton) findViewById(R.id.popupwin_delete);
		ivCommit = (ImageView) findViewById(R.id.popupwin_commit);
		tvTitle = (TextView) findViewById(R.id.popupwin_tv_title);
		etContent = (EditText) findViewById(R.id.popupwin_et_content);
		tvSubInfo = (TextView) findViewById(R.id.popupwin_tv_subtitle);
		// Hidden until setSubTitle is called, which makes it visible.
		tvSubInfo.setVisibility(View.GONE);
	}

	@Override
	public void initEvents() {
		// touching above the popup layout dismisses the window
		mContentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// The touch y is relative to the content view, so a press anywhere above the inner
				// layout's top edge, in the gray area, closes the window.
				int height = mView.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, including those that do
				// not dismiss.
				return true;
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checks the raw length, so spaces alone switch to the selected icon even though
				// commit would send the trimmed, empty text.
				if (s.length() == 0) {
					ivCommit.setBackgroundResource(R.drawable.ic_popup_commit_normal);
				} else {
					ivCommit.setBackgroundResource(R.drawable.ic_popup_commit_selected);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etContent.getText().toString().trim();
				// With nothing but whitespace the button closes the window; otherwise the first
				// press clears the text and a second press closes it.
				if (TextUtils.isEmpty(text)) {
					dismiss();
				} else {
					etContent.setText("");
				}
			}
		});
		ivCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the press does nothing; the window stays open either way, so
				// any dismissing is left to the listener.
				if (listener != null) {
					String text = etContent.getText().toString().trim();
					listener.onCommitClicked(v, text);
				}
			}
		});
	}

	@Override
	public void init() {
	}

	public void setOnCommitClickedListener(OnCommitClickedListener listener) {
		this.listener = listener;
	}

	public interface OnCommitClickedListener {
		void onCommitClicked(View view, String edString);
	}
}
