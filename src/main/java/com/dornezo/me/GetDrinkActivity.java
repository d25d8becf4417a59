/*
 * Lets the user redeem one stored drink: it shows the MyDrink passed in the launching intent,
 * collects a shop, a room number and a remark, and submits them to the server. The base activity's
 * hooks fill the screen in turn: views first, then data (the intent extra and the edit flag), then
 * the action bar, then init, which needs both the views and myDrink to be set. Tapping the shop
 * label opens GetDrinkChooseKTVShopActivity, and its result sets shopId and the label. Submitting
 * runs GetDrinkTask, and on success the entered values are forwarded to GetDrinkStatusActivity.
 */
package com.dornezo.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.MyActionBar;

public class GetDrinkActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Required launch extra under the key "myDrink"; its status decides whether the form is
	 * editable.
	 */
	private MyDrink myDrink;

	/**
	 * Stays 0 until a shop is picked; the submit check only tests the label text, so this is sent
	 * as whatever value it holds then.
	 */
	private int shopId;
	private String shopName;
	/**
	 * True only for status 0; any other status shows the saved pickup read-only.
	 */
	private boolean canEdit;

	private TextView tv_startDate, tv_content, tv_endDate, tv_ktvName, tv_singDate,tv_des;
	private TextView tv_submit;
	private EditText et_ktvRoomNum, et_beizhu;
	/**
	 * Assigned by the GetDrinkTask constructor, not by the activity's own hooks.
	 */
	private IMugeServerStub mStub;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_get_drink);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {

		tv_startDate = (TextView) findViewById(R.id.tv_startDate);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_endDate = (TextView) findViewById(R.id.tv_endDate);

		tv_ktvName = (TextView) findViewById(R.id.tv_ktvName);
		tv_ktvName.setOnClickListener(this);
		tv_singDate = (TextView) findViewById(R.id.tv_singDate);

		et_ktvRoomNum = (EditText) findViewById(R.id.et_ktvRoomNum);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		tv_des = (TextView)findViewById(R.id.tv_des);
	}

	@Override
	protected void initializeData() {

		this.myDrink = (MyDrink) getIntent().getExtras().getSerializable("myDrink");
		int status = myDrink.getStatus();
		if (status == 0) {
			canEdit = true;
		} else {
			canEdit = false;
		}
	}

	@Override
	protected void initActionbar() {
		MyActionBar actionBar = new MyActionBar(this);
		actionBar.setTitle("酒水提取");
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(actionBar);
	}

	@Override
	protected void init() {
		tv_startDate.setText(myDrink.getStart_date());
		tv_content.setText(myDrink.getContent());
		tv_endDate.setText(myDrink.getEnd_date());

		// The editable form defaults the pickup date label to today's month and day; the read-only
		// branch below overwrites it.
		tv_singDate.setText(DateUtil.getCurrentDate("MM月dd日") + " 今天");

		if (!canEdit) {
			tv_ktvName.setEnabled(false);
			tv_ktvName.setText(myDrink.getShop_name());
			// Clears all four compound drawables, so the disabled label shows only the shop name.
			tv_ktvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

			// The stored pickup time is divided by 1000 before formatting, e.g. 1500000000000
			// becomes the string "1500000000".
			String timeStr = String.valueOf(myDrink.getGet_time()/1000);
			tv_singDate.setText(DateUtil.timeStamp2Date(timeStr, "yyyy-MM-dd"));
			et_ktvRoomNum.setText(myDrink.getBox_num());
			et_ktvRoomNum.setEnabled(false);
			et_beizhu.setText(myDrink.getRemark());
			et_beizhu.setEnabled(false);
			tv_des.setVisibility(View.GONE);
			
			tv_submit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		if (v == tv_ktvName) {
			Intent intent = new Intent(mContext, GetDrinkChooseKTVShopActivity.class);
			startActivityForResult(intent, GetDrinkChooseKTVShopActivity.REQUEST_CODE_CHOOSE_KTVSHOP_GET_DRINK);
		} else if (v == tv_submit) {

			// Validation stops at the first empty field, checking the shop label and then the room
			// number; the remark may be empty.
			if (TextUtils.isEmpty(tv_ktvName.getText().toString().trim())) {
				ToastUtils.show(mContext, "请输入选择消费门店！");
			} else if (TextUtils.isEmpty(et_ktvRoomNum.getText().toString().trim())) {
				ToastUtils.show(mContext, "请输入包厢号！");
			} else {
				// shopId here comes from the last chooser result, not from the label text.
				new GetDrinkTask(this, myDrink.getId(), shopId, et_ktvRoomNum.getText().toString().trim(), et_beizhu.getText().toString().trim()).execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or unrelated result is ignored, so the previous shop stays selected.
		if (requestCode == GetDrinkChooseKTVShopActivity.REQUEST_CODE_CHOOSE_KTVSHOP_GET_DRINK && resultCode == RESULT_OK) {
			shopId = data.getExtras().getInt("shopId");
			shopName = data.getExtras().getString("shopName");
			// An empty name leaves the label as it was, even though shopId has already been
			// replaced.
			if (!TextUtils.isEmpty(shopName))
				tv_ktvName.setText(shopName);
		}
	}

	private class GetDrinkTask extends ProgressAsyncTask<Boolean> {

		private String remark;
		private String box_num;
		private int storage_id;
		private int shop_id;

		public GetDrinkTask(Activity context, int storage_id, int shop_id, String box_num, String remark) {
			super(context);
			// Sets the enclosing activity's mStub, which onCall then uses.
			mStub = MugeServerImpl.getInstance(context);
			this.storage_id = storage_id;
			this.shop_id = shop_id;
			this.box_num = box_num;
			this.remark = remark;
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.getDrink(storage_id, shop_id, box_num, remark);
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			// A false result shows nothing and keeps the user on the form.
			if (result) {
				ToastUtils.show(GetDrinkActivity.this.mContext, "提交成功");
				Bundle bundle = new Bundle();

				// Values are read back from the views, so the date is whatever the date label
				// shows; these keys are the ones GetDrinkStatusActivity reads.
				bundle.putString("ktvName", tv_ktvName.getText().toString().trim());
				bundle.putString("date", tv_singDate.getText().toString().trim());
				bundle.putString("drinkDes", tv_content.getText().toString().trim());
				bundle.putString("roomNum", et_ktvRoomNum.getText().toString().trim());
				bundle.putString("remark", et_beizhu.getText().toString().trim());

				AppUtil.openActivity(GetDrinkActivity.this.mContext, GetDrinkStatusActivity.class, bundle);

			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}

}
