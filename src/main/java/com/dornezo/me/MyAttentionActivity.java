/*
 * Shows a three-column grid of AttentionMusicEntity items. The adapter is built on a list that
 * init fills with five locally built entries, and init then notifies the adapter once to redraw
 * the grid.
 */
package com.dornezo.me;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.widget.MyActionBar;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionActivity extends BaseFragmentActivity {
	private List<AttentionMusicEntity> list;
	private MyAttentionAdapter myAttentionAdapter;
	private RecyclerView view;



	@Override
	protected void setContentView() {
		setContentView(R.layout.mg_activity_attention);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		view = (RecyclerView) findViewById(R.id.my_recycler_view);
		list = new ArrayList<AttentionMusicEntity>();
		myAttentionAdapter = new MyAttentionAdapter(mContext,list);
		GridLayoutManager mgr = new GridLayoutManager(this,3);
		view.setLayoutManager(mgr);
		view.setAdapter(myAttentionAdapter);
	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void initActionbar() {
		MyActionBar actionBar = new MyActionBar(this);
		actionBar.configActionBar("我的关注", null, -1);
		actionBar.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(actionBar);
	}

	@Override
	protected void init() {
		// Entry i gets the name ceshi followed by i, flow i*5 and listener i*10. For example, i =
		// 3 gives flow 15 and listener 30.
		for(int i=0;i<5;i++){
			AttentionMusicEntity entity = new AttentionMusicEntity();
			entity.setImageUrl("http://h.hiphotos.baidu.com/zhidao/wh%3D450%2C600/sign=3dc4538262d0f703e6e79dd83dca7d0b/7a899e510fb30f24f570e996c895d143ac4b03b8.jpg" );
			entity.setMusicName("ceshi"+i);
			entity.setFlow(i*5);
			entity.setListener(i*10);
			list.add(entity);
		}
		// A single notify after the loop redraws the grid with all five entries.
		myAttentionAdapter.notifyDataSetChanged();

	}
}
