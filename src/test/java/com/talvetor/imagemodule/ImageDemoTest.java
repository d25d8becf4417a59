/*
 * Drives the demo activity under Robolectric and records every text its label takes through a
 * TextWatcher. It clicks the button, waits until the label reads Finish, then checks the first
 * texts in order and that the image view now holds a bitmap before calling Screens.shot. Native
 * graphics mode makes Robolectric use real Android graphics for the bitmap.
 */
package com.talvetor.imagemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** ImageLoader's demo screen: its button loads the sample image from its host, its text follows the load. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDemoTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	@Test
	public void theButtonLoadsTheImageAndTheTextFollowsTheLoad() throws Exception {
		final MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView text = (TextView) demo.findViewById(R.id.textView1);
		final ImageView image = (ImageView) demo.findViewById(R.id.imageView1);
		final List<String> shown = new ArrayList<String>();
		// The watcher is added only after setup, so shown holds just the changes made after the
		// click, not the layout's initial text.
		text.addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(android.text.Editable s) {
				shown.add(s.toString());
			}
		});

		demo.findViewById(R.id.button1).performClick();
		// This blocks until the final text appears, so shown already holds the start and progress
		// entries when the assertions read them.
		Screens.waitFor(() -> "Finish".equals(text.getText().toString()));
		assertEquals("start", shown.get(0));
		// Only the second entry is checked for the progress prefix; entries after it are not
		// checked.
		assertTrue(shown.get(1).startsWith("Progress:"));
		// The cast needs the loaded drawable to be a BitmapDrawable; any other type fails with
		// ClassCastException rather than an assertion error.
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		Screens.shot(demo, "image_demo");
	}
}
