/*
 * Drives a song's detail page against a PlayMusicService whose MediaPlayer is shadowed with a
 * 25-second clip, stepping the main looper by set amounts to check play, pause, seek, lyric
 * highlighting and that leaving stops playback. A second test leaves before the service connects
 * and checks that no play broadcast goes out. A third checks that an unknown song yields neither a
 * lyric nor a lyric file. Helpers read view text and find the highlighted lyric line by its
 * colour.
 */
package com.dornezo.musicdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.Screens;
import com.dornezo.application.MugeApplication;
import com.dornezo.lrc.LyricDownloadManager;
import com.dornezo.lrc.LyricSentence;
import com.dornezo.luzhi.Music;
import com.dornezo.luzhi.PlayMusicInterface;
import com.dornezo.luzhi.PlayMusicService;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A song's page: it plays through PlayMusicService, fetches the song's lyric from the server and follows the playback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicDetailTest {
	/**
	 * The same address goes into the song's intent and into ShadowMediaPlayer's media info, so the
	 * shadowed player can find a clip for it.
	 */
	private static final String URL = "http://m.service.example/files/song1.mp3";

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	@Test
	public void playsPausesSeeksAndShowsTheLyricLineOfTheTime() throws Exception {
		// Registered before the activity is built, so the page's bind call receives this service's
		// binder.
		PlayMusicInterface binder = bindService();
		ActivityController<MusicDetailActivity> controller = Robolectric.buildActivity(MusicDetailActivity.class, song()).setup();
		final MusicDetailActivity activity = controller.get();
		assertEquals("夜空的歌", text(activity, R.id.tv_songName));
		// The song's duration is passed as "25000" milliseconds, which shows as 00:25.
		assertEquals("00:25", text(activity, R.id.tv_totalPlayTime));

		idle(500);
		assertEquals(PlayMusicInterface.STATE_PLAYING, binder.getMediaPlayState());
		final ListView lyric = (ListView) activity.findViewById(R.id.lyricshow);
		// The fetched lyric holds six lines.
		Screens.waitFor(() -> lyric.getAdapter().getCount() == 6);
		assertTrue(new File(MugeApplication.lrcPath, "夜空的歌.lrc").exists());

		// About 9.5 s of looper time have passed since the page opened, so the clock shows 00:09
		// and the seek bar, counted in seconds, reads 9.
		idle(9000);
		assertEquals("00:09", text(activity, R.id.tv_currentPlayTime));
		assertEquals(9, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
		assertEquals("我们一起唱到天明", currentLine(activity, lyric));
		Screens.shot(activity, "music_detail");

		activity.findViewById(R.id.iv_play).performClick();
		// While paused, five more seconds pass and the clock must stay at 00:09.
		idle(5000);
		assertEquals(PlayMusicInterface.STATE_PAUSED, binder.getMediaPlayState());
		assertEquals("00:09", text(activity, R.id.tv_currentPlayTime));
		activity.findViewById(R.id.iv_play).performClick();
		assertEquals(PlayMusicInterface.STATE_PLAYING, binder.getMediaPlayState());

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
		// Setting progress alone does not move playback; calling onStopTrackingTouch stands in for
		// the user letting go of the thumb at 20 s.
		seekBar.setProgress(20);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		idle(2000);
		// The exact second depends on when the seek lands, so only the tens digit is checked.
		assertTrue(text(activity, R.id.tv_currentPlayTime).startsWith("00:2"));
		// At about 20 s the last of the six lines, index 5, is the highlighted one.
		assertEquals(5, indexOfCurrentLine(activity, lyric));

		activity.findViewById(R.id.iv_back).performClick();
		assertTrue(activity.isFinishing());
		controller.destroy();
		assertEquals(PlayMusicInterface.STATE_STOPPED, binder.getMediaPlayState());
	}

	@Test
	public void leavingAtOnceLeavesNothingPlaying() throws Exception {
		// No binder is registered here, so the page must connect through Robolectric's real
		// service binding.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(25000, 0));
		// The service is bound as on a device: a connection given up before it arrives is never delivered.
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			// Opened and left before it is drawn: the service has not connected yet.
			ActivityController<MusicDetailActivity> controller = Robolectric.buildActivity(MusicDetailActivity.class, song()).create().start().resume();
			controller.get().findViewById(R.id.iv_back).performClick();
			// Running the rest of the lifecycle, then idling, gives any late connection or posted
			// work the chance to start playback.
			controller.pause().stop().destroy();
			idle(1000);
		} finally {
			System.clearProperty("robolectric.bindRealServices");
		}
		// Every broadcast sent during the test is checked; none may ask for play.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse(sent.getIntExtra("buttonState", 0) == PlayMusicInterface.PLAY);
		}
	}

	@Test
	public void unknownSongHasNoLyric() throws Exception {
		// The manager is used directly, with no page involved.
		LyricDownloadManager manager = new LyricDownloadManager(RuntimeEnvironment.getApplication());
		assertNull(manager.searchLyricFromWeb("没有这首歌", "麦霸小美", "没有这首歌"));
		assertFalse(new File(MugeApplication.lrcPath, "没有这首歌.lrc").exists());
	}

	private static Intent song() {
		// Name, singer, duration in milliseconds as a string, and the clip's address.
		return new Intent(RuntimeEnvironment.getApplication(), MusicDetailActivity.class)
				.putExtra("music", new Music("夜空的歌", "麦霸小美", "25000", URL));
	}

	/** The service that the page binds, serving the song's file; gives its binder. */
	private static PlayMusicInterface bindService() {
		// MediaInfo takes a 25000 ms duration and a zero preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(25000, 0));
		PlayMusicService service = Robolectric.buildService(PlayMusicService.class).create().get();
		// Any bindService call for this component now receives the service's binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PlayMusicService.class), service.onBind(null));
		return (PlayMusicInterface) service.onBind(null);
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by the given time, running every task that falls
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(MusicDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The line shown in the app's colour. */
	private static int indexOfCurrentLine(MusicDetailActivity activity, ListView lyric) {
		// Stays -1 when no line has the colour; the assertion below fails if a second line has it.
		int current = -1;
		for (int i = 0; i < lyric.getAdapter().getCount(); i++) {
			// Passing null builds a fresh view for each position, so the line's colour comes from
			// the adapter's current state.
			TextView line = (TextView) lyric.getAdapter().getView(i, null, lyric);
			if (line.getCurrentTextColor() == activity.getResources().getColor(R.color.app_text_color)) {
				assertEquals(-1, current);
				current = i;
			}
		}
		return current;
	}

	private static String currentLine(MusicDetailActivity activity, ListView lyric) {
		// Expects exactly one highlighted line.
		return ((LyricSentence) lyric.getAdapter().getItem(indexOfCurrentLine(activity, lyric))).getContentText();
	}
}
