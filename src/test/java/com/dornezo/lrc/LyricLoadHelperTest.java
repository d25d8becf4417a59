/*
 * Tests LyricLoadHelper by writing lyric text as UTF-8 to a file in the app's files directory and
 * loading it with a listener that records what it reports. loaded keeps the list passed to
 * onLyricLoaded, and changes collects, in order, each index passed to onLyricSentenceChanged. The
 * tests then check the sorted start times and texts, the indices reported as notifyTime moves back
 * and forth, and what a load of an absent file reports.
 */
package com.dornezo.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading an .lrc file and finding the line for a playing time. */
@RunWith(RobolectricTestRunner.class)
public class LyricLoadHelperTest {
	/**
	 * Null until onLyricLoaded runs; the missing-file test asserts on its value after a second
	 * load.
	 */
	private List<LyricSentence> loaded;
	/**
	 * Only the indices that onLyricSentenceChanged sends, in call order; indices delivered through
	 * onLyricLoaded are not recorded here.
	 */
	private final List<Integer> changes = new ArrayList<Integer>();

	private LyricLoadHelper load(String lrc) throws Exception {
		// The same file name is used on every call, so a later load in one test overwrites the
		// earlier text.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "test.lrc");
		Files.write(file.toPath(), lrc.getBytes(StandardCharsets.UTF_8));
		LyricLoadHelper helper = new LyricLoadHelper();
		helper.setLyricListener(new LyricLoadHelper.LyricListener() {
			@Override
			public void onLyricLoaded(List<LyricSentence> lyrics, int indexOfCurSentence) {
				loaded = lyrics;
			}

			@Override
			public void onLyricSentenceChanged(int indexOfCurSentence) {
				changes.add(indexOfCurSentence);
			}
		});
		helper.loadLyric(file.getPath());
		return helper;
	}

	@Test
	public void linesAreSortedByTimeWithEveryTagOfALine() throws Exception {
		// Worked: [00:01.5] gives 1500 ms, [00:05] gives 5000, [00:10.25] gives 10250 and
		// [01:02.123] gives 62 s + 123 ms = 62123. The BOM, the [ti:] tag and the line with no
		// time yield no sentence, and the line with two tags yields one entry per tag, which makes
		// four entries in time order.
		load("\uFEFF[ti:歌名]\n[00:01.5]一\n[00:10.25][01:02.123]副歌\n[00:05]二\n没有时间的行\n");
		long[] times = { 1500, 5000, 10250, 62123 };
		String[] texts = { "一", "二", "副歌", "副歌" };
		assertEquals(4, loaded.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(times[i], loaded.get(i).getStartTime());
			assertEquals(texts[i], loaded.get(i).getContentText());
		}
	}

	@Test
	public void theLineOfATimeIsTheLastThatHasStarted() throws Exception {
		// Trace: 1000 and 4999 keep index 0 (the time is before the first line or within it), 5000
		// reports 1, 8000 stays at 1, 60000 reports 2, and going back to 2000 reports 0.
		LyricLoadHelper helper = load("[00:02.00]一\n[00:05.00]二\n[00:09.00]三\n");
		helper.notifyTime(1000);
		helper.notifyTime(4999);
		helper.notifyTime(5000);
		helper.notifyTime(8000);
		helper.notifyTime(60000);
		helper.notifyTime(2000);
		// Only changes are told: before the first line and within it the first line stays current.
		assertEquals(java.util.Arrays.asList(1, 2, 0), changes);
	}

	@Test
	public void aMissingFileLoadsNoLyric() throws Exception {
		LyricLoadHelper helper = load("[00:01.00]一\n");
		// The first load set loaded to a list, so it is null afterwards only if the failed load
		// reports null lyrics through onLyricLoaded; after that, notifyTime reports no change.
		helper.loadLyric(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.lrc").getPath());
		assertNull(loaded);
		helper.notifyTime(5000);
		assertEquals(0, changes.size());
	}
}
