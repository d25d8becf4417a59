/*
 * Turns the shared list of redeemable items into rows showing image, name and point price, reusing
 * row views through a holder kept in the view tag.
 */
package com.dornezo.exchange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;

import java.util.ArrayList;

/**
 * 积分兑换商品列表适配器
 */
public class ExchangeGoodsListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared with ExchangeGoodsListActivity, which refills it in place.
	 */
	private ArrayList<GoodsEntity> goodsEntities;

	public ExchangeGoodsListAdapter(Context context, ArrayList<GoodsEntity> goodsEntities) {
		this.context = context;
		this.goodsEntities = goodsEntities;
	}

	@Override
	public int getCount() {
		return goodsEntities.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions index straight into the shared list, so after refilling it the owner must call
		// notifyDataSetChanged, or the count and the rows will disagree.
		return goodsEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three views are looked up once. Recycled rows reuse the
		// holder stored in their tag, so every row must come from this layout.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_exchange_goods, null);
			holder.iv_goodsImg = (ImageView) convertView.findViewById(R.id.iv_goodsImg);
			holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
			holder.tv_goodsPrice = (TextView) convertView.findViewById(R.id.tv_goodsPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsEntity goodsEntity = (GoodsEntity) getItem(position);
		ImageLoader.getInstance(context).displayImage(goodsEntity.getImgUrl(), holder.iv_goodsImg);
		holder.tv_goodsName.setText(goodsEntity.getName());
		// A price of 500 shows as 500积分.
		holder.tv_goodsPrice.setText(goodsEntity.getScore() + "积分");
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_goodsImg;
		TextView tv_goodsName;
		TextView tv_goodsPrice;
	}
}
