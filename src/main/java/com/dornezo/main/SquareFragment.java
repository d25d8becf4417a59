/*
 * Shows the square tab: an action bar built in code and titled 广场, and a pull-to-refresh list
 * backed by SquareAdapter over squareItems. Pulling from either end calls loadTask, which also
 * runs once when the views are created, and every row tap opens MusicDetailActivity.
 */
package com.dornezo.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornezo.R;
import com.dornezo.musicdetail.MusicDetailActivity;
import com.dornezo.squre.SquareAdapter;
import com.dornezo.squre.SquareItem;
import com.dornezo.utils.AppUtil;
import com.dornezo.widget.MyActionBar;

import java.util.ArrayList;

public class SquareFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ArrayList<SquareItem> squareItems;
	private SquareAdapter adapter;
	private PullToRefreshListView pullToRefreshListView;

	@Override
	protected void initActionbar(View view) {
		MyActionBar actionBar = new MyActionBar(getActivity());
		actionBar.configActionBar("广场", null, -1);
		// The left action bar button is disabled because this is a top-level tab.
		actionBar.setLeftEnable(false);
		RelativeLayout actionbar = (RelativeLayout) view.findViewById(R.id.rl_actionbar);
		actionbar.addView(actionBar);
	}

	@Override
	protected void initializeViews(View view, Bundle savedInstanceState) {
		
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListview);
		// BOTH allows pulling from the top and from the bottom, and both pulls reach the same
		// listener.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTask();

			}
		});

		squareItems = new ArrayList<SquareItem>();
		adapter = new SquareAdapter(mContext, squareItems);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(this);

		loadTask();

	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_square;
	}

	private void loadTask() {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// The row position and id are ignored; every tap opens the same detail activity.
		AppUtil.openActivity(getActivity(), MusicDetailActivity.class);

	}

}
