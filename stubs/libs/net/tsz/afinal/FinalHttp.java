// Small replacement of the afinal library's HTTP helper (file download only), written from this app's calls.
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** Downloads url into the target file on a background thread. */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		// Returns nothing in this stub, unlike afinal, whose download returns an HttpHandler that
		// can stop the transfer.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				int status = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					status = conn.getResponseCode();
					if (status >= 400) {
						throw new IOException("HTTP " + status + " for " + url);
					}
					status = 0;
					final long count = conn.getContentLengthLong();
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long current = 0, lastReport = 0;
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							// Progress goes out every 100 ms at most, ignoring the rate afinal's
							// AjaxCallBack sets through progress(boolean, int).
							if (now - lastReport >= 100) {
								lastReport = now;
								postLoading(callBack, count, current);
							}
						}
						postLoading(callBack, count, current);
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					file.delete();
					final int errorNo = status;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private void postLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
}
