/*
 * Replays image-loader callbacks on a chosen Looper's thread, by default the main thread, whatever
 * thread made the call. Each callback method packs its arguments into a Message with a matching
 * type code and posts it to the inner LoaderHandler. LoaderHandler's handleMessage switches on
 * that code and calls the wrapped listener. Before posting, any still-queued message of the same
 * type is removed, so a burst of one kind of event collapses to its latest.
 */
package com.fedorvlasov.lazylist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AsynImageLoaderListener implements IImageLoaderListener {
	
	/**
	 * Codes shared by the posting methods and the handler's switch; each must stay distinct or
	 * events would be dispatched to the wrong callback.
	 */
	public static final int MSG_START = 0XFE01;
	public static final int MSG_PROGRESS = 0XFE02;
	public static final int MSG_FINISH = 0XFE03;
	public static final int MSG_REUSED = 0XFE04;
	public static final int MSG_FAIL = 0XFE05;
	
	private final IImageLoaderListener mListener;
	private final Handler mHandler;

	public AsynImageLoaderListener(IImageLoaderListener listener) {
		// With the main looper, the wrapped listener may update views directly.
		this(listener, Looper.getMainLooper());
	}

	public AsynImageLoaderListener(IImageLoaderListener listener, Looper looper) {
		mListener = listener;
		mHandler = new LoaderHandler(looper);
	}
	@Override
	public void onStart() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_START);
			mHandler.removeMessages(MSG_START);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onProgress(int loadLength, int allLength) {
		if (mHandler != null) {
			Message msg = mHandler
					.obtainMessage(MSG_PROGRESS, loadLength, allLength, null);
			// Only the newest progress reaches the listener: a pending 10/100 is dropped when
			// 20/100 arrives. The new message was only obtained, not queued, so this removal
			// cannot discard it.
			mHandler.removeMessages(MSG_PROGRESS);
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void onFinish() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_FINISH);
			mHandler.removeMessages(MSG_FINISH);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onReUsed() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_REUSED);
			mHandler.removeMessages(MSG_REUSED);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onFail(Throwable e) {
		if (mHandler != null) {
			// The throwable travels in obj; the -1 args are not read by the handler.
			Message msg = mHandler.obtainMessage(MSG_FAIL, -1, -1, e);
			mHandler.removeMessages(MSG_FAIL);
			mHandler.sendMessage(msg);
		}
	}

	private class LoaderHandler extends Handler {

		public LoaderHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				if (mListener != null)
					mListener.onStart();
				break;
			case MSG_PROGRESS:
				if (mListener != null)
					mListener.onProgress(msg.arg1, msg.arg2);
				break;
			case MSG_FINISH:
				if (mListener != null)
					mListener.onFinish();
				break;
			case MSG_REUSED:
				if (mListener != null)
					mListener.onReUsed();
				break;
			case MSG_FAIL:
				if (mListener != null)
					mListener.onFail((Throwable) msg.obj);
				break;
			default:
				break;
			}
		}
	}
}
