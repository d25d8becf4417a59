/*
 * Fetches lyrics with one GET request that carries the title and artist as query parameters, and
 * saves the response body as a file.
 */
package com.dornezo.lrc;

import android.content.Context;
import android.util.Log;

import com.dornezo.application.MugeApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 从服务器查找歌词，存为MugeApplication.lrcPath下的"歌名.lrc"
 */
public class LyricDownloadManager {

	private static final String LYRIC_URL = "http://api.server.example/api/lyric";

	public LyricDownloadManager(Context context) {
	}

	/**
	 * 按歌名和歌手查找歌词，存为fileTitle.lrc；在后台线程调用
	 *
	 * @return 歌词文件的路径，找不到或失败时为null
	 */
	public String searchLyricFromWeb(String title, String artist, String fileTitle) {
		HttpURLConnection conn = null;
		try {
			// Both values are URL-encoded, so a title such as a b is sent as a+b; a null artist is
			// sent as an empty value.
			String url = LYRIC_URL + "?title=" + URLEncoder.encode(title, "UTF-8") + "&artist="
					+ URLEncoder.encode(artist == null ? "" : artist, "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 returns null before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			// The whole body is buffered in memory first, so a read failure leaves no file behind.
			// An existing file of the same name is truncated only after the download has finished.
			ByteArrayOutputStream lyric = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				lyric.write(buf, 0, n);
			in.close();
			File dir = new File(MugeApplication.lrcPath);
			// Created again here so saving still works if the directory no longer exists.
			dir.mkdirs();
			File file = new File(dir, fileTitle + ".lrc");
			FileOutputStream out = new FileOutputStream(file);
			try {
				lyric.writeTo(out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e("LyricDownloadManager", "lyric of " + title + " not loaded", e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
