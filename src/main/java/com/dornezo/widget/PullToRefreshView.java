/*
 * A vertical container that puts a hidden header above its content and lets a downward drag on
 * content already at the top stretch that header. onInterceptTouchEvent takes over the gesture,
 * and onTouchEvent sizes the header and, on a release past the threshold, calls the listener.
 * Further pulls stay blocked until onHeaderRefreshComplete is called.
 */
package com.dornezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的容器：其中的列表在顶部时向下拉过一定距离，松开后通知 OnHeaderRefreshListener
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * In dp; the drag is divided by the density before it is compared.
	 */
	private static final int REFRESH_DISTANCE = 60;

	private TextView mHeader;
	private OnHeaderRefreshListener mListener;
	private float mDownY;
	private boolean mPulling;
	private boolean mRefreshing;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(GONE);
		// The header is child 0; XML children are added after the constructor, so the content is
		// child 1.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mListener = listener;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	private boolean isAtTop() {
		View child = getChildAt(1);
		if (child instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) child;
			// An empty list counts as being at the top.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return child == null || child.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && mListener != null) {
			// 10 raw pixels of downward movement from the ACTION_DOWN point start a pull.
			mPulling = ev.getY() - mDownY > 10 && isAtTop();
			return mPulling;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		// 180 px at density 3 is 60 dp, which is enough to refresh.
		int distance = (int) ((ev.getY() - mDownY) / getResources().getDisplayMetrics().density);
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mHeader.setText(distance >= REFRESH_DISTANCE ? "松开刷新" : "下拉刷新");
			// The header grows by half the drag, so 180 px gives a 90 px header.
			mHeader.getLayoutParams().height = (int) Math.max(0, ev.getY() - mDownY) / 2;
			mHeader.setVisibility(VISIBLE);
			mHeader.requestLayout();
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mPulling = false;
			// A cancel hides the header even when the drag is past the threshold.
			if (distance >= REFRESH_DISTANCE && ev.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				mHeader.setText("正在刷新…");
				mListener.onHeaderRefresh(this);
			} else {
				mHeader.setVisibility(GONE);
			}
		}
		return true;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}
}
