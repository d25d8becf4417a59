/*
 * Shows images from http URLs or local paths in ImageViews through one process-wide instance.
 * display keys each request by url and target size and records that key against the view. It then
 * sets a bitmap from the memory cache at once, or queues a Loader on a three-thread pool. The
 * Loader fetches the file, downloading it into the file cache if needed, decodes it downsampled,
 * caches it, decorates it and posts it to the main thread. Before loading and again before
 * showing, the Loader compares its key with the view's latest one, so a reused view never gets an
 * older image.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the net or from local files into ImageViews, with a memory cache and a file
 * cache, on a small thread pool.
 */
public class ImageLoader {

	/**
	 * Created lazily by getInstance. It keeps only values taken from the application context: the
	 * cache directory and the screen width.
	 */
	private static ImageLoader instance;

	/**
	 * Keys are url + "#" + size, so one url loaded at two sizes takes two entries. The budget is
	 * one eighth of the heap maximum, counted in bytes.
	 */
	private final LruCache<String, Bitmap> memoryCache;
	private final File cacheDir;
	/**
	 * Maps each view to the key it asked for last. Weak keys let discarded views be collected, and
	 * the synchronized wrapper is needed because Loader threads read the map while the main thread
	 * writes it.
	 */
	private final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so the posted setImageBitmap runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Screen width in pixels, used as the target size when a view has neither a measured size nor
	 * a fixed layout size.
	 */
	private final int screenSize;

	private ImageLoader(Context context) {
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per bitmap, to match the byte budget: a 100x100 ARGB_8888 bitmap has 400
				// row bytes, giving 400 x 100 = 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
		cacheDir = new File(context.getCacheDir(), "images");
		screenSize = context.getResources().getDisplayMetrics().widthPixels;
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			// Uses the application context so the singleton keeps no Activity; the context passed
			// on later calls is ignored.
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	public void displayImage(String url, ImageView imageView) {
		display(url, imageView, null, null, true);
	}

	public void displayImage(String url, ImageView imageView, ImageDecorator decorator) {
		display(url, imageView, decorator, null, true);
	}

	public void displayImageNoScaled(String url, ImageView imageView) {
		display(url, imageView, null, null, false);
	}

	public void displayImageNoScaled(String url, ImageView imageView, ImageDecorator decorator) {
		display(url, imageView, decorator, null, false);
	}

	public void displayImageNoScaled(String url, ImageView imageView, IImageLoaderListener listener) {
		display(url, imageView, null, listener, false);
	}

	private void display(String url, ImageView imageView, ImageDecorator decorator,
			IImageLoaderListener listener, boolean scaled) {
		if (listener != null)
			listener.onStart();
		if (url == null || url.length() == 0) {
			// Dropping the view's key makes any Loader still queued or running for this view treat
			// itself as reused and discard its result.
			views.remove(imageView);
			if (listener != null)
				listener.onFail(new IllegalArgumentException("empty image url"));
			return;
		}
		// Unscaled calls pass size 0, which decode treats as full size. Because the size is part
		// of the key, scaled and unscaled loads of one url are cached separately.
		int size = scaled ? requiredSize(imageView) : 0;
		String key = url + "#" + size;
		views.put(imageView, key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(decorator == null ? bitmap : decorator.decorate(bitmap));
			if (listener != null)
				listener.onFinish();
		} else {
			// On a miss the view keeps whatever it showed until the Loader posts a result.
			executor.submit(new Loader(url, key, size, imageView, decorator, listener));
		}
	}

	/** The longer side of the view, or of its layout size, or the screen width before layout. */
	private int requiredSize(ImageView imageView) {
		// Before layout both sides are 0. A layout of 120 by MATCH_PARENT (-1) then gives 120,
		// while WRAP_CONTENT (-2) on both sides gives -2 and falls back to the screen width.
		int size = Math.max(imageView.getWidth(), imageView.getHeight());
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		if (size <= 0 && lp != null)
			size = Math.max(lp.width, lp.height);
		return size > 0 ? size : screenSize;
	}

	private class Loader implements Runnable {
		private final String url, key;
		private final int size;
		private final ImageView imageView;
		private final ImageDecorator decorator;
		private final IImageLoaderListener listener;

		Loader(String url, String key, int size, ImageView imageView, ImageDecorator decorator,
				IImageLoaderListener listener) {
			this.url = url;
			this.key = key;
			this.size = size;
			this.imageView = imageView;
			this.decorator = decorator;
			this.listener = listener;
		}

		private boolean reused() {
			// True once the view has been given another key or cleared after this load was queued.
			return !key.equals(views.get(imageView));
		}

		@Override
		public void run() {
			try {
				// Checked before any I/O, so a view reassigned while this task waited in the pool
				// costs no download.
				if (reused()) {
					if (listener != null)
						listener.onReUsed();
					return;
				}
				Bitmap bitmap = decode(getFile(url, listener), size);
				if (bitmap == null)
					throw new IOException("cannot decode image " + url);
				// The cache holds the undecorated bitmap, so a later cache hit is decorated again
				// with the decorator of that call.
				memoryCache.put(key, bitmap);
				final Bitmap shown = decorator == null ? bitmap : decorator.decorate(bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, because the view may have been
						// reassigned during download or decode.
						if (reused()) {
							if (listener != null)
								listener.onReUsed();
							return;
						}
						imageView.setImageBitmap(shown);
						if (listener != null)
							listener.onFinish();
					}
				});
			} catch (Throwable e) {
				// Any Throwable, including an OutOfMemoryError while decoding, reaches only
				// onFail. Without a listener the failure goes unreported.
				if (listener != null)
					listener.onFail(e);
			}
		}
	}

	/** A local path as it is, a net image from the file cache, downloaded there first if missing. */
	private File getFile(String url, IImageLoaderListener listener) throws IOException {
		if (!url.startsWith("http"))
			return new File(url.startsWith("file://") ? url.substring(7) : url);
		// The cache file is named by the url's hashCode, so two urls with equal hash codes map to
		// the same file.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists())
			return file;
		cacheDir.mkdirs();
		// The download goes to a temp file that is renamed only after a full read, so an
		// interrupted download never sits under the cache name.
		File tmp = File.createTempFile("img", ".tmp", cacheDir);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			// This is -1 when the server sends no length, and it reaches onProgress unchanged.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int loaded = 0, n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					loaded += n;
					if (listener != null)
						listener.onProgress(loaded, total);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file))
				throw new IOException("cannot write cache file " + file);
			return file;
		} finally {
			conn.disconnect();
			// After a successful rename there is nothing left to delete; after a failure this
			// removes the partial download.
			tmp.delete();
		}
	}

	/** Decodes the file, halving its size while both sides stay at or above size (0: full size). */
	private static Bitmap decode(File file, int size) throws IOException {
		// Example with a 1000x800 file and size 200: at scale 2 the halves are 250 and 200, both
		// at least 200, so scale becomes 4. At scale 4 the half width is 125, below 200, so the
		// loop stops. Decoding at sample size 4 gives 250x200.
		int scale = 1;
		if (size > 0) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// This first pass reads only the dimensions, so the file is opened twice.
			decodeStream(file, bounds);
			while (bounds.outWidth / scale / 2 >= size && bounds.outHeight / scale / 2 >= size)
				scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		// BitmapFactory returns null for an undecodable file, and the Loader turns that null into
		// an IOException.
		return decodeStream(file, options);
	}

	private static Bitmap decodeStream(File file, BitmapFactory.Options options) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
