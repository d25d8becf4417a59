package com.sky.mpchat.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.fedorvlasov.lazylist.ImageDecorator;

/**
 * Draws a drawable, stretched to the image's size, under the image (under) or over it. The
 * head picture's placeholder goes under the masked photo, so it shows only where the photo is
 * transparent.
 */
public class BlendImageDecorator implements ImageDecorator {

	private final Drawable drawable;
	private final boolean under;

	public BlendImageDecorator(Context context, int drawableRes, boolean under) {
		drawable = context.getResources().getDrawable(drawableRes);
		this.under = under;
	}

	@Override
	public Bitmap decorate(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		drawable.setBounds(0, 0, w, h);
		if (under)
			drawable.draw(canvas);
		canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		if (!under)
			drawable.draw(canvas);
		return result;
	}
}
