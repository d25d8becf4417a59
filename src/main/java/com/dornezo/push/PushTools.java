/*
 * Keeps one MessageReceiver inside a singleton and registers it with a Context for the
 * MESSAGE_RECEIVED_ACTION broadcast at system-high priority, attaching the caller's listener after
 * registration. unregisterReceiver removes that same receiver, so it should only follow a register
 * call on the same context.
 */
package com.dornezo.push;

import android.content.Context;
import android.content.IntentFilter;

public class PushTools {

	private static PushTools instance;
	
	private MessageReceiver mMessageReceiver;
	
	public static PushTools getinstance() {
		if (instance == null) {
			instance = new PushTools();
		}
		return instance;
	}
	
	public MessageReceiver getReceiver() {
		if (mMessageReceiver == null) 
		    mMessageReceiver = new MessageReceiver();
		return mMessageReceiver;
	}
	
	public void registerMessageReceiver(Context context, MessageReceiver.OnPushEventListener listener) {
        // Reuses any existing receiver, so every call registers the same instance.
        mMessageReceiver = getReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.dornezo.push.MESSAGE_RECEIVED_ACTION");
        context.registerReceiver(mMessageReceiver, filter);
        mMessageReceiver.setOnPushEventListener(listener);
	}
	
	public void unregisterReceiver(Context context) {
		context.unregisterReceiver(mMessageReceiver);
	}
}
