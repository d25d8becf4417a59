/*
 * Lists the user's past exchanges in a pull-to-refresh list and, when an entry is tapped, shows
 * that entry's barcode in a dialog loaded from its code URL. Loading starts as soon as the views
 * are built and again on each pull-down. GetExchangeHistoryTask fetches the records and refills
 * the list shared with ExchangeHistoryAdapter. The task sets the server stub in its constructor,
 * so the stub exists before onCall reads it.
 */
package com.dornezo.exchange;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.widget.CustomBarcodeDialog;
import com.dornezo.widget.MyActionBar;

import java.util.ArrayList;

/**
 * @description 兑换记录界面
 */
public class ExchangeHistoryActivity extends BaseFragmentActivity implements
		AdapterView.OnItemClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private ExchangeHistoryAdapter adapter;
	private ArrayList<ExchangeHistoryEntity> exchangeHistoryEntities;
	private IMugeServerStub mStub;
	/**
	 * Created once together with the views and reused for every tap.
	 */
	private CustomBarcodeDialog customBarcodeDialog;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_exchange_history);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		customBarcodeDialog = new CustomBarcodeDialog(mContext);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						loadTask();
					}
				});
		exchangeHistoryEntities = new ArrayList<ExchangeHistoryEntity>();
		adapter = new ExchangeHistoryAdapter(mContext, exchangeHistoryEntities);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(this);
		// The first load starts here because init does nothing in this activity.
		loadTask();
	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("兑换记录", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {

	}

	private void loadTask() {
		new GetExchangeHistoryTask(ExchangeHistoryActivity.this).execute();
	}

	private class GetExchangeHistoryTask extends
			ProgressAsyncTask<ArrayList<ExchangeHistoryEntity>> {

		public GetExchangeHistoryTask(Activity context) {
			super(context);
			// Assigned before execute is called, so the stub is ready when onCall runs.
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public ArrayList<ExchangeHistoryEntity> onCall() throws Exception {
			return mStub.getExchangeHistory();
		}

		@Override
		public void onSuccess(ArrayList<ExchangeHistoryEntity> newExchangeHistoryEntities)
				throws Exception {
			pullToRefreshListView.onRefreshComplete();
			// The list object the adapter holds is refilled in place, and then the adapter is told
			// to redraw.
			exchangeHistoryEntities.clear();
			exchangeHistoryEntities.addAll(newExchangeHistoryEntities);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// The indicator is reset on failure too, so the list does not stay in its refreshing
			// state.
			pullToRefreshListView.onRefreshComplete();
			super.onException(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// 弹出条形码dialog
		customBarcodeDialog.show();
		//需要去掉开头的一个
		customBarcodeDialog.setUrl(exchangeHistoryEntities.get(position - 1).getCode_url());
	}
}
