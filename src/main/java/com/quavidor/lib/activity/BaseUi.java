package com.quavidor.lib.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidor.lib.R;

/**
 * What the base screens share: the custom toast and the loading dialog.
 */
class BaseUi {

	static void showCustomToast(Context context, CharSequence text) {
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
		((TextView) toastRoot.findViewById(R.id.common_toast_text)).setText(text);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	/** One dialog per screen, reused: showing it again only changes its text. */
	static class LoadingDialog extends Dialog {
		private final TextView mText;

		private final ImageView mIcon;

		LoadingDialog(Context context) {
			super(context, R.style.BaseDialog);
			setContentView(R.layout.common_rotate_loading_dialog);
			mText = (TextView) findViewById(R.id.loadingdialog_htv_text);
			mIcon = (ImageView) findViewById(R.id.loadingdialog_fiv_icon);
		}

		void show(String text, boolean cancelable) {
			mText.setText(text);
			mText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
			setCancelable(cancelable);
			setCanceledOnTouchOutside(false);
			if (!isShowing()) {
				show();
				RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(1000);
				rotate.setRepeatCount(Animation.INFINITE);
				rotate.setInterpolator(new LinearInterpolator());
				mIcon.startAnimation(rotate);
			}
		}

		/** Safe when not showing, and when the window is already gone. */
		void close() {
			if (isShowing()) {
				mIcon.clearAnimation();
				try {
					dismiss();
				} catch (IllegalArgumentException e) {
					// the screen's window went away first
				}
			}
		}
	}
}
