// Small replacement of the afinal library's image loader, written from this app's calls.
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

/**
 * Loads an image (a web URL, cached on disk, or a local file path) on a background thread into an
 * ImageView, or as the background of any other view.
 */
public class FinalBitmap {

	private static FinalBitmap sInstance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	/** The last address asked for each view, so a recycled view only gets its latest image. */
	private final Map<View, String> mWanted = new WeakHashMap<View, String>();
	private File mCacheDir;

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext();
		mCacheDir = new File(mContext.getCacheDir(), "afinal");
	}

	public static synchronized FinalBitmap create(Context context) {
		if (sInstance == null) {
			sInstance = new FinalBitmap(context);
		}
		return sInstance;
	}

	/** Caches downloads under path; keeps the app's cache folder when path cannot be made. */
	public FinalBitmap configDiskCachePath(String path) {
		File dir = new File(path);
		if (dir.isDirectory() || dir.mkdirs()) {
			mCacheDir = dir;
		}
		return this;
	}

	public void display(View view, String uri) {
		display(view, uri, null);
	}

	/** loadingBitmap, if given, shows while loading and stays on failure. */
	public void display(final View view, final String uri, final Bitmap loadingBitmap) {
		if (loadingBitmap != null) {
			show(view, loadingBitmap);
		}
		mWanted.put(view, uri);
		if (uri == null || uri.length() == 0) {
			return;
		}
		final File cacheDir = mCacheDir;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, cacheDir);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && uri.equals(mWanted.get(view))) {
							show(view, bitmap);
						}
					}
				});
			}
		});
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	private static Bitmap load(String uri, File cacheDir) {
		try {
			File file;
			if (URLUtil.isNetworkUrl(uri)) {
				String name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"))).toString(16);
				file = new File(cacheDir, name);
				if (!file.exists()) {
					fetch(uri, file);
				}
			} else {
				file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
			}
			return decode(file);
		} catch (Exception e) {
			return null;
		}
	}

	private static void fetch(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (conn.getResponseCode() >= 400) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		file.getParentFile().mkdirs();
		File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		if (!part.renameTo(file)) {
			part.delete();
			throw new IOException("cannot cache " + url);
		}
	}

	/** Decodes the file, halving its size until its longer side is at most 1024 pixels. */
	private static Bitmap decode(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > 1024) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
