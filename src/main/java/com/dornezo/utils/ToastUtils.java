/*
 * Shows toasts from any thread. Every public show method checks its input and calls sendHandler.
 * sendHandler creates one static MyHandler on the main looper the first time, then posts a message
 * whose what value picks the style. handleMessage builds the Toast on the main thread: plain text
 * placed a third of the screen height from the top, plain text centred, or a custom view with an
 * image and text. The newest Toast is kept in a static field so hideToast can cancel it. hideToast
 * also drops queued messages and the handler, and the next show call creates a new one.
 */
package com.dornezo.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.R;

/**
 * 说明：弹出吐丝帮助类
 */
public class ToastUtils {

	public static final int WHAT_NORMAL = 11;
	public static final int WHAT_CENTRY = 12;
	public static final int WHAT_DEFINE = 13;
	/**
	 * Holds only the most recently created toast, so hideToast cannot cancel earlier ones still on
	 * screen.
	 */
	private static Toast toast;
	private static MyHandler handler;

	/**
	 * 显示普通的吐丝，屏幕上部
	 * 
	 * @param context
	 * @param message
	 */
	public static void show(Context context, String message) {
		// A null context or an empty message does nothing.
		if (context != null && !TextUtils.isEmpty(message))
			sendHandler(context, message, WHAT_NORMAL);
	}

	/**
	 * 显示普通的吐丝，屏幕上部
	 * 
	 * @param context
	 * @param resId
	 */
	public static void show(Context context, int resId) {
		if (context != null)
			show(context, context.getString(resId));
	}

	/**
	 * 显示普通的吐丝，中央
	 * 
	 * @param context
	 * @param message
	 */
	public static void showCenter(Context context, String message) {
		if (context != null && !TextUtils.isEmpty(message))
			sendHandler(context, message, WHAT_CENTRY);
	}

	/**
	 * 显示普通的吐丝，中央
	 * 
	 * @param context
	 * @param resId
	 */
	public static void showCenter(Context context, int resId) {
		if (context != null)
			showCenter(context, context.getString(resId));
	}

	/**
	 * * 显示自定义的吐丝
	 * 
	 * @param context
	 * @param imgResId
	 * @param tip
	 */
	public static void showDefineToast(Context context, int imgResId, String tip) {
		// The toast is shown if either part is present: a positive image id or non-empty text.
		if (context != null && (imgResId > 0 || !TextUtils.isEmpty(tip))) {
			sendHandler(context, imgResId, tip, WHAT_DEFINE);
		}
	}

	/**
	 * 隐藏Toast
	 */
	public static void hideToast() {
		if (handler != null) {
			handler.removeMessages(WHAT_NORMAL);
			handler.removeMessages(WHAT_CENTRY);
			handler.removeMessages(WHAT_DEFINE);
			// Setting the handler to null makes the next show call create a fresh one.
			handler = null;
		}
		if (toast != null) {
			toast.cancel();
		}
	}

	private static class MyHandler extends Handler {
		public Context mCcontext;

		public MyHandler(Context context) {
			super(Looper.getMainLooper());
			// The application context is stored so the static handler keeps no Activity alive.
			mCcontext = context.getApplicationContext();
		}

		public MyHandler(Context context, Looper looper) {
			super(looper);
			mCcontext = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == WHAT_NORMAL) {
				String m = (String) msg.obj;
				// For example, a 1920-pixel-high screen gives an offset of 640 pixels below the
				// top edge.
				int height = DisplayUtil.getLcdHeight(mCcontext) / 3;
				toast = Toast.makeText(mCcontext, m, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, height);
				toast.show();
			} else if (msg.what == WHAT_CENTRY) {
				String m = (String) msg.obj;
				toast = Toast.makeText(mCcontext, m, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (msg.what == WHAT_DEFINE) {
				// The image id travels in arg1 and the text in obj, as set by the second
				// sendHandler overload.
				int imgResId = msg.arg1;
				String tip = (String) msg.obj;

				// 构建吐丝的整体布局
				toast = new Toast(mCcontext);
				LinearLayout linearLayout = new LinearLayout(mCcontext);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				// Padding values are in pixels, so the gap looks smaller on denser screens.
				linearLayout.setPadding(20, 20, 20, 20);
				// 定义图片
				ImageView mImageView;
				// 构建图片并设置图片资源
				mImageView = new ImageView(mCcontext);

				mImageView.setImageResource(imgResId);
				// 定义文本框Text
				TextView mTv = new TextView(mCcontext);
				mTv.setText(tip);
				// setTextSize without a unit is in scaled pixels.
				mTv.setTextSize(15);
				mTv.setTextColor(Color.WHITE);
				mTv.setGravity(Gravity.CENTER);

				// 将ImageView和Text加入到布局中，并设置居中包括相对于父布局，和子View之间
				linearLayout.addView(mImageView);
				linearLayout.addView(mTv);
				linearLayout.setGravity(Gravity.CENTER);
				// 设置布局背景
				linearLayout.setBackgroundResource(R.drawable.record_bg);

				int height = DisplayUtil.getLcdHeight(mCcontext) / 3;
				// A Toast built with its constructor has no view until setView. Calling show()
				// without one throws.
				toast.setView(linearLayout);
				toast.setGravity(Gravity.TOP, 0, height);
				toast.show();
			}
		}

	};

	/**
	 * 发送文本吐丝消息
	 * 
	 * @param context
	 * @param message
	 * @param whatType
	 */
	private static void sendHandler(Context context, String message, int whatType) {
		if (handler == null)
			handler = new MyHandler(context);
		// obtainMessage ties the message to this handler, so the message's what value selects the
		// style in handleMessage.
		Message msg = handler.obtainMessage(whatType);
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * 发送带图片资源的吐丝消息
	 * 
	 * @param context
	 * @param resourceId
	 * @param message
	 * @param whatType
	 */
	private static void sendHandler(Context context, int resourceId, String message, int whatType) {
		if (handler == null)
			handler = new MyHandler(context);
		Message msg = handler.obtainMessage(whatType);
		msg.arg1 = resourceId;
		msg.obj = message;
		handler.sendMessage(msg);
	}
}
