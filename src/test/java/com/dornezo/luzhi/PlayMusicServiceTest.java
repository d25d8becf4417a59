/*
 * Tests PlayMusicService through the PlayMusicInterface that its onBind returns, with
 * Robolectric's ShadowMediaPlayer given either media info or an exception for the song's path.
 * After each operate call, assertState checks two things together: the binder's reported state,
 * and the action and buttonState extra of the last broadcast sent. idle advances the main looper's
 * clock, which moves the shadow player's position and lets completion happen.
 */
package com.dornezo.luzhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The states of the music service, as its binder reports them and its broadcasts tell them. */
@RunWith(RobolectricTestRunner.class)
public class PlayMusicServiceTest {
	/**
	 * getUrl is the data source that addMediaInfo and addException register against, so it must
	 * match what the service hands to the player.
	 */
	private static final Music SONG = new Music("夜空的歌", "麦霸小美", "10000", "/sdcard/song.mp3");

	/**
	 * A field initializer runs for each test instance, so every test gets a newly created service
	 * and binder.
	 */
	private final PlayMusicInterface binder = (PlayMusicInterface) Robolectric
			.buildService(PlayMusicService.class).create().get().onBind(null);

	@Test
	public void playPauseReplayCompleteAndStop() {
		// MediaInfo takes the duration and the preparation delay: a 10000 ms song that takes 100
		// ms to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG.getUrl()), new ShadowMediaPlayer.MediaInfo(10000, 100));
		assertEquals(PlayMusicInterface.STATE_STOPPED, binder.getMediaPlayState());

		binder.operate(SONG, PlayMusicInterface.PLAY);
		assertState(PlayMusicInterface.STATE_PLAYING, PlayMusicInterface.PLAY);
		// 3100 ms of looper time, which includes the 100 ms preparation, reads as 3 whole seconds.
		idle(3100);
		assertEquals(3, binder.getMediaPlayCurrentSeconds());

		binder.operate(SONG, PlayMusicInterface.PAUSE);
		assertState(PlayMusicInterface.STATE_PAUSED, PlayMusicInterface.PAUSE);
		idle(2000);
		// While paused the position does not advance, so 2000 ms later it still reads 3.
		assertEquals(3, binder.getMediaPlayCurrentSeconds());
		// PAUSE acts as a toggle: sent while paused, it resumes playback, and the broadcast button
		// state goes back to PLAY.
		binder.operate(SONG, PlayMusicInterface.PAUSE);
		assertState(PlayMusicInterface.STATE_PLAYING, PlayMusicInterface.PLAY);

		binder.operate(SONG, PlayMusicInterface.REPLAY);
		assertState(PlayMusicInterface.STATE_PLAYING, PlayMusicInterface.REPLAY);
		idle(1000);
		// REPLAY restarts from the beginning, so 1000 ms later the position reads 1.
		assertEquals(1, binder.getMediaPlayCurrentSeconds());

		// At the end the song counts as paused; PAUSE plays it again.
		idle(10000);
		assertState(PlayMusicInterface.STATE_PAUSED, PlayMusicInterface.PAUSE);
		binder.operate(SONG, PlayMusicInterface.PAUSE);
		assertState(PlayMusicInterface.STATE_PLAYING, PlayMusicInterface.PLAY);

		binder.operate(SONG, PlayMusicInterface.STOP);
		assertState(PlayMusicInterface.STATE_STOPPED, PlayMusicInterface.STOP);
		// STOP resets the reported position to 0.
		assertEquals(0, binder.getMediaPlayCurrentSeconds());
	}

	@Test
	public void aSongThatCannotBeReadLeavesTheServiceStopped() {
		// addException makes setting this data source throw the given IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(SONG.getUrl()), new IOException("no such file"));
		binder.operate(SONG, PlayMusicInterface.PLAY);
		assertEquals(PlayMusicInterface.STATE_STOPPED, binder.getMediaPlayState());
		// PAUSE does not resume a song that never started; the state stays STOPPED.
		binder.operate(SONG, PlayMusicInterface.PAUSE);
		assertEquals(PlayMusicInterface.STATE_STOPPED, binder.getMediaPlayState());
		assertEquals(0, binder.getMediaPlayCurrentSeconds());
	}

	private void assertState(int state, int buttonState) {
		assertEquals(state, binder.getMediaPlayState());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, so a state change must send its broadcast before
		// operate returns or the looper is idled.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.huahuaban.changePlayMusicButtonState", last.getAction());
		assertEquals(buttonState, last.getIntExtra("buttonState", 0));
	}

	private static void idle(long ms) {
		// idleFor advances the paused main looper's clock by ms and runs everything that falls due
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
