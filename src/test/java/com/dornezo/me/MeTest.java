/*
 * Me-tab tests that log in through MugeServerImpl, the same server layer the app uses. Data
 * created by direct calls, such as invites, follows, messages, orders and cards, therefore shows
 * up in the screens, and server reads afterwards check what the screens sent. Static helpers open
 * screens by clicking and read list rows without header or footer views. Other helpers wait until
 * no dialog shows, search popup windows for views by text and simulate the keyboard opening and a
 * pull-up drag. hold and backOnLoading park the app's AsyncTasks on a PausedExecutorService, so a
 * test can act while a load is still in flight.
 */
package com.dornezo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.Screens;
import com.dornezo.account.FindPswActivity;
import com.dornezo.account.entity.LoginBackUserInfo;
import com.dornezo.exchange.ExchangeGoodsListActivity;
import com.dornezo.main.MainActivity;
import com.dornezo.server.exception.OperationFailedException;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.setting.SettingActivity;
import com.dornezo.share.ShareChooseActivity;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.StringUtils;
import com.dornezo.web.WebViewActivity;
import com.dornezo.widget.PullToRefreshLayout;
import com.dornezo.yuege.PinbaoDetailActivity;
import com.dornezo.yuege.PinbaoManageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.MugeServer;

/** The me tab and the screens of its rows, logged in as users registered through the app's server layer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest {
	/**
	 * The same password is used for every registration, which is what lets login fall back to
	 * stub.login when a number is already registered.
	 */
	static final String PSW = "123456";
	/** The seeded cards and stored drinks belong to this phone (seed.txt). */
	static final String CARD_OWNER = "13800000000";

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** Registers the mobile through the app's server layer, or logs in when it is taken; the app is then logged in as it. */
	static MugeServerImpl login(String mobile) throws Exception {
		// A bare Activity is enough to supply a context for the server layer and the registration.
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		MugeServerImpl stub = MugeServerImpl.getInstance(a);
		try {
			Screens.register(a, mobile, "用户" + mobile.substring(7), "男", PSW);
		} catch (OperationFailedException e) {
			stub.login(mobile, PSW, a);
		}
		// -1 is passed wherever the logged-in user's own profile is read; other users are read by
		// their id.
		stub.getPersonInfo(-1);
		return stub;
	}

	/** Publishes an invite at shop 1 as the logged-in user; answers its id. */
	static int publish(MugeServerImpl stub) throws Exception {
		return publish(stub, "");
	}

	static int publish(MugeServerImpl stub, String imageIds) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// The same time string is used both in the start_time field and in the signed text, so the
		// two match.
		String time = "2031-1-1  20:00";
		map.put("shop_id", 1);
		map.put("start_time", time);
		map.put("pay_type", "AA");
		map.put("target", "不限");
		// The sign is the MD5 of shop id, start time, pay type and target concatenated in that
		// order, the same values put in the fields above.
		map.put("sign", StringUtils.strToMD5(1 + time + "AA" + "不限"));
		map.put("comment", "一起唱");
		map.put("image_ids", imageIds);
		// The response is JSON whose result object carries the new invite's id.
		return new JSONObject(stub.submitPinbaoMessage(map)).getJSONObject("result").getInt("id");
	}

	static MainActivity meTab() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabMe).performClick();
		// A non-empty username shows that the me tab has loaded the logged-in user.
		Screens.waitFor(() -> main.findViewById(R.id.me_username) != null && text(main, R.id.me_username).length() > 0);
		return main;
	}

	/** Clicks the view of the me tab (or any screen) and starts what it opens. */
	static <T extends Activity> T open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return Screens.next(from);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a) {
		View v = a.findViewById(R.id.pullToRefreshLayout);
		// Some screens use PullToRefreshLayout and others PullToRefreshListView; the first is
		// tried, and its absence selects the second.
		return v != null ? ((PullToRefreshLayout) v).getListView()
				: ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListview)).getRefreshableView();
	}

	static int rows(Activity a) {
		ListView l = list(a);
		// A null adapter counts as 0 so that polling before the first load does not throw; headers
		// and footers are subtracted to leave data rows only.
		return l.getAdapter() == null ? 0 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static void waitRows(final Activity a, final int n) throws Exception {
		// Also requires that no dialog is showing, so a count reached while a loading dialog is up
		// is not taken as final.
		Screens.waitFor(() -> rows(a) == n && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
	}

	/** Waits until no progress dialog shows: the app's tasks have finished. */
	static void idle() throws Exception {
		Screens.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
	}

	/** The window shown last: a popup's content. */
	static View lastWindow() {
		// Popups add their own window, and the one added last is at the end of this list.
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		return views.get(views.size() - 1);
	}

	/**
	 * Depth-first search that returns the first TextView whose whole text equals s, or null if
	 * there is none.
	 */
	static View withText(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), s);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The soft keyboard opens: the window resizes the content root (root_view), as adjustResize does. */
	static void keyboard(Activity a) throws Exception {
		View root = a.findViewById(R.id.root_view);
		// Shrinking root_view's height by 300 px below the window height is what the screen takes
		// as the keyboard opening; it answers by showing rl_tool.
		root.getLayoutParams().height = root.getRootView().getHeight() - 300;
		root.requestLayout();
		Screens.waitFor(() -> a.findViewById(R.id.rl_tool).getVisibility() == View.VISIBLE);
	}

	/**
	 * Pops the next started intent, or returns null when nothing was started, which the
	 * no-navigation tests rely on.
	 */
	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void meTabShowsTheUserAndOpensEachRow() throws Exception {
		String mobile = Screens.newMobile();
		login(mobile);
		MainActivity main = meTab();
		Screens.shot(main, "me_tab");
		assertEquals("用户" + mobile.substring(7), text(main, R.id.me_username));
		// A newly registered user has level 0, no follows or fans, and 200 points.
		assertEquals("LV 0", text(main, R.id.me_level));
		assertEquals("关注:0", text(main, R.id.me_attention));
		assertEquals("粉丝:0", text(main, R.id.attention_me));
		assertEquals("您有200积分，快来兑换！", text(main, R.id.my_exchangeCount));
		// rows and screens are matched by index: each click must start exactly the activity class
		// at the same index.
		int[] rows = { R.id.me_photo, R.id.me_level, R.id.me_attention, R.id.rl_my_message, R.id.rl_myYuechang, R.id.rl_myYuding,
				R.id.rl_myDrinks, R.id.rl_myCards };
		Class<?>[] screens = { PersonInfoActivity.class, MyLevelActivity.class, MyAttentionPersonActivity.class,
				MessageCenterActivity.class, MyPinbaoHistoryAct.class, MyOrderActivity.class, MyDrinksActivity.class,
				MyCardsListActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i], open(main, rows[i]).getClass());
		}
		// These rows are checked only by the class of the intent they start; their activities are
		// not built.
		int[] others = { R.id.rl_myExchange, R.id.me_setting, R.id.me_share };
		Class<?>[] theirs = { ExchangeGoodsListActivity.class, SettingActivity.class, ShareChooseActivity.class };
		for (int i = 0; i < others.length; i++) {
			main.findViewById(others[i]).performClick();
			assertEquals(theirs[i].getName(), started(main).getComponent().getClassName());
		}
		assertEquals(View.GONE, main.findViewById(R.id.rl_admin).getVisibility());

		// A shop's staff (seeded, is_admin) also gets the admin row.
		MugeServerImpl staff = login("13900000003");
		main = meTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_admin).getVisibility());
		main.findViewById(R.id.rl_admin).performClick();
		Intent admin = started(main);
		// The admin page URL carries the staff user's authorization token as its accessToken.
		assertEquals("https://app.example/m/index?accessToken=" + staff.getAuthorization(), admin.getStringExtra("url"));
		assertTrue(admin.getBooleanExtra("isAdminWeb", false));
	}

	@Test
	public void profileEditsReachTheServerAndShowWhenReopened() throws Exception {
		final MugeServerImpl stub = login(Screens.newMobile());
		final PersonInfoActivity info = open(meTab(), R.id.me_photo);

		info.findViewById(R.id.tv_set_sex).performClick();
		// The sex option is found by its text in the popup window and saved to the server as
		// female.
		withText(lastWindow(), "美女").performClick();
		idle();
		assertEquals("女", stub.getPersonInfo(-1).getSex());

		info.findViewById(R.id.tv_set_birth).performClick();
		// The date picker is confirmed without changing it, so the saved birthday is today's date.
		lastWindow().findViewById(R.id.confirm).performClick();
		idle();
		String today = DateUtil.getCurrentDate("yyyy-MM-dd");
		assertEquals(today, stub.getPersonInfo(-1).getBirthday());

		int[] rows = { R.id.tv_set_sign, R.id.tv_set_area, R.id.tv_set_company };
		String[] typed = { "今晚唱歌", "深圳", "星光KTV" };
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			// The request intent is peeked before Screens.next consumes it, so the editor's result
			// can be delivered back against the same request.
			Intent request = shadowOf(info).peekNextStartedActivity();
			EditPersonInfoAct edit = Screens.next(info);
			((EditText) edit.findViewById(R.id.et_update_userinfo)).setText(typed[i]);
			edit.findViewById(R.id.menu_head_right_tv).performClick();
			assertTrue(edit.isFinishing());
			// The editor's result is delivered to the profile screen by hand, which then saves it
			// to the server.
			shadowOf(info).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
			idle();
		}
		assertEquals("今晚唱歌", stub.getPersonInfo(-1).getSignature());
		assertEquals("深圳", stub.getPersonInfo(-1).getArea());

		// Avatar from the gallery, cropped, uploaded.
		info.findViewById(R.id.iv_photo).performClick();
		lastWindow().findViewById(R.id.tv_get_photo).performClick();
		Intent pick = started(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = started(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Crop result and upload finish asynchronously, so this polls until the server reports a
		// new head URL.
		Screens.waitFor(() -> stub.getPersonInfo(-1).getHeadUrl().startsWith("http://m.service.example/files/"));

		// A new profile screen must read every edited field back from the server.
		PersonInfoActivity again = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		Screens.shot(again, "me_profile");
		assertEquals("我是美女", text(again, R.id.tv_set_sex));
		assertEquals(today, text(again, R.id.tv_set_birth));
		assertEquals("今晚唱歌", text(again, R.id.tv_set_sign));
		assertEquals("深圳", text(again, R.id.tv_set_area));
		assertEquals("星光KTV", text(again, R.id.tv_set_company));

		again.findViewById(R.id.tv_reset_psw).performClick();
		Intent psw = started(again);
		assertEquals(FindPswActivity.class.getName(), psw.getComponent().getClassName());
		// The password screen is started with type 101 and the user's own mobile number.
		assertEquals(101, psw.getIntExtra("type", 0));
		assertEquals(stub.getUserDate().getMobile(), psw.getStringExtra("mobile"));
	}

	@Test
	public void levelPageShowsTheUsersLevelAndTheExperienceToTheNext() throws Exception {
		login(Screens.newMobile());
		MyLevelActivity level = open(meTab(), R.id.me_level);
		Screens.shot(level, "me_level");
		assertEquals("LV 0", text(level, R.id.tv_level));
		assertEquals("0经验", text(level, R.id.tv_exp));
		// Level 0 runs from 0 to 200 experience.
		assertEquals("距离下一等级还有200经验", text(level, R.id.tv_needExp));
	}

	@Test
	public void experienceToTheNextLevelFollowsTheLevelThresholds() throws Exception {
		MugeServerImpl stub = login(Screens.newMobile());
		// level, experience, experience still needed: the levels start at 0, 200, 2000, 6000, 15000 and end at 30000.
		int[][] cases = { { 0, 150, 50 }, { 2, 2600, 3400 }, { 3, 7000, 8000 }, { 4, 20000, 10000 } };
		for (int[] c : cases) {
			// setUserInfo replaces the locally held user, which the level page reads when it is
			// built.
			stub.setUserInfo(LoginBackUserInfo.parseJson(new JSONObject().put("level", c[0]).put("level_value", c[1])));
			MyLevelActivity page = Robolectric.buildActivity(MyLevelActivity.class).setup().get();
			assertEquals("LV " + c[0], text(page, R.id.tv_level));
			assertEquals("距离下一等级还有" + c[2] + "经验", text(page, R.id.tv_needExp));
		}
	}

	@Test
	public void fansListLeadsToTheirPageWhereFollowAndUnfollowChangeTheCounts() throws Exception {
		String me = Screens.newMobile(), fan = Screens.newMobile();
		int meId = login(me).getUserDate().getId();
		final MugeServerImpl stub = login(fan);
		int fanId = stub.getUserDate().getId();
		stub.followDaren(meId + "");
		login(me);
		MainActivity main = meTab();
		assertEquals("粉丝:1", text(main, R.id.attention_me));

		main.findViewById(R.id.attention_me).performClick();
		final MyAttentionPersonActivity people = Screens.next(main);
		waitRows(people, 1);
		people.findViewById(R.id.meAttention).performClick();
		waitRows(people, 0);
		people.findViewById(R.id.attentionMe).performClick();
		waitRows(people, 1);
		Screens.shot(people, "me_fans");
		list(people).performItemClick(null, 0, 0);
		final OtherPersonIndexAct page = Screens.next(people);
		Screens.waitFor(() -> text(page, R.id.me_attention).length() > 0);
		// On the fan's page: no fans yet, and one follow, which is me.
		assertEquals("粉丝:0 | 关注:1", text(page, R.id.me_attention));
		assertEquals("关注TA", text(page, R.id.attention));

		page.findViewById(R.id.rl_attention).performClick();
		Screens.waitFor(() -> "取消关注".equals(text(page, R.id.attention)));
		// After the follow, the server shows the fan with one fan and me following one user.
		assertEquals(1, stub.getPersonInfo(fanId).getFansCount());
		assertEquals(1, stub.getPersonInfo(-1).getConcernCount());
		// A freshly built page has to show the counts read back from the server.
		final OtherPersonIndexAct reopened = Robolectric.buildActivity(OtherPersonIndexAct.class,
				OtherPersonIndexAct.createIntent(main, fanId)).setup().get();
		Screens.waitFor(() -> "粉丝:1 | 关注:1".equals(text(reopened, R.id.me_attention)));

		reopened.findViewById(R.id.rl_attention).performClick();
		Screens.waitFor(() -> "关注TA".equals(text(reopened, R.id.attention)));
		assertEquals(0, stub.getPersonInfo(fanId).getFansCount());
	}

	@Test
	public void theirPageSaysHelloWithEmojiRepliesFromTalkHistoryAndOpensTheirInvitesSongsAndAvatar() throws Exception {
		String me = Screens.newMobile(), other = Screens.newMobile();
		int meId = login(me).getUserDate().getId();
		MugeServerImpl stub = login(other);
		final int otherId = stub.getUserDate().getId();
		int invite = publish(stub);
		stub.sendHenlloMsg(meId, "周末唱歌吗");
		final MugeServerImpl mine = login(me);
		final OtherPersonIndexAct page = Robolectric.buildActivity(OtherPersonIndexAct.class,
				OtherPersonIndexAct.createIntent(RuntimeEnvironment.getApplication(), otherId)).setup().get();
		Screens.waitFor(() -> text(page, R.id.me_username).length() > 0);
		Screens.shot(page, "me_other_page");

		page.findViewById(R.id.rl_hello).performClick();
		page.findViewById(R.id.emoji_btn).performClick();
		keyboard(page);
		assertEquals(View.GONE, page.findViewById(R.id.ll_bottom).getVisibility());
		// The first emoji of the popup's grid is inserted ahead of the typed text, as the stored
		// content checked next shows.
		grid(lastWindow()).performItemClick(null, 0, 0);
		EditText input = (EditText) page.findViewById(R.id.emojicon_edit_text);
		input.append("你好");
		page.findViewById(R.id.tv_sendComment).performClick();
		Screens.waitFor(() -> "你向TA打了个招呼".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("\uD83D\uDE00你好", mine.getTalkHistoryList(1, otherId).get(0).getContent());

		final TalkHistoryActivity talk = open(page, R.id.iv_talk_history);
		// Two rows: their earlier message and my hello.
		waitRows(talk, 2);
		Screens.shot(talk, "me_talk_history");
		// Their row (the older one) is the one to reply to.
		list(talk).performItemClick(null, 2, 0);
		keyboard(talk);
		((EditText) talk.findViewById(R.id.emojicon_edit_text)).setText("好啊");
		talk.findViewById(R.id.tv_sendComment).performClick();
		// The reply adds a third row to the conversation.
		waitRows(talk, 3);

		MyPinbaoHistoryAct invites = open(page, R.id.rl_my_pinbao);
		idle();
		// On another user's invite history the published tab is labelled for them rather than for
		// me.
		assertEquals("TA发起的", text(invites, R.id.mePublish));
		invites.findViewById(R.id.mePublish).performClick();
		waitRows(invites, 1);
		list(invites).performItemClick(null, 0, 0);
		assertEquals(invite, started(invites).getIntExtra("id", 0));

		page.findViewById(R.id.rl_my_production).performClick();
		assertEquals(MyAttentionActivity.class.getName(), started(page).getComponent().getClassName());
		page.findViewById(R.id.me_photo).performClick();
		Intent zoom = started(page);
		assertEquals(ScaleImageActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals(stub.getPersonInfo(otherId).getHeadUrl(), zoom.getStringExtra("imgUrl"));
		// Logging in as the other user confirms that the reply from talk history reached them.
		assertEquals("好啊", login(other).getTalkHistoryList(1, meId).get(0).getContent());
	}

	@Test
	public void messageCenterPagesInRepliesToTheSenderAndClears() throws Exception {
		String me = Screens.newMobile(), other = Screens.newMobile();
		int meId = login(me).getUserDate().getId();
		MugeServerImpl stub = login(other);
		for (int i = 0; i < 11; i++) {
			stub.sendHenlloMsg(meId, "消息" + i);
		}
		final MugeServerImpl mine = login(me);
		final MessageCenterActivity center = open(meTab(), R.id.rl_my_message);
		// The first page holds 10 of the 11 messages.
		waitRows(center, 10);
		// A page whose loading is left with back comes with the next pull.
		hold();
		pullUp(center);
		backOnLoading();
		pullUp(center);
		// The eleven messages and the welcome note.
		waitRows(center, 12);
		Screens.shot(center, "me_messages");

		// Position 1 is the first message row, and replying to it sends to that row's sender.
		list(center).performItemClick(null, 1, 0);
		keyboard(center);
		((EditText) center.findViewById(R.id.emojicon_edit_text)).setText("收到");
		center.findViewById(R.id.tv_sendComment).performClick();
		Screens.waitFor(() -> "你向TA打了个招呼".equals(ShadowToast.getTextOfLatestToast()));

		// The header's right action clears the messages, and the server is asked afterwards to
		// confirm that none are left.
		center.findViewById(R.id.menu_head_right_tv).performClick();
		waitRows(center, 0);
		assertEquals(0, mine.getMessageList(1).size());
		assertEquals("收到", login(other).getTalkHistoryList(1, meId).get(0).getContent());
	}

	@Test
	public void eachMessageTypeOpensItsTarget() throws Exception {
		String me = Screens.newMobile(), other = Screens.newMobile();
		MugeServerImpl stub = login(me);
		int meId = stub.getUserDate().getId(), invite = publish(stub);
		stub = login(other);
		int otherId = stub.getUserDate().getId();
		stub.followDaren(meId + "");
		stub.joinPinbao(invite);
		stub.recommentPinbao(1, invite, "我来了");
		login(me);
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		// Positions 1 to 4 are the message rows, so the clicks below start at 1.
		waitRows(center, 4);
		// Newest first: the comment (type 1), the apply (2), the follow (3), the welcome (4).
		list(center).performItemClick(null, 1, 0);
		assertEquals(invite, started(center).getIntExtra("id", 0));
		list(center).performItemClick(null, 2, 0);
		Intent manage = started(center);
		assertEquals(PinbaoManageActivity.class.getName(), manage.getComponent().getClassName());
		assertEquals(invite, manage.getIntExtra("publishId", 0));
		list(center).performItemClick(null, 3, 0);
		assertEquals(otherId, started(center).getIntExtra("user_id", 0));
		list(center).performItemClick(null, 4, 0);
		Intent web = started(center);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://app.example/activity/1", web.getStringExtra("url"));
	}

	/** Holds the app's background tasks until runAll or backOnLoading: a load stays in flight while the test acts. */
	static PausedExecutorService hold() {
		PausedExecutorService paused = new PausedExecutorService();
		// From here on, AsyncTasks run on this executor and stay queued until runAll, or until the
		// default executor is restored.
		ShadowPausedAsyncTask.overrideExecutor(paused);
		return paused;
	}

	/** Presses back on the loading dialog of a held load, which cancels it; later tasks run again. */
	static void backOnLoading() throws Exception {
		// The default executor is restored first, so the cancelled load's queued work is dropped
		// and later tasks run normally.
		ShadowPausedAsyncTask.reset();
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
	}

	@Test
	public void talkHistoryPageLeftWithBackComesNextAndAReplyShowsTheNewestPage() throws Exception {
		String me = Screens.newMobile();
		int meId = login(me).getUserDate().getId();
		MugeServerImpl stub = login(Screens.newMobile());
		Intent intent = new Intent().putExtra("userId", stub.getUserDate().getId());
		for (int i = 0; i < 11; i++) {
			stub.sendHenlloMsg(meId, "消息" + i);
		}
		login(me);
		final TalkHistoryActivity talk = Robolectric.buildActivity(TalkHistoryActivity.class, intent).setup().get();
		waitRows(talk, 10);
		hold();
		pullUp(talk);
		backOnLoading();
		pullUp(talk);
		// The page abandoned with back is loaded by the second pull, adding the eleventh message.
		waitRows(talk, 11);
		// A reply reloads the newest page, not the page pulled last.
		list(talk).performItemClick(null, 1, 0);
		keyboard(talk);
		((EditText) talk.findViewById(R.id.emojicon_edit_text)).setText("好啊");
		talk.findViewById(R.id.tv_sendComment).performClick();
		// The count falls back to 10 because the reply reloads the newest page, with the reply at
		// position 1.
		waitRows(talk, 10);
		assertEquals("好啊", ((Message) list(talk).getItemAtPosition(1)).getContent());
	}

	@Test
	public void aTabTappedWhileAPulledListLoadsShowsItsOwnList() throws Exception {
		String me = Screens.newMobile();
		int meId = login(me).getUserDate().getId(), followed = login(Screens.newMobile()).getUserDate().getId();
		int[] theirs = new int[2];
		for (int i = 0; i < 2; i++) {
			MugeServerImpl stub = login(Screens.newMobile());
			theirs[i] = publish(stub);
			stub.followDaren(meId + "");
		}
		MugeServerImpl stub = login(me);
		publish(stub);
		stub.joinPinbao(theirs[0]);
		stub.joinPinbao(theirs[1]);
		stub.followDaren(followed + "");
		// One followed, two fans; two joined invites, one published.
		MyAttentionPersonActivity people = Robolectric.buildActivity(MyAttentionPersonActivity.class).setup().get();
		waitRows(people, 1);
		PausedExecutorService paused = hold();
		Screens.pullDown(people.findViewById(R.id.pullToRefreshView));
		// runAll runs the pulled load's background work, exactly one task, but its result reaches
		// the main thread only later. Clicking the fans tab before that checks that the late
		// result does not replace the fans list.
		assertEquals(1, paused.runAll());
		ShadowPausedAsyncTask.reset();
		people.findViewById(R.id.attentionMe).performClick();
		idle();
		assertEquals(2, rows(people));

		MyPinbaoHistoryAct history = Robolectric.buildActivity(MyPinbaoHistoryAct.class).setup().get();
		waitRows(history, 2);
		paused = hold();
		Screens.pullDown(history.findViewById(R.id.pullToRefreshView));
		assertEquals(1, paused.runAll());
		ShadowPausedAsyncTask.reset();
		// A row opened meanwhile leaves the load running.
		list(history).performItemClick(null, 0, 0);
		// The published tab must end with my one invite, not the two joined ones that the held
		// load returned.
		history.findViewById(R.id.mePublish).performClick();
		idle();
		assertEquals(1, rows(history));
	}

	@Test
	public void theirPageLeftLoadingWithBackOpensNothingOnFollowOrPhoto() throws Exception {
		int otherId = login(Screens.newMobile()).getUserDate().getId();
		login(Screens.newMobile());
		// Held before the page is built, so its profile load is still in flight when back cancels
		// it.
		hold();
		OtherPersonIndexAct page = Robolectric.buildActivity(OtherPersonIndexAct.class,
				OtherPersonIndexAct.createIntent(RuntimeEnvironment.getApplication(), otherId)).setup().get();
		backOnLoading();
		page.findViewById(R.id.rl_attention).performClick();
		page.findViewById(R.id.me_photo).performClick();
		// With the profile never loaded, neither click starts an activity or leaves a dialog
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, started(page));
	}

	@Test
	public void aRecycledInviteRowKeepsNoPictureOfTheRowBefore() throws Exception {
		MugeServerImpl stub = login(Screens.newMobile());
		File photo = File.createTempFile("photo", ".png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The uploaded image's id is attached to the first invite, which is then closed; the
		// invite published after it has no image.
		int image = stub.uploadFileToServer(photo.getPath(), "https://m.songroom.example/api/uploadFile", 2).getId();
		stub.closePinbao(publish(stub, image + ""), "改期");
		publish(stub);
		MyPinbaoHistoryAct history = Robolectric.buildActivity(MyPinbaoHistoryAct.class).setup().get();
		idle();
		history.findViewById(R.id.mePublish).performClick();
		waitRows(history, 2);
		// The older row's view, scrolled out, is reused for the newer one.
		final View row = list(history).getAdapter().getView(1, null, list(history));
		// The picture loads asynchronously into the older row's ImageView.
		Screens.waitFor(() -> ((ImageView) row.findViewById(R.id.imgs)).getDrawable() != null);
		// The row is passed back as convertView for position 0, the invite without an image.
		list(history).getAdapter().getView(0, row, list(history));
		assertEquals(null, ((ImageView) row.findViewById(R.id.imgs)).getDrawable());
	}

	/** Drags the list up from its bottom, as a finger does to load the next page. */
	static void pullUp(Activity a) throws Exception {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.pullToRefreshListview);
		final ListView l = p.getRefreshableView();
		// The last row is selected and the list must be unable to scroll further down before the
		// drag starts.
		l.setSelection(l.getCount() - 1);
		Screens.waitFor(() -> !l.canScrollVertically(1));
		long t = SystemClock.uptimeMillis();
		float x = p.getWidth() / 2f, y = p.getHeight() - 20;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Worked: events come 50 ms apart at y, y − 200, y − 300 and y − 300 (100 + 100·min(i,
			// 2)), so the finger moves up 300 px and lifts where it stopped.
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], x, y - (i == 0 ? 0 : 100 + 100 * Math.min(i, 2)), 0));
		}
	}

	@Test
	public void drinkIsPickedUpAtAChosenShopAndThenShowsAsTaken() throws Exception {
		login(CARD_OWNER);
		final MyDrinksActivity drinks = open(meTab(), R.id.rl_myDrinks);
		// The card owner has three stored drinks.
		Screens.waitFor(() -> rows(drinks) == 3);
		idle();
		assertEquals(CARD_OWNER, text(drinks, R.id.tv_userAccount));
		// Status 0 is the drink that can still be picked up; after pickup the server reports
		// status 1.
		int i = drinkWithStatus(drinks, 0);
		int drinkId = ((MyDrink) list(drinks).getItemAtPosition(i)).getId();
		list(drinks).performItemClick(null, i, 0);
		final GetDrinkActivity get = Screens.next(drinks);

		get.findViewById(R.id.tv_ktvName).performClick();
		Intent request = shadowOf(get).peekNextStartedActivity();
		final GetDrinkChooseKTVShopActivity choose = Screens.next(get);
		Screens.waitFor(() -> rows(choose) > 0);
		list(choose).performItemClick(null, 0, 0);
		assertTrue(choose.isFinishing());
		// The chosen shop comes back through the chooser's result, which is delivered by hand.
		shadowOf(get).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		String shop = text(get, R.id.tv_ktvName);
		assertFalse(shop.isEmpty());
		((EditText) get.findViewById(R.id.et_ktvRoomNum)).setText("A08");
		((EditText) get.findViewById(R.id.et_beizhu)).setText("加冰");
		Screens.shot(get, "me_get_drink");
		get.findViewById(R.id.tv_submit).performClick();
		Screens.waitFor(() -> shadowOf(get).peekNextStartedActivity() != null);
		GetDrinkStatusActivity status = Screens.next(get);
		Screens.shot(status, "me_drink_status");
		assertEquals(shop, text(status, R.id.tv_ktvName));
		assertEquals("包厢号：A08", text(status, R.id.tv_roomNum));
		assertEquals("加冰", text(status, R.id.tv_remark));

		status.findViewById(R.id.menu_head_left_iv).performClick();
		// Back returns to the drinks list below instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(status).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final MyDrinksActivity again = Screens.next(status);
		Screens.waitFor(() -> rows(again) == 3);
		idle();
		// Data rows begin at position 2 here; the loop looks for the picked-up drink by id, since
		// the order may have changed.
		int j = 2;
		while (((MyDrink) list(again).getItemAtPosition(j)).getId() != drinkId) {
			j++;
		}
		assertEquals(1, ((MyDrink) list(again).getItemAtPosition(j)).getStatus());
		assertStateShown(again, j);
		list(again).performItemClick(null, j, 0);
		GetDrinkActivity taken = Screens.next(again);
		assertEquals(View.GONE, taken.findViewById(R.id.tv_submit).getVisibility());
		assertEquals(shop, text(taken, R.id.tv_ktvName));
		assertEquals("A08", text(taken, R.id.et_ktvRoomNum));
	}

	@Test
	public void onlyADrinkStillToTakeCanBePickedUp() throws Exception {
		login(CARD_OWNER);
		final MyDrinksActivity drinks = Robolectric.buildActivity(MyDrinksActivity.class).setup().get();
		Screens.waitFor(() -> rows(drinks) == 3);
		idle();
		Screens.shot(drinks, "me_drinks");
		// Status 2 is the second kind of drink the list marks with a state icon instead of the
		// arrow.
		int open = drinkWithStatus(drinks, 0), overdue = drinkWithStatus(drinks, 2);
		View row = rowView(drinks, open);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_arrow).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_state).getVisibility());
		assertStateShown(drinks, overdue);
		list(drinks).performItemClick(null, overdue, 0);
		GetDrinkActivity get = Screens.next(drinks);
		assertEquals(View.GONE, get.findViewById(R.id.tv_submit).getVisibility());
		assertFalse(get.findViewById(R.id.et_ktvRoomNum).isEnabled());
		// The account header and the footer open nothing.
		list(drinks).performItemClick(null, 1, 0);
		list(drinks).performItemClick(null, list(drinks).getCount() - 1, 0);
		assertEquals(null, started(drinks));
	}

	static int drinkWithStatus(Activity a, int status) {
		ListView l = list(a);
		// Only positions between the header views and the footer views hold MyDrink items.
		for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++) {
			if (((MyDrink) l.getItemAtPosition(i)).getStatus() == status) {
				return i;
			}
		}
		throw new AssertionError("no drink with status " + status);
	}

	static View rowView(Activity a, int position) {
		ListView l = list(a);
		return l.getAdapter().getView(position, null, l);
	}

	static void assertStateShown(Activity a, int position) {
		View row = rowView(a, position);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_state).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_arrow).getVisibility());
	}

	@Test
	public void orderIsCancelledAfterConfirmingAndStaysCancelledAtTheServer() throws Exception {
		MugeServerImpl stub = login(Screens.newMobile());
		// Two orders are placed; the list shows the later one at row 0, which has an empty remark
		// and so hides its remark view.
		stub.orderKTV(1, "小包", "2031-01-01 20:00", "张三", "13512345678", "靠窗");
		stub.orderKTV(2, "中包", "2031-01-02 20:00", "张三", "13512345678", "");
		final MyOrderActivity orders = open(meTab(), R.id.rl_myYuding);
		waitRows(orders, 2);
		Screens.shot(orders, "me_orders");
		View row = rowView(orders, 0);
		assertEquals("待确认", ((TextView) row.findViewById(R.id.order_status)).getText().toString());
		assertEquals("中包", ((TextView) row.findViewById(R.id.box_type)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tv_remark).getVisibility());
		row.findViewById(R.id.cancel_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirn).performClick();
		Screens.waitFor(() -> "已取消".equals(((TextView) rowView(orders, 0).findViewById(R.id.order_status)).getText().toString()));
		assertEquals(View.GONE, rowView(orders, 0).findViewById(R.id.cancel_order).getVisibility());
		// The server reports the cancelled order with status −1.
		assertEquals(-1, stub.getOrders(1).getList().get(0).getStatus());

		final MyOrderActivity reopened = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitRows(reopened, 2);
		row = rowView(reopened, 0);
		assertEquals("已取消", ((TextView) row.findViewById(R.id.order_status)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.cancel_order).getVisibility());
		row = rowView(reopened, 1);
		assertEquals("待确认", ((TextView) row.findViewById(R.id.order_status)).getText().toString());
		// A non-empty remark is shown with a prefix.
		assertEquals("备注：靠窗", ((TextView) row.findViewById(R.id.tv_remark)).getText().toString());
	}

	@Test
	public void cardsAreBoundWithPhoneAndSmsCodeThenListedWithTheirRecords() throws Exception {
		login(Screens.newMobile());
		ActivityController<MyCardsListActivity> controller = Robolectric.buildActivity(MyCardsListActivity.class).setup();
		final MyCardsListActivity cards = controller.get();
		idle();
		assertEquals(0, rows(cards));
		final BindCardActivity bind = open(cards, R.id.tv_bindCard);
		((EditText) bind.findViewById(R.id.cet_phoneNum)).setText(CARD_OWNER);
		bind.findViewById(R.id.tv_regetCode).performClick();
		Screens.waitFor(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.et_code)).setText(MugeServer.lastSmsCode(CARD_OWNER));
		Screens.shot(bind, "me_bind_card");
		bind.findViewById(R.id.bt_bind).performClick();
		Screens.waitFor(() -> bind.isFinishing());

		// Pausing and resuming the list screen makes it reload, which brings in the newly bound
		// cards.
		controller.pause().resume();
		Screens.waitFor(() -> rows(cards) == 2);
		idle();
		Screens.shot(cards, "me_cards");
		list(cards).performItemClick(null, 1, 0);
		final CardDetailActivity detail = Screens.next(cards);
		Screens.waitFor(() -> rows(detail) == 3);
		idle();
		Screens.shot(detail, "me_card_detail");
		// The description line combines the card number and its balance.
		assertEquals("卡号：NO.6200880000000001  余额：￥520.5", text(detail, R.id.tv_cardDes));
	}

	@Test
	public void inviteHistoryListsJoinedAndPublishedInvitesOpeningDetailAndManagement() throws Exception {
		String me = Screens.newMobile(), other = Screens.newMobile();
		int theirs = publish(login(other));
		MugeServerImpl stub = login(me);
		int mine = publish(stub);
		stub.joinPinbao(theirs);
		final MyPinbaoHistoryAct history = open(meTab(), R.id.rl_myYuechang);
		waitRows(history, 1);
		Screens.shot(history, "me_invites");
		// A joined invite waits for the publisher's approval.
		assertEquals("等待发起人审核", ((TextView) rowView(history, 0).findViewById(R.id.tv_status)).getText().toString());
		list(history).performItemClick(null, 0, 0);
		Intent detail = started(history);
		assertEquals(PinbaoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(theirs, detail.getIntExtra("id", 0));

		history.findViewById(R.id.mePublish).performClick();
		waitRows(history, 1);
		// The manage button inside the published row starts management for my invite.
		rowView(history, 0).findViewById(R.id.tv_manager).performClick();
		Intent manage = started(history);
		assertEquals(PinbaoManageActivity.class.getName(), manage.getComponent().getClassName());
		assertEquals(mine, manage.getIntExtra("publishId", 0));
	}

	/**
	 * Depth-first search that returns the first GridView under v, or null if there is none.
	 */
	static GridView grid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = grid(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}
}
