/*
 * Immutable pair of a start time and a text; LyricLoadHelper creates one per time tag and sorts
 * them by time.
 */
package com.dornezo.lrc;

/**
 * 一句歌词及其开始时间（毫秒）
 */
public class LyricSentence {

	private final long startTime;
	private final String contentText;

	public LyricSentence(long startTime, String contentText) {
		this.startTime = startTime;
		this.contentText = contentText;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getContentText() {
		return contentText;
	}
}
