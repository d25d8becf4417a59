/*
 * Starts an activity of the given class from any Context, copying an optional bundle into the
 * intent as extras.
 */
package com.dornezo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AppUtil {

	public static void openActivity(Context context, Class<?> cls) {
		openActivity(context, cls, null);
	}

	public static void openActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// A null bundle leaves the intent without extras; the two-argument overload always takes
		// this path.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
