/*
 * Draws a vertical picker wheel by itself: five rows of adapter views around the current item,
 * each row a fifth of the view's height, with the middle row highlighted. Drags feed pixel deltas
 * to doScroll, which keeps an offset smaller than one row and steps currentItem whenever that
 * offset passes half a row. A fling runs a Scroller through the posted animation runnable, which
 * keeps calling doScroll and then scrolls what is left of the offset back to zero. Item changes
 * all go through setCurrentItem, which wraps or clamps the index and notifies listeners.
 */
package com.dornezo.whellview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dornezo.whellview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示adapter中当前项及上下各两项，拖动或快速滑动后停在某一项上
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int FRAME_DELAY = 16;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;
	/** 当前项偏离中心的像素，正数表示向下移动 */
	private int scrollingOffset;
	private int lastScrollY;
	/**
	 * Seven recycled views: the five rows plus one above and one below, so rows sliding in during
	 * a drag are also drawn.
	 */
	private final View[] itemViews = new View[VISIBLE_ITEMS + 2];
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint centerPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(animation);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Scroller positions start at 0, so lastScrollY is reset to turn each getCurrY
				// into a delta; the Y range is unbounded because doScroll does the clamping.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				startAnimation();
				return true;
			}
		});
		centerPaint.setColor(0x22E8475F);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The cached views came from the old adapter and must not be handed to the new one as
		// cachedView.
		for (int i = 0; i < itemViews.length; i++)
			itemViews[i] = null;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0)
			return;
		// With 12 items, index -1 becomes (-1 % 12 + 12) % 12 = 11 when cyclic, and 0 otherwise.
		index = isCyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		// Listeners fire only on a real change; currentItem is not reset when the adapter changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners)
				listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		return getHeight() / VISIBLE_ITEMS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		View item = getItemView(0, 0);
		if (item != null) {
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
		}
		// The height asks for five rows of at least 40 dp each, or of the first item's natural
		// height if that is taller.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	/** 第slot个缓存位置上的第index项，不循环时越界返回null */
	private View getItemView(int slot, int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0 || (!isCyclic && (index < 0 || index >= count)))
			return null;
		// The adapter gets this slot's previous view to refill; the index is wrapped here for the
		// cyclic case.
		itemViews[slot] = viewAdapter.getItem((index % count + count) % count, itemViews[slot], null);
		return itemViews[slot];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getItemHeight();
		int center = VISIBLE_ITEMS / 2;
		canvas.drawRect(0, center * h, getWidth(), (center + 1) * h, centerPaint);
		for (int i = -center - 1; i <= center + 1; i++) {
			View item = getItemView(i + center + 1, currentItem + i);
			if (item == null)
				continue;
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), h);
			canvas.save();
			// Row i sits (2 + i) rows down plus the offset: with h = 100 and offset 30, i = -3
			// lands at -70, so its lowest 30 px show at the top.
			canvas.translate(0, (center + i) * h + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null)
			return false;
		getParent().requestDisallowInterceptTouchEvent(true);
		// An up event the detector leaves unhandled, as after a plain drag with no fling, starts
		// the animation that settles the wheel on a row.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
			startAnimation();
		return true;
	}

	/** 移动delta像素，超过半项时换到相邻项；不循环时到头即停 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		if (h == 0)
			return;
		scrollingOffset += delta;
		int count = viewAdapter.getItemsCount();
		// This loops so that one large delta can pass several rows: with h = 100, offset 0 and
		// delta +130, the offset becomes 30 and currentItem drops by one.
		while (scrollingOffset > h / 2 && (isCyclic || currentItem > 0)) {
			scrollingOffset -= h;
			setCurrentItem(currentItem - 1);
		}
		while (scrollingOffset < -h / 2 && (isCyclic || currentItem < count - 1)) {
			scrollingOffset += h;
			setCurrentItem(currentItem + 1);
		}
		if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == count - 1 && scrollingOffset < 0)))
			scrollingOffset = 0;
		invalidate();
	}

	private void startAnimation() {
		removeCallbacks(animation);
		post(animation);
	}

	/** 惯性滚动，结束后滚回到最近一项的中心 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				postDelayed(this, FRAME_DELAY);
			} else if (scrollingOffset != 0) {
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
				postDelayed(this, FRAME_DELAY);
			}
		}
	};
}
