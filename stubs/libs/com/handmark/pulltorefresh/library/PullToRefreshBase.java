// Small replacement of the pull-to-refresh library's base view, written from this app's calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.CircleView;

/**
 * Holds the refreshable view between a header and a footer indicator. Dragging down at the top
 * (or up at the bottom) past a threshold starts a refresh and calls the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH, DISABLED
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private CircleView mHeader, mFooter;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private Mode mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing, mDragging;
	private float mStartY;
	private final int mTouchSlop;
	private final float mThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A pull counts as far enough once it reaches a fixed 64 dp; the library instead compares
		// the pull with the height of its loading header.
		mThreshold = 64 * getResources().getDisplayMetrics().density;
		mHeader = newIndicator(context);
		mFooter = newIndicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addIndicators((View) mHeader.getParent(), (View) mFooter.getParent());
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Places the two indicator frames; here above and below the refreshable view. */
	protected void addIndicators(View header, View footer) {
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static CircleView newIndicator(Context context) {
		FrameLayout frame = new FrameLayout(context);
		CircleView circle = new CircleView(context);
		circle.setVisibility(GONE);
		frame.addView(circle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		return circle;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		if (mode == Mode.PULL_DOWN_TO_REFRESH || mode == Mode.PULL_UP_TO_REFRESH) {
			mCurrentMode = mode;
		}
	}

	/** The direction of the current (or last) refresh. */
	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		for (CircleView c : new CircleView[] { mHeader, mFooter }) {
			c.reset();
			c.setVisibility(GONE);
		}
	}

	private boolean startDrag(float dy) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		boolean down = mMode != Mode.PULL_UP_TO_REFRESH;
		boolean up = mMode != Mode.PULL_DOWN_TO_REFRESH;
		if (down && dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
			mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
		} else if (up && -dy > mTouchSlop && !mRefreshableView.canScrollVertically(1)) {
			mCurrentMode = Mode.PULL_UP_TO_REFRESH;
		} else {
			return false;
		}
		mDragging = true;
		indicator().setVisibility(VISIBLE);
		return true;
	}

	private CircleView indicator() {
		return mCurrentMode == Mode.PULL_UP_TO_REFRESH ? mFooter : mHeader;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDrag(ev.getY() - mStartY);
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mStartY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			return mMode != Mode.DISABLED && !mRefreshing;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startDrag(dy)) {
				// Only the indicator follows the pull here, at half the distance, and the layout
				// itself does not move; the library scrolls the whole layout by the damped pull so
				// the header slides into view.
				indicator().pullY(Math.abs(dy) / 2);
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP
					&& (mCurrentMode == Mode.PULL_DOWN_TO_REFRESH ? dy : -dy) >= mThreshold;
			if (!far) {
				onRefreshComplete();
				return true;
			}
			mRefreshing = true;
			indicator().startRefresh();
			if (mListener != null) {
				mListener.onRefresh(this);
			}
			return true;
		}
		return false;
	}
}
