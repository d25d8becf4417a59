/*
 * Shows a submitted KTV booking read-only and takes the user back to the shop page when they
 * leave. initializeData copies the six string extras put in by OrderKTVActivity, and init writes
 * them into the text views. Both the action bar's left button and the back key go through
 * finishThisActivity.
 */
package com.dornezo.yuege;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.widget.MyActionBar;

/**
 * 预订状态界面
 */
public class OrderStatusActivity extends BaseFragmentActivity {
	//成员控件
	private TextView tv_ktvName,tv_orderDate,tv_beizhu,tv_orderUser,tv_phone,tv_roomType;
	private ImageView iv_softLine;
	//预订信息参数
	private String shopName,box_type, start_time, name, phone, remark;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_order_status);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		iv_softLine=(ImageView) findViewById(R.id.iv_softLine);
		// This image view is drawn with a software layer instead of hardware acceleration.
		iv_softLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		tv_ktvName=(TextView) findViewById(R.id.tv_ktvName);
		tv_orderDate=(TextView) findViewById(R.id.tv_orderDate);
		tv_roomType=(TextView) findViewById(R.id.tv_roomType);
		tv_orderUser=(TextView) findViewById(R.id.tv_orderUser);
		tv_phone=(TextView) findViewById(R.id.tv_phone);
		tv_beizhu=(TextView) findViewById(R.id.tv_beizhu);
	}

	@Override
	protected void initializeData() {
		// These keys match the Bundle built in OrderTask.onSuccess. A missing key gives null,
		// which setText in init shows as empty text.
		shopName=getIntent().getExtras().getString("shopName");
		box_type=getIntent().getExtras().getString("box_type");
		start_time=getIntent().getExtras().getString("start_time");
		name=getIntent().getExtras().getString("name");
		phone=getIntent().getExtras().getString("phone");
		remark=getIntent().getExtras().getString("remark");
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("订单已提交", null, -1);
		// The left button does not simply finish this page; it goes through finishThisActivity,
		// like the back key.
		ab.setLeftClickListenner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {

		tv_ktvName.setText(shopName);
		tv_orderDate.setText(start_time);
		tv_beizhu.setText(remark);
		tv_orderUser.setText(name);
		tv_phone.setText(phone);
		tv_roomType.setText(box_type);
	}
	//按键监听事件
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes the back key on release, so the default back handling does not
		// run and back behaves like the action bar's left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {					//手机返回键监听
			finishThisActivity();
			return true;
		} 
		else
			return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns to the shop page below the order form, closing the form and this page.
	 */
	private void finishThisActivity(){
		// CLEAR_TOP finishes every activity above an existing KTVRoomHomeActivity in the task, and
		// SINGLE_TOP hands that instance this intent instead of creating a new one. If no instance
		// is in the task, a new one starts.
		startActivity(new Intent(mContext, KTVRoomHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
}
