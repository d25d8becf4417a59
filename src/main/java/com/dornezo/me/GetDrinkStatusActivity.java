/*
 * Shows the confirmation page after a drink pickup is submitted. initializeData copies five string
 * extras from the intent, using the keys that GetDrinkActivity's task puts in its bundle, and init
 * writes them into the matching text views. Both the back key and the action bar's left button go
 * to finishThisActivity instead of the default finish, so leaving this page also leaves the pickup
 * form.
 */
package com.dornezo.me;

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
 * 提酒操作后提交成功后界面
 * 
 *
 */
public class GetDrinkStatusActivity extends BaseFragmentActivity {

	private TextView tv_ktvName, tv_date, tv_roomNum, tv_drinkDes, tv_remark;
	private ImageView iv_softLine;

	private String ktvName;
	private String date;
	private String drinkDes;
	private String roomNum;
	private String remark;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_get_drink_status);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		iv_softLine = (ImageView) findViewById(R.id.iv_softLine);
		// The divider image view is drawn with a software layer instead of hardware acceleration.
		iv_softLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		tv_ktvName = (TextView) findViewById(R.id.tv_ktvName);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_roomNum = (TextView) findViewById(R.id.tv_roomNum);
		tv_drinkDes = (TextView) findViewById(R.id.tv_drinkDes);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
	}

	@Override
	protected void initializeData() {
		this.ktvName = getIntent().getExtras().getString("ktvName");
		this.date = getIntent().getExtras().getString("date");
		this.drinkDes = getIntent().getExtras().getString("drinkDes");
		this.roomNum = getIntent().getExtras().getString("roomNum");
		this.remark = getIntent().getExtras().getString("remark");
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("订单已提交", null, -1);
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
		tv_ktvName.setText(ktvName);
		tv_date.setText(this.date);
		// Only the room number gets a label prefix; the other values are shown exactly as passed.
		tv_roomNum.setText("包厢号：" + roomNum);
		tv_drinkDes.setText(drinkDes);
		tv_remark.setText(remark);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handled on key release and consumed by returning true, so the default back handling does
		// not run and this page is not simply popped back to the form.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Shared by the back key and the action bar's left button. Returns to the drinks list below,
	 * closing the pickup form and this page.
	 */
	private void finishThisActivity() {
		// Adding SINGLE_TOP to CLEAR_TOP reuses an existing MyDrinksActivity instance, delivered
		// through onNewIntent, instead of recreating it.
		startActivity(new Intent(mContext, MyDrinksActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
}
