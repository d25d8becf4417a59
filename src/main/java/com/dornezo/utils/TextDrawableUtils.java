/*
 * Puts a drawable on the right or the left of a TextView's text, drawn at the drawable's own
 * minimum size.
 */
package com.dornezo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class TextDrawableUtils {

	public static void setTextDrawableRight(Context context, Drawable drawable, TextView tv) {
		// setCompoundDrawables draws with whatever bounds the drawable already has, so they are
		// set here first; without them the icon may not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, null, drawable, null);
	}

	public static void setTextDrawableLeft(Context context, Drawable drawable, TextView tv) {
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(drawable, null, null, null);
	}
}
