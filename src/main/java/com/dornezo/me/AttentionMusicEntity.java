/*
 * Plain holder for one followed song that MyAttentionAdapter shows: cover image address, song
 * name, flower count (flow) and listener count, filled through setters with no parsing of its own.
 */
package com.dornezo.me;

// 我关注的作品
public class AttentionMusicEntity {
	private String imageUrl;
	private String musicName;
	private int flow;
	private int listener;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getListener() {
		return listener;
	}

	public void setListener(int listener) {
		this.listener = listener;
	}
}
