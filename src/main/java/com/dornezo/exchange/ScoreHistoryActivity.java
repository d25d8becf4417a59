/*
 * Shows the user's score history in a pull-to-refresh list, loading it once when the views are
 * built and again on each pull-down. GetScoreHistoryTask gets the server stub in its constructor
 * and fetches the records in onCall. On success it replaces the contents of the list that
 * ScoreHistroyListAdapter displays. On failure it stops the refresh indicator before the base
 * class handles the error. Rows have no click handling here.
 */
package com.dornezo.exchange;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.widget.MyActionBar;

import java.util.ArrayList;

/**
 * 积分记录界面
 */
public class ScoreHistoryActivity extends BaseFragmentActivity {
	private PullToRefreshListView pullToRefreshListView;
	private ScoreHistroyListAdapter adapter;
	/**
	 * Shared with the adapter and refilled in place, never replaced.
	 */
	private ArrayList<ScoreEntity> scoreEntities;
	private IMugeServerStub mStub;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_score_history);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTask();
			}
		});
		scoreEntities = new ArrayList<ScoreEntity>();
		adapter = new ScoreHistroyListAdapter(mContext, scoreEntities);
		pullToRefreshListView.setAdapter(adapter);
		// The first load starts here because init does nothing in this activity.
		loadTask();
	}

	@Override
	protected void initializeData() {
		
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("积分记录", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		
	}

	private void loadTask() {
		new GetScoreHistoryTask(ScoreHistoryActivity.this).execute();
	}
	
	private class GetScoreHistoryTask extends ProgressAsyncTask<ArrayList<ScoreEntity>> {

		public GetScoreHistoryTask(Activity context) {
			super(context);
			// The stub is assigned in every new task before execute, so onCall can always read it.
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public ArrayList<ScoreEntity> onCall() throws Exception {
			return mStub.getScoreHistory();
		}

		@Override
		public void onSuccess(ArrayList<ScoreEntity> newScoreEntities)
				throws Exception {
			// Stopped on both success and failure, so the pull header returns to its idle state.
			pullToRefreshListView.onRefreshComplete();
			// Clear plus addAll swaps in the new records, and an empty result shows an empty list.
			scoreEntities.clear();
			scoreEntities.addAll(newScoreEntities);
			adapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			pullToRefreshListView.onRefreshComplete();
			super.onException(e);
		}
	}
}
