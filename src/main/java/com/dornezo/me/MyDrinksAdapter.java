/*
 * Binds MyDrink entries to rows of adapter_item_my_drinks. It reads straight from the list
 * instance passed in, so changes the activity makes to that list show up after
 * notifyDataSetChanged. getView reuses recycled rows through a ViewHolder stored in the view tag.
 * It maps each drink's status to a badge image, the arrow's visibility and the text color.
 */
package com.dornezo.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.R;

import java.util.ArrayList;

public class MyDrinksAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Not copied. This is the caller's list, and getCount and getItem read it live.
	 */
	private ArrayList<MyDrink> myDrinks;

	public MyDrinksAdapter(Context context, ArrayList<MyDrink> myDrinks) {
		this.context = context;
		this.myDrinks = myDrinks;
	}

	@Override
	public int getCount() {
		return myDrinks.size();
	}

	@Override
	public Object getItem(int position) {
		return myDrinks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; nothing in this adapter uses distinct ids.
		return 0;
	}

	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		TextView tv_startDate;
		TextView tv_content;
		TextView tv_endDate;
		ImageView iv_state;
		ImageView iv_arrow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_my_drinks, null);
			holder.tv_startDate = (TextView) convertView.findViewById(R.id.tv_startDate);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_endDate = (TextView) convertView.findViewById(R.id.tv_endDate);
			holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
			holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			// The holder is stored as the tag, and the else branch reads it back for recycled
			// rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyDrink myDrink = (MyDrink) getItem(position);
		holder.tv_startDate.setText(myDrink.getStart_date());
		holder.tv_content.setText(myDrink.getContent());
		holder.tv_endDate.setText(myDrink.getEnd_date());
		// 字体默认颜色
		holder.tv_startDate.setTextColor(context.getResources().getColor(R.color.text_color_drink_got));
		holder.tv_endDate.setTextColor(context.getResources().getColor(R.color.text_color_drink_got));
		holder.tv_content.setTextColor(context.getResources().getColor(R.color.text_color_drink_got));
		// 设置状态显示
		int status = myDrink.getStatus();
		// The colors are reset above and every branch sets the badge and arrow visibility, because
		// a recycled row may still carry the previous drink's state. Statuses 1, 2 and 3 each show
		// their own badge and hide the arrow.
		if(status == 1){
			// 已领取
			holder.iv_state.setImageResource(R.drawable.my_drink_status_had_got);
			holder.iv_state.setVisibility(View.VISIBLE);
			holder.iv_arrow.setVisibility(View.INVISIBLE);
		}else if(status == 2){
			// 已过期
			holder.iv_state.setImageResource(R.drawable.my_drink_status_overdue);
			holder.iv_state.setVisibility(View.VISIBLE);
			holder.iv_arrow.setVisibility(View.INVISIBLE);
		}else if(status == 3){
			// 待取
			holder.iv_state.setImageResource(R.drawable.my_drink_status_wait_carry);
			holder.iv_state.setVisibility(View.VISIBLE);
			holder.iv_arrow.setVisibility(View.INVISIBLE);
		}else{
			// 其他状态
			holder.iv_state.setVisibility(View.INVISIBLE);
			// Any status outside 1 to 3, for example 0, hides the badge, turns all three texts
			// deep gray and shows the arrow instead.
			holder.tv_startDate.setTextColor(context.getResources().getColor(R.color.text_color_gray_deep));
			holder.tv_endDate.setTextColor(context.getResources().getColor(R.color.text_color_gray_deep));
			holder.tv_content.setTextColor(context.getResources().getColor(R.color.text_color_gray_deep));
			holder.iv_arrow.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
