/*
 * Drives the KTV app's screens under Robolectric to check the shops list, a shop page with its
 * call and map actions, and the booking form through to the user's order list. Each test builds
 * real activities, clicks their views and uses Screens.waitFor to wait for asynchronous loads
 * before asserting. The helpers chain: loggedIn registers and logs in a fresh mobile before
 * MainActivity is built, firstShop opens the shops tab and taps row 0, and pickNextYear moves the
 * date wheel a year ahead so the chosen time is later than now. Map state is read from BaiduMap
 * fields by reflection through field().
 */
package com.dornezo.yuege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.dornezo.R;
import com.dornezo.Screens;
import com.dornezo.main.MainActivity;
import com.dornezo.main.YudingFragment;
import com.dornezo.map.MapActivity;
import com.dornezo.map.MapUtils;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.whellview.WheelView;
import com.dornezo.widget.CustomDialog;
import com.dornezo.widget.NewGallery;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;


/** The shops tab, a shop's page with its call button and map, and booking a room. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so no test depends on what an earlier one left in Screens.
		Screens.reset();
	}

	@Test
	public void shopsTabListsTheChosenCitysShopsWithTheirDistance() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = shopsTab(main);
		ListView list = (ListView) tab.findViewById(R.id.listview);
		// Rows are read with getChildAt, so the wait must let the list load more than four rows
		// first.
		Screens.waitFor(() -> list.getAdapter().getCount() > 4);
		Screens.shot(main, "shops");
		assertEquals("星光KTV（福田店）", text(list.getChildAt(0), R.id.ktv_name));
		// The first shop sits at the same coordinates as the location fix, 22.5431,114.0579, so
		// its distance is 0m.
		assertEquals("0m", text(list.getChildAt(0), R.id.ktv_distance));
		assertEquals("1.1km", text(list.getChildAt(1), R.id.ktv_distance));

		tab.findViewById(R.id.tv_area).performClick();
		clickText(popup(), "广州");
		// A count of exactly 3 tells the Guangzhou list apart from the longer Shenzhen list loaded
		// before it.
		Screens.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("广州", ((TextView) tab.findViewById(R.id.tv_area)).getText().toString());
		assertEquals("麦霸KTV（天河店）", text(list.getChildAt(0), R.id.ktv_name));
		assertEquals("104.4km", text(list.getChildAt(0), R.id.ktv_distance));
	}

	@Test
	public void aCityPickedWhileAPullRefreshLoadsIsTheOneListed() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = shopsTab(main);
		ListView list = (ListView) tab.findViewById(R.id.listview);
		Screens.waitFor(() -> list.getAdapter().getCount() > 4);
		// The pulled refresh's request is answered at once; its result waits on the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Screens.pullDown(tab.findViewById(R.id.pullToRefreshView));
		ShadowPausedAsyncTask.overrideExecutor(null);
		tab.findViewById(R.id.tv_area).performClick();
		clickText(popup(), "广州");
		// Checking both the count and the first name makes the test fail if the stale Shenzhen
		// refresh result lands after the city change.
		Screens.waitFor(() -> list.getAdapter().getCount() == 3 && "麦霸KTV（天河店）".equals(text(list.getChildAt(0), R.id.ktv_name)));
		assertEquals("广州", ((TextView) tab.findViewById(R.id.tv_area)).getText().toString());
	}

	@Test
	public void theMapAsksToWaitWhenItsInfoWindowIsTappedBeforeTheFirstFix() throws Exception {
		Intent intent = MapActivity.createIntent(RuntimeEnvironment.getApplication(), "22.5431,114.0579", "星光KTV（福田店）");
		// Opened and not drawn yet: the location client has not reported any fix.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).create().start().resume().get();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
		((InfoWindow.OnInfoWindowClickListener) field(field(baiduMap, "infoWindow"), "listener")).onInfoWindowClick();
		// The toast is posted to the main looper, so it exists only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void shopPageShowsTheShopDialsItAndShowsItOnTheMap() throws Exception {
		KTVRoomHomeActivity shop = firstShop(loggedIn());
		Screens.shot(shop, "shop");
		// text() needs a root view to search, so the window's decor view is passed.
		assertEquals("深圳市福田区深南大道1001号", text(shop.getWindow().getDecorView(), R.id.ktv_address));
		assertEquals("免费停车，近地铁会展中心站", text(shop.getWindow().getDecorView(), R.id.tv_des3));
		assertEquals(3, ((NewGallery) shop.findViewById(R.id.recyclerview_horizontal)).getAdapter().getCount());
		// One indicator dot per gallery image: 3 images, 3 dots.
		assertEquals(3, ((ViewGroup) shop.findViewById(R.id.point_container)).getChildCount());

		shop.findViewById(R.id.iv_call).performClick();
		// Dialing waits for this confirm button in the dialog that iv_call opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirn).performClick();
		Intent call = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-83000001", call.getDataString());

		shop.findViewById(R.id.ktv_address).performClick();
		MapActivity map = Screens.next(shop);
		Screens.shot(map, "map");
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
		// The first overlay is the shop's marker, placed at the coordinates the shop page passed
		// to the map.
		LatLng marker = (LatLng) field(((List<?>) field(baiduMap, "overlays")).get(0), "position");
		assertEquals(22.5431, marker.latitude, 1e-9);
		assertEquals(114.0579, marker.longitude, 1e-9);
		// Location data arrives after the map opens, so the test waits before reading it.
		Screens.waitFor(() -> field(baiduMap, "myLocationData") != null);
		assertEquals(22.5431, ((MyLocationData) field(baiduMap, "myLocationData")).latitude, 1e-9);
		// Navigation starts from the info window; the stand-in has no map app to hand it to.
		((InfoWindow.OnInfoWindowClickListener) field(field(baiduMap, "infoWindow"), "listener")).onInfoWindowClick();
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void bookingReachesTheServerShowsItsStatusAndIsListedInMyOrders() throws Exception {
		MainActivity main = loggedIn();
		KTVRoomHomeActivity shop = firstShop(main);
		shop.findViewById(R.id.btn_toOrder).performClick();
		OrderKTVActivity order = Screens.next(shop);
		order.findViewById(R.id.rl_boxType).performClick();
		clickText(popup(), "中包");
		String time = pickNextYear(order);
		((EditText) order.findViewById(R.id.et_name)).setText("张");
		order.findViewById(R.id.tv_female).performClick();
		((EditText) order.findViewById(R.id.et_phone)).setText("13812345678");
		((EditText) order.findViewById(R.id.et_beizhu)).setText("靠窗");
		Screens.waitFor(() -> true);
		Screens.shot(order, "order");
		order.findViewById(R.id.tv_commit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirn).performClick();
		// peek, unlike getNextStartedActivity, leaves the started intent queued for Screens.next
		// to take.
		Screens.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);

		OrderStatusActivity status = Screens.next(order);
		Screens.shot(status, "order_status");
		View page = status.getWindow().getDecorView();
		assertEquals("星光KTV（福田店）", text(page, R.id.tv_ktvName));
		assertEquals(time, text(page, R.id.tv_orderDate));
		assertEquals("中包", text(page, R.id.tv_roomType));
		// The name "张" gets the suffix 女士 because tv_female was clicked.
		assertEquals("张女士", text(page, R.id.tv_orderUser));
		assertEquals("靠窗", text(page, R.id.tv_beizhu));
		// Back returns to the shop page beneath, which the system brings forward, closing the form.
		status.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		Intent back = shadowOf(status).getNextStartedActivity();
		assertEquals(KTVRoomHomeActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP with SINGLE_TOP reuses the shop page already on the stack instead of starting
		// a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

		main.findViewById(R.id.tabMe).performClick();
		// The me tab's view appears only after the tab switch, so rl_myYuding may be null until
		// then.
		Screens.waitFor(() -> main.findViewById(R.id.rl_myYuding) != null);
		main.findViewById(R.id.rl_myYuding).performClick();
		Activity orders = Screens.next(main);
		ListView rows = (ListView) orders.findViewById(R.id.listview);
		Screens.waitFor(() -> rows.getAdapter().getCount() > 1);
		View row = rows.getChildAt(0);
		assertEquals("星光KTV（福田店）", text(row, R.id.tv_ktv_name));
		// Name and phone are joined by two spaces in the row.
		assertEquals("张女士  13812345678", text(row, R.id.userInfo));
		// The server took the booking only with a sign over these values, and keeps the time sent.
		String listed = new SimpleDateFormat("MM月dd日 HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
		assertTrue(text(row, R.id.startTime).startsWith(listed));
	}

	@Test
	public void bookingFormStopsAPastTimeAnEmptyNameOrABadPhoneBeforeAnyRequest() throws Exception {
		OrderKTVActivity order = orderForm();
		// The popup opens at the current minute, which is not later than now: no time is taken.
		order.findViewById(R.id.rl_date).performClick();
		popup().findViewById(R.id.confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("选择的时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.rl_boxType).performClick();
		clickText(popup(), "小包");
		((EditText) order.findViewById(R.id.et_phone)).setText("1381234567");
		order.findViewById(R.id.tv_commit).performClick();
		// All three field errors are set by a single commit.
		assertEquals("请选择预定时间", error(order, R.id.tv_date));
		assertEquals("请填写您贵姓", error(order, R.id.et_name));
		assertEquals("请输入正确的手机号", error(order, R.id.et_phone));
		// No confirm dialog means the form never got to the point of sending.
		assertNull(ShadowDialog.getLatestDialog());

		pickNextYear(order);
		((EditText) order.findViewById(R.id.et_name)).setText("李");
		((EditText) order.findViewById(R.id.et_phone)).setText("13812345678");
		order.findViewById(R.id.tv_commit).performClick();
		// A valid phone clears the earlier error to null.
		assertNull(error(order, R.id.et_phone));
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}

	@Test
	public void aRefusedPastTimeIsNotBookedInPlaceOfTheShownOne() throws Exception {
		loggedIn();
		OrderKTVActivity order = orderForm();
		String time = pickNextYear(order);
		order.findViewById(R.id.rl_date).performClick();
		WheelView year = (WheelView) popup().findViewById(R.id.year);
		// Moves the wheel one year back from where the popup opens, giving a time the form
		// refuses.
		year.setCurrentItem(year.getCurrentItem() - 1);
		popup().findViewById(R.id.confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("选择的时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.rl_boxType).performClick();
		clickText(popup(), "小包");
		((EditText) order.findViewById(R.id.et_name)).setText("王");
		((EditText) order.findViewById(R.id.et_phone)).setText("13812345678");
		order.findViewById(R.id.tv_commit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirn).performClick();
		Screens.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		// The status page shows the earlier accepted time, not the refused one.
		assertEquals(time, text(Screens.next(order).getWindow().getDecorView(), R.id.tv_orderDate));
	}

	@Test
	public void distanceIsInTensOfMetresBelowAKilometreAndInKilometresAbove() {
		// The location stand-in's fix: 22.5431, 114.0579.
		shadowOf(Looper.getMainLooper()).idle();
		// 0.0030 degrees of latitude is about 333 m, shown as 330m; 0.0211 degrees is about 2.35
		// km, shown as 2.3km.
		assertEquals("330m", MapUtils.getinstance().getDistance("22.5461,114.0579"));
		assertEquals("2.3km", MapUtils.getinstance().getDistance("22.5642,114.0579"));
		// A location without a comma gives an empty string.
		assertEquals("", MapUtils.getinstance().getDistance("22.5461"));
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		// Gives null when the view has no error set, so callers can assert the error is gone.
		return error == null ? null : error.toString();
	}

	/** The booking form of the first shop, as its page opens it. */
	private static OrderKTVActivity orderForm() {
		// Gives the form the same shop id and name the first shop's page would pass it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderKTVActivity.class)
				.putExtra("shopId", 1).putExtra("shopName", "星光KTV（福田店）");
		return Robolectric.buildActivity(OrderKTVActivity.class, intent).setup().get();
	}

	/** Picks the same day and time next year in the date popup; gives the time the form sends. */
	private static String pickNextYear(OrderKTVActivity order) throws Exception {
		order.findViewById(R.id.rl_date).performClick();
		View wheels = popup();
		WheelView year = (WheelView) wheels.findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		wheels.findViewById(R.id.confirm).performClick();
		// The date label has a weekday between the date and the time; replacing it with one space
		// gives the "yyyy-MM-dd HH:mm" form that the status page shows.
		return text(order.getWindow().getDecorView(), R.id.tv_date).replaceAll("\\s+星期.\\s+", " ");
	}

	/** A registered user's home screen. */
	private static MainActivity loggedIn() throws Exception {
		// A bare activity serves only as the context for registering and logging in.
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		MugeServerImpl stub = MugeServerImpl.getInstance(a);
		String mobile = Screens.newMobile();
		// The nickname ends with the mobile's characters from index 7 on, the last four of an
		// 11-digit number.
		Screens.register(a, mobile, "订包" + mobile.substring(7), "男", "secret1");
		stub.login(mobile, "secret1", a);
		// MainActivity is built after login, so it opens as the registered user.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The first shop's page, opened from the shops tab. */
	private static KTVRoomHomeActivity firstShop(MainActivity main) throws Exception {
		ListView list = (ListView) shopsTab(main).findViewById(R.id.listview);
		Screens.waitFor(() -> list.getAdapter().getCount() > 4);
		// The view, position and id passed here reach the list's item click listener.
		list.performItemClick(list.getChildAt(0), 0, 0);
		KTVRoomHomeActivity shop = Screens.next(main);
		// The page fills its fields after loading, so the name is polled until it shows.
		Screens.waitFor(() -> "星光KTV（福田店）".equals(text(shop.getWindow().getDecorView(), R.id.ktv_name)));
		return shop;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses, and throws
		// NoSuchFieldException when the name is absent.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the shops tab and gives its view. */
	private static View shopsTab(MainActivity main) throws Exception {
		main.findViewById(R.id.tabYuding).performClick();
		// The fragment is added after the tab click, so its presence is polled before getView is
		// read.
		Screens.waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof YudingFragment));
		return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof YudingFragment).findFirst().get().getView();
	}

	private static View popup() {
		// Gives the content view of the most recently shown popup window, so the popup must
		// already be open.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Clicks the view under root that shows this text. */
	private static void clickText(View root, String text) {
		// The walk does not stop at the first match; every view under root showing this text is
		// clicked.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	private static String text(View row, int id) {
		// Throws if no view has this id or if the view is not a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
