/*
 * Lets the user spend points on one item. The item's fields fill the text views, the user's points
 * come from the stub's user data, and the exchange button runs a background request. The base
 * class calls initializeData before init, so the mode flag and either the item or its id are
 * already set when init picks between drawing at once and loading first.
 */
package com.dornezo.exchange;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.MyActionBar;

/**
 * 商品详情：从商品列表带 goodsEntity 进入，从兑换记录带 goodId 进入时按 id 加载
 */
public class ExchangeGoodsDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView iv_goods;
	private TextView tv_name;
	private TextView tv_score;
	private TextView tv_des;
	private TextView tv_value;
	private TextView tv_scope;
	private TextView tv_tip;
	private Button bt_exchange;
	private IMugeServerStub mStub;

	/**
	 * Null in history mode until GetGoodsTask succeeds. onClick checks it, and setGoods and
	 * ExchangeTask only run once it is set.
	 */
	private GoodsEntity goodsEntity;
	private boolean fromExchangeHistory;
	private int goodId;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_exchange_goods_detail);
	}

	@Override
	protected void initializeData() {
		Bundle bundle = getIntent().getExtras();
		// A missing flag reads as false, so the activity then expects a goodsEntity extra.
		fromExchangeHistory = bundle.getBoolean("fromExchangeHistory");
		if (fromExchangeHistory) {
			goodId = bundle.getInt("goodId");
		} else {
			goodsEntity = (GoodsEntity) bundle.getSerializable("goodsEntity");
		}
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		iv_goods = (ImageView) findViewById(R.id.iv_goods);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_des = (TextView) findViewById(R.id.tv_des);
		tv_value = (TextView) findViewById(R.id.tv_value);
		tv_scope = (TextView) findViewById(R.id.tv_scope);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		bt_exchange = (Button) findViewById(R.id.bt_exchange);
		bt_exchange.setOnClickListener(this);
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("商品详情", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		mStub = MugeServerImpl.getInstance(this);
		setUserScore();
		if (fromExchangeHistory) {
			new GetGoodsTask(this).execute();
		} else {
			setGoods();
		}
	}

	private void setGoods() {
		ImageLoader.getInstance(this).displayImage(goodsEntity.getImgUrl(), iv_goods);
		tv_name.setText(goodsEntity.getName());
		tv_score.setText(goodsEntity.getScore() + "积分");
		tv_des.setText(goodsEntity.getDescription());
		tv_value.setText("价值：" + goodsEntity.getValue());
		tv_scope.setText("适用范围：" + goodsEntity.getScope());
	}

	private void setUserScore() {
		// Shows the score from the stub's user data; for example, 1200 gives 我的积分：1200.
		tv_tip.setText("我的积分：" + mStub.getUserDate().getScore());
	}

	@Override
	public void onClick(View v) {
		// 商品未加载完时不处理
		if (v == bt_exchange && goodsEntity != null) {
			// Checked on the client before any request: with 300 points and a 500-point item only
			// the toast appears, while equal amounts go ahead.
			if (mStub.getUserDate().getScore() < goodsEntity.getScore()) {
				ToastUtils.show(mContext, "积分不足，无法兑换");
			} else {
				new ExchangeTask(this).execute();
			}
		}
	}

	/** 按 id 获取商品 **/
	private class GetGoodsTask extends ProgressAsyncTask<GoodsEntity> {

		public GetGoodsTask(Activity context) {
			super(context);
		}

		@Override
		public GoodsEntity onCall() throws Exception {
			// Runs off the main thread. onSuccess then stores the result and fills the views,
			// after which the exchange button starts to respond.
			return mStub.getGoodsById(goodId);
		}

		@Override
		public void onSuccess(GoodsEntity result) throws Exception {
			goodsEntity = result;
			setGoods();
		}
	}

	/** 兑换，成功后重新获取用户信息以更新积分 **/
	private class ExchangeTask extends ProgressAsyncTask<Boolean> {

		public ExchangeTask(Activity context) {
			super(context);
		}

		@Override
		public Boolean onCall() throws Exception {
			// Both calls run on the background thread. The user info is requested only after a
			// true result, and onSuccess reads the score only after this method has returned.
			boolean result = mStub.exchangeGoods(goodsEntity.getId());
			if (result) {
				mStub.getPersonInfo(-1);
			}
			return result;
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			if (result) {
				ToastUtils.show(mContext, "兑换成功，请至服务台领取");
				setUserScore();
			} else {
				ToastUtils.show(mContext, "兑换失败");
			}
		}
	}
}
