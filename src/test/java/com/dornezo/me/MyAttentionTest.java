/*
 * Opens the followed-songs screen under Robolectric and checks that it lays five items out in a
 * three-column grid, that a cell shows a song's name, flower count and listener count, and that
 * every laid-out cell ends up with a cover image.
 */
package com.dornezo.me;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The grid of followed songs: five cells, each with its cover from the image host, its name, flowers and listeners. */
@RunWith(RobolectricTestRunner.class)
public class MyAttentionTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	@Test
	public void showsTheSongsInAGridOfThree() throws Exception {
		MyAttentionActivity activity = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
		assertEquals(5, grid.getAdapter().getItemCount());
		assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		// Position 2 is the third item, the last cell of the first row when the span is three.
		View third = grid.getLayoutManager().findViewByPosition(2);
		assertEquals("ceshi2", ((TextView) third.findViewById(R.id.tv_musicName)).getText().toString());
		// Each count is shown as its label, a space and the number.
		assertEquals("送花 10", ((TextView) third.findViewById(R.id.tv_flow)).getText().toString());
		assertEquals("收听 20", ((TextView) third.findViewById(R.id.tv_lintener)).getText().toString());
		// Only children currently laid out are checked; the condition is false while any of their
		// covers still has no drawable.
		Screens.waitFor(() -> {
			for (int i = 0; i < grid.getChildCount(); i++)
				if (((ImageView) grid.getChildAt(i).findViewById(R.id.iv_musicIcon)).getDrawable() == null)
					return false;
			return true;
		});
	}
}
