/*
 * Binds exchange records to list rows. Each row shows the goods name, a formatted date and a
 * pickup status, and the last row hides its bottom divider. The adapter holds the same list object
 * that ExchangeHistoryActivity refills, so a notifyDataSetChanged call there is enough to redraw.
 * Tapping a goods name opens ExchangeGoodsDetailActivity with only the goods id and a flag saying
 * the request came from the history.
 */
package com.dornezo.exchange;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.DateUtil;

import java.util.ArrayList;

/**
 * 兑换记录列表适配器
 */
public class ExchangeHistoryAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * Kept as given, because the activity changes this same list in place.
	 */
	private ArrayList<ExchangeHistoryEntity> exchangeHistoryEntities;
	
	public ExchangeHistoryAdapter(Context context, ArrayList<ExchangeHistoryEntity> exchangeHistoryEntities) {
		this.context = context;
		this.exchangeHistoryEntities = exchangeHistoryEntities;
	}
	
	@Override
	public int getCount() {
		return exchangeHistoryEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return exchangeHistoryEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when none is offered for reuse. Its ViewHolder is stored in the
		// tag so that recycled rows skip the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_exchange_history, null);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
			holder.tv_validDate = (TextView) convertView.findViewById(R.id.tv_validDate);
			holder.v_bottom = convertView.findViewById(R.id.v_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ExchangeHistoryEntity exchangeHistoryEntity = (ExchangeHistoryEntity) getItem(position);
		holder.tv_goodsName.setText(exchangeHistoryEntity.getGoods_name());
		//直接跳去商品详情
		holder.tv_goodsName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("fromExchangeHistory", true);
				bundle.putInt("goodId", exchangeHistoryEntity.getGoods_id());
				AppUtil.openActivity(context, ExchangeGoodsDetailActivity.class, bundle);
			}
		});

		// The time is held in milliseconds, and dividing by 1000 gives the seconds string that
		// DateUtil takes. For example, 86400000 becomes "86400".
		String timeStr = String.valueOf(exchangeHistoryEntity.getValid_date()/1000);
		holder.tv_validDate.setText("兑换时间： " + DateUtil.timeStamp2Date(timeStr, "yyyy-MM-dd"));
		// Status 0 shows the ask to collect at the service desk and status 1 shows collected, both
		// in the same gray.
		if (exchangeHistoryEntity.getStatus() == 0) {
			holder.tv_status.setText("请至服务台领取");
			holder.tv_status.setTextColor(context.getResources().getColor(R.color.text_color_gray_little_light));
		} else if (exchangeHistoryEntity.getStatus() == 1) {
			holder.tv_status.setText("已领取");
			holder.tv_status.setTextColor(context.getResources().getColor(R.color.text_color_gray_little_light));
		}
		// With 3 records, only position 2 hides the divider. The else branch shows it again,
		// because a recycled row may have had it hidden.
		if (position == exchangeHistoryEntities.size() - 1) {
			holder.v_bottom.setVisibility(View.GONE);
		} else {
			holder.v_bottom.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_status;
		TextView tv_goodsName;
		TextView tv_validDate;
		View v_bottom;
	}
}
