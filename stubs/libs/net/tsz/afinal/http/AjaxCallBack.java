// Small replacement of the afinal library's request callback, written from this app's calls.
package net.tsz.afinal.http;

/** Called on the main thread: onStart, then onLoading as bytes arrive, then onSuccess or onFailure. */
public class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count is the whole length (-1 when the server does not say), current the bytes so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status for a refused request, else 0. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
