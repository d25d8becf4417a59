// Stand-in for the JPush push service: no pushes arrive; the registration id is a stable local one.
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

	private static final String PREFS = "jpush_stub";
	private static final String KEY_ID = "registration_id";

	public static void init(Context context) {
		getRegistrationID(context);
	}

	/** Made on first use and kept in SharedPreferences, so it stays the same across starts. */
	public static String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
