/*
 * Checks two push paths. In the first, MainActivity is set up and a broadcast with the
 * message-received action is sent; it must reach the listener set on PushTools' receiver with the
 * message and extras unchanged. After the activity is destroyed, a second broadcast must no longer
 * reach that listener. In the second, MainActivity started with the isFromPush extra must start
 * MessageCenterActivity next. Screens.reset runs before each test so that state left by one test
 * is not seen by the next.
 */
package com.dornezo.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dornezo.Screens;
import com.dornezo.main.MainActivity;
import com.dornezo.me.MessageCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A pushed message reaches the receiver that the main screen registers; a start from a push opens the message center. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() throws Exception {
		// Clears the shared test state before each test.
		Screens.reset();
	}

	@Test
	public void aPushedMessageReachesTheListenerUntilTheMainScreenCloses() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The anonymous listener must capture an effectively final local, so a two-slot array
		// carries the message (slot 0) and the extras (slot 1) back to the test.
		final String[] got = new String[2];
		PushTools.getinstance().getReceiver().setOnPushEventListener(new MessageReceiver.OnPushEventListener() {
			@Override
			public void onPushEvent(String messge, String extras) {
				got[0] = messge;
				got[1] = extras;
			}
		});
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dornezo.push.MESSAGE_RECEIVED_ACTION")
				.putExtra("message", "有人报名了你的约唱").putExtra("extras", "{\"type\":1}"));
		// The broadcast is only queued on the main looper; idling it runs the receiver's
		// onReceive, and so the listener, before the asserts read the slots.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("有人报名了你的约唱", got[0]);
		assertEquals("{\"type\":1}", got[1]);

		main.destroy();
		// Slot 0 is cleared before the second broadcast, so a null afterwards shows that nothing
		// was delivered rather than the first message still being held.
		got[0] = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dornezo.push.MESSAGE_RECEIVED_ACTION")
				.putExtra("message", "again"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, got[0]);
	}

	@Test
	public void aStartFromAPushOpensTheMessageCenter() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isFromPush", true);
		// setup runs create, start and resume; the extra is read during that run, so the message
		// center is already the next started activity when it returns.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(MessageCenterActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
