/*
 * Exercises the invites tab end to end against the app server. user registers and logs in a fresh
 * mobile through the shared MugeServerImpl, and publish posts an invite straight to the server
 * with a signed map. The tests then drive the main list, publishing, shop choice, the album
 * picker, detail, manage and history screens through taps, touch drags and popup windows. Rows are
 * read by asking the adapter for a fresh view after the list's headers, and settle waits for every
 * progress dialog to close. The album picker reads the Album provider defined at the end. The
 * server layer is one instance shared by the helpers and the screens, so the last user or login
 * call decides whose session the screens run under.
 */
package com.dornezo.yuege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.Screens;
import com.dornezo.account.LoginActivity;
import com.dornezo.application.MugeApplication;
import com.dornezo.main.MainActivity;
import com.dornezo.map.MapActivity;
import com.dornezo.me.MyPinbaoHistoryAct;
import com.dornezo.me.ScaleImageActivity;
import com.dornezo.selectpic.PopupPhotoActivity;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.StringUtils;
import com.dornezo.yuege.entity.Pinbao;
import com.dornezo.widget.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The invites tab: list, paging, refresh and filters; publish; detail; manage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitesTest {
	/**
	 * A start time far in the future, so these invites stay open; the two spaces before the time
	 * follow the format the app sends.
	 */
	private static final String FAR = "2031-6-1  20:00";
	/**
	 * The server layer's singleton, bound to base; the screens built later share its session.
	 */
	private MugeServerImpl stub;
	private Activity base;

	@Before
	public void setUp() throws Exception {
		// Clears the shared test state before each test.
		Screens.reset();
		base = Robolectric.buildActivity(Activity.class).create().get();
		stub = MugeServerImpl.getInstance(base);
	}

	/** Registers through the app's server layer, as the app's register screens do, and logs in. */
	private String user(String nickname, String sex) throws Exception {
		String mobile = Screens.newMobile();
		// The nickname is the given prefix plus the mobile from index 8 on; the tests rebuild it
		// the same way to find a user's rows.
		Screens.register(base, mobile, nickname + mobile.substring(8), sex, "secret1");
		// Logging in right after registering makes this user the one that the following publish
		// and screen calls act as.
		stub.login(mobile, "secret1", base);
		return mobile;
	}

	/** Publishes as the logged-in user through the server layer; returns the invite's id. */
	private int publish(int shop, String time, String target, int... photos) throws Exception {
		return publish("一起唱", shop, time, target, photos);
	}

	private int publish(String comment, int shop, String time, String target, int... photos) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// Callers pass either no photo ids or two; the first two are sent joined by a comma.
		if (photos.length > 0) {
			map.put("image_ids", photos[0] + "," + photos[1]);
		}
		map.put("shop_id", shop);
		map.put("start_time", time);
		map.put("pay_type", "AA");
		map.put("target", target);
		// The sign is the MD5 of shop, time, pay type and target, concatenated in that order; the
		// server checks it against those fields.
		map.put("sign", StringUtils.strToMD5(shop + time + "AA" + target));
		map.put("comment", comment);
		// The submit reply is JSON, and the new invite's id is read from result.id.
		return new JSONObject(stub.submitPinbaoMessage(map)).getJSONObject("result").getInt("id");
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A small PNG file, as the camera or album would keep it. */
	private static File photo(int color) throws Exception {
		File f = File.createTempFile("photo", ".png");
		// 40 by 30 pixels keeps the photo below the 640x960 box, so the publish test can check
		// that its size is kept.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private int upload(int color) throws Exception {
		// Upload kind 2 is the one used for invite photos; the returned id is what publish sends
		// in image_ids.
		return stub.uploadFileToServer(photo(color).getPath(), "https://m.songroom.example/api/uploadFile", 2).getId();
	}

	/** Taps the list's row that shows this nickname. */
	private static void tap(ListView list, String nickname) {
		for (int i = 0; i < rows(list); i++) {
			if (row(list, i, R.id.nickname).equals(nickname)) {
				// A null view is enough here, since performItemClick only calls the list's item
				// click listener with the position.
				list.performItemClick(null, i, 0);
				return;
			}
		}
		// Fails the test when no row shows the nickname, instead of tapping nothing.
		throw new AssertionError("no row of " + nickname);
	}

	/** What row pos (after the list's headers) shows in view id, as the adapter draws it. */
	private static String row(ListView list, int pos, int id) {
		// A null convertView makes the adapter inflate a new row, so any position can be read
		// whether or not it is on screen.
		return text(list.getAdapter().getView(list.getHeaderViewsCount() + pos, null, list), id);
	}

	private static int rows(ListView list) {
		// The header and the footer that holds the load-more text are subtracted, leaving the
		// count of invite rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A finger drag of dy pixels over view v; then the time for the list to settle passes. */
	private static void drag(View v, float dy) {
		// Idles first, so a previous scroll or animation has settled before the new gesture
		// starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// A downward drag starts 20 px from the top and an upward one 20 px from the bottom, so
		// the whole path stays inside the view.
		float x = v.getWidth() / 2f, y = dy > 0 ? 20 : v.getHeight() - 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten move events 20 ms apart spread dy evenly; for dy -200 each step moves 20 px
			// further.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Two seconds of main-looper time let the fling, the pull header and any load it starts
		// run on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Waits for the progress dialog of the screen's request to close. */
	private static void settle() throws Exception {
		// Settled once no dialog in the shown list is still showing; a screen that opened no
		// dialog passes at once.
		Screens.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The view in the popup that shows this text. */
	private static View inPopup(String label) {
		ArrayList<View> found = new ArrayList<View>();
		popup().getContentView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// found.get(0) throws when no view in the popup shows the label, failing the test there.
		return found.get(0);
	}

	@Test
	public void invitesTabPagesToTheEndRefreshesPagesAgainAndFilters() throws Exception {
		List<String> far = new ArrayList<String>();
		// Eleven users each publish one invite, alternating shops 3 and 4. The city filter then
		// matches eleven invites, one more than the first page of ten.
		for (int i = 0; i < 11; i++) {
			far.add(user("广州", "女"));
			publish(3 + i % 2, FAR, "不限");
		}
		String near = user("近", "男");
		// The near invite starts tomorrow at 20:00 and is open only to women; the filter check at
		// the end looks for it.
		publish(3, DateUtil.MathLaterDate(DateUtil.getCurrentDate(null), 1) + "  20:00", "女");
		// A third user logs in last and is the viewer of the tab.
		user("看", "男");

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View layout = main.findViewById(R.id.pullToRefreshLayout);
		final ListView list = (ListView) layout.findViewById(R.id.listview);
		settle();

		main.findViewById(R.id.tv_area).performClick();
		inPopup("广州").performClick();
		settle();
		// The first page after the city filter holds ten rows.
		assertEquals(10, rows(list));
		assertEquals("广州", text(layout.getRootView(), R.id.tv_area));
		int total = 0;
		// The expected total is summed over every server page for the same city, so the loop below
		// knows when loading is done.
		for (int p = 1; p <= stub.getShareBoxList(null, null, null, 1, "广州").getPageCount(); p++) {
			total += stub.getShareBoxList(null, null, null, p, "广州").getList().size();
		}
		while (rows(list) < total) {
			int before = rows(list);
			// Scrolls to the last loaded row so that an upward drag triggers load-more; the loop
			// repeats until every page is shown.
			list.setSelection(before);
			drag(layout, -200);
			Screens.waitFor(() -> rows(list) > before);
		}
		// Once all pages are loaded, the footer shows the no-more text.
		assertEquals("没有更多约唱了", text(layout, R.id.pull_to_load_text));
		drag(layout, -200);
		// A further drag at the end must not load anything; the sleep gives a load that wrongly
		// started time to finish before the count is checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(total, rows(list));
		for (int i = 0; i < total; i++) {
			// Every row comes from one of the two shops used above, so the city filter held across
			// all pages.
			assertTrue(row(list, i, R.id.address).startsWith("麦霸KTV") || row(list, i, R.id.address).startsWith("好声音KTV"));
		}
		Screens.shot(main, "invites_list");

		String late = user("新", "女");
		publish(4, FAR, "不限");
		list.setSelection(0);
		drag(layout, 400);
		// Pulling down from the top refreshes the list. The invite just published shows first, and
		// the list drops back to a single page of ten.
		Screens.waitFor(() -> row(list, 0, R.id.nickname).equals("新" + late.substring(8)));
		assertEquals(10, rows(list));
		// After a refresh the list pages on again.
		list.setSelection(10);
		drag(layout, -200);
		// After the refresh the page counter restarts, so an upward drag at row ten loads more
		// again.
		Screens.waitFor(() -> rows(list) > 10);

		main.findViewById(R.id.iv_shaixuan).performClick();
		popup().getContentView().findViewById(R.id.rb_8).performClick();
		popup().getContentView().findViewById(R.id.rb_5).performClick();
		// Committing the two filter choices closes the popup and reloads the list.
		popup().getContentView().findViewById(R.id.tv_commit).performClick();
		assertFalse(popup().isShowing());
		settle();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			shown.add(row(list, i, R.id.nickname));
		}
		assertTrue(shown.contains("近" + near.substring(8)));
		// The filtered list keeps the near invite and leaves out the far ones.
		assertFalse(shown.contains("广州" + far.get(0).substring(8)));
	}

	@Test
	public void aCityPickedWhileTheNextPageLoadsIsTheOneListed() throws Exception {
		// Eleven invites on shops 1 and 2 give the unfiltered list a second page to load.
		for (int i = 0; i < 11; i++) {
			user("深圳", "女");
			publish(1 + i % 2, FAR, "不限");
		}
		user("广州", "男");
		publish(3, FAR, "不限");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.listview);
		settle();
		list.setSelection(rows(list));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The list comes to rest at its end and asks for the next page; the city is picked before it arrives.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		main.findViewById(R.id.tv_area).performClick();
		inPopup("广州").performClick();
		// Passes only when every row belongs to the picked city's shops, so the late page of the
		// old query did not end up in the list.
		Screens.waitFor(() -> rows(list) > 0 && IntStream.range(0, rows(list)).allMatch(
				i -> row(list, i, R.id.address).startsWith("麦霸KTV") || row(list, i, R.id.address).startsWith("好声音KTV")));
		assertEquals("广州", text(main, R.id.tv_area));
	}

	/** Picks in the wheel popup the same day and time a year later. */
	private static void nextYear(Activity publish) {
		publish.findViewById(R.id.date).performClick();
		View year = popup().getContentView().findViewById(R.id.year);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// An upward drag of a quarter of the wheel's height moves the year wheel on by one, as the
		// year check in the caller confirms.
		drag(year, -year.getHeight() / 4f);
		popup().getContentView().findViewById(R.id.confirm).performClick();
	}

	@Test
	public void publishWithWheelDateShopPhotosShowsInListAndSecondIsRefused() throws Exception {
		user("发", "男");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.listview);
		settle();
		main.findViewById(R.id.go_publish_pinbao).performClick();
		final PublishPinbaoActivity publish = Screens.next(main);

		nextYear(publish);
		String date = text(publish, R.id.date);
		// The date the wheel produced begins with next year's number.
		assertTrue(date, date.startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));

		publish.findViewById(R.id.address).performClick();
		ChooseKTVAct choose = Screens.next(publish);
		settle();
		choose.findViewById(R.id.tv_area).performClick();
		inPopup("广州").performClick();
		final ListView shops = (ListView) choose.findViewById(R.id.listview);
		// The city picked has two shops.
		Screens.waitFor(() -> rows(shops) == 2);
		// Picking a shop finishes the chooser with its result.
		shops.performItemClick(null, 1, 0);
		assertTrue(choose.isFinishing());
		// The chooser's result is handed to publish with receiveResult, using the intent publish
		// started it with, so publish's onActivityResult runs.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, shadowOf(choose).getResultCode(),
				shadowOf(choose).getResultIntent());
		assertEquals("好声音KTV（越秀店）", text(publish, R.id.address));

		publish.findViewById(R.id.tv_paytype_aa).performClick();
		publish.findViewById(R.id.tv_sextype_no).performClick();
		publish.findViewById(R.id.room_type).performClick();
		inPopup("中包（5-10人）").performClick();
		publish.findViewById(R.id.person_limit).performClick();
		inPopup("7人").performClick();
		assertEquals("中包（5-10人）", text(publish, R.id.room_type));
		((TextView) publish.findViewById(R.id.say_something)).setText("周末来唱");

		// Three album photos are offered and the ones at positions 0 and 2 are picked.
		PopupPhotoActivity picker = pick(publish, new File[] { photo(0xFF3366CC), photo(0xFF3386CC), photo(0xFF33A6CC) }, 0, 2);
		assertEquals(3, ((GridView) picker.findViewById(R.id.myGrid)).getCount());
		// The done button counts the picked photos against the limit of 9.
		assertEquals("完成(2/9)", text(picker, R.id.ok_button));
		final GridView grid = (GridView) publish.findViewById(R.id.add_imgs_view);
		// The publish grid shows the two photos plus its add cell, three items in all.
		Screens.waitFor(() -> grid.getAdapter().getCount() == 3);
		Screens.shot(publish, "invite_publish");

		publish.findViewById(R.id.btn_submit).performClick();
		Screens.waitFor(() -> publish.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// After publishing, the new invite shows first in the main list.
		Screens.waitFor(() -> row(list, 0, R.id.content).equals("周末来唱"));
		assertEquals("AA", row(list, 0, R.id.pay_type));
		assertEquals("不限", row(list, 0, R.id.sex_type));
		// Page 0 with size 1 of this user's history gives the invite just published.
		int id = stub.getPinbaoHistory(stub.getUserDate().getId(), 0, 1).getList().get(0).getId();
		List<String> photos = stub.getPinbaoDetail(id).getImgUrl();
		assertEquals(2, photos.size());
		try (InputStream in = new URL(photos.get(0)).openStream()) {
			assertEquals(0xFF, in.read());
			// The first two bytes, 0xFF and 0xD8, are the JPEG start-of-image marker, so the
			// picked PNG was re-encoded as JPEG before upload.
			assertEquals(0xD8, in.read());
		}
		// A photo smaller than the 640x960 box keeps its size and shape.
		try (InputStream in = new URL(photos.get(0)).openStream()) {
			Bitmap sent = BitmapFactory.decodeStream(in);
			assertEquals(40, sent.getWidth());
			assertEquals(30, sent.getHeight());
		}

		main.findViewById(R.id.go_publish_pinbao).performClick();
		final PublishPinbaoActivity again = Screens.next(main);
		again.findViewById(R.id.address).performClick();
		choose = Screens.next(again);
		settle();
		// The city window opens in this chooser, not in the one closed before; a second tap closes it.
		choose.findViewById(R.id.tv_area).performClick();
		// The city popup's content belongs to the new chooser, not to the one that finished
		// earlier.
		assertSame(choose, popup().getContentView().getContext());
		choose.findViewById(R.id.tv_area).performClick();
		assertFalse(popup().isShowing());
		((ListView) choose.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, shadowOf(choose).getResultCode(),
				shadowOf(choose).getResultIntent());
		// The new form starts empty, so the date is picked again.
		nextYear(again);
		((TextView) again.findViewById(R.id.say_something)).setText("再来一个");
		again.findViewById(R.id.btn_submit).performClick();
		// The server refuses a second invite while the first is open, and the app shows that in a
		// dialog.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertEquals("你还有一个进行中的约唱，请先处理它", text(refusal.getWindow().getDecorView(), R.id.tv_content));
		refusal.findViewById(R.id.tv_comfirn).performClick();
		Intent manage = shadowOf(again).getNextStartedActivity();
		assertEquals(PinbaoManageActivity.class.getName(), manage.getComponent().getClassName());
		// Confirming the refusal opens the manage screen for the invite that is still open.
		assertEquals(id, manage.getExtras().getInt("publishId"));
	}

	/** Opens the album from the publish screen's photo grid, with these files in it, and picks the ones at these positions. */
	private static PopupPhotoActivity pick(PublishPinbaoActivity publish, File[] files, int... positions) throws Exception {
		// A single DATA column holding each file's path is what the picker reads.
		MatrixCursor album = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		for (File f : files) {
			album.addRow(new Object[] { f.getPath() });
		}
		// The rows are set before the provider is registered under the media store authority, so
		// the picker's query returns them.
		Album.rows = album;
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		((GridView) publish.findViewById(R.id.add_imgs_view)).performItemClick(null, 0, 0);
		// Opens the album picker, the activity the tap on the grid's add cell started.
		PopupPhotoActivity picker = Screens.next(publish);
		for (int p : positions) {
			((GridView) picker.findViewById(R.id.myGrid)).performItemClick(null, p, 0);
		}
		picker.findViewById(R.id.ok_button).performClick();
		// The picked paths reach publish through receiveResult, as with the shop chooser.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		return picker;
	}

	@Test
	public void aPickedFileThatCannotBeShrunkIsKeptAsPicked() throws Exception {
		user("图", "男");
		PublishPinbaoActivity publish = Robolectric.buildActivity(PublishPinbaoActivity.class).setup().get();
		File file = File.createTempFile("photo", ".jpg");
		// The bytes are not an image, so they cannot be decoded or shrunk.
		java.nio.file.Files.write(file.toPath(), "not a picture".getBytes("UTF-8"));
		pick(publish, new File[] { file }, 0);
		GridView grid = (GridView) publish.findViewById(R.id.add_imgs_view);
		// The grid holds the one kept file plus the add cell.
		Screens.waitFor(() -> grid.getAdapter().getCount() == 2);
		// The item is the original path, so the file went in as picked when shrinking failed.
		assertEquals(file.getPath(), grid.getAdapter().getItem(0));
	}

	@Test
	public void detailShowsGalleryMapLookersPagedCommentsAndJoins() throws Exception {
		String host = user("主", "女");
		// The invite gets the two uploaded photos as its gallery.
		int id = publish(2, FAR, "不限", upload(0xFFCC3366), upload(0xFF33CC66));
		for (int i = 1; i <= 11; i++) {
			// Eleven comments from the host: the first comment page shows ten, and the eleventh
			// loads on scrolling.
			stub.recommentPinbao(1, id, "第" + i + "条");
		}
		String guest = user("客", "男");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		tap((ListView) main.findViewById(R.id.listview), "主" + host.substring(8));
		final PinbaoDetailActivity detail = Screens.next(main);
		final ListView list = (ListView) detail.findViewById(R.id.listview);
		Screens.waitFor(() -> text(detail, R.id.nickname).equals("主" + host.substring(8)) && rows(list) == 10);
		assertEquals("深圳市南山区科技园南路88号", text(detail, R.id.address));
		assertTrue(text(detail, R.id.distance).endsWith("km"));
		assertEquals("2031-6-1  20:00", text(detail, R.id.date));
		assertEquals("只有申请通过才能显示手机号哦", text(detail, R.id.phone_ktv));
		// The guest is the first viewer, so the count is 1 and the container holds one face.
		assertEquals("看过  1", text(detail, R.id.lookcount));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.container)).getChildCount());
		// Comments are newest first.
		assertEquals("第11条", row(list, 0, R.id.recommend_content));

		Gallery gallery = (Gallery) detail.findViewById(R.id.recyclerview_horizontal);
		assertEquals(2, gallery.getCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.point_container)).getChildCount());
		// Tapping the second gallery image opens it large with its URL.
		gallery.performItemClick(null, 1, 1);
		final ScaleImageActivity big = Screens.next(detail);
		assertEquals(stub.getPinbaoDetail(id).getImgUrl().get(1), big.getIntent().getStringExtra("imgUrl"));
		Screens.waitFor(() -> ((ImageView) big.findViewById(R.id.image)).getDrawable() != null);
		detail.findViewById(R.id.ll_daohang).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map is opened with the shop's position as a "lat,lng" string and the shop's name.
		assertEquals("22.5405,114.0475", map.getStringExtra("map_pos"));
		assertEquals("欢唱汇（南山店）", map.getStringExtra("name"));

		list.setSelection(list.getCount() - 1);
		// Dragging up at the bottom loads the second comment page.
		drag(list, -200);
		Screens.waitFor(() -> rows(list) == 11);
		assertEquals("11", text(detail, R.id.tv_comment_count));
		Screens.shot(detail, "invite_detail");

		// The soft keyboard opens (the window shrinks): the comment bar shows; the emoji panel opens over it.
		View root = detail.findViewById(R.id.root_view);
		// Shrinking the root by 300 px acts like the soft keyboard opening; the layout listener
		// then shows the comment bar.
		root.getLayoutParams().height = root.getHeight() - 300;
		root.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_tool).getVisibility());
		TextView edit = (TextView) detail.findViewById(R.id.emojicon_edit_text);
		edit.append("好期待");
		detail.findViewById(R.id.emoji_btn).performClick();
		AdapterView<?> emoji = (AdapterView<?>) ((ViewGroup) popup().getContentView()).getChildAt(0);
		// Tapping position 23 of the emoji grid appends that emoji at the end of the text.
		emoji.performItemClick(null, 23, 23);
		assertEquals("好期待\uD83C\uDFB5", edit.getText().toString());
		detail.findViewById(R.id.tv_sendComment).performClick();
		Screens.waitFor(() -> row(list, 0, R.id.recommend_content).equals("好期待\uD83C\uDFB5"));
		assertEquals("客" + guest.substring(8), row(list, 0, R.id.recommend_nickname));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Restoring the height acts like the keyboard closing.
		root.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		root.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		Button join = (Button) detail.findViewById(R.id.btn_tojoin);
		assertEquals("我要赴约", join.getText().toString());
		join.performClick();
		// Confirming the dialog sends the application; the button then shows the waiting state and
		// turns disabled.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirn).performClick();
		Screens.waitFor(() -> !join.isEnabled());
		assertEquals("等待发起人同意", join.getText().toString());
		final PinbaoDetailActivity again = Robolectric.buildActivity(PinbaoDetailActivity.class,
				PinbaoDetailActivity.createIntent(main, id)).setup().get();
		Screens.waitFor(() -> ((Button) again.findViewById(R.id.btn_tojoin)).getText().toString().equals("等待发起人同意"));
		assertFalse(again.findViewById(R.id.btn_tojoin).isEnabled());
	}

	@Test
	public void manageAgreesRefusesListsLookersClosesAndTheApplicantSeesIt() throws Exception {
		String refused = user("拒", "女");
		String agreed = user("同", "男");
		String host = user("管", "女");
		final int id = publish(1, FAR, "不限");
		// The accepted applicant applies first and the refused one second; each opens the detail
		// first, as a viewer would.
		for (String m : new String[] { agreed, refused }) {
			stub.login(m, "secret1", base);
			stub.getPinbaoDetail(id);
			stub.joinPinbao(id);
		}
		// Logs the host back in, so the screens built next act as the publisher.
		stub.login(host, "secret1", base);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		tap((ListView) main.findViewById(R.id.listview), "管" + host.substring(8));
		final PinbaoDetailActivity detail = Screens.next(main);
		// For the publisher, the join button turns into the manage button.
		Screens.waitFor(() -> text(detail, R.id.btn_tojoin).equals("拼包管理"));
		detail.findViewById(R.id.btn_tojoin).performClick();
		final PinbaoManageActivity manage = Screens.next(detail);
		final ListView list = ((PullToRefreshListView) manage.findViewById(R.id.pullToRefreshListview)).getRefreshableView();
		Screens.waitFor(() -> rows(list) == 2 && text(manage, R.id.pay_type_sex).equals("不限"));
		assertEquals("深圳市福田区深南大道1001号", text(manage, R.id.address));
		// The applicant who applied last is in row 0.
		answer(list, 0, "拒" + refused.substring(8), R.id.tv_refuse, "确定拒绝对方的赴约申请？");
		answer(list, 1, "同" + agreed.substring(8), R.id.tv_agree, "确定接受对方的赴约申请？");
		Screens.waitFor(() -> row(list, 1, R.id.tv_applyState).equals("欣然接受") && row(list, 0, R.id.tv_applyState).equals("残忍拒绝"));
		// The accepted applicant's mobile is shown in their row.
		assertEquals(agreed, row(list, 1, R.id.tv_phone));
		View agreedRow = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		// Once an application is answered, its agree and refuse buttons are hidden.
		assertEquals(View.GONE, agreedRow.findViewById(R.id.ll_choose).getVisibility());
		Screens.shot(manage, "invite_manage");

		manage.findViewById(R.id.look).performClick();
		// The look button switches the list to the viewers; the wait ends when row views with a
		// tv_nickname field are drawn.
		Screens.waitFor(() -> list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_nickname) != null);
		assertEquals(2, rows(list));
		assertEquals("同" + agreed.substring(8), row(list, 1, R.id.tv_nickname));
		// The look button is disabled while its list is the one shown.
		assertFalse(manage.findViewById(R.id.look).isEnabled());

		stub.login(agreed, "secret1", base);
		// The accepted applicant is told the host is waiting; the refused one can apply again.
		Button mine = (Button) shownDetail(id).findViewById(R.id.btn_tojoin);
		assertEquals("等您赴约", mine.getText().toString());
		stub.login(refused, "secret1", base);
		assertEquals("我要赴约", text(shownDetail(id), R.id.btn_tojoin));

		stub.login(host, "secret1", base);
		manage.findViewById(R.id.close).performClick();
		// Closing asks for a reason in a popup; picking one closes the invite and finishes the
		// manage screen.
		popup().getContentView().findViewById(R.id.tv_reason3).performClick();
		Screens.waitFor(() -> manage.isFinishing());
		assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());

		stub.login(agreed, "secret1", base);
		Activity seen = shownDetail(id);
		assertEquals("约唱已关闭", text(seen, R.id.btn_tojoin));
		// After closing, the accepted applicant sees the publisher's mobile.
		assertEquals(host, text(seen, R.id.phone_ktv));
		final MyPinbaoHistoryAct history = Robolectric.buildActivity(MyPinbaoHistoryAct.class,
				MyPinbaoHistoryAct.createIntent(main, stub.getUserDate().getId())).setup().get();
		final ListView joined = (ListView) history.findViewById(R.id.listview);
		Screens.waitFor(() -> rows(joined) == 1);
		// The history of the accepted applicant lists this invite as joined.
		assertEquals("报名成功", row(joined, 0, R.id.tv_status));
	}

	@Test
	public void guestsLogInFirstOnlyTheTargetSexAppliesOnlyThePublisherManagesPastInvitesShowExpired() throws Exception {
		String host = user("限", "女");
		int id = publish(2, FAR, "女");
		((MugeApplication) base.getApplication())._deleteUserData();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		tap((ListView) main.findViewById(R.id.listview), "限" + host.substring(8));
		// A guest tapping a row is sent to login first, and so is a guest tapping publish.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.go_publish_pinbao).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		user("男", "男");
		Activity detail = shownDetail(id);
		final Button join = (Button) detail.findViewById(R.id.btn_tojoin);
		join.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirn).performClick();
		// A man applying to an invite open only to women gets a refusal toast; String.valueOf
		// keeps the compare safe while no toast exists yet.
		Screens.waitFor(() -> "该约唱仅限女生报名".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(join.isEnabled());
		assertEquals("我要赴约", join.getText().toString());
		Bundle extras = new Bundle();
		extras.putInt("publishId", id);
		// Opening manage for an invite of another user only shows a refusal toast.
		Robolectric.buildActivity(PinbaoManageActivity.class, new Intent(base, PinbaoManageActivity.class).putExtras(extras)).setup();
		Screens.waitFor(() -> "这不是你发起的约唱".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		Button past = (Button) shownDetail(publish(1, "2020-1-1  20:00", "不限")).findViewById(R.id.btn_tojoin);
		// An invite whose start time has passed shows as expired, with its button disabled.
		assertEquals("约唱已过期", past.getText().toString());
		assertFalse(past.isEnabled());
	}

	@Test
	public void aListRowReusedForAnInviteWithoutTextOrPhotosShowsNeither() throws Exception {
		user("图", "女");
		publish(2, FAR, "不限", upload(0xFFCC3366), upload(0xFF33CC66));
		String empty = user("空", "男");
		publish("", 2, FAR, "不限");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		ListView list = (ListView) main.findViewById(R.id.listview);
		// The list is newest first, so index 1 is the invite with photos and text; its row is
		// drawn first.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("一起唱", text(row, R.id.content));
		// The same row is passed back as convertView for the empty invite.
		list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
		assertEquals("空" + empty.substring(8), text(row, R.id.nickname));
		assertEquals("", text(row, R.id.content));
		// The reused row clears both the text and the photo of the earlier invite.
		assertNull(((ImageView) row.findViewById(R.id.imgs)).getDrawable());
	}

	@Test
	public void theListGivesThePublishersPhoneOnlyToThePublisherAndAnAcceptedApplicant() throws Exception {
		String host = user("号", "女");
		int id = publish(2, FAR, "不限");
		// The publisher sees their own mobile in the list.
		assertEquals(host, listedPhone(id));
		String guest = user("申", "男");
		stub.joinPinbao(id);
		// An applicant who is still pending gets an empty mobile.
		assertEquals("", listedPhone(id));
		stub.login(host, "secret1", base);
		stub.confirmBoxApply(stub.getShareBoxApplies(id).get(0).getApply_id(), true);
		stub.login(guest, "secret1", base);
		// After the host accepts the application, the applicant gets the publisher's mobile.
		assertEquals(host, listedPhone(id));
	}

	/** The phone number that the invites list, as the tab loads it, gives the logged-in user for the invite. */
	private String listedPhone(int id) throws Exception {
		// Only page 1 is read, which holds the invite as long as it is among the newest on the
		// server.
		for (Pinbao p : stub.getShareBoxList(null, null, null, 1, null).getList()) {
			if (p.getId() == id) {
				return p.getMobile();
			}
		}
		throw new AssertionError("not listed: " + id);
	}

	/** Answers the application in row pos (the applicant's), confirming in the dialog. */
	private static void answer(ListView list, int pos, String nickname, int button, String question) {
		// getChildAt counts only visible children, so the first visible position is subtracted;
		// the row's buttons are clicked, so it must be on screen.
		View row = list.getChildAt(list.getHeaderViewsCount() + pos - list.getFirstVisiblePosition());
		assertEquals(nickname, text(row, R.id.tv_nickName));
		row.findViewById(button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(question, text(confirm.getWindow().getDecorView(), R.id.tv_content));
		confirm.findViewById(R.id.tv_comfirn).performClick();
	}

	/** The detail of the invite, as the logged-in user opens it, once its button shows a state. */
	private Activity shownDetail(int id) throws Exception {
		final PinbaoDetailActivity d = Robolectric.buildActivity(PinbaoDetailActivity.class,
				PinbaoDetailActivity.createIntent(base, id)).setup().get();
		Screens.waitFor(() -> d.findViewById(R.id.btn_tojoin).getVisibility() == View.VISIBLE);
		return d;
	}

	/** The device's media store, as PopupPhotoActivity reads it. */
	public static class Album extends ContentProvider {
		/**
		 * The rows are static, so pick can set them before Robolectric creates the provider.
		 */
		static MatrixCursor rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns the set rows whatever the URI, projection or selection.
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
