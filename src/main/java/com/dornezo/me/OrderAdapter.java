/*
 * Binds a list of KTV room orders to rows of the my_order_item layout and lets the user open the
 * shop or cancel an order. getView fills a recycled row through MyViewHolder and attaches click
 * handlers tied to that row's order. A cancel goes through one CustomDialog shared by all rows and
 * then CancelOrderTask, which calls the server and, on success, marks the order cancelled in place
 * and redraws the list.
 */
package com.dornezo.me;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.CustomDialog;
import com.dornezo.yuege.KTVRoomHomeActivity;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private List<OrderEntity> list;
	private Context context;
	private CustomDialog customDialog;
	public OrderAdapter(Context context, List<OrderEntity> list) {
		this.list = list;
		this.context = context;
		// One confirmation dialog serves the whole adapter; each tap on a cancel button replaces
		// its button handlers, so confirming acts on the order tapped last.
		customDialog = new CustomDialog(context, "确定要取消该订单？");
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		// A row is inflated only when no recycled view is passed in; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_order_item, null);
			holder = new MyViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		final OrderEntity order = list.get(position);
		holder.shopName.setText(order.getShop_name());
		// start_time is in milliseconds and is divided by 1000 before being passed to DateUtil as
		// a string, e.g. 1500000000000 becomes "1500000000"; the same instant is formatted twice,
		// once as month, day and time and once as yyyy-MM-dd to find the weekday.
		String date = DateUtil.timeStamp2Date(
				String.valueOf(order.getStart_time() / 1000), "MM月dd日 HH:mm")
				+ " "
				+ DateUtil.dayForWeek(DateUtil.timeStamp2Date(
						String.valueOf(order.getStart_time() / 1000),
						"yyyy-MM-dd"));
		holder.startTime.setText(date);
		holder.boxType.setText(order.getBox_type());
		holder.userInfo.setText(order.getName() + "  " + order.getPhone());
		// Status 0 shows as awaiting confirmation and 1 as confirmed, both with the cancel button;
		// -1 shows as cancelled and hides the button.
		if (order.getStatus() == 0) {
			holder.status_cancle.setVisibility(View.VISIBLE);
			holder.order_status.setText("待确认");
		} else if (order.getStatus() == -1) {
			holder.status_cancle.setVisibility(View.GONE);
			holder.order_status.setText("已取消");
		}else if(order.getStatus() ==  1){
			holder.status_cancle.setVisibility(View.VISIBLE);
			holder.order_status.setText("已确认");
		}
		if(TextUtils.isEmpty(order.getRemark())) {
			holder.tv_remark.setVisibility(View.GONE);
		}else {
			holder.tv_remark.setText("备注："+order.getRemark());
			holder.tv_remark.setVisibility(View.VISIBLE);
		}
		// Listeners are set again on every bind because a recycled row would otherwise keep the
		// handler for the order it showed before.
		holder.shopName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("shopId", order.getShopId());
                bundle.putString("shopName", order.getShop_name());
                bundle.putBoolean("isFromOrderList", true);
                AppUtil.openActivity(context, KTVRoomHomeActivity.class, bundle);
            }
        });
		
		holder.status_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.show();
				customDialog.setCancelClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				customDialog.setConfrimClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						// The cast requires the adapter to have been created with an Activity
						// context.
						new CancelOrderTask((Activity) context, order)
								.execute();
					}
				});
			}
		});
		// The divider is hidden only under the last row.
		if (position + 1 == list.size()) {
			holder.v_line.setVisibility(View.GONE);
		} else {
			holder.v_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class MyViewHolder {

		private TextView shopName, status_cancle, startTime, boxType, userInfo,
				order_status,tv_remark;
		private View v_line;
		public MyViewHolder(View itemView) {
			shopName = (TextView) itemView.findViewById(R.id.tv_ktv_name);
			status_cancle = (TextView) itemView.findViewById(R.id.cancel_order);
			order_status = (TextView) itemView.findViewById(R.id.order_status);
			startTime = (TextView) itemView.findViewById(R.id.startTime);
			boxType = (TextView) itemView.findViewById(R.id.box_type);
			userInfo = (TextView) itemView.findViewById(R.id.userInfo);
			v_line = itemView.findViewById(R.id.v_line);
			tv_remark = (TextView) itemView.findViewById(R.id.tv_remark);
		}
	}



	private class CancelOrderTask extends ProgressAsyncTask<Boolean> {

		private IMugeServerStub mStub;
		private OrderEntity orderEntity;
		private Context context;

		public CancelOrderTask(Activity context, OrderEntity orderEntity) {
			super(context);
			mStub = MugeServerImpl.getInstance(context);
			this.orderEntity = orderEntity;
			this.context = context;
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.cancelOrder(orderEntity.getId());
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			// Setting status -1 locally and redrawing shows the row as cancelled without reloading
			// the list; a false result leaves the order unchanged.
			if (result) {
				ToastUtils.show(context, "取消订单成功！");
				orderEntity.setStatus(-1);
				notifyDataSetChanged();
			} else {
				ToastUtils.show(context, "取消订单失败！");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}

}
