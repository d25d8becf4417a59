package com.dornezo.whellview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * <li> onScrollingStarted(WheelView) method is called when Wheel View scrolling is started
 * <li> onScrollingFinished(WheelView) method is called when Wheel View scrolling is finished
 * after scrolling has been started
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 *
	 * @param wheel the runwheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 *
	 * @param wheel the runwheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
