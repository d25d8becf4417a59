/*
 * Small device queries: the app's own version from the package manager, the kind of active
 * network, and a device identifier with fallbacks. Both version lookups share one helper that
 * turns a missing package into null, which the callers replace with 0 or an empty name.
 */
package com.dornezo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Utils {

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for no extra package data; versionCode and versionName are filled
			// either way.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * -1 no network, 1 wifi or another network without data charges, 2 mobile data.
	 */
	public static int GetNetype(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
	}

	/**
	 * The device id, ANDROID_ID where the telephony id is missing or not allowed, else "unknown".
	 */
	public static String getImei(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// no telephony, or no READ_PHONE_STATE
		}
		// isNull also catches the text "null", so such an id falls back to ANDROID_ID too.
		if (StringUtils.isNull(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return StringUtils.isNull(id) ? "unknown" : id;
	}
}
