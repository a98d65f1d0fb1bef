package com.quavidor.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavidor.lib.R;

/**
 * The app's dialog frame: a title (with a line under it), a message or a content layout, and up
 * to two buttons (button1 left, button2 right). Parts not set stay hidden. A button calls its
 * listener, which closes the dialog itself when it should; a button without a listener closes it.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

	private final View mLayoutTitle;

	private final TextView mHtvTitle;

	private final View mTitleLine;

	private final ViewGroup mLayoutContent;

	private final TextView mHtvMessage;

	private final View mLayoutBottom;

	private final Button mButton1;

	private final Button mButton2;

	private DialogInterface.OnClickListener mListener1;

	private DialogInterface.OnClickListener mListener2;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.common_dialog_generic);
		mLayoutTitle = findViewById(R.id.dialog_generic_layout_title);
		mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mTitleLine = findViewById(R.id.dialog_generic_view_titleline);
		mLayoutContent = (ViewGroup) findViewById(R.id.dialog_generic_layout_content);
		mHtvMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		mLayoutBottom = findViewById(R.id.dialog_generic_layout_bottom);
		mButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mLayoutTitle.setVisibility(View.GONE);
		mTitleLine.setVisibility(View.GONE);
		mHtvMessage.setVisibility(View.GONE);
		mLayoutBottom.setVisibility(View.GONE);
		mButton1.setVisibility(View.GONE);
		mButton2.setVisibility(View.GONE);
	}

	/** A dialog with a title, a message and two buttons. */
	public static BaseDialog getDialog(Context context, String title, String message, String button1,
			DialogInterface.OnClickListener listener1, String button2, DialogInterface.OnClickListener listener2) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton1(button1, listener1);
		dialog.setButton2(button2, listener2);
		return dialog;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mHtvTitle.setText(title);
		mLayoutTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
		mTitleLine.setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	public void setTitleLineVisibility(int visibility) {
		mTitleLine.setVisibility(visibility);
	}

	/** colorResId: a color resource (R.color.*). */
	public void setTitleTextColor(int colorResId) {
		mHtvTitle.setTextColor(getContext().getResources().getColor(colorResId));
	}

	public void setMessage(CharSequence message) {
		mHtvMessage.setText(message);
		mHtvMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
	}

	/** Puts the given layout in the content area, in place of the message. */
	public void setDialogContentView(int layoutResId) {
		mLayoutContent.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mLayoutContent, true);
	}

	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
		mButton1.setText(text);
		mButton1.setVisibility(View.VISIBLE);
		mLayoutBottom.setVisibility(View.VISIBLE);
		mListener1 = listener;
	}

	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		mButton2.setText(text);
		mButton2.setVisibility(View.VISIBLE);
		mLayoutBottom.setVisibility(View.VISIBLE);
		mListener2 = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == mButton1) {
			click(mListener1, DialogInterface.BUTTON_NEGATIVE);
		} else if (v == mButton2) {
			click(mListener2, DialogInterface.BUTTON_POSITIVE);
		}
	}

	private void click(DialogInterface.OnClickListener listener, int which) {
		if (listener != null) {
			listener.onClick(this, which);
		} else {
			dismiss();
		}
	}
}
