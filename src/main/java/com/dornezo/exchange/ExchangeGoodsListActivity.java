/*
 * Shows the goods that can be bought with points in a pull-to-refresh grid, with the user's
 * current score in a header and links to the score history, exchange history and score-rule
 * screens. The base class calls the lifecycle hooks: init gets the server stub, shows the score
 * and starts the first load, and each pull-down starts another load. GetGoodsListTask fetches the
 * list, and on success it refills the same list object the adapter holds, so the grid and
 * onItemClick always index the same data. onResume reads the score again each time the screen
 * comes back to the foreground.
 */
package com.dornezo.exchange;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.web.WebViewActivity;
import com.dornezo.widget.MyActionBar;

import java.util.ArrayList;

/**
 * 我的兑换
 */
public class ExchangeGoodsListActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout ll_jifen;
	private TextView tv_totalCoinNum;
	private ImageView iv_scoreRule;
	private TextView tv_exchangeHistory;
	/**
	 * Set in init. The score display and the goods task both read it, so neither can work before
	 * init has run.
	 */
	private IMugeServerStub mStub;
	private PullToRefreshGridView pullToRefreshGridView;
	
	private ExchangeGoodsListAdapter adapter;
	/**
	 * Shared with the adapter. It is cleared and refilled in place rather than replaced, so the
	 * adapter keeps seeing the current contents.
	 */
	private ArrayList<GoodsEntity> goodsEntities;
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_exchange_good_list);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		ll_jifen = (LinearLayout) findViewById(R.id.ll_jifen);
		tv_totalCoinNum = (TextView) findViewById(R.id.tv_totalCoinNum);
		iv_scoreRule = (ImageView) findViewById(R.id.iv_scoreRule);
		iv_scoreRule.setOnClickListener(this);
		ll_jifen.setOnClickListener(this);
		tv_exchangeHistory = (TextView) findViewById(R.id.tv_exchangeHistory);
		tv_exchangeHistory.setOnClickListener(this);
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pullToRefreshGridview);
		// Only pull-down is enabled, so each refresh reloads the whole list and nothing is paged
		// in from the bottom.
		pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				loadTask();
			}
		});
		goodsEntities = new ArrayList<GoodsEntity>();
		adapter = new ExchangeGoodsListAdapter(mContext, goodsEntities);
		pullToRefreshGridView.setAdapter(adapter);
		pullToRefreshGridView.setOnItemClickListener(this);
	}

	@Override
	protected void initializeData() {
		
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("我的兑换", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		// onResume checks this field for null, because it is only assigned here.
		mStub = MugeServerImpl.getInstance(this);
		//设置用户当前积分
		tv_totalCoinNum.setText(mStub.getUserDate().getScore() + "");
		loadTask();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//设置用户当前积分
		if (tv_totalCoinNum == null || mStub == null)
			return;
		tv_totalCoinNum.setText(mStub.getUserDate().getScore() + "");
	}
	
	@Override
	public void onClick(View v) {
		//跳转到积分历史界面
		if (v == ll_jifen) {
			AppUtil.openActivity(mContext, ScoreHistoryActivity.class);
		}
		//跳转到兑换历史界面
		else if (v == tv_exchangeHistory) {
			AppUtil.openActivity(mContext, ExchangeHistoryActivity.class);
		}
		//跳转到积分规则界面
		else if (v == iv_scoreRule) {
			Bundle bundle = new Bundle();
			// The web view screen reads the page address and the title from this bundle.
			bundle.putString("url", "http://exchange-site.example/m/score_rule");
			bundle.putString("title", "积分规则");
			AppUtil.openActivity(mContext, WebViewActivity.class, bundle);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The grid has no leading row, so position indexes goodsEntities directly. The chosen
		// entity goes to the detail screen whole, as a Serializable.
		bundle.putSerializable("goodsEntity", goodsEntities.get(position));
		AppUtil.openActivity(mContext, ExchangeGoodsDetailActivity.class, bundle);
	}
	
	
	private void loadTask() {
		// Each load builds a fresh task with this activity as its context.
		new GetGoodsListTask(ExchangeGoodsListActivity.this).execute();
	}
	
	
	private class GetGoodsListTask extends ProgressAsyncTask<ArrayList<GoodsEntity>> {

		public GetGoodsListTask(Activity context) {
			super(context);
		}

		@Override
		public ArrayList<GoodsEntity> onCall() throws Exception {
			// The whole goods list is fetched in one call. Its result or exception is passed to
			// onSuccess or onException.
			return mStub.getGoodsList();
		}

		@Override
		public void onSuccess(ArrayList<GoodsEntity> newGoodsEntities)
				throws Exception {
			// The refresh indicator is stopped on both success and failure, so the pull header
			// does not stay in its loading state.
			pullToRefreshGridView.onRefreshComplete();
			// Clear plus addAll replaces the contents, and an empty result leaves an empty grid.
			goodsEntities.clear();
			goodsEntities.addAll(newGoodsEntities);
			adapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			pullToRefreshGridView.onRefreshComplete();
			// Once the refresh header is reset, the base class's error handling still runs.
			super.onException(e);
		}
	}
}
