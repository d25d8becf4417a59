/*
 * Lists "pinbao" entries a page at a time, filtered by provider, inviter, start date and the city
 * stored in the shared "loaction" preferences. Reloads go through refresh(), which starts a
 * GetListTask from page 1, or through loadMore(), which asks for the next page. isLoading lets
 * only one list load run at a time; a refresh asked for during a load is deferred through
 * refreshAfterLoad. The city list for the picker comes from a separate getCityListTask and is
 * fetched again while it is still empty. The three filters survive recreation through the saved
 * instance state, and the city is read back from preferences.
 */
package com.dornezo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.account.LoginActivity;
import com.dornezo.main.YueChangTopPopWindow.CommitClickInterface;
import com.dornezo.map.MapUtils;
import com.dornezo.me.MessageCenterActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.widget.PullToRefreshLayout;
import com.dornezo.widget.PullToRefreshLayout.LoadMoreListener;
import com.dornezo.widget.PullToRefreshLayout.OnErrorViewClickListener;
import com.dornezo.widget.PullToRefreshLayout.OnHeadRefreshListener;
import com.dornezo.yuege.CityTopWindow;
import com.dornezo.yuege.CityTopWindow.SelectCityListener;
import com.dornezo.yuege.PinbaoAdapter;
import com.dornezo.yuege.PinbaoDetailActivity;
import com.dornezo.yuege.PublishPinbaoActivity;
import com.dornezo.yuege.entity.Pinbao;

import java.util.ArrayList;
import java.util.List;

