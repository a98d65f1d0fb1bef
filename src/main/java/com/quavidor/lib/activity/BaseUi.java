package com.quavidor.lib.activity;

import android.app.Activity;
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

	/**
	 * A screen's loading dialog: made on the first show, then reused, so that showing it again
	 * only changes its text.
	 */
	static class Loading {
		private Dialog mDialog;

		private TextView mText;

		private ImageView mIcon;

		/** Does nothing when the screen is gone or finishing. */
		void show(Activity activity, String text, boolean cancelable) {
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (mDialog == null) {
				mDialog = new Dialog(activity, R.style.BaseDialog);
				mDialog.setContentView(R.layout.common_rotate_loading_dialog);
				mText = (TextView) mDialog.findViewById(R.id.loadingdialog_htv_text);
				mIcon = (ImageView) mDialog.findViewById(R.id.loadingdialog_fiv_icon);
			}
			mText.setText(text);
			mText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
			mDialog.setCancelable(cancelable);
			mDialog.setCanceledOnTouchOutside(false);
			if (!mDialog.isShowing()) {
				mDialog.show();
				RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(1000);
				rotate.setRepeatCount(Animation.INFINITE);
				rotate.setInterpolator(new LinearInterpolator());
				mIcon.startAnimation(rotate);
			}
		}

		/** Safe when nothing is showing, and when the window is already gone. */
		void close() {
			if (mDialog != null && mDialog.isShowing()) {
				mIcon.clearAnimation();
				try {
					mDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// the screen's window went away first
				}
			}
		}
	}
}
