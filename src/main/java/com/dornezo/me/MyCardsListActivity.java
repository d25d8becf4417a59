/*
 * Shows a list of cards that can be pulled down to refresh, and reloads it from the server stub on
 * every resume and on each pull. loadTask starts a GetCardsListTask, and its result replaces the
 * contents of myCards. CardListAdapter was built on that same list, so notifying the adapter is
 * enough to redraw. Tapping a row opens CardDetailActivity with that card's number, money, name
 * and logo URL in a Bundle. Tapping the bind text opens BindCardActivity.
 */
package com.dornezo.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.widget.MyActionBar;

import java.util.ArrayList;

public class MyCardsListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private PullToRefreshListView pullToRefreshListView;
	private CardListAdapter adapter;
	/**
	 * Shared with the adapter. onSuccess fills this list in place and it is never reassigned after
	 * initializeViews, so the adapter always sees the current cards.
	 */
	private ArrayList<Card> myCards;
	private IMugeServerStub mStub;
	private TextView tv_bindCard;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_cards);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListview);
		// Only the pull-down gesture refreshes. There is no pull-up loading, because getCardList
		// returns the whole list in one call.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTask();
			}
		});
		myCards = new ArrayList<Card>();
		adapter = new CardListAdapter(mContext, myCards);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(this);
		tv_bindCard = (TextView) findViewById(R.id.tv_bindCard);
		tv_bindCard.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from BindCardActivity or CardDetailActivity
		// shows a freshly fetched list.
		loadTask();
	}

	@Override
	protected void initializeData() {
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("我的卡券", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {

	}

	/**
	 * 取得我的卡券列表
	 */
	private void loadTask() {
		// Creates a new task on each call without checking whether one is already running, so a
		// pull during a load starts a second request.
		GetCardsListTask task = new GetCardsListTask(this);
		task.execute();
	}

	private class GetCardsListTask extends ProgressAsyncTask<ArrayList<Card>> {
		public GetCardsListTask(Activity context) {
			super(context);
			// Sets the activity's mStub here rather than in init, so the stub exists before onCall
			// uses it, whatever the lifecycle order.
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public ArrayList<Card> onCall() throws Exception {
			return mStub.getCardList();
		}

		@Override
		public void onSuccess(ArrayList<Card> list) throws Exception {
			// Ends the pull indicator first, then swaps in the whole list. An empty result clears
			// every row.
			pullToRefreshListView.onRefreshComplete();
			myCards.clear();
			myCards.addAll(list);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// Stops the refresh indicator on failure as well, then leaves the error to the base
			// class. The rows already shown are kept.
			pullToRefreshListView.onRefreshComplete();
			super.onException(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The code treats position as one past the card index, so tapping position 1 sends the
		// fields of myCards.get(0).
		bundle.putString("card_num", myCards.get(position - 1).getNum());
		bundle.putDouble("money", myCards.get(position - 1).getMoney());
		bundle.putString("name", myCards.get(position - 1).getName());
		bundle.putString("logo_url", myCards.get(position - 1).getLogo_url());
		AppUtil.openActivity(mContext, CardDetailActivity.class, bundle);
	}

	@Override
	public void onClick(View v) {
		// Only the bind text is registered with this listener, and the identity check keeps any
		// other view from opening BindCardActivity.
		if (v == tv_bindCard) {
			AppUtil.openActivity(mContext, BindCardActivity.class);
		}
	}
}
