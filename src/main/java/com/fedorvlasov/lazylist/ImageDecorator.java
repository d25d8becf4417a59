package com.fedorvlasov.lazylist;

import android.graphics.Bitmap;

/**
 * Turns a loaded bitmap into the one that is shown.
 */
public interface ImageDecorator {

	public Bitmap decorate(Bitmap bitmap);
}
