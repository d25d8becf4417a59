/*
 * Parses a lyric file into time-ordered sentences and keeps them with a current index. It tells a
 * listener when loading finishes and when the playback time moves into another sentence.
 */
package com.dornezo.lrc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取.lrc歌词文件（"[mm:ss.xx]歌词"，一行可有多个时间标签），按播放时间找出当前句
 */
public class LyricLoadHelper {

	public interface LyricListener {
		/** 歌词加载完成，读取失败时lyrics为null */
		public void onLyricLoaded(List<LyricSentence> lyrics, int indexOfCurSentence);

		public void onLyricSentenceChanged(int indexOfCurSentence);
	}

	/**
	 * Matches minutes, seconds and an optional fraction after a dot or colon; tags without digits,
	 * such as title metadata, do not match.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	private List<LyricSentence> mLyricSentences = new ArrayList<LyricSentence>();
	private int mIndexOfCurrentSentence;
	private LyricListener mLyricListener;

	public void setLyricListener(LyricListener listener) {
		mLyricListener = listener;
	}

	public void loadLyric(String lyricPath) {
		List<LyricSentence> sentences = null;
		if (lyricPath != null) {
			try {
				sentences = parse(lyricPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// On failure or a null path the listener gets null, but the kept list is empty, so
		// notifyTime never fails.
		mLyricSentences = sentences == null ? new ArrayList<LyricSentence>() : sentences;
		mIndexOfCurrentSentence = 0;
		if (mLyricListener != null)
			mLyricListener.onLyricLoaded(sentences, mIndexOfCurrentSentence);
	}

	private static List<LyricSentence> parse(String lyricPath) throws IOException {
		List<LyricSentence> sentences = new ArrayList<LyricSentence>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(lyricPath), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("\uFEFF"))
					line = line.substring(1);
				Matcher m = TIME_TAG.matcher(line);
				List<Long> times = new ArrayList<Long>();
				int end = 0;
				// Only tags that follow one another from the start of the line count. A line with
				// no leading tag adds nothing, and a later tag stays part of the text.
				while (m.find() && m.start() == end) {
					String fraction = m.group(3) == null ? "0" : m.group(3);
					times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000
							+ Long.parseLong(fraction) * 1000 / (long) Math.pow(10, fraction.length()));
					end = m.end();
				}
				String text = line.substring(end).trim();
				// One sentence is added per tag, so [00:10][00:40]text repeats the text at 10000
				// and 40000.
				for (Long time : times)
					sentences.add(new LyricSentence(time, text));
			}
		} finally {
			reader.close();
		}
		// The sort is stable, so sentences with equal times keep their file order.
		Collections.sort(sentences, new Comparator<LyricSentence>() {
			@Override
			public int compare(LyricSentence a, LyricSentence b) {
				return Long.compare(a.getStartTime(), b.getStartTime());
			}
		});
		return sentences;
	}

	/** 播放到millisecond毫秒时，当前句为开始时间不晚于它的最后一句（之前则为第一句） */
	public void notifyTime(int millisecond) {
		int index = 0;
		// Scans from the start: with start times 0, 12500 and 63000, a time of 20000 gives index
		// 1.
		while (index + 1 < mLyricSentences.size()
				&& mLyricSentences.get(index + 1).getStartTime() <= millisecond)
			index++;
		if (!mLyricSentences.isEmpty() && index != mIndexOfCurrentSentence) {
			mIndexOfCurrentSentence = index;
			if (mLyricListener != null)
				mLyricListener.onLyricSentenceChanged(index);
		}
	}
}
