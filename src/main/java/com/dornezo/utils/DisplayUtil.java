/*
 * Reads the screen width or height in pixels from the context's current display metrics.
 */
package com.dornezo.utils;

import android.content.Context;

public class DisplayUtil {

	public static int getLcdWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getLcdHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
