// Stand-in for the Baidu location SDK's client: reports the position set in system properties.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Reports stub.location.lat / .lng / .city (default 22.5431, 114.0579, 深圳) on the main thread. */
public class LocationClient {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	private BDLocation mLast;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			mLast = new BDLocation(Double.parseDouble(System.getProperty("stub.location.lat", "22.5431")),
					Double.parseDouble(System.getProperty("stub.location.lng", "114.0579")), 30f,
					mOption.needAddress ? System.getProperty("stub.location.city", "深圳") : null);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(mLast);
			}
			// Any positive span repeats here, while the SDK repeats only for spans of at least
			// 1000 ms and locates once below that.
			if (mStarted && mOption.scanSpan > 0) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mReport);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** The last fix reported, or null before the first. */
	public BDLocation getLastKnownLocation() {
		return mLast;
	}
}
