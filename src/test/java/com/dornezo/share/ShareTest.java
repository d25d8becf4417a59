/*
 * Registers a user from a bare activity before MainActivity is built, so that the me tab opens for
 * a logged-in user. The test then taps the tab's share row and checks that ShareChooseActivity
 * labels its three options. Tapping the third option must start a chooser whose title is that
 * label and which wraps an ACTION_SEND text/plain intent whose text contains the app name; the
 * share screen finishes afterwards.
 */
package com.dornezo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.Screens;
import com.dornezo.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/** From the me tab, logged in: the share screen offers three ways and hands a text to the system's share sheet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@Before
	public void setUp() throws Exception {
		// Clears the shared test state before each test.
		Screens.reset();
	}

	@Test
	public void theMeTabsShareOffersThreeWaysAndHandsOnAText() throws Exception {
		// Any activity can serve as the context for registering; it is not part of the flow under
		// test.
		Activity any = Robolectric.buildActivity(Activity.class).create().get();
		String mobile = Screens.newMobile();
		Screens.register(any, mobile, "分享" + mobile.substring(7), "女", "secret1");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabMe).performClick();
		// The share row exists only once the me tab's content has been built.
		Screens.waitFor(() -> main.findViewById(R.id.me_share) != null);
		main.findViewById(R.id.me_share).performClick();
		ShareChooseActivity share = Screens.next(main);
		Screens.shot(share, "share");
		String[] ways = { "微信好友", "朋友圈", "微博" };
		// The ids line up with the labels in ways by index.
		int[] ids = { R.id.wx, R.id.weixinsquare, R.id.weibo };
		for (int i = 0; i < 3; i++) {
			assertEquals(ways[i], ((TextView) share.findViewById(ids[i])).getText().toString());
		}

		share.findViewById(R.id.weibo).performClick();
		// The next started activity is the chooser. It carries the tapped option's label as
		// EXTRA_TITLE and the actual send intent as EXTRA_INTENT.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("微博", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_name)));
		// After handing on the text, the share screen closes itself.
		assertTrue(share.isFinishing());
	}
}
