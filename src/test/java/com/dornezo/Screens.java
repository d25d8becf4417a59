package com.dornezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.yuege.CityTopWindow;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubserver.MugeServer;

/** What the tests share: the server stand-in, waiting for the app's background work, screenshots. */
public final class Screens {
	private static long nextMobile = 13500000000L + System.currentTimeMillis() % 100000000L;

	private Screens() {
	}

	/** Starts the server stand-in once, and drops the singletons that keep an earlier test's Application or Activity. */
	public static void reset() throws Exception {
		MugeServer.ensureRunning();
		for (Field f : new Field[] { MugeServerImpl.class.getDeclaredField("impl"), CityTopWindow.class.getDeclaredField("window") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** A mobile number that no earlier test or run has registered. */
	public static String newMobile() {
		return String.valueOf(nextMobile++);
	}

	/** Registers the mobile through the app's own server layer, as the register screens do; the app is then logged in as it. */
	public static void register(Activity activity, String mobile, String nickname, String sex, String password) throws Exception {
		MugeServerImpl stub = MugeServerImpl.getInstance(activity);
		stub.sendVerifyCode(mobile, 0);
		stub.verifySmsCode(mobile, MugeServer.lastSmsCode(mobile), 0);
		stub.improveInfo(mobile, nickname, sex, password, activity);
	}

	/** Runs the main looper, where the app's background tasks post their results, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Drags a pull-to-refresh view down from its top, as a finger does to refresh it. */
	public static void pullDown(View p) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], p.getWidth() / 2f, 20 + 300 * Math.min(i, 2), 0));
		}
	}

	/** Starts, as the system would, the Activity that the given one asked for last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no Activity was started from " + from);
		}
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Draws the Activity's window into target/NAME.png (tests that call it run in native graphics mode). */
	public static void shot(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
