/*
 * Drives the points-exchange screens under Robolectric for a user newly registered from the main
 * activity's me tab. openExchange waits until the goods grid holds its four goods, then returns
 * the list screen. openGood clicks a grid cell and returns the detail screen that the click
 * starts. The first test spends points on one good and follows that exchange through the exchange
 * history, its barcode dialog and the score history. The second test checks a refusal made on the
 * phone, and then a refusal from the server after points are spent through the server layer
 * directly.
 */
package com.dornezo.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.Screens;
import com.dornezo.main.MainActivity;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.web.WebViewActivity;
import com.dornezo.widget.CustomBarcodeDialog;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Points exchange from the me tab: goods grid, a good's page, exchange and score history, the score rule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** Starts the app, registers a user (200 points) through its server layer and opens the exchange from the me tab. */
	private static ExchangeGoodsListActivity openExchange() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// substring(7) keeps the characters from index 7 on, so for an 11-digit number the
		// nickname is a fixed prefix plus the number's last four digits.
		String mobile = Screens.newMobile();
		Screens.register(main, mobile, "兑换" + mobile.substring(7), "男", "secret1");
		main.findViewById(R.id.tabMe).performClick();
		// The exchange-count row turning visible shows that the me tab has loaded the registered
		// user, so the exchange row is clicked only after that.
		Screens.waitFor(() -> main.findViewById(R.id.my_exchangeCount).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.rl_myExchange).performClick();
		ExchangeGoodsListActivity list = Screens.next(main);
		// The grid is filled asynchronously, so this polls until the adapter reports exactly four
		// goods; callers can then click any of positions 0 to 3.
		Screens.waitFor(() -> grid(list).getCount() == 4);
		return list;
	}

	private static AdapterView<?> grid(Activity a) {
		// PullToRefreshGridView wraps the real grid, and getRefreshableView gives the inner
		// AdapterView whose count and item clicks the tests use.
		return ((PullToRefreshGridView) a.findViewById(R.id.pullToRefreshGridview)).getRefreshableView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ExchangeGoodsDetailActivity openGood(ExchangeGoodsListActivity list, int position) throws Exception {
		// With a null view and id 0, performItemClick only fires the grid's item-click listener
		// for that position; Screens.next then builds the detail activity that the click started.
		grid(list).performItemClick(null, position, 0);
		return Screens.next(list);
	}

	@Test
	public void exchangesAGoodAndListsItWithItsCodeAndScoreRecords() throws Exception {
		ExchangeGoodsListActivity list = openExchange();
		// The balance starts at 200, so the 100-point good at position 0 is affordable and leaves
		// 200 − 100 = 100, as checked after the exchange.
		assertEquals("200", text(list, R.id.tv_totalCoinNum));
		Screens.shot(list, "exchange_goods");

		ExchangeGoodsDetailActivity fruit = openGood(list, 0);
		assertEquals("果盘一份", text(fruit, R.id.tv_name));
		assertEquals("100积分", text(fruit, R.id.tv_score));
		fruit.findViewById(R.id.bt_exchange).performClick();
		Screens.waitFor(() -> "兑换成功，请至服务台领取".equals(ShadowToast.getTextOfLatestToast()));
		// The tip on the same detail screen already shows the reduced balance, without the screen
		// being reopened.
		assertEquals("我的积分：100", text(fruit, R.id.tv_tip));
		Screens.shot(fruit, "exchange_detail");

		list.findViewById(R.id.tv_exchangeHistory).performClick();
		ExchangeHistoryActivity history = Screens.next(list);
		final ListView records = ((PullToRefreshListView) history.findViewById(R.id.pullToRefreshListview)).getRefreshableView();
		// The history fills asynchronously with three adapter entries, and position 1 is the new
		// exchange: both its barcode and its good name are checked below.
		Screens.waitFor(() -> records.getAdapter().getCount() == 3);
		Screens.shot(history, "exchange_history");
		records.performItemClick(null, 1, 0);
		// getLatestDialog returns the dialog created last, so it is a CustomBarcodeDialog only if
		// the item click opened one.
		final Dialog code = ShadowDialog.getLatestDialog();
		assertTrue(code instanceof CustomBarcodeDialog && code.isShowing());
		// The barcode image is set after the dialog shows, so this polls until the ImageView has a
		// drawable.
		Screens.waitFor(() -> ((ImageView) code.findViewById(R.id.iv_barcode)).getDrawable() != null);
		code.dismiss();
		// A null convertView makes the adapter build a fresh row with its click listeners
		// attached, so the name view can be clicked without the row being laid out on screen.
		View row = records.getAdapter().getView(1, null, records);
		row.findViewById(R.id.tv_goodsName).performClick();
		final ExchangeGoodsDetailActivity good = Screens.next(history);
		Screens.waitFor(() -> "果盘一份".equals(text(good, R.id.tv_name)));

		list.findViewById(R.id.ll_jifen).performClick();
		ScoreHistoryActivity scores = Screens.next(list);
		final ListView lines = ((PullToRefreshListView) scores.findViewById(R.id.pullToRefreshListview)).getRefreshableView();
		// Position 1 is the newest entry (the exchange, −100) and position 2 the +200 that matches
		// the starting balance.
		Screens.waitFor(() -> lines.getAdapter().getCount() == 4);
		Screens.shot(scores, "score_history");
		View newest = lines.getAdapter().getView(1, null, lines);
		assertEquals("兑换果盘一份", ((TextView) newest.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("-100", ((TextView) newest.findViewById(R.id.tv_score)).getText().toString());
		assertEquals("+200", ((TextView) lines.getAdapter().getView(2, null, lines).findViewById(R.id.tv_score)).getText().toString());

		list.findViewById(R.id.iv_scoreRule).performClick();
		// getNextStartedActivity pops the intent the click queued, so the score-rule page is
		// checked by its class and extras without being launched.
		Intent rule = shadowOf(list).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), rule.getComponent().getClassName());
		assertEquals("http://exchange-site.example/m/score_rule", rule.getStringExtra("url"));
		assertEquals("积分规则", rule.getStringExtra("title"));
	}

	@Test
	public void tooFewPointsAreRefusedOnThePhoneAndByTheServer() throws Exception {
		ExchangeGoodsListActivity list = openExchange();
		// The good at position 1 costs more than the 200 points the screen holds, so the refusal
		// comes from the phone: a toast appears and no dialog is left showing.
		ExchangeGoodsDetailActivity beer = openGood(list, 1);
		beer.findViewById(R.id.bt_exchange).performClick();
		Screens.waitFor(() -> "积分不足，无法兑换".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		// Points spent elsewhere: the phone still shows 200, the server has none left.
		MugeServerImpl stub = MugeServerImpl.getInstance(list);
		stub.exchangeGoods(1);
		stub.exchangeGoods(1);
		// The 100-point good now passes the phone's check against 200, so the refusal toast that
		// follows comes from the server.
		ExchangeGoodsDetailActivity fruit = openGood(list, 0);
		fruit.findViewById(R.id.bt_exchange).performClick();
		Screens.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		// The refused exchange leaves the displayed balance at its cached 200.
		assertEquals("我的积分：200", text(fruit, R.id.tv_tip));
	}
}
