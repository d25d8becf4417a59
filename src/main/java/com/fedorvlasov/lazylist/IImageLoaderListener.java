/*
 * Callbacks for an image load's start, progress, finish, reuse and failure.
 */
package com.fedorvlasov.lazylist;

public interface IImageLoaderListener {

	public void onStart();
	
	public void onProgress(int loadLength, int allLength);
	
	public void onFinish();
	
	public void onReUsed();
	
	public void onFail(Throwable e);

}
