/*
 * Lists the user's stored drinks in a list that can be pulled down to refresh, with an extra
 * header showing the mobile number and a fixed footer. init sets mStub and fills the header.
 * loadTask runs on every resume and every pull; it fetches the list through GetMyDrinksListTask
 * and refills myDrinks in place so MyDrinksAdapter redraws. loadTask uses mStub, which only init
 * sets, so init must have run before onResume. Tapping a drink row passes that MyDrink object to
 * GetDrinkActivity as a Serializable.
 */
package com.dornezo.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class MyDrinksActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private PullToRefreshListView pullToRefreshListView;
	/**
	 * The same list instance the adapter holds. onSuccess clears and refills it rather than
	 * replacing it.
	 */
	private ArrayList<MyDrink> myDrinks;
	private MyDrinksAdapter adapter;
	private View header;
	private View footer;
	private IMugeServerStub mStub;
	private TextView tv_userAccount;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_drinks);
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
		myDrinks = new ArrayList<MyDrink>();
		adapter = new MyDrinksAdapter(mContext, myDrinks);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(this);
		// add header, footer
		header = LayoutInflater.from(this).inflate(R.layout.head_view_my_drinks, null);
		footer = LayoutInflater.from(this).inflate(R.layout.footer_mydrink_list, null);
		// tv_userAccount lives inside the inflated header, so it is looked up on header and not on
		// the activity. init fills it in later.
		tv_userAccount = (TextView) header.findViewById(R.id.tv_userAccount);
		// This header adds one row above the drinks. It is part of the offset of 2 that
		// onItemClick subtracts.
		pullToRefreshListView.getRefreshableView().addHeaderView(header);
		pullToRefreshListView.getRefreshableView().addFooterView(footer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadTask();
	}

	@Override
	protected void initializeData() {
	}

	@Override
	protected void initActionbar() {
		MyActionBar actionBar = new MyActionBar(this);
		actionBar.setTitle("酒水存取");
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(actionBar);
	}

	@Override
	protected void init() {
		mStub = MugeServerImpl.getInstance(this);
		// Needs initializeViews to have bound tv_userAccount already. Shows the mobile number
		// taken from getUserDate().
		tv_userAccount.setText(mStub.getUserDate().getMobile());
	}

	/**
	 * 取得我的酒水信息列表
	 */
	private void loadTask() {
		// Does not set mStub, so it relies on init having run before the first resume or pull.
		GetMyDrinksListTask task = new GetMyDrinksListTask(this);
		task.execute();
	}

	private class GetMyDrinksListTask extends ProgressAsyncTask<ArrayList<MyDrink>> {
		public GetMyDrinksListTask(Activity context) {
			super(context);
		}

		@Override
		public ArrayList<MyDrink> onCall() throws Exception {
			return mStub.getMyDrinksList();
		}

		@Override
		public void onSuccess(ArrayList<MyDrink> list) throws Exception {
			// Stops the pull indicator and swaps in the new list. The header and footer rows are
			// not touched by the refill.
			pullToRefreshListView.onRefreshComplete();
			myDrinks.clear();
			myDrinks.addAll(list);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// Stops the refresh indicator before the base class handles the error. myDrinks keeps
			// its previous rows.
			pullToRefreshListView.onRefreshComplete();
			super.onException(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 and 1 sit above the first drink and are ignored, as is the row the second
		// test matches.
		if (position - 2 < 0 || position - 3 == myDrinks.size()) {
			return;
		}
		// Maps the list position to a data index by subtracting the two rows above. Position 2
		// opens myDrinks.get(0); position 5 opens myDrinks.get(3).
		MyDrink myDrink = myDrinks.get(position - 2);
		Bundle bundle = new Bundle();
		bundle.putSerializable("myDrink", myDrink);
		AppUtil.openActivity(mContext, GetDrinkActivity.class, bundle);
	}
}