public class YueChangFragment extends BaseFragment implements
		OnHeadRefreshListener,LoadMoreListener, OnItemClickListener,OnClickListener,OnErrorViewClickListener
{
	private PullToRefreshLayout refreshLayout;
	private View shaixuan;
	private YueChangTopPopWindow popWindow;
	/**
	 * All three filters start as empty strings and are passed to getShareBoxList as they stand
	 * until the filter popup commits new values.
	 */
	private String provider="";
	private String start_date="";
	private String inviter="";
	private int pageNo=1;
	private int pageCount=1;
	private List<Pinbao> dateList;
	private Button GoPublish;
	private PinbaoAdapter adapter;
	private TextView tv_area;
	private CityTopWindow window;
	private List<String> areaList;
	private String city;
	private boolean isLoading;
	private boolean isRefresh;
	private boolean refreshAfterLoad;//加载中要求的刷新，这次加载结束后再做
	private ImageView ivMessage;
	private IMugeServerStub mStub;
	@Override
	protected void initActionbar(View view)
	{
	}

	@Override
	protected void initializeViews(View view, Bundle savedInstanceState) {
		// The keys are the ones written in onSaveInstanceState; without saved state, the filters
		// are reset to empty.
		if(savedInstanceState!=null){
			provider=savedInstanceState.getString("provider");
			start_date=savedInstanceState.getString("start_date");
			inviter=savedInstanceState.getString("inviter");
		}else 
		{
			provider="";
			start_date="";
			inviter="";
		}
		mStub=MugeServerImpl.getInstance(getActivity());
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
		refreshLayout.setOnHeadRefreshListener(this);
		refreshLayout.setLoadMoreListener(this);
		refreshLayout.setOnErrorViewClickListener(this);
		refreshLayout.setEndString("没有更多约唱了");
		refreshLayout.setEmptytext(getActivity().getString(R.string.yuechang_empty));
		// The adapter shares this list instance, so loads change it in place rather than replacing
		// it.
		dateList = new ArrayList<Pinbao>();
		adapter = new PinbaoAdapter(getActivity(), dateList);
		refreshLayout.setAdapter(adapter);
		refreshLayout.getListView().setOnItemClickListener(this);
		GoPublish = (Button) view.findViewById(R.id.go_publish_pinbao);
		GoPublish.setOnClickListener(this);
		shaixuan = view.findViewById(R.id.iv_shaixuan);
		shaixuan.setOnClickListener(this);
		// The popup is built once and reused by every filter-button tap, so what it holds between
		// showings stays with this instance.
		popWindow = new YueChangTopPopWindow(getActivity());
		// The filters are stored at once. While a load is running the refresh follows when it ends,
		// and uses them.
		popWindow.setCommitClickInterface(new CommitClickInterface() {
			@Override
			public void commit(String provider, String inviter, String startTime) {
				YueChangFragment.this.provider=provider;
				YueChangFragment.this.inviter=inviter;
				YueChangFragment.this.start_date=startTime;
				refresh(true);
			}
		});
		tv_area = (TextView) view.findViewById(R.id.tv_area);
		city=getActivity().getSharedPreferences("loaction",
				Context.MODE_PRIVATE).getString("city", "全国");
		// The list starts empty; getCityListTask fills it, and refresh asks for it again while it
		// is still empty.
		areaList = new ArrayList<String>();
		tv_area.setText(city);
		tv_area.setOnClickListener(this);
		ivMessage=(ImageView) view.findViewById(R.id.iv_message);
		ivMessage.setOnClickListener(this);
		// refresh sets isLoading, so pulls or filter commits made during this first load are
		// deferred until it ends.
		refresh(true);
		new getCityListTask(getActivity()).execute();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden)
		{
			String currentCity=getActivity().getSharedPreferences("loaction", Context.MODE_PRIVATE).getString("city", "全国");
			if(!currentCity.equals(city))
			{
				city=currentCity;
				tv_area.setText(currentCity);
				refresh(true);
			}
		}
		// The adapter is told to redraw on every hide or show, even when the city has not changed.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		String currentCity=getActivity().getSharedPreferences("loaction", Context.MODE_PRIVATE).getString("city", "全国");
		if(!currentCity.equals(city))
		{
			city=currentCity;
			tv_area.setText(currentCity);
			refresh(true);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("inviter", inviter);
		outState.putString("start_date", start_date);
		outState.putString("provider", provider);
	}
	@Override
	protected int getContentView() {
		return R.layout.fragment_yuechang;
	}

	@Override
	public void onHeadRefresh() {
		refresh(false);
	}

	@Override
	public void loadMore() {
		// pageNo is raised before the task so onCall asks for the next page; with pageNo 1 and
		// pageCount 3, page 2 is requested.
		if(!isLoading&&pageNo<pageCount){
			isLoading=true;
			pageNo++;
			new GetListTask(getActivity(), false).execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(mStub.isLogined()){
			// Rows past the last entry are ignored, and any tap by a user who is not logged in
			// opens login.
			if(position<dateList.size())
			startActivity(PinbaoDetailActivity.createIntent(getActivity(), dateList.get(position).getId()));// 进入拼宝详情页面
		}else{
			AppUtil.openActivity(getActivity(), LoginActivity.class);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_area:
			// This local variable hides the field; the window is given the text shown on screen as
			// its current selection.
			String city=tv_area.getText().toString();
			window = CityTopWindow.getInstance(getActivity(), areaList, city);
			if (window.isShowing()) 
			{
				window.dismiss();
			}else{
				window.setSelectCityListener(new SelectCityListener() {
					
					@Override
					public void onSelectCity(String city) {
						tv_area.setText(city);
						YueChangFragment.this.city=city;
						// The city is saved in the shared preferences, which YudingFragment checks
						// when it is resumed or shown.
						Editor edt = getActivity().getSharedPreferences("loaction",
								Context.MODE_PRIVATE).edit();
						edt.putString("city", city);
						edt.commit();
						refresh(true);
					}
				});
				window.show(v);
			}
			break;
		case R.id.iv_message:
			if(mStub.isLogined()){
				startActivity(new Intent(getActivity(),MessageCenterActivity.class));
			}else{
				AppUtil.openActivity(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.iv_shaixuan:
			if (popWindow.isShowing()) 
			{
				popWindow.dismiss();
			}else{
				popWindow.show(v);
			}
			break;
		case R.id.go_publish_pinbao:
			if(mStub.isLogined()){
				startActivity(new Intent(getActivity(),PublishPinbaoActivity.class));
			}else{
				AppUtil.openActivity(getActivity(), LoginActivity.class);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorViewClick(View v) {
		refresh(true);
	}
	/**
	 * Asked for while a load is running, it runs when that load ends.
	 * @param isProgress 是否显示进度条
	 */
	private void refresh(boolean isProgress) {
		// A refresh always starts from page 1, and isRefresh tells onSuccess to replace the list
		// instead of appending.
		if(!isLoading){
			isLoading=true;
			isRefresh=true;
			pageNo=1;
			new GetListTask(getActivity(), isProgress).execute();
			// For example, if the earlier city fetch failed, the next refresh asks for the city
			// list again.
			if(areaList==null||areaList.size()==0){
				new getCityListTask(getActivity()).execute();//如果城市不存在，重新请求城市
			}
		}else{
			refreshAfterLoad=true;
		}
		
	}
	
	private class getCityListTask extends ProgressAsyncTask<List<String>>{

		public getCityListTask(Activity context) {
			super(context);
		}

		@Override
		public List<String> onCall() throws Exception {
			return mStub.getCityList();
		}

		@Override
		public void onSuccess(List<String> result) throws Exception {
			// The list is rebuilt with the default entry first; if the call fails, onSuccess does
			// not run and the list stays as it was.
			areaList.clear();
			areaList.add("全国");
			areaList.addAll(result);
		}
	}
	
	
	
	private class GetListTask extends ProgressAsyncTask<PageItemResult<Pinbao>> {

		public GetListTask(Activity context, boolean showProgressDialog) {
			super(context, showProgressDialog);
		}

		@Override
		public PageItemResult<Pinbao> onCall() throws Exception {
			// The filters, city and pageNo are read when the task runs, so values changed after it
			// starts do not affect this request.
			return mStub.getShareBoxList(provider, start_date, inviter, pageNo, city);
		}

		@Override
		public void onSuccess(PageItemResult<Pinbao> result) throws Exception {
			// A refresh clears the old entries and resets the footer before the first page is
			// added.
			if(isRefresh){
				isRefresh=false;
				dateList.clear();
				refreshLayout.onRefreshComplished();
				refreshLayout.resetFootView();
			}
			isLoading=false;
			// The server's page numbers replace the local ones; after page 2 of 3, loadMore can
			// still fetch page 3, and at page 3 of 3 it stops.
			pageNo=result.getPageNo();
			pageCount=result.getPageCount();
			dateList.addAll(result.getList());
			refreshLayout.onLoadFinish(pageNo, pageCount, dateList.size());
			adapter.notifyDataSetChanged();
			// The deferred refresh runs without a dialog and uses whatever filters and city were
			// stored while this load ran.
			if(refreshAfterLoad){
				refreshAfterLoad=false;
				refresh(false);
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// isRefresh is left as it was, so after a failed refresh the next successful load
			// still replaces the list.
			refreshLayout.showErrorView(e);
			isLoading = false;
			if(refreshAfterLoad){
				refreshAfterLoad=false;
				refresh(false);
			}
		}

	}
	@Override
	public void onStop() {
		//页面消失，停止定位
		MapUtils.getinstance().stop();
		super.onStop();
	}
	
	@Override
	public void setMessageIconState(boolean isHaveUnReadMessage) {
		super.setMessageIconState(isHaveUnReadMessage);
		if(isHaveUnReadMessage){
			ivMessage.setImageResource(R.drawable.icon_have_unread_msg);
		}else{
			ivMessage.setImageResource(R.drawable.icon_message);
		}
	}
	
	@Override
	public void refreshPinbaoList() {
		refresh(false);
	}
}
