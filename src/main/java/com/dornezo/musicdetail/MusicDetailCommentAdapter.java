/*
 * Feeds the comment rows of the song detail list: getView inflates a comment row or reuses a
 * recycled one, looking up its face, nick, date and content views once and caching them in a
 * ViewHolder stored as the row's tag.
 */
package com.dornezo.musicdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.R;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MusicDetailCommentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MusicDetailComment> musicDetailComments;
	
	public MusicDetailCommentAdapter(Context context,ArrayList<MusicDetailComment> musicDetailComments) {
		this.context = context;
		this.musicDetailComments = musicDetailComments;
	}

	/**
	 * The row count is fixed at 10 and does not follow the size of the backing list.
	 */
	@Override
	public int getCount() {
		return 10;
	}

	/**
	 * Reads straight from the list passed to the constructor, the same instance the activity
	 * holds.
	 */
	@Override
	public Object getItem(int position) {
		return musicDetailComments.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A null convertView means no recycled row is available, so a new one is inflated without
		// a parent and gets its holder; otherwise the holder comes back from the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_item_music_detail_comment, null);
			mHolder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			mHolder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nickName);
			mHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			mHolder.tv_content = (EmojiconTextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView iv_face;
		TextView tv_nick;
		TextView tv_date;
		EmojiconTextView tv_content;
	}

}
