/*
 * Feeds a ListView with CardLiushui rows: getView inflates a row or reuses a recycled one, finds
 * its three text views once through a ViewHolder kept in the view's tag, then writes content,
 * price and time for the position.
 */
package com.dornezo.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornezo.R;

import java.util.ArrayList;

/**
 * 会员卡流水列表适配器
 */
public class CardLiushuiAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CardLiushui> cardLiushuis;

	public CardLiushuiAdapter(Context context, ArrayList<CardLiushui> cardLiushuis) {
		this.context = context;
		// The caller's list is kept itself, not a copy, so changes to it show on the next refresh
		// of the list.
		this.cardLiushuis = cardLiushuis;
	}

	@Override
	public int getCount() {
		return cardLiushuis.size();
	}

	@Override
	public Object getItem(int position) {
		return cardLiushuis.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row; only then are the views inflated and
		// looked up, and later binds read them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_card_liushui, null);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CardLiushui cardLiushui = (CardLiushui) getItem(position);
		holder.tv_content.setText(cardLiushui.getContent());
		// The double is appended as Java prints it, e.g. 12.5 shows "￥12.5" and 12 shows "￥12.0".
		holder.tv_price.setText("￥" + cardLiushui.getPrice());
		holder.tv_date.setText(cardLiushui.getTime());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_content, tv_price, tv_date;
	}
}
