package com.dornezo.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

// 安装下载好的新版本apk
public class AutoInstall {
	private static String mUrl;

	public static void setUrl(String url) {
		mUrl = url;
	}

	public static void install(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(mUrl)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
