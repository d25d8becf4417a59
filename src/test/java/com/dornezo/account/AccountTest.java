/*
 * Walks the account screens end to end under Robolectric against the server that MugeServer runs.
 * Native graphics mode is used so Screens.shot can save screenshots. Each test resets shared
 * singletons, clicks through the Activities, and starts each newly requested Activity with
 * Screens.next. Screens.waitFor then runs the main looper until background results have posted.
 * Results are checked on screen text and toasts, and also directly in MugeServerImpl. The static
 * helpers for fields, popups and toasts are shared with AccountRulesTest.
 */
package com.dornezo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.Screens;
import com.dornezo.application.MugeApplication;
import com.dornezo.main.MainActivity;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.web.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.MugeServer;

/** The account jobs from the app's start: register, log in (and after a restart), find password, WeChat/QQ, follow recommended users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** Registers a user through the app's server layer; leaves it logged in. */
	static String register(Activity activity, String password) throws Exception {
		// newMobile never repeats a number, and substring(7) of its eleven digits gives the last
		// four, which go into the nickname.
		String mobile = Screens.newMobile();
		Screens.register(activity, mobile, "用户" + mobile.substring(7), "女", password);
		return mobile;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void waitForToast(String text) throws Exception {
		// Fails after the waitFor timeout. A toast with the same text left over from an earlier
		// step would also satisfy it.
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static View popup() {
		// Takes the application's most recent popup, so call this right after the click that opens
		// one; it fails if that popup has already closed.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	static LoginActivity loginFromMeTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabMe).performClick();
		// me_photo exists only once the me tab's content is built, hence the wait before clicking
		// it.
		Screens.waitFor(() -> main.findViewById(R.id.me_photo) != null);
		main.findViewById(R.id.me_photo).performClick();
		// With nobody logged in the photo opens LoginActivity; any other Activity would fail the
		// cast at the caller.
		return Screens.next(main);
	}

	@Test
	public void registerFromTheMeTabWithCodeTermsAndAvatar() throws Exception {
		LoginActivity login = loginFromMeTab();
		login.findViewById(R.id.login_mobile_signIn).performClick();
		RegistActivity regist = Screens.next(login);
		String mobile = Screens.newMobile();
		type(regist, R.id.cet_phoneNum, mobile);
		TextView resend = (TextView) regist.findViewById(R.id.tv_regetCode);
		resend.performClick();
		// Requesting a code disables the button and starts its countdown text, which the wait
		// checks for.
		Screens.waitFor(() -> !resend.isEnabled() && resend.getText().toString().equals("59秒后重新获取"));
		Screens.shot(regist, "account_regist");

		regist.findViewById(R.id.tv_xieyi).performClick();
		// Only the started Intent and its url extra are checked; no page is loaded.
		Intent terms = shadowOf(regist).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("http://app.example/m/declare", terms.getStringExtra("url"));

		// lastSmsCode returns the code the server issued for this mobile, so no real SMS is
		// involved.
		type(regist, R.id.et_code, MugeServer.lastSmsCode(mobile));
		regist.findViewById(R.id.bt_regist).performClick();
		// Without ticking cb_agree, registration only shows this toast and stays on the screen.
		assertEquals("请同意喵歌服务条款", latestToast());
		regist.findViewById(R.id.cb_agree).performClick();
		regist.findViewById(R.id.bt_regist).performClick();
		// A successful registration closes this screen and asks for the complete-profile screen.
		Screens.waitFor(regist::isFinishing);
		ImprovePersonalInfoActivity improve = Screens.next(regist);

		type(improve, R.id.nickname_input, "新人" + mobile.substring(7));
		type(improve, R.id.pwd_input, "abc123");
		type(improve, R.id.confirm_password_input, "abc123");
		improve.findViewById(R.id.ll_sex).performClick();
		popup().findViewById(R.id.tv_women).performClick();
		// Choosing tv_women shows "美女" as the sex label.
		assertEquals("美女", text(improve.getWindow().getDecorView(), R.id.tv_set_sex));

		// Avatar: camera or gallery, then crop, each answered as the system's Activities would.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		improve.findViewById(R.id.iv_photo).performClick();
		Screens.shot(improve, "account_improve_photo");
		popup().findViewById(R.id.tv_tack_photo).performClick();
		IntentForResult shot = shadowOf(improve).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The camera returns no data Intent. The screen must then crop the EXTRA_OUTPUT Uri it
		// gave the camera, which the next assertion compares.
		shadowOf(improve).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertEquals(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				shadowOf(improve).getNextStartedActivityForResult().intent.getData());
		improve.findViewById(R.id.iv_photo).performClick();
		popup().findViewById(R.id.tv_get_photo).performClick();
		IntentForResult pick = shadowOf(improve).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A 40x40 solid PNG written to a temp file is returned as the gallery pick, and the crop
		// request must target its Uri.
		File image = File.createTempFile("picked", ".png");
		Bitmap picked = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(image)) {
			picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(improve).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		IntentForResult crop = shadowOf(improve).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(image), crop.intent.getData());
		// The crop result carries the bitmap in the "data" extra, decoded from the same PNG bytes.
		shadowOf(improve).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeByteArray(bytes(image), 0, (int) image.length())));

		improve.findViewById(R.id.tv_submit).performClick();
		Screens.waitFor(improve::isFinishing);
		// Submitting the profile closes both it and the login screen that started registration.
		assertTrue(login.isFinishing());
		MainActivity main = Screens.next(improve);
		MugeServerImpl stub = MugeServerImpl.getInstance(main);
		// The avatar upload finishes in the background, so the test waits until the server layer's
		// profile has a head url under the server's files path.
		Screens.waitFor(() -> stub.getPersonInfo(-1).getHeadUrl().startsWith("http://m.service.example/files/"));

		main.findViewById(R.id.tabMe).performClick();
		Screens.waitFor(() -> ("新人" + mobile.substring(7)).equals(text(main.getWindow().getDecorView(), R.id.me_username)));
		assertEquals(View.GONE, main.findViewById(R.id.tv_unLogin).getVisibility());
		// The logged-in user's mobile must be the one just registered.
		assertEquals(mobile, stub.getUserDate().getMobile());
	}

	static byte[] bytes(File f) throws Exception {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}

	static String latestToast() throws Exception {
		// A condition that holds at once runs the main looper for one round, so a toast posted
		// from a click is shown before it is read.
		Screens.waitFor(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginWithPhoneAndPasswordStaysLoggedInAcrossARestart() throws Exception {
		LoginActivity login = loginFromMeTab();
		// The user exists on the server but the app's stored data is cleared, so the login screen
		// must log in by password.
		String mobile = register(login, "secret1");
		((MugeApplication) login.getApplication())._deleteUserData();

		type(login, R.id.login_account_input, mobile);
		type(login, R.id.login_pwd_input, "secret2");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password gives this toast and leaves the login screen open.
		waitForToast("密码错误");
		assertFalse(login.isFinishing());
		Screens.shot(login, "account_login");

		type(login, R.id.login_pwd_input, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		Screens.waitFor(login::isFinishing);
		// A correct password closes the screen and starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// A restart: a new server layer and an Application that reads its user data back from the file.
		Screens.reset();
		// The field is private, so reflection is used to null it and force a reload.
		Field userData = MugeApplication.class.getDeclaredField("userData");
		userData.setAccessible(true);
		userData.set(login.getApplication(), null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabMe).performClick();
		// The registered nickname appearing in the me tab shows that the login was read back after
		// the reset.
		Screens.waitFor(() -> ("用户" + mobile.substring(7)).equals(text(main.getWindow().getDecorView(), R.id.me_username)));
		main.findViewById(R.id.me_photo).performClick();
		// While logged in, the photo must lead somewhere other than LoginActivity. A null next
		// Intent would end the test with a NullPointerException.
		assertFalse(LoginActivity.class.getName().equals(shadowOf(main).getNextStartedActivity().getComponent().getClassName()));
	}

	@Test
	public void findPasswordThenLogInWithTheNewOne() throws Exception {
		LoginActivity login = loginFromMeTab();
		String mobile = register(login, "oldpass1");
		((MugeApplication) login.getApplication())._deleteUserData();

		login.findViewById(R.id.login_mobile_find_pwd).performClick();
		FindPswActivity find = Screens.next(login);
		// The find-password screen shows this title when it is opened from the login screen.
		assertEquals("手机找回密码", text(find.getWindow().getDecorView(), R.id.menu_head_middle_tv));
		type(find, R.id.cet_phoneNum, mobile);
		find.findViewById(R.id.tv_regetCode).performClick();
		// For a registered number the server accepts a find-password code request.
		waitForToast("发送验证码成功");
		type(find, R.id.et_code, MugeServer.lastSmsCode(mobile));
		find.findViewById(R.id.bt_next).performClick();
		Screens.waitFor(find::isFinishing);
		ResetPasswordActivity reset = Screens.next(find);

		type(reset, R.id.cet_password, "newpass1");
		type(reset, R.id.cet_confirmPassword, "newpass1");
		reset.findViewById(R.id.bt_next).performClick();
		Screens.waitFor(reset::isFinishing);
		// Saving the new password returns to a fresh login screen.
		LoginActivity again = Screens.next(reset);

		type(again, R.id.login_account_input, mobile);
		type(again, R.id.login_pwd_input, "newpass1");
		again.findViewById(R.id.login_btn).performClick();
		Screens.waitFor(again::isFinishing);
		assertTrue(MugeServerImpl.getInstance(again).isLogined());
	}

	@Test
	public void weChatAndQqSayTheyAreUnavailableAndStayOnTheLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.wx_login).performClick();
		// latestToast first runs the looper once, so the toast from this click is the latest one.
		assertEquals("微信登录暂不可用", latestToast());
		login.findViewById(R.id.qq_login).performClick();
		assertEquals("QQ登录暂不可用", latestToast());
		assertFalse(login.isFinishing());
		// Neither button starts any Activity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void followRecommendedUsersOneThenAllThenMain() throws Exception {
		// A bare Activity serves only as a context for register, which logs the new user in before
		// the follow screen opens.
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		register(host, "secret1");
		FollowDarenActivity follow = Robolectric.buildActivity(FollowDarenActivity.class).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) follow
				.findViewById(R.id.pullToRefreshListview)).getRefreshableView();
		// Header rows come before the user rows, so user rows start at index top. The wait
		// requires more than two items after the headers, footers included.
		int top = list.getHeaderViewsCount();
		Screens.waitFor(() -> list.getCount() > top + 2);
		Screens.shot(follow, "account_follow");
		// Headers and footers are excluded: a count of 12 with one header and one footer gives 10
		// users.
		int users = list.getCount() - top - list.getFooterViewsCount();

		// getChildAt indexes visible rows only, so index top is the first user only while the list
		// sits at its start.
		list.getChildAt(top).findViewById(R.id.tv_followState).performClick();
		Screens.waitFor(() -> "已关注".equals(text(list.getChildAt(top), R.id.tv_followState)));
		MugeServerImpl stub = MugeServerImpl.getInstance(follow);
		// The new user had followed nobody, so exactly one followed user is now expected.
		assertEquals(1, stub.getMyAttentionUser().getList().size());

		follow.findViewById(R.id.tv_allFollow).performClick();
		// Follow-all disables its button once done, and every listed user must then be followed.
		Screens.waitFor(() -> !follow.findViewById(R.id.tv_allFollow).isEnabled());
		assertEquals("已关注", text(list.getChildAt(top + 1), R.id.tv_followState));
		assertEquals(users, stub.getMyAttentionUser().getList().size());

		follow.findViewById(R.id.tv_gotoMain).performClick();
		assertTrue(follow.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(follow).getNextStartedActivity().getComponent().getClassName());
		// Any dialog shown during the flow must have been dismissed by the end.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
	}
}
