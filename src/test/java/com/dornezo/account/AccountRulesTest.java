/*
 * Drives the account screens under Robolectric to check that malformed input is rejected before
 * any request and that server refusals are shown after one. Each test resets shared singletons
 * first. Fields are filled with AccountTest.type and buttons are clicked directly. Results are
 * read from a field's error text or from the latest toast. noRequest takes the absence of any
 * dialog shown during the test to mean that no request began. profile builds a filled-in
 * complete-profile screen that two tests share.
 */
package com.dornezo.account;

import static com.dornezo.account.AccountTest.latestToast;
import static com.dornezo.account.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.Screens;
import com.dornezo.application.MugeApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the account jobs rest on: the form's checks, the password rule, the SMS type of each flow. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test so that singletons from an earlier test's Application do not carry
		// over.
		Screens.reset();
	}

	private static String error(Activity a, int id) {
		// Returns null when no error is set, so assertNull can confirm that an error was cleared.
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private static boolean noRequest() {
		// Empty only if no dialog of any kind appeared during this test.
		return ShadowDialog.getShownDialogs().isEmpty();
	}

	@Test
	public void emptyOrMalformedPhoneIsCaughtBeforeAnyRequest() throws Exception {
		// The password is filled but the phone is left empty, so the empty-phone message is
		// expected first.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_pwd_input, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入手机号", error(login, R.id.login_account_input));
		// Ten digits, one short of eleven, gives the malformed-number message instead of the empty
		// one.
		type(login, R.id.login_account_input, "1380013800");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入正确的手机号", error(login, R.id.login_account_input));
		assertTrue(noRequest());

		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Eleven digits but starting with 2, so registration rejects it by form even though the
		// length fits.
		type(regist, R.id.cet_phoneNum, "23800138000");
		regist.findViewById(R.id.tv_regetCode).performClick();
		assertEquals("请正确输入手机号", error(regist, R.id.cet_phoneNum));
		type(regist, R.id.cet_phoneNum, "13800138000");
		// With a valid phone its error is cleared, and the three-digit code is rejected by a toast
		// instead.
		type(regist, R.id.et_code, "123");
		regist.findViewById(R.id.bt_regist).performClick();
		assertNull(error(regist, R.id.cet_phoneNum));
		assertEquals("验证码为4位数字", latestToast());
		assertTrue(noRequest());
	}

	@Test
	public void passwordMustBeSixToSixteenLettersOrDigits() throws Exception {
		// "abc12" has five characters, one short of the minimum of six.
		ImprovePersonalInfoActivity improve = profile("13800138000", "abc12");
		improve.findViewById(R.id.tv_submit).performClick();
		assertEquals("密码须为6到16位的字母或数字", latestToast());

		Bundle b = new Bundle();
		b.putString("mobile", "13800138000");
		b.putString("code", "1234");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent().putExtras(b)).setup().get();
		// A space is neither letter nor digit, so this nine-character password fails even though
		// its length is within range.
		type(reset, R.id.cet_password, "abc 12345");
		type(reset, R.id.cet_confirmPassword, "abc 12345");
		reset.findViewById(R.id.bt_next).performClick();
		assertEquals("密码须为6到16位的字母或数字", latestToast());
		assertFalse(improve.isFinishing() || reset.isFinishing());
		assertTrue(noRequest());
	}

	@Test
	public void completingTheProfileOfAnUnverifiedMobileShowsTheServersRefusal() throws Exception {
		// A fresh mobile never went through code verification, so the refusal comes from the
		// server rather than from the form.
		ImprovePersonalInfoActivity improve = profile(Screens.newMobile(), "secret1");
		improve.findViewById(R.id.tv_submit).performClick();
		AccountTest.waitForToast("请先验证手机号");
		assertFalse(improve.isFinishing());
	}

	/** The complete-profile screen of the mobile, filled in with a nickname, the password twice and a sex. */
	private static ImprovePersonalInfoActivity profile(String mobile, String password) {
		Intent i = ImprovePersonalInfoActivity.createIntent(RuntimeEnvironment.getApplication(), mobile);
		ImprovePersonalInfoActivity improve = Robolectric.buildActivity(ImprovePersonalInfoActivity.class, i).setup().get();
		type(improve, R.id.nickname_input, "小明");
		type(improve, R.id.pwd_input, password);
		type(improve, R.id.confirm_password_input, password);
		// Sex is picked in a popup opened from ll_sex; tv_man is chosen there.
		improve.findViewById(R.id.ll_sex).performClick();
		AccountTest.popup().findViewById(R.id.tv_man).performClick();
		return improve;
	}

	@Test
	public void registerAsksForAType0CodeAndFindPasswordForAType1Code() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The mobile now exists on the server, and the app's stored user data is then cleared
		// before the next screens open.
		String mobile = AccountTest.register(login, "secret1");
		((MugeApplication) login.getApplication())._deleteUserData();

		// The server refuses a registration code for a registered mobile (type 0) ...
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.cet_phoneNum, mobile);
		regist.findViewById(R.id.tv_regetCode).performClick();
		AccountTest.waitForToast("该手机号已注册");

		// ... and a find-password code for an unknown one (type 1).
		Bundle b = new Bundle();
		// The type extra selects the find-password flow, whose code request the server refuses for
		// a number nobody registered.
		b.putInt("type", FindPswActivity.TYPE_FIND_PASSWORD);
		FindPswActivity find = Robolectric.buildActivity(FindPswActivity.class, new Intent().putExtras(b)).setup().get();
		type(find, R.id.cet_phoneNum, Screens.newMobile());
		find.findViewById(R.id.tv_regetCode).performClick();
		AccountTest.waitForToast("该手机号未注册");
	}
}
