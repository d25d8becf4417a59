/*
 * Declares only the XML constructor over the deprecated Gallery widget, and adds no behaviour.
 */
package com.dornezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 图片画廊
 */
@SuppressWarnings("deprecation")
public class NewGallery extends Gallery {

	public NewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
