package com.sky.mpchat.image;

import android.graphics.Bitmap;

import com.fedorvlasov.lazylist.ImageDecorator;

/**
 * Applies its decorators one after the other, each to the result of the one before.
 */
public class QueueImageDecorator implements ImageDecorator {

	private final ImageDecorator[] decorators;

	public QueueImageDecorator(ImageDecorator... decorators) {
		this.decorators = decorators;
	}

	@Override
	public Bitmap decorate(Bitmap bitmap) {
		for (ImageDecorator decorator : decorators) {
			bitmap = decorator.decorate(bitmap);
		}
		return bitmap;
	}
}
