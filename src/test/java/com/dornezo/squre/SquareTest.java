/*
 * Adds SquareFragment to a bare FragmentActivity with commitNow, so the fragment's view exists as
 * soon as the call returns. The test checks the header title and that the pull-to-refresh list's
 * adapter wraps a SquareAdapter. It then builds a SquareAdapter over one hand-made SquareItem and
 * checks the row it draws: the five texts, the face image loaded from the item's URL, and that a
 * passed convert view is reused.
 */
package com.dornezo.squre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.Screens;
import com.dornezo.main.SquareFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The square: its title and song list, and a row of that list with the singer's face from the image host. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

	@Before
	public void setUp() throws Exception {
		// Clears the shared test state before each test.
		Screens.reset();
	}

	@Test
	public void showsTheSquareListAndItsRows() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SquareFragment square = new SquareFragment();
		// commitNow runs the transaction at once, so getView below is not null.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, square).commitNow();
		View view = square.getView();
		assertEquals("广场", ((TextView) view.findViewById(R.id.menu_head_middle_tv)).getText().toString());
		ListView list = ((PullToRefreshListView) view.findViewById(R.id.pullToRefreshListview)).getRefreshableView();
		// Because the list has header views, it wraps its adapter in a HeaderViewListAdapter; the
		// square's own adapter is reached through getWrappedAdapter.
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof SquareAdapter);

		ArrayList<SquareItem> items = new ArrayList<SquareItem>();
		// By the asserts below, the arguments are the face URL, nickname, song name, listen count
		// 12, flower count 3 and comment count 5.
		items.add(new SquareItem("http://m.service.example/img/square1.png", "麦霸小美", "夜空的歌", 12, 3, 5));
		SquareAdapter adapter = new SquareAdapter(host, items);
		View row = adapter.getView(0, null, list);
		assertEquals("夜空的歌", text(row, R.id.tv_pushSongName));
		assertEquals("麦霸小美", text(row, R.id.tv_nickName));
		// Each count is drawn with its label in front, for example 12 as "收听12".
		assertEquals("收听12", text(row, R.id.tv_listenTimes));
		assertEquals("鲜花3", text(row, R.id.tv_flowerCount));
		assertEquals("评论5", text(row, R.id.tv_commentCount));
		final ImageView face = (ImageView) row.findViewById(R.id.iv_face);
		// The face is fetched from its URL off the main thread, so the test waits until the
		// ImageView has a drawable.
		Screens.waitFor(() -> face.getDrawable() != null);
		// Passing the row back as convertView must return the same view, filled in place rather
		// than inflated anew.
		assertSame(row, adapter.getView(0, row, list));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
