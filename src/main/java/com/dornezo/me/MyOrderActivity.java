/*
 * Shows the user's orders in a paged PullToRefreshLayout, fetching one page at a time through
 * GetOrderTask. refresh starts over at page 1 and marks the next result to replace the list.
 * loadMore asks for the next page while pages remain. Both check and set isLoading, so a new
 * request starts only after the previous one finishes. onSuccess takes the page number and page
 * count from the server result, appends the items and reports progress to the layout. onException
 * shows the layout's error view, and clicking it calls refresh again.
 */
package com.dornezo.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.main.PageItemResult;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.widget.MyActionBar;
import com.dornezo.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseFragmentActivity implements PullToRefreshLayout.OnHeadRefreshListener,
		PullToRefreshLayout.LoadMoreListener, PullToRefreshLayout.OnErrorViewClickListener,
		AdapterView.OnItemClickListener {

	private PullToRefreshLayout refreshLayout;
	private OrderAdapter adapter;
	private List<OrderEntity> list;

	/**
	 * Set while a GetOrderTask is running. refresh and loadMore do nothing while it is true, and
	 * both onSuccess and onException clear it.
	 */
	private boolean isLoading;
	/**
	 * Tells onSuccess to clear the list before appending, so a refresh replaces the rows instead
	 * of adding page 1 again.
	 */
	private boolean isRefresh;
	private int pageNo = 1;
	/**
	 * Starts at 1, so loadMore does nothing until a first response reports the real count.
	 */
	private int pageCount = 1;
	private IMugeServerStub mStub;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_order);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		list = new ArrayList<OrderEntity>();
		adapter = new OrderAdapter(mContext, list);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		refreshLayout.setOnHeadRefreshListener(this);
		refreshLayout.setLoadMoreListener(this);
		refreshLayout.setOnErrorViewClickListener(this);
		refreshLayout.setEndString("没有更多预定了");
		refreshLayout.setAdapter(adapter);
		refreshLayout.getListView().setOnItemClickListener(this);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	protected void initActionbar() {
		MyActionBar actionBar = new MyActionBar(this);
		actionBar.configActionBar("我的订单", null, -1);
		actionBar.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(actionBar);
	}

	@Override
	protected void init() {
		mStub = MugeServerImpl.getInstance(this);
		refresh(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onErrorViewClick(View v) {
		refresh(true);
	}

	/**
	 * 刷新，此刻需不需要显示加载框
	 */
	private void refresh(boolean showDialog) {
		if (!isLoading) {
			isLoading = true;
			isRefresh = true;
			// pageNo is reset before the task is created because onCall reads this field when it
			// runs.
			pageNo = 1;
			new GetOrderTask(this, showDialog).execute();
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void loadMore() {
		// Example: after page 2 of 3 has loaded, pageNo becomes 3 and page 3 is requested. Once
		// pageNo equals pageCount, no more requests are made.
		if (!isLoading && pageNo < pageCount) {
			isLoading = true;
			pageNo++;
			new GetOrderTask(this, false).execute();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeadRefresh() {
		refresh(false);
	}

	/**
	 * 提交网络请求
	 */
	private class GetOrderTask extends ProgressAsyncTask<PageItemResult<OrderEntity>> {

		public GetOrderTask(Activity context, boolean showDialog) {
			// showDialog is handed to ProgressAsyncTask. Refreshes from init and from the error
			// view pass true; pulls and load-more pass false.
			super(context, showDialog);
		}

		@Override
		public PageItemResult<OrderEntity> onCall() throws Exception {
			return mStub.getOrders(pageNo);
		}

		@Override
		public void onSuccess(PageItemResult<OrderEntity> result) throws Exception {
			if (isRefresh) {
				isRefresh = false;
				list.clear();
				refreshLayout.onRefreshComplished();
			}
			isLoading = false;
			// Takes the page number from the server, so later loadMore calls count from the page
			// actually returned.
			pageNo = result.getPageNo();
			pageCount = result.getPageCount();
			list.addAll(result.getList());
			// Gives the layout the current page, the page count and the row count after the
			// append.
			refreshLayout.onLoadFinish(pageNo, pageCount, list.size());
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// The base handling runs first, then the error view is shown. isLoading is cleared so
			// that a click on the error view or a pull can retry.
			super.onException(e);
			refreshLayout.showErrorView(e);
			isLoading = false;
		}
	}
}
