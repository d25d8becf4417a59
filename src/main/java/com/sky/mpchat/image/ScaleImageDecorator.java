package com.sky.mpchat.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fedorvlasov.lazylist.ImageDecorator;

/**
 * Scales the image to fill width x height, cutting off what overhangs on either side.
 */
public class ScaleImageDecorator implements ImageDecorator {

	private final int width, height;

	public ScaleImageDecorator(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public Bitmap decorate(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// the largest part of the source with the target's aspect ratio, centred
		Rect src = w * height > h * width
				? new Rect((w - h * width / height) / 2, 0, (w + h * width / height) / 2, h)
				: new Rect(0, (h - w * height / width) / 2, w, (h + w * height / width) / 2);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bitmap, src, new Rect(0, 0, width, height),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
