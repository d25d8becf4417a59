/*
 * Runs the app's MugeServerImpl against the server that MugeServer.ensureRunning brings up once
 * for the class. The tests cover five behaviours: login storing the token and the user, refusal of
 * a token the server never issued, paging of the share-box list, an upload served back and set as
 * the avatar, and server error replies arriving as OperationFailedException with the server's
 * text. Before each test the private static singleton is cleared by reflection and a fresh
 * activity is built, so getInstance binds to the Application of that test. register hands out a
 * new mobile on every call from the static counter, so tests never collide on a user.
 */
package com.dornezo.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.dornezo.Screens;
import com.dornezo.application.MugeApplication;
import com.dornezo.main.PageItemResult;
import com.dornezo.selectpic.UploadPicEntity;
import com.dornezo.server.exception.LoginTokenErrorException;
import com.dornezo.server.exception.OperationFailedException;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.StringUtils;
import com.dornezo.yuege.entity.Pinbao;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MugeServer;

/** The app's server layer (MugeServerImpl over ServerClientImpl) against the stand-in server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {
	/** Unique mobiles per test and run, also against a server started by hand that keeps earlier users. */
	private static long nextMobile = 13700000000L + System.currentTimeMillis() % 100000000L;

	private Activity activity;
	/**
	 * The server layer under test, made anew for every test in setUp.
	 */
	private MugeServerImpl stub;

	@BeforeClass
	public static void startServer() {
		// Starts the server only if it is not already up, so one started by hand is reused.
		MugeServer.ensureRunning();
	}

	@Before
	public void setUp() throws Exception {
		// The singleton keeps the Application of the test that made it; each test gets its own.
		Field impl = MugeServerImpl.class.getDeclaredField("impl");
		// The field is private, so it must be made accessible before it can be written.
		impl.setAccessible(true);
		// The target is null because impl is static; once it is cleared, the getInstance call
		// below builds a new instance on this test's activity.
		impl.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).create().get();
		stub = MugeServerImpl.getInstance(activity);
	}

	private String register() throws Exception {
		// The post-increment gives every call its own 11-digit mobile; substring(7) keeps its last
		// four digits, so the nickname is unique as well.
		String mobile = String.valueOf(nextMobile++);
		Screens.register(activity, mobile, "测试" + mobile.substring(7), "男", "secret1");
		return mobile;
	}

	@Test
	public void loginStoresTokenAndUser() throws Exception {
		String mobile = register();
		((MugeApplication) activity.getApplication())._deleteUserData();

		stub.login(mobile, "secret1", activity);

		assertTrue(stub.isLogined());
		assertEquals(mobile, stub.getUserDate().getMobile());
		// -1 asks for the logged-in user's own profile, as the matching mobile shows.
		assertEquals(mobile, stub.getPersonInfo(-1).getMobile());
	}

	@Test
	public void callNeedingLoginIsRefusedForUnknownToken() throws Exception {
		((MugeApplication) activity.getApplication())._getUserData().setAuthentication("no-such-token");
		try {
			stub.getCardList();
			fail();
		} catch (LoginTokenErrorException e) {
			assertFalse(stub.isLogined());
		}
	}

	@Test
	public void shareBoxListIsPaged() throws Exception {
		register();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shop_id", 1);
		map.put("start_time", "2031-1-1  20:00");
		map.put("pay_type", "AA");
		map.put("target", "不限");
		// The sign is the MD5 of shop id, start time, pay type and target, concatenated in that
		// order, for example "12031-1-1  20:00AA不限"; the server checks it, and InvitesTest.publish
		// builds it the same way.
		map.put("sign", StringUtils.strToMD5(1 + "2031-1-1  20:00" + "AA" + "不限"));
		map.put("comment", "一起唱");
		// The submit reply is JSON; the new invite's id is read from result.id.
		int id = new JSONObject(stub.submitPinbaoMessage(map)).getJSONObject("result").getInt("id");

		PageItemResult<Pinbao> first = stub.getShareBoxList(null, null, null, 1, null);
		assertEquals(1, first.getPageNo());
		// The invite just published is expected first on page 1, so the list is newest first.
		assertEquals(id, first.getList().get(0).getId());
		// A page number one past getPageCount yields an empty list rather than an error.
		assertEquals(0, stub.getShareBoxList(null, null, null, first.getPageCount() + 1, null).getList().size());
	}

	@Test
	public void uploadIsServedBackAndSetsAvatar() throws Exception {
		register();
		// A temp file holding known bytes stands for a picked image; the server stores the bytes
		// unchanged, as the round trip below checks.
		File file = File.createTempFile("avatar", ".jpg");
		byte[] bytes = "image bytes".getBytes("UTF-8");
		Files.write(file.toPath(), bytes);

		// The last argument 1 selects the upload kind that, as the final assert shows, also sets
		// the user's head image.
		UploadPicEntity up = stub.uploadFileToServer(file.getPath(), "https://m.service.example/api/uploadFile", 1);

		// Reading the returned URL must give back exactly the bytes that were written.
		try (InputStream in = new URL(up.getUrl()).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		assertEquals(up.getUrl(), stub.getPersonInfo(-1).getHeadUrl());
	}

	@Test
	public void errorReplyReachesOperationFailedException() throws Exception {
		String mobile = register();
		try {
			// A wrong password makes login throw OperationFailedException carrying the server's
			// message text.
			stub.login(mobile, "wrong", activity);
			fail();
		} catch (OperationFailedException e) {
			assertEquals("密码错误", e.getMessage());
		}
		try {
			// Integer.MAX_VALUE serves as a user id that no registered user has.
			stub.getPersonInfo(Integer.MAX_VALUE);
			fail();
		} catch (OperationFailedException e) {
			assertEquals("用户不存在", e.getMessage());
		}
	}
}
