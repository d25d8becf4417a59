/*
 * getMugeCacheSize sums the sizes of both cache directories with the recursive sizeOf and formats
 * the total. deleteMugeCache recursively deletes everything inside each directory but keeps the
 * directories themselves.
 */
package com.dornezo.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * The app's cache: its cache dirs on internal and external storage. Downloads such as new
 * versions go into FileCache.
 */
public class DataCleanManager {

	public static File FileCache(Context context) {
		File dir = context.getExternalCacheDir();
		// Uses internal cache when the external cache directory is unavailable and returns null.
		return dir != null ? dir : context.getCacheDir();
	}

	public static String getMugeCacheSize(Context context) {
		long size = 0;
		for (File dir : cacheDirs(context)) {
			size += sizeOf(dir);
		}
		return Formatter.formatFileSize(context, size);
	}

	public static void deleteMugeCache(Context context) {
		for (File dir : cacheDirs(context)) {
			// The external cache can be null, and listFiles can also return null, so both are
			// checked before looping.
			File[] files = dir == null ? null : dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				delete(files[i]);
			}
		}
	}

	private static File[] cacheDirs(Context context) {
		return new File[] { context.getCacheDir(), context.getExternalCacheDir() };
	}

	private static long sizeOf(File file) {
		if (file == null) {
			return 0;
		}
		File[] files = file.listFiles();
		// listFiles gives null for a plain file, so its length is counted; an empty directory
		// gives an empty array and adds 0.
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += sizeOf(f);
		}
		return size;
	}

	private static void delete(File file) {
		// Children are deleted first because File.delete fails on a directory that still has
		// entries.
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}
}
