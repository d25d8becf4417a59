/*
 * Shows one of two user lists in a PullToRefreshLayout, chosen by type: 0 loads getMyAttentionUser
 * and 1 loads getAttentionMeUser. Two tab views switch between the lists. Every load runs through
 * GetAttentionListTask, which copies type when it is created. isLoading lets only one task run at
 * a time, and isRefresh makes the finishing task clear the list before adding rows. The type comes
 * from the launching intent built by createIntent, and the tab for the list on screen is disabled.
 */
package com.dornezo.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.main.PageItemResult;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionPersonActivity extends BaseFragmentActivity implements
		PullToRefreshLayout.OnHeadRefreshListener, PullToRefreshLayout.LoadMoreListener, AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnErrorViewClickListener, android.view.View.OnClickListener {

	private PullToRefreshLayout refreshLayout;
	private AttentionPersonAdapter mAdapter;
	private List<AttentionUserInfo> dateList;
	private boolean isLoading;
	private boolean isRefresh;
	private IMugeServerStub mStub;
	/**
	 * loadMore asks for another page only while pageNo is below pageCount, and refresh puts pageNo
	 * back to 1.
	 */
	int pageNo = 1;
	int pageCount = 1;

	private TextView meAttention;
	private TextView attentionMe;
	private View back;
	int type = 0;

	/**
	 * Type 0 opens with the getMyAttentionUser list and 1 with the getAttentionMeUser list.
	 * initializeData reads the value back, with 0 as the default.
	 */
	public static Intent createIntent(Context context, int type) {
		Intent i = new Intent(context, MyAttentionPersonActivity.class);
		i.putExtra("type", type);
		return i;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.fragment_myattentionuser);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		mStub = MugeServerImpl.getInstance(this);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		refreshLayout.setOnHeadRefreshListener(this);
		refreshLayout.setLoadMoreListener(this);
		refreshLayout.setOnErrorViewClickListener(this);
		refreshLayout.setEndString("已经到最后了");
		dateList = new ArrayList<AttentionUserInfo>();
		mAdapter = new AttentionPersonAdapter(this, dateList);
		refreshLayout.setAdapter(mAdapter);
		refreshLayout.getListView().setOnItemClickListener(this);
		meAttention = (TextView) findViewById(R.id.meAttention);
		attentionMe = (TextView) findViewById(R.id.attentionMe);
		attentionMe.setOnClickListener(this);
		meAttention.setOnClickListener(this);
		// The tab that matches type is disabled, which marks it as current and stops it from
		// taking clicks.
		if (type == 0) {
			meAttention.setEnabled(false);
			attentionMe.setEnabled(true);
		} else {
			meAttention.setEnabled(true);
			attentionMe.setEnabled(false);
		}
		back = findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		// The first load shows the progress dialog.
		refresh(true);
	}

	@Override
	protected void initializeData() {
		type = getIntent().getIntExtra("type", 0);
	}

	@Override
	protected void initActionbar() {

	}

	@Override
	protected void init() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the loaded items are ignored, so only rows backed by dateList open a
		// profile.
		if (position < dateList.size()) {
			AttentionUserInfo info = dateList.get(position);
			startActivity(OtherPersonIndexAct.createIntent(this,
					info.getId()));
		}
	}

	@Override
	public void loadMore() {
		if (!isLoading && pageNo < pageCount) {
			isLoading = true;
			pageNo++;
			new GetAttentionListTask(this, false).execute();
		}
	}

	@Override
	public void onHeadRefresh() {
		// Pull-down reloads without the progress dialog.
		refresh(false);
	}

	@Override
	public void onErrorViewClick(View v) {
		// The error view's retry reloads with the dialog.
		refresh(true);
	}

	private void refresh(boolean showDialog) {
		// If a load is already running, nothing is requested. A tab switch during a load is loaded
		// when that load ends (see onSuccess).
		if (!isLoading) {
			isLoading = true;
			isRefresh = true;
			pageNo = 1;
			new GetAttentionListTask(this, showDialog).execute();
		}
	}

	private class GetAttentionListTask extends
			ProgressAsyncTask<PageItemResult<AttentionUserInfo>> {
		private int taskType = type;

		public GetAttentionListTask(Activity context, boolean showDialog) {
			super(context, showDialog);
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public PageItemResult<AttentionUserInfo> onCall() throws Exception {
			PageItemResult<AttentionUserInfo> result = null;
			if (taskType == 0) {
				result = mStub.getMyAttentionUser();
			} else if (taskType == 1) {
				result = mStub.getAttentionMeUser();
			}
			return result;
		}

		@Override
		public void onSuccess(PageItemResult<AttentionUserInfo> result)
				throws Exception {
			// The other tab was tapped while this loaded: load that one instead.
			if (taskType != type) {
				isLoading = false;
				refresh(true);
				return;
			}
			// Only a refresh clears the list and ends the head-refresh state. A load-more result
			// is appended.
			if (isRefresh) {
				isRefresh = false;
				dateList.clear();
				refreshLayout.onRefreshComplished();
			}
			isLoading = false;
			dateList.addAll(result.getList());
			// onLoadFinish receives the total row count after appending, not the size of this
			// page.
			refreshLayout.onLoadFinish(dateList.size());
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// Clearing isLoading lets the error view's retry start a new load; without it, refresh
			// would skip the request.
			isLoading = false;
			refreshLayout.showErrorView(e);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.meAttention:
			// Set type before refresh because the task takes it when refresh creates it.
			type = 0;
			meAttention.setEnabled(false);
			attentionMe.setEnabled(true);
			refresh(true);
			break;
		case R.id.attentionMe:
			type = 1;
			meAttention.setEnabled(true);
			attentionMe.setEnabled(false);
			refresh(true);
			break;
		}
	}

}
