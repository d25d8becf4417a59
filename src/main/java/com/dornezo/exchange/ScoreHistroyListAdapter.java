/*
 * Binds each points-history entry to a row showing its source, signed amount and time, recycling
 * rows through a holder stored in the view tag. The list is kept by reference, so changes to it
 * show after notifyDataSetChanged.
 */
package com.dornezo.exchange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornezo.R;

import java.util.ArrayList;

/**
 * 积分记录列表适配器
 */
public class ScoreHistroyListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ScoreEntity> scoreEntities;

	public ScoreHistroyListAdapter(Context context, ArrayList<ScoreEntity> scoreEntities) {
		this.context = context;
		this.scoreEntities = scoreEntities;
	}

	@Override
	public int getCount() {
		return scoreEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row has its three TextViews looked up; a recycled row takes them
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_score_histroy, null);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScoreEntity scoreEntity = (ScoreEntity) getItem(position);
		holder.tv_type.setText(scoreEntity.getType());
		// 增加的积分带 + 号，扣除的本身为负数
		holder.tv_score.setText((scoreEntity.getScore() > 0 ? "+" : "") + scoreEntity.getScore());
		holder.tv_date.setText(scoreEntity.getTime());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_type;
		TextView tv_score;
		TextView tv_date;
	}
}
