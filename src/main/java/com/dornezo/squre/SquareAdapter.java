/*
 * ListView adapter for the square feed. It keeps the caller's SquareItem list, and getView
 * inflates a row or reuses a recycled one, caching its six child views in a ViewHolder tag. Each
 * row gets the avatar through the shared lazylist ImageLoader and the nickname, song name and
 * three labelled counts as text.
 */
package com.dornezo.squre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.R;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

public class SquareAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SquareItem> items;

	/**
	 * The list is kept by reference, so changes to it show once the list is refreshed.
	 */
	public SquareAdapter(Context context, ArrayList<SquareItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_square, parent, false);
			holder = new ViewHolder();
			holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.tv_nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
			holder.tv_pushSongName = (TextView) convertView.findViewById(R.id.tv_pushSongName);
			holder.tv_listenTimes = (TextView) convertView.findViewById(R.id.tv_listenTimes);
			holder.tv_flowerCount = (TextView) convertView.findViewById(R.id.tv_flowerCount);
			holder.tv_commentCount = (TextView) convertView.findViewById(R.id.tv_commentCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SquareItem item = items.get(position);
		// No decorator is passed here, unlike MessageAdapter, so avatars are shown as loaded.
		ImageLoader.getInstance(context).displayImage(item.getAvatar(), holder.iv_face);
		holder.tv_nickName.setText(item.getNickname());
		holder.tv_pushSongName.setText(item.getSongName());
		// Labels are joined to the numbers with no space, e.g. listenTimes 120 shows "收听120";
		// MyAttentionAdapter puts a space after its labels instead.
		holder.tv_listenTimes.setText("收听" + item.getListenTimes());
		holder.tv_flowerCount.setText("鲜花" + item.getFlowerCount());
		holder.tv_commentCount.setText("评论" + item.getCommentCount());
		return convertView;
	}

	/**
	 * Declared static, so a holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		ImageView iv_face;
		TextView tv_nickName, tv_pushSongName, tv_listenTimes, tv_flowerCount, tv_commentCount;
	}
}
