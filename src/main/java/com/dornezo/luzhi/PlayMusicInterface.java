/*
 * The PLAY to STOP codes serve both as operate arguments and as the buttonState values the service
 * broadcasts. The STATE values are what getMediaPlayState returns.
 */
package com.dornezo.luzhi;

/**
 * PlayMusicService的binder提供给界面的操作
 */
public interface PlayMusicInterface {

	public static final int PLAY = 101;
	public static final int REPLAY = 102;
	public static final int PAUSE = 103;
	public static final int STOP = 104;

	/** 播放状态：正在播放 */
	public static final int STATE_PLAYING = 1;
	/** 播放状态：已暂停或已播完 */
	public static final int STATE_PAUSED = 0;
	/** 播放状态：停止，没有可播放的歌 */
	public static final int STATE_STOPPED = -1;

	/** 当前播放位置，单位为秒 */
	public int getMediaPlayCurrentSeconds();

	/** 跳到msec毫秒处 */
	public void playTo(int msec);

	public int getMediaPlayState();

	/** PLAY播放（换歌时从头开始），REPLAY从头播放，PAUSE在暂停和播放间切换，STOP停止 */
	public void operate(Music music, int operation);
}
