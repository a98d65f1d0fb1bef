/*
 * Registers one broadcast receiver for screen-on and screen-off on the given context and forwards
 * each to the current listener. stopScreenStateUpdate unregisters it and clears the listener.
 */
package com.quavidor.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen turns on or off.
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context mContext;

	private ScreenStateListener mListener;

	private BroadcastReceiver mReceiver;

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mListener = listener;
		// Only the first call registers; later calls just replace mListener, which the receiver
		// reads on each broadcast.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (mListener == null) {
						return;
					}
					if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
						mListener.onScreenOn();
					} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
						mListener.onScreenOff();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	public void stopScreenStateUpdate() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			// Nulled so a later request registers a fresh receiver and a second stop does not
			// unregister again.
			mReceiver = null;
		}
		mListener = null;
	}
}
