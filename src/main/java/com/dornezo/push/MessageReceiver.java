/*
 * BroadcastReceiver that passes each received intent's "message" and "extras" string extras to the
 * one listener set through setOnPushEventListener; while no listener is set, broadcasts are
 * dropped.
 */
package com.dornezo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收推送消息的广播（com.dornezo.push.MESSAGE_RECEIVED_ACTION），
 * 把其中的"message"和"extras"交给监听器
 */
public class MessageReceiver extends BroadcastReceiver {

	private static final String KEY_MESSAGE = "message";
	private static final String KEY_EXTRAS = "extras";

	public interface OnPushEventListener {
		public void onPushEvent(String messge, String extras);
	}

	private OnPushEventListener onPushEventListener;

	public void setOnPushEventListener(OnPushEventListener listener) {
		onPushEventListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The null check turns a broadcast that arrives before registration into a no-op; either
		// extra may be null when the sender left it out.
		if (onPushEventListener != null) {
			onPushEventListener.onPushEvent(intent.getStringExtra(KEY_MESSAGE),
					intent.getStringExtra(KEY_EXTRAS));
		}
	}
}
