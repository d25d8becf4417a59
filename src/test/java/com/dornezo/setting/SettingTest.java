/*
 * Drives the settings reached from MainActivity's me tab. The tests cover the two notification
 * switches, which are saved at the server and in shared preferences, clearing of the cache
 * directory, feedback submission, and logout, which also invalidates the token at the server. They
 * also cover the about page with its three web pages and its version check, and the admin web
 * page. openSettings registers a fresh user through the server layer, waits for the me tab to
 * load, and returns the SettingActivity it starts. Each test begins with Screens.reset, and the
 * @After method sets the server's version back to 1.0 / 1, so a test that raised it leaves the
 * next one unaffected.
 */
package com.dornezo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.Screens;
import com.dornezo.account.LoginActivity;
import com.dornezo.main.MainActivity;
import com.dornezo.me.FeedbackActivity;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.DataCleanManager;
import com.dornezo.utils.SharePreferenceUtil;
import com.dornezo.web.WebViewActivity;
import com.dornezo.widget.CustomDialog;
import com.dornezo.widget.CustomDownLoadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MugeServer;

/** Settings from the me tab: the switches, clear cache, feedback, log out; the about page and its update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {
	/**
	 * Set by openSettings, or directly in the admin test; the helpers and asserts reuse it.
	 */
	private MainActivity main;
	/**
	 * The same singleton that the app's screens use, so server-side state can be read back with
	 * it.
	 */
	private MugeServerImpl stub;

	@Before
	public void setUp() throws Exception {
		// Clears the shared test state before each test.
		Screens.reset();
	}

	@After
	public void currentVersion() {
		// Sets the server's version data back to 1.0 / 1 after every test, whatever the test
		// raised it to.
		MugeServer.setVersion("1.0", 1, "1.0", 1);
	}

	/** Starts the app, registers a user through its server layer and opens the settings from the me tab. */
	private SettingActivity openSettings() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String mobile = Screens.newMobile();
		stub = MugeServerImpl.getInstance(main);
		Screens.register(main, mobile, "设置" + mobile.substring(7), "女", "secret1");
		main.findViewById(R.id.tabMe).performClick();
		// The exchange count turns visible once the me tab has loaded the user. Only then does the
		// admin row's GONE state show a normal user rather than a tab not yet loaded.
		Screens.waitFor(() -> main.findViewById(R.id.my_exchangeCount).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.rl_admin).getVisibility());
		main.findViewById(R.id.me_setting).performClick();
		// Returns the activity that the tap just started, taken from main.
		return Screens.next(main);
	}

	private static int icon(SettingActivity s, int id) {
		// getCreatedFromResId returns the drawable resource the ImageView was set from, so a
		// switch's state is compared by resource id rather than by pixels.
		return shadowOf(((ImageView) s.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String title(android.app.Activity a) {
		// Read through the decor view, so the same helper works for any activity with the shared
		// header layout.
		return text(a.getWindow().getDecorView(), R.id.menu_head_middle_tv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void switchesCacheAndLogOut() throws Exception {
		// A 4096-byte file in the app's cache directory makes the shown cache size nonzero, so the
		// clear step below has something to remove.
		final File old = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "old.tmp");
		try (FileOutputStream out = new FileOutputStream(old)) {
			out.write(new byte[4096]);
		}
		final SettingActivity s = openSettings();
		// Both switches are on at the server for a new user; the phone had none stored.
		Screens.waitFor(() -> icon(s, R.id.iv_message) == R.drawable.switch_on && icon(s, R.id.iv_yuegeRemind) == R.drawable.switch_on);
		Screens.shot(s, "setting");
		s.findViewById(R.id.iv_message).performClick();
		Screens.waitFor(() -> icon(s, R.id.iv_message) == R.drawable.switch_off);
		// Turning the message switch off sends msg_notice 0 to the server, as reading the setting
		// back shows.
		assertEquals(0, stub.getUserSetting().getMsg_notice());
		s.findViewById(R.id.iv_message).performClick();
		Screens.waitFor(() -> icon(s, R.id.iv_message) == R.drawable.switch_on);
		s.findViewById(R.id.iv_yuegeRemind).performClick();
		Screens.waitFor(() -> icon(s, R.id.iv_yuegeRemind) == R.drawable.switch_off);
		// After the message switch is turned on again and the second switch off, msg_notice is
		// back at 1 and push is 0; the copy kept in shared preferences matches.
		assertEquals(1, stub.getUserSetting().getMsg_notice());
		assertEquals(0, stub.getUserSetting().getPush());
		assertEquals(1, SharePreferenceUtil.getSpUserSetting(s).getMsg_notice());

		// Before clearing, the shown size differs from formatFileSize of 0 because of the file
		// written above.
		assertFalse(Formatter.formatFileSize(s, 0).equals(text(s.getWindow().getDecorView(), R.id.tv_cacheValue)));
		s.findViewById(R.id.rl_clearCache).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确认清除缓存?", text(ask.getWindow().getDecorView(), R.id.tv_content));
		// Confirming in the dialog deletes the cache files, old.tmp among them, and the label
		// drops to the formatted size of 0.
		ask.findViewById(R.id.tv_comfirn).performClick();
		assertFalse(old.exists());
		assertEquals(Formatter.formatFileSize(s, 0), text(s.getWindow().getDecorView(), R.id.tv_cacheValue));

		// The token is read before logout, because logout clears it; it is used at the end to ask
		// the server directly.
		String token = stub.getAuthorization();
		s.findViewById(R.id.tv_loginOut).performClick();
		Dialog logout = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", text(logout.getWindow().getDecorView(), R.id.tv_content));
		logout.findViewById(R.id.tv_comfirn).performClick();
		// Logout finishes the settings screen and starts LoginActivity.
		Screens.waitFor(s::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertFalse(stub.isLogined());
		assertNull(stub.getUserDate());
		// Logout also resets the setting stored in shared preferences, so msg_notice reads 0
		// again.
		assertEquals(0, SharePreferenceUtil.getSpUserSetting(s).getMsg_notice());
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.server.example/api/UserSetting").openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("accessToken", token);
		// A request sent with the old token as accessToken is answered 403, so logout ended the
		// session at the server too, not only on the phone.
		assertEquals(403, c.getResponseCode());
	}

	@Test
	public void feedbackReachesTheServerAndAnEmptyTextIsCaught() throws Exception {
		SettingActivity s = openSettings();
		s.findViewById(R.id.rl_feedback).performClick();
		FeedbackActivity f = Screens.next(s);
		// Sending with an empty text only shows the prompt toast and keeps the screen open.
		f.findViewById(R.id.menu_head_right_tv).performClick();
		Screens.waitFor(() -> "请输入您的宝贵意见".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(f.isFinishing());
		((TextView) f.findViewById(R.id.et_content)).setText("  包厢预订能否支持选择时长？ ");
		Screens.shot(f, "feedback");
		// The text with spaces around it passes the empty check; the screen finishes and thanks
		// the user.
		f.findViewById(R.id.menu_head_right_tv).performClick();
		Screens.waitFor(f::isFinishing);
		assertEquals("谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersionOpensItsPagesAndChecksForUpdates() throws Exception {
		SettingActivity s = openSettings();
		s.findViewById(R.id.rl_aboutUs).performClick();
		final AboutUsActivity about = Screens.next(s);
		// The version label is "V" followed by the app's version name, 1.0 here.
		assertEquals("V1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
		Screens.shot(about, "about");

		String[][] pages = { { "rl_copyright", "http://app.example/m/copyright", "版权申明" },
				{ "rl_contactUs", "http://app.example/m/contactUs", "联系我们" }, { "rl_help", "http://app.example/m/help", "帮助手册" } };
		for (String[] p : pages) {
			// Each row's R.id field is looked up by its name through reflection, so one loop can
			// check all three rows with their URLs and titles.
			about.findViewById(R.id.class.getField(p[0]).getInt(null)).performClick();
			WebViewActivity web = Screens.next(about);
			// The shadow records the last URL the WebView loaded, which is compared with the
			// expected page.
			assertEquals(p[1], shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
			assertEquals(p[2], title(web));
		}

		// The same version code as the app: up to date. A newer one: offer, mobile-data warning,
		// download with progress, then the package check.
		about.findViewById(R.id.rl_checkVersion).performClick();
		// The server still reports the app's own version code, so the check ends in the up-to-date
		// toast.
		Screens.waitFor(() -> "您已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		// The server now reports version 1.1 with code 2 as newest, while the lower pair stays at
		// the app's 1.0 / 1, so an optional update is offered.
		MugeServer.setVersion("1.1", 2, "1.0", 1);
		about.findViewById(R.id.rl_checkVersion).performClick();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("检测到新版本，是否需要升级？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
		// The first confirm accepts the update offer; the dialog that follows is the mobile-data
		// warning.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirn).performClick();
		// Confirming the warning starts the download.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirn).performClick();
		Screens.waitFor(() -> "安装包校验失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is no longer the latest one, so it is looked up among all shown
		// dialogs by its type.
		Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDownLoadDialog).findFirst().get();
		// The progress reached 100% before the package check failed, and the dialog was then
		// closed.
		assertEquals("100%", text(progress.getWindow().getDecorView(), R.id.tv_persent));
		assertFalse(progress.isShowing());
		// The stand-in download is no package signed like this app: nothing goes to the installer.
		assertFalse(new File(DataCleanManager.FileCache(about), "muge1.1.apk").exists());
		assertNull(shadowOf(about).getNextStartedActivity());

		// Below the required version: a dialog that can't be closed, whose confirm goes on to the
		// download; cancelling the mobile-data warning leaves it shown.
		MugeServer.setVersion("2.0", 3, "2.0", 3);
		about.findViewById(R.id.rl_checkVersion).performClick();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog must = ShadowDialog.getLatestDialog();
		assertEquals("由于您的版本过低，请升级新版本，才能继续使用本应用", text(must.getWindow().getDecorView(), R.id.tv_content));
		// The forced dialog hides its cancel button.
		assertEquals(View.GONE, must.findViewById(R.id.tv_cancel).getVisibility());
		// Back must not close the forced dialog; the isShowing check below covers this.
		must.onBackPressed();
		must.findViewById(R.id.tv_comfirn).performClick();
		// The latest dialog is now the mobile-data warning; cancelling it must leave the forced
		// dialog in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		assertTrue(must.isShowing());
	}

	@Test
	public void webPagesOpenWithTheirTitleAndTheAdminPageForAnAdmin() throws Exception {
		// Each web page activity, even built from an empty intent, sets its own header title.
		assertEquals("联系我们", title(Robolectric.buildActivity(ContactUsActivity.class, new Intent()).setup().get()));
		assertEquals("版权申明", title(Robolectric.buildActivity(CopyRightActivity.class, new Intent()).setup().get()));
		assertEquals("帮助手册", title(Robolectric.buildActivity(HelpActivity.class, new Intent()).setup().get()));

		// 店长小王 of the seed data is staff-made admin (is_admin 1).
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		stub = MugeServerImpl.getInstance(main);
		// Logs in as the seeded account that is an admin, so the me tab shows the admin row.
		stub.login("13900000003", "123456", main);
		main.findViewById(R.id.tabMe).performClick();
		// The admin row turns visible only once the me tab has loaded a user with admin rights.
		Screens.waitFor(() -> main.findViewById(R.id.rl_admin).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.rl_admin).performClick();
		WebViewActivity admin = Screens.next(main);
		android.webkit.WebView view = (android.webkit.WebView) admin.findViewById(R.id.webview);
		// The admin page is loaded with the current access token as a query parameter, so the web
		// site shares the app's session.
		assertEquals("https://app.example/m/index?accessToken=" + stub.getAuthorization(), shadowOf(view).getLastLoadedUrl());
		assertEquals("后台管理", title(admin));
		// Back steps back inside the admin site first.
		shadowOf(view).setCanGoBack(true);
		// With canGoBack true, back calls goBack on the WebView once and leaves the activity open.
		admin.onBackPressed();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(admin.isFinishing());
	}
}
