/*
 * Holds two image directories under external storage, and checks whether that storage is mounted
 * before anything is written there.
 */
package com.dornezo.utils;

import android.os.Environment;

public class FileUtil {
	// 头像等图片的保存目录，以 "/" 结尾
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/muge/album/";
	// 选择图片后压缩图的缓存目录
	public static final String GUAHAO_IMAGE_LOCALCACHE_PATH = Environment.getExternalStorageDirectory()
			+ "/muge/imagecache";

	/**
	 * Only the fully mounted state counts, so read-only media returns false.
	 */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
