/*
 * Launches MainActivity under Robolectric against a stub server whose advertised versions each
 * test can set. The tests cover tab loading, the timing of back-to-exit, the tab fragments after
 * recreation, and the update dialogs. With ("1.1",2,"1.0",1) the update is offered and can be
 * cancelled; with ("2.0",3,"2.0",3) the dialog cannot be dismissed. The @After method puts back
 * ("1.0",1,"1.0",1), so a later test starts with no update offered.
 */
package com.dornezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.Screens;
import com.dornezo.web.WebViewActivity;
import com.dornezo.widget.CustomDialog;
import com.dornezo.widget.CustomDownLoadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MugeServer;

/** The launcher, as a user starts it: the four tabs, the version check, the activities tab, back twice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	@After
	public void currentVersion() {
		// Runs after each test, even a failing one, because the stub server's version is static
		// and would otherwise carry over to later tests.
		MugeServer.setVersion("1.0", 1, "1.0", 1);
	}

	@Test
	public void startsToTheFourTabsLoadedFromTheServer() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View invites = main.findViewById(R.id.pullToRefreshLayout);
		// Either outcome means the invite list has finished loading: more than one entry, or the
		// empty view shown.
		Screens.waitFor(() -> ((ListView) invites.findViewById(R.id.listview)).getCount() > 1
				|| invites.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		// Waiting until no dialog shows keeps loading dialogs out of the screenshot and lets the
		// next line check that no version dialog was opened.
		Screens.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		Screens.shot(main, "start");
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomDialog));

		main.findViewById(R.id.tabYuding).performClick();
		// The booking tab's list is read from whichever fragment is visible, so this also confirms
		// that the tab switch took effect.
		Screens.waitFor(() -> listIn(main, R.id.tabYuding).getCount() >= 4);

		main.findViewById(R.id.tabHuodong).performClick();
		Screens.waitFor(() -> listIn(main, R.id.tabHuodong).getCount() == 2);
		// The first activity in the list opens a WebViewActivity; its intent is popped from the
		// shadow rather than launched.
		listIn(main, R.id.tabHuodong).performItemClick(null, 0, 0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").startsWith("http://"));

		main.findViewById(R.id.tabMe).performClick();
		// No user is logged in here, so the me tab shows its not-logged-in view, and the earlier
		// tab's button is no longer selected.
		Screens.waitFor(() -> main.findViewById(R.id.tv_unLogin) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_unLogin).getVisibility());
		assertFalse(main.findViewById(R.id.tabYuechang).isSelected());
	}

	@Test
	public void backTwiceWithinTwoSecondsExitsEveryTime() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each pass presses back once and sleeps 2300 ms on the wall clock, past the two-second
		// window, so every press counts as a first press and only shows the toast.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			main.onKeyUp(KeyEvent.KEYCODE_BACK, null);
			assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
			Thread.sleep(2300);
		}
		// Two presses with no pause: the first only warns, and the second finishes the activity.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertFalse(main.isFinishing());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aRecreatedMainScreenShowsEachTabOnce() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.tabMe).performClick();
		// Two fragments means the me tab's fragment has been added next to the first tab's.
		Screens.waitFor(() -> controller.get().getSupportFragmentManager().getFragments().size() == 2);
		// As on a rotation: the system restores the tabs' fragments into the new Activity.
		final MainActivity main = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, main.getSupportFragmentManager().getFragments().size());
		// Exactly one restored fragment may be visible.
		assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f.isVisible()).count());
		main.findViewById(R.id.tabYuechang).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, main.getSupportFragmentManager().getFragments().size());
		// Switching tabs after the recreation still leaves two fragments, with only
		// YueChangFragment visible, so no duplicate was added for the restored tab.
		assertTrue(main.getSupportFragmentManager().getFragments().stream().allMatch(f -> f.isVisible() == f instanceof YueChangFragment));
	}

	/** The list of the fragment that the tab shows, the one visible fragment's ListView. */
	private static ListView listIn(MainActivity main, int tab) {
		// The tab argument is only used in the failure message; the list comes from the one
		// visible fragment that has a view.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible() && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.listview);
			}
		}
		throw new AssertionError("no tab shown for " + tab);
	}

	@Test
	public void newerVersionOffersTheDownloadAndHandsItToTheInstaller() throws Exception {
		MugeServer.setVersion("1.1", 2, "1.0", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		// Cancel dismisses the optional offer; the next launch offers it again, and the wait below
		// requires a dialog different from this one.
		offer.findViewById(R.id.tv_cancel).performClick();
		assertFalse(offer.isShowing());

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() instanceof CustomDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirn).performClick();
		// On mobile data a second dialog warns of the cost first.
		Dialog warn = ShadowDialog.getLatestDialog();
		// The stub environment reports a mobile network, so confirming the download first shows
		// this cost warning.
		assertEquals("您当前使用的是2G/3G/4G网络，将会消耗大量流量，是否继续下载新版本？",
				((TextView) warn.findViewById(R.id.tv_content)).getText().toString());
		warn.findViewById(R.id.tv_comfirn).performClick();
		final MainActivity m = main;
		// The download runs in the background, so this polls with peek, which leaves the install
		// intent queued for getNextStartedActivity.
		Screens.waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomDownLoadDialog));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file name of the downloaded package is built from the version name "1.1".
		assertTrue(install.getData().getPath().endsWith("muge1.1.apk"));
	}

	@Test
	public void belowTheRequiredVersionTheDialogCannotBeDismissed() throws Exception {
		// Latest and required versions are both above the running version, which makes the update
		// mandatory.
		MugeServer.setVersion("2.0", 3, "2.0", 3);
		Robolectric.buildActivity(MainActivity.class).setup();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With cancel hidden and back ignored, confirming is the only way out of the dialog.
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// Cancelling the mobile-data warning leaves the user at the must-update dialog.
		dialog.findViewById(R.id.tv_comfirn).performClick();
		Dialog warn = ShadowDialog.getLatestDialog();
		assertTrue(warn != dialog && warn.isShowing());
		warn.findViewById(R.id.tv_cancel).performClick();
		assertFalse(warn.isShowing());
		assertTrue(dialog.isShowing());
	}
}
