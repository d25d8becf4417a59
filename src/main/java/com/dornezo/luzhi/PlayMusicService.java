/*
 * Keeps one MediaPlayer, the Music it was opened for, a prepared flag and a state, all shared by
 * the binder methods and the player callbacks. Opening prepares asynchronously, so start only
 * marks the state as playing until onPrepared starts the player. release resets every field to
 * stopped.
 */
package com.dornezo.luzhi;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * 用MediaPlayer播放歌曲，每次状态变化发送广播"com.huahuaban.changePlayMusicButtonState"，
 * 其buttonState为变化后的状态（PLAY、REPLAY、PAUSE、STOP）
 */
public class PlayMusicService extends Service {

	private MediaPlayer mediaPlayer;
	private Music music;
	private boolean prepared;
	private int state = PlayMusicInterface.STATE_STOPPED;

	@Override
	public IBinder onBind(Intent intent) {
		return new MusicBinder();
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private class MusicBinder extends Binder implements PlayMusicInterface {

		@Override
		public int getMediaPlayCurrentSeconds() {
			return prepared ? mediaPlayer.getCurrentPosition() / 1000 : 0;
		}

		@Override
		public void playTo(int msec) {
			if (prepared)
				mediaPlayer.seekTo(msec);
		}

		@Override
		public int getMediaPlayState() {
			return state;
		}

		@Override
		public void operate(Music music, int operation) {
			switch (operation) {
			case PLAY:
				// Songs are compared by reference: the same object resumes the current player,
				// while any other object, even one with equal fields, is opened afresh.
				if (mediaPlayer == null || music != PlayMusicService.this.music)
					open(music);
				start(PLAY);
				break;
			case REPLAY:
				if (mediaPlayer == null || music != PlayMusicService.this.music)
					open(music);
				// The seek is skipped on a player that is still preparing; a freshly prepared
				// player starts at the beginning anyway.
				playTo(0);
				start(REPLAY);
				break;
			case PAUSE:
				if (state == STATE_PLAYING) {
					if (prepared)
						mediaPlayer.pause();
					state = STATE_PAUSED;
					sendState(PAUSE);
				} else if (state == STATE_PAUSED) {
					start(PLAY);
				}
				break;
			case STOP:
				release();
				sendState(STOP);
				break;
			}
		}
	}

	private void open(Music music) {
		release();
		this.music = music;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				// The player starts only if playing was requested while it was preparing. A PAUSE
				// during preparation leaves the player prepared but silent.
				if (state == PlayMusicInterface.STATE_PLAYING)
					mp.start();
			}
		});
		// 播完后停在末尾，算作暂停，再次PAUSE从头播放
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				state = PlayMusicInterface.STATE_PAUSED;
				sendState(PlayMusicInterface.PAUSE);
			}
		});
		try {
			mediaPlayer.setDataSource(music.getUrl());
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e("PlayMusicService", "cannot play " + music.getUrl(), e);
			// After a failed open the player is null, so the following start returns early and no
			// state is broadcast.
			release();
		}
	}

	/** 开始播放，还在准备时准备好后开始 */
	private void start(int buttonState) {
		if (mediaPlayer == null)
			return;
		state = PlayMusicInterface.STATE_PLAYING;
		if (prepared)
			mediaPlayer.start();
		sendState(buttonState);
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		music = null;
		prepared = false;
		state = PlayMusicInterface.STATE_STOPPED;
	}

	private void sendState(int buttonState) {
		Intent intent = new Intent("com.huahuaban.changePlayMusicButtonState");
		// Limiting the broadcast to this package delivers it only to the app's own receivers.
		intent.setPackage(getPackageName());
		intent.putExtra("buttonState", buttonState);
		sendBroadcast(intent);
	}
}
