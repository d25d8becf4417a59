/*
 * Shows one card's transaction list beneath a header holding the card's rounded logo and a line
 * with its number and balance. The card number, balance, name and logo URL come from the launching
 * intent's extras, and the name titles the action bar. GetCardLiushuiTask loads the list once when
 * the views are set up and again on each pull-down refresh. Each successful load replaces the
 * whole list before the adapter is told to redraw.
 */
package com.dornezo.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.RoundImageUtil;
import com.dornezo.widget.MyActionBar;

import java.util.ArrayList;

/**会员卡详情，查看流水
 */
public class CardDetailActivity extends BaseFragmentActivity{

	private PullToRefreshListView pullToRefreshListView;
	private View header;
	
	private ImageView iv_cardFace;
	private TextView tv_cardDes;
	
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<CardLiushui> cardLiushuis;
	private CardLiushuiAdapter adapter;
	private IMugeServerStub mStub;
	
	private double money;
	private String card_num;
	private String logo_url;
	private String name;
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_card_detail)	;	
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListview);
		// 设置刷新模式（下拉刷新）
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTask(card_num);
			}
		});

		// 适配器
		cardLiushuis = new ArrayList<CardLiushui>();
		adapter = new CardLiushuiAdapter(mContext,cardLiushuis);

		pullToRefreshListView.setAdapter(adapter);
		
		header = LayoutInflater.from(this).inflate(R.layout.head_view_card_liushui, null);
		iv_cardFace = (ImageView) header.findViewById(R.id.iv_cardFace);
		tv_cardDes = (TextView) header.findViewById(R.id.tv_cardDes);
		
		// The header goes on the inner ListView, so it scrolls with the rows.
		pullToRefreshListView.getRefreshableView().addHeaderView(header);
		loadTask(card_num);
	}

	@Override
	protected void initializeData() {
		// getExtras() is read without a null check, so the page must be started with these extras.
		// A missing money extra reads as 0.0.
		card_num = getIntent().getExtras().getString("card_num");
		money = getIntent().getExtras().getDouble("money");
		name = getIntent().getExtras().getString("name");
		logo_url = getIntent().getExtras().getString("logo_url");
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab=new MyActionBar(this);
		ab.configActionBar(name, null,-1);
		ab.setLeftEnable(true);
		
		RelativeLayout actionbar=(RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		ImageLoader.getInstance(this).displayImageNoScaled
		(logo_url, iv_cardFace, RoundImageUtil.getHeadPicDecorator(this));
		
		// With card number 123 and money 50.5 the line reads "卡号：NO.123  余额：￥50.5". The double
		// uses Java's default string form, so 50 shows as 50.0.
		tv_cardDes.setText("卡号：NO." + card_num + "  余额：￥" + money);
	}

	private void loadTask(String card_num) {
		new GetCardLiushuiTask(this,card_num).execute();
	}
	
	/** 获取卡流水任务**/
	private class GetCardLiushuiTask extends ProgressAsyncTask<ArrayList<CardLiushui>>{
		private String card_num;
		public GetCardLiushuiTask(Activity context,String card_num) {
			super(context);
			mStub=MugeServerImpl.getInstance(context);
			this.card_num = card_num;
		}

		@Override
		public ArrayList<CardLiushui> onCall() throws Exception {
			return mStub.getCardLiushuiList(card_num);
		}

		@Override
		public void onSuccess(ArrayList<CardLiushui> newCardLiushuis)throws Exception {
			// The refresh indicator is stopped on both success and failure, so a pull-down does
			// not stay spinning.
			pullToRefreshListView.onRefreshComplete();
			// Clear then addAll replaces the rows instead of appending, so repeated refreshes do
			// not duplicate entries.
			cardLiushuis.clear();
			cardLiushuis.addAll(newCardLiushuis);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			pullToRefreshListView.onRefreshComplete();
			super.onException(e);
		}
	}
}
