/*
 * Shows lyric sentences as rows and colors the current one. The sentence list and the current
 * index are fed in through the two setters.
 */
package com.dornezo.lrc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornezo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词列表，当前句用主题色显示
 */
public class LyricAdapter extends BaseAdapter {

	private final Context mContext;
	private List<LyricSentence> mLyricSentences = new ArrayList<LyricSentence>();
	private int mIndexOfCurrentSentence;

	public LyricAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Stores the caller's list itself. Neither setter calls notifyDataSetChanged, so the view
	 * redraws only when the caller triggers it.
	 */
	public void setLyric(List<LyricSentence> lyric) {
		mLyricSentences = lyric;
	}

	public void setCurrentSentenceIndex(int index) {
		mIndexOfCurrentSentence = index;
	}

	@Override
	public int getCount() {
		return mLyricSentences.size();
	}

	@Override
	public Object getItem(int position) {
		return mLyricSentences.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lyric_line, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.lyric_line_text);
		text.setText(mLyricSentences.get(position).getContentText());
		// The color is set on every bind, not only for the current row, because a recycled view
		// still carries the color of the sentence it showed before.
		text.setTextColor(mContext.getResources().getColor(position == mIndexOfCurrentSentence
				? R.color.app_text_color : R.color.text_color_gray));
		return convertView;
	}
}
