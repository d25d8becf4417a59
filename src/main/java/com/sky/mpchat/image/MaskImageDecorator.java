/*
 * Draws the mask, stretched to the bitmap's size, onto a new transparent bitmap of the same size.
 * The image is then drawn over it with SRC_IN, so only the mask's shape survives, with the mask's
 * alpha applied.
 */
package com.sky.mpchat.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.fedorvlasov.lazylist.ImageDecorator;

/**
 * Keeps the image only where the mask drawable, stretched over it, is opaque.
 */
public class MaskImageDecorator implements ImageDecorator {

	private final Drawable mask;

	public MaskImageDecorator(Context context, int maskRes) {
		mask = context.getResources().getDrawable(maskRes);
	}

	@Override
	public Bitmap decorate(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		mask.setBounds(0, 0, w, h);
		mask.draw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC_IN multiplies the image by the alpha already drawn. Fully transparent mask areas
		// stay empty, and half-transparent edges fade.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return result;
	}
}
