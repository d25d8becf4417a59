// Small replacement of the zoomable image view library, written from this app's calls.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** Shows its image fitted to the view; pinch zooms (1x to 4x), double tap toggles 2x, drag pans. */
public class GestureImageView extends ImageView {

	/**
	 * Zoom is held between 1x and 4x here; the library's min-scale and max-scale layout attributes
	 * are not read.
	 */
	private static final float MAX_ZOOM = 4f;

	private Matrix mFit, mZoom;
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFit = new Matrix();
		mZoom = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(mScale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScale > 1f) {
					mZoom.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		fit();
	}

	private void zoomTo(float scale, float x, float y) {
		scale = Math.max(1f, Math.min(MAX_ZOOM, scale));
		if (scale == 1f) {
			mZoom.reset();
		} else {
			mZoom.postScale(scale / mScale, scale / mScale, x, y);
		}
		mScale = scale;
		apply();
	}

	private void fit() {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		mFit.reset();
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float s = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
			mFit.setScale(s, s);
			mFit.postTranslate((w - d.getIntrinsicWidth() * s) / 2, (h - d.getIntrinsicHeight() * s) / 2);
		}
		mZoom.reset();
		mScale = 1f;
		apply();
	}

	private void apply() {
		Matrix m = new Matrix(mFit);
		m.postConcat(mZoom);
		setImageMatrix(m);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mFit != null) {
			fit();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
