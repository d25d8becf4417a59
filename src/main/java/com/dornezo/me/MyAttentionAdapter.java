/*
 * RecyclerView adapter over a caller-owned list of AttentionMusicEntity. onCreateViewHolder
 * inflates a cell and MyViewHolder looks up its views once. onBindViewHolder then fills the cover,
 * name and counts for each position. One FinalBitmap instance, made in the constructor, loads
 * every cover.
 */
package com.dornezo.me;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 我关注的作品，每格一张封面、歌名、送花数和收听数
 */
public class MyAttentionAdapter extends RecyclerView.Adapter<MyAttentionAdapter.MyViewHolder> {

	private Context context;
	private List<AttentionMusicEntity> list;
	private FinalBitmap finalBitmap;

	public MyAttentionAdapter(Context context, List<AttentionMusicEntity> list) {
		this.context = context;
		this.list = list;
		// One FinalBitmap, created from the context passed in, serves every bind of this adapter.
		finalBitmap = FinalBitmap.create(context);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Passing the parent with attachToRoot false keeps the layout's parameters without adding
		// the view, since RecyclerView attaches it itself.
		View v = LayoutInflater.from(context).inflate(R.layout.my_attention_item, viewGroup, false);
		return new MyViewHolder(v);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		AttentionMusicEntity entity = list.get(position);
		finalBitmap.display(holder.iv_musicIcon, entity.getImageUrl());
		holder.tv_musicName.setText(entity.getMusicName());
		// Each count gets a label and a space, e.g. flow 12 shows "送花 12" and listener 30 shows
		// "收听 30".
		holder.tv_flow.setText("送花 " + entity.getFlow());
		holder.tv_lintener.setText("收听 " + entity.getListener());
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		private ImageView iv_musicIcon;
		private TextView tv_musicName, tv_flow, tv_lintener;

		/**
		 * The findViewById lookups run once per holder, not on every bind.
		 */
		public MyViewHolder(View itemView) {
			super(itemView);
			iv_musicIcon = (ImageView) itemView.findViewById(R.id.iv_musicIcon);
			tv_musicName = (TextView) itemView.findViewById(R.id.tv_musicName);
			tv_flow = (TextView) itemView.findViewById(R.id.tv_flow);
			tv_lintener = (TextView) itemView.findViewById(R.id.tv_lintener);
		}
	}
}
