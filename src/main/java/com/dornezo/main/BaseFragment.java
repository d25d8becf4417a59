/*
 * Inflates the subclass layout, runs its view and action-bar hooks, and ties one broadcast
 * receiver to the view's lifetime. Broadcasts reach two overridable hooks that do nothing by
 * default.
 */
package com.dornezo.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首页各标签的基类，接收未读消息和刷新约唱列表的广播
 */
public abstract class BaseFragment extends Fragment {

	public static final String ACTION_HAVE_UNREAD_MESSAGE = "com.dornezo_broadcast_action_have_unread_message";
	public static final String ACTION_REFRESH_PINBAO_LIST = "com.dornezo.refresh_pinbao_list";

	protected Context mContext;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_HAVE_UNREAD_MESSAGE.equals(intent.getAction())) {
				// Any other action reaching this receiver can only be the refresh one, since the
				// filter holds just these two.
				setMessageIconState(intent.getBooleanExtra("messageIconState", false));
			} else {
				refreshPinbaoList();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here because onCreateView, which registers the receiver, runs after attach and needs
		// a context.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getContentView(), container, false);
		initializeViews(view, savedInstanceState);
		initActionbar(view);
		IntentFilter filter = new IntentFilter(ACTION_HAVE_UNREAD_MESSAGE);
		filter.addAction(ACTION_REFRESH_PINBAO_LIST);
		mContext.registerReceiver(mReceiver, filter);
		return view;
	}

	@Override
	public void onDestroyView() {
		// The receiver is registered in onCreateView and removed here, so each created view has
		// one registration, and both calls use the same context.
		mContext.unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	protected abstract int getContentView();

	protected abstract void initializeViews(View view, Bundle savedInstanceState);

	protected abstract void initActionbar(View view);

	public void setMessageIconState(boolean isHaveUnReadMessage) {
	}

	public void refreshPinbaoList() {
	}
}
