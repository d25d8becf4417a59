/*
 * Draws a circular refresh indicator: an outer ring image, and two inner hand images that rotate
 * about the view's centre over a filled circle. Pull gestures set the angle directly through
 * pullY. startRefresh instead runs a worker thread that posts an increasing tick every 100 ms to
 * mHandler, which turns each tick into an angle and redraws. endRefresh and reset interrupt that
 * worker, and onMeasure supplies the drawing size, falling back to the outer image's larger side.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.R;

public class CircleView extends View {

	public static final int TYPE_INIT = 0;
	public static final int TYPE_PULL = 1;
	public static final int TYPE_REFRESH = 2;

	private int mType = TYPE_INIT;
	private boolean isChange = false;
	/**
	 * Field initialisers run before initView, so mWidth and mHeight start at 50 until onMeasure
	 * replaces them; initView then resets this to the outer image's larger side.
	 */
	private int defaultSize = 50;
	private int dWidth;
	private int dHeight;

	private int longWidth;
	private int longHeight;

	private int shortWidth;
	private int shortHeight;

	private int mWidth = defaultSize;
	private int mHeight = defaultSize;

	private float degrees = 0.0F;
	/**
	 * The long hand turns this many times as fast as the short one: onDraw rotates by degrees,
	 * then by a further (12-1)*degrees, for 12*degrees in total.
	 */
	private float degressScale = 12.0F;

	private Drawable outer;
	private Drawable innerLong;
	private Drawable innerShort;
	private Paint paint = null;

	private Rect dirty = new Rect();

	private Thread refreshThread = null;

	public CircleView(Context context) {
		super(context);

		initView(context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	private void initView(Context context) {
		Resources res = context.getResources();
		outer = res.getDrawable(R.drawable.circle_refresh_out);
		innerLong = res.getDrawable(R.drawable.circle_refresh_inner_long);
		innerShort = res.getDrawable(R.drawable.circle_refresh_inner_short);

		// The casts require these resources to be bitmaps; antialiasing smooths the hands' edges
		// while they are rotated.
		BitmapDrawable bd_l = (BitmapDrawable) innerLong;
		BitmapDrawable bd_s = (BitmapDrawable) innerShort;

		bd_l.setAntiAlias(true);
		bd_s.setAntiAlias(true);

		dWidth = outer.getIntrinsicWidth();
		dHeight = outer.getIntrinsicHeight();

		longWidth = innerLong.getIntrinsicWidth();
		longHeight = innerLong.getIntrinsicHeight();

		shortWidth = innerShort.getIntrinsicWidth();
		shortHeight = innerShort.getIntrinsicHeight();

		defaultSize = Math.max(dWidth, dHeight);

		isChange = true;

		paint = new Paint();
		paint.setColor(res.getColor(R.color.circleColor));
	}

	public void setInnerImage(Drawable outer, Drawable innerShort,
			Drawable innerLong) {

	}

	public void pullY(float y) {
		mType = TYPE_PULL;
		// A pull of 10 turns the short hand 30 degrees and the long hand 360.
		degrees = y * 3;
		// Only the area set by measureDirty, around the hands, is invalidated.
		invalidate(dirty);
	}

	public void startRefresh() {
		mType = TYPE_REFRESH;

		// Each call starts a new thread; endRefresh or reset interrupts it, which ends its sleep
		// loop.
		refreshThread = new Thread(new RefreshRunnable());

		refreshThread.start();
	}

	public void endRefresh() {
		mType = TYPE_INIT;
		if (refreshThread != null) {
			refreshThread.interrupt();
			refreshThread = null;
		}
	}

	public void reset() {
		mType = TYPE_INIT;
		if (refreshThread != null) {
			if (refreshThread.isAlive())
				refreshThread.interrupt();
			refreshThread = null;
		}

		invalidate(dirty);
	}

	public int getCircleType() {
		return mType;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (isChange) {
			drawOuterImage(canvas);
			measureDirty();
		}

		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);

		// The filled disc behind the hands has a radius of half the wider hand's width.
		int r = Math.max(shortWidth / 2, longWidth / 2);
		
		canvas.drawCircle(0, 0, r, paint);
		
		canvas.rotate(degrees);
		// Bounds run from the centre downward by the hand's height, so the hand pivots about its
		// top end.
		innerShort.setBounds(-shortWidth / 2, 0, shortWidth / 2, shortHeight);
		innerShort.draw(canvas);

		canvas.rotate((degressScale - 1) * degrees);
		innerLong.setBounds(-longWidth / 2, 0, longWidth / 2, longHeight);
		innerLong.draw(canvas);

		canvas.restore();
	}

	private void drawOuterImage(Canvas canvas) {
		int left = (mWidth - dWidth) / 2;
		// Subtracting 4 before halving shifts the ring up by 2 pixels.
		int top = (mHeight - dHeight - 4) / 2;
		int right = left + dWidth;
		int bottom = top + dHeight;

		outer.setBounds(left, top, right, bottom);
		outer.draw(canvas);
	}

	private void measureDirty() {
		// Each hand's length acts as a radius, so a square of side twice the longer one, centred
		// in the view, covers every rotation.
		int dirtyR = Math.max(longHeight, shortHeight);

		int left = (mWidth - 2 * dirtyR) / 2;
		int top = (mHeight - 2 * dirtyR) / 2;
		int right = left + 2 * dirtyR;
		int bottom = top + 2 * dirtyR;

		dirty.set(left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (w != oldw || h != oldh) {
			isChange = true;
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidth = measureSize(widthMeasureSpec);
		mHeight = measureSize(heightMeasureSpec);

		setMeasuredDimension(MeasureSpec.makeMeasureSpec(mWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight,
				MeasureSpec.EXACTLY));
	}

	private int measureSize(int measureSpec) {
		int size;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// AT_MOST 40 with defaultSize 64 gives 40 in the branch below; a zero spec size in
			// either branch falls back to defaultSize.
			size = specSize > 0 ? specSize : defaultSize;
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			size = defaultSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			size = specSize > 0 ? Math.min(defaultSize, specSize) : defaultSize;
		} else {
			size = defaultSize;
		}

		return size;
	}

	class RefreshRunnable implements Runnable {

		private int count = 0;

		@Override
		public void run() {
			// Posts an increasing tick every 100 ms until interrupted
			while (true) {

				// Posting to mHandler moves the angle change and invalidate onto the thread that
				// created the view, off this worker.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = count;
				mHandler.sendMessage(msg);
				count++;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int count = msg.arg1;

			// Ticks come every 100 ms, so the short hand turns 30 degrees per second and the long
			// hand a full turn per second.
			degrees = count * 3;
			invalidate();

		}
	};

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

}
