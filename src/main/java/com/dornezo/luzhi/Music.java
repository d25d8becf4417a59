/*
 * Immutable song description. PlayMusicService compares Music objects by reference, so a different
 * object with the same fields reopens the player.
 */
package com.dornezo.luzhi;

import java.io.Serializable;

/**
 * 一首歌：歌名、歌手、时长（毫秒数的字符串）和播放地址（本地文件路径或网络地址）
 */
public class Music implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String artist;
	private String duration;
	private String url;

	/**
	 * No value is checked here; url is passed unchanged to MediaPlayer.setDataSource at play time.
	 */
	public Music(String title, String artist, String duration, String url) {
		this.title = title;
		this.artist = artist;
		this.duration = duration;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getDuration() {
		return duration;
	}

	public String getUrl() {
		return url;
	}
}
