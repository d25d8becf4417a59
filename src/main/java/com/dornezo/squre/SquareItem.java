/*
 * Value for one square-feed row: all six fields are set once by the constructor and read by
 * SquareAdapter through getters, and nothing here parses JSON.
 */
package com.dornezo.squre;

/**
 * 广场上的一首歌：演唱者头像和昵称、歌名、收听、鲜花和评论数
 */
public class SquareItem {

	private String avatar;
	private String nickname;
	private String songName;
	private int listenTimes;
	private int flowerCount;
	private int commentCount;

	/**
	 * The three ints have the same type, so the compiler cannot catch a swap; pass listen, flower
	 * and comment counts in that order.
	 */
	public SquareItem(String avatar, String nickname, String songName, int listenTimes,
			int flowerCount, int commentCount) {
		this.avatar = avatar;
		this.nickname = nickname;
		this.songName = songName;
		this.listenTimes = listenTimes;
		this.flowerCount = flowerCount;
		this.commentCount = commentCount;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSongName() {
		return songName;
	}

	public int getListenTimes() {
		return listenTimes;
	}

	public int getFlowerCount() {
		return flowerCount;
	}

	public int getCommentCount() {
		return commentCount;
	}
}
