/*
 * Opens the system installer for the apk at the path stored by setUrl; setUrl must be called
 * before install, which builds a File from the static mUrl.
 */
package com.dornezo.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

// 安装下载好的新版本apk
public class AutoInstall {
	private static String mUrl;

	public static void setUrl(String url) {
		mUrl = url;
	}

	public static void install(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FileProvider turns the file into a content URI under this authority, and the read grant
		// below lets the installer open it.
		intent.setDataAndType(FileProvider.getUriForFile(activity, "com.dornezo.fileprovider", new File(mUrl)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
