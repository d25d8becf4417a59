/*
 * Lists shops for the city saved under key "city" in the "loaction" preferences, and reloads
 * whenever the saved city differs from the one last loaded. Each load runs a GetKTVListTask, which
 * fetches both the city list and the shops for the current city. Its onSuccess rebuilds areaList
 * and either replaces or extends dateList, which the adapter shows. isLoading allows one refresh
 * at a time; a refresh asked for during a load sets refreshAfterLoad and starts when that load
 * ends, whether it succeeded or failed. With the argument isGetDrinkChoose set, the title bar is
 * hidden and tapping a shop returns its id and name to the calling activity instead of opening the
 * shop.
 */
package com.dornezo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.account.LoginActivity;
import com.dornezo.map.MapUtils;
import com.dornezo.me.GetDrinkActivity;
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
import com.dornezo.yuege.DingbaoAdapter;
import com.dornezo.yuege.KTVRoomHomeActivity;
import com.dornezo.yuege.entity.KTV;

import java.util.ArrayList;
import java.util.List;

public class YudingFragment extends BaseFragment implements
		OnItemClickListener, OnHeadRefreshListener,LoadMoreListener,OnErrorViewClickListener,OnClickListener
{
	private PullToRefreshLayout refreshLayout;
	private TextView tv_area;
	private List<String> areaList;
	private CityTopWindow window;
	private String city;
	private List<KTV> dateList;
	private DingbaoAdapter mDingbaoAdapter;
	private ImageView message;//消息图标
	private boolean isRefresh;
	private boolean isLoading;
	private boolean refreshAfterLoad;//加载中要求的刷新，这次加载结束后再做
	private IMugeServerStub mStub;
	private int pageNo=1;
	private int pageCount=1;
	private RelativeLayout rl_title;
	private boolean isGetDrinkChoose=false;//是否是为领取酒水选择商户

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The flag is read ahead of super.onCreateView, so it is already set when the views are
		// built; with no arguments it stays false.
		Bundle bundle=getArguments();
		if(bundle!=null){
			isGetDrinkChoose=getArguments().getBoolean("isGetDrinkChoose",false);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionbar(View view)
	{
	}

	@Override
	protected void initializeViews(View view, Bundle savedInstanceState) {
		rl_title=(RelativeLayout) view.findViewById(R.id.rl_title);
		if(isGetDrinkChoose){
			rl_title.setVisibility(View.GONE);
		}
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
		refreshLayout.setOnHeadRefreshListener(this);
		refreshLayout.setLoadMoreListener(this);
		refreshLayout.setOnErrorViewClickListener(this);
		// The adapter keeps this same list instance, so onSuccess clears and fills it in place and
		// then calls notifyDataSetChanged; assigning a new list would leave the adapter showing
		// the old one.
		dateList = new ArrayList<KTV>();
		refreshLayout.setEndString("没有更多商户了");
		mDingbaoAdapter = new DingbaoAdapter(dateList, getActivity());
		refreshLayout.setAdapter(mDingbaoAdapter);
		refreshLayout.getListView().setOnItemClickListener(this);
		message = (ImageView) view.findViewById(R.id.iv_messgae);
		message.setOnClickListener(this);
		// 城市列表
		tv_area = (TextView) view.findViewById(R.id.tv_area);
		tv_area.setOnClickListener(this);
		areaList = new ArrayList<String>();
		// This city is the value that onResume and onHiddenChanged compare against the stored one
		// to decide whether to reload.
		city=getActivity().getSharedPreferences("loaction",
				Context.MODE_PRIVATE).getString("city", "全国");
		// Until the first load succeeds, the picker offers only this default entry.
		areaList.add("全国");
		tv_area.setText(city);
		mStub = MugeServerImpl.getInstance(getActivity());
		// The first load shows a progress dialog; because isRefresh is still false, its shops are
		// appended to the empty list.
		new GetKTVListTask(getActivity(), true).execute();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_yuding;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The other fragment's city picker writes to the same preference key, so a city chosen
		// there is picked up when this screen resumes.
		String currentCity=getActivity().getSharedPreferences("loaction", Context.MODE_PRIVATE).getString("city", "全国");
		if(!currentCity.equals(city))
		{
			city=currentCity;
			tv_area.setText(currentCity);
			refreshDate(true);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// A fragment that is shown again after being hidden gets no onResume, so the same city
			// check is repeated here.
			String currentCity=getActivity().getSharedPreferences("loaction", Context.MODE_PRIVATE).getString("city", "全国");
			if(!currentCity.equals(city))
			{
				city=currentCity;
				tv_area.setText(currentCity);
				refreshDate(true);
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Users who are not logged in go to login whatever row they tap.
		if(!mStub.isLogined()){
			AppUtil.openActivity(getActivity(), LoginActivity.class);
		}else{
			// Index dateList.size() is the one row past the last shop and is ignored; with 3
			// shops, positions 0 to 2 act and position 3 does nothing.
			if(position!=dateList.size()){
				Bundle bundle=new Bundle();
				bundle.putInt("shopId", dateList.get(position).getId());
				bundle.putString("shopName", dateList.get(position).getName());
				if(isGetDrinkChoose){//如果是为领取酒水选择商户，返回所选商户
					Intent intent=new Intent(getActivity(),GetDrinkActivity.class);
					intent.putExtras(bundle);
					// The chosen shop goes back to the caller as an OK result with shopId and
					// shopName extras, and finish() then hands it over.
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}else{
					AppUtil.openActivity(mContext, KTVRoomHomeActivity.class, bundle);
				}
			}
		}
	}
	
	@Override
	public void onErrorViewClick(View v) {
		refreshDate(true);
	}

	@Override
	public void loadMore() {
		// A further page is requested only when no load is running and pageNo is still below
		// pageCount.
		if(!isLoading&&pageNo<pageCount){
			pageNo++;
			isLoading=true;
			new GetKTVListTask(getActivity(), false).execute();
		}
	}

	@Override
	public void onHeadRefresh() {
		// A pull refresh passes false, so no dialog appears on top of the layout's own header.
		refreshDate(false);
	}

	/**
	 * Asked for while a request is running, it runs when that request ends, so a city picked
	 * meanwhile is loaded. isRefresh tells onSuccess to replace the list rather than append to it.
	 */
	private void refreshDate(boolean showProgressDialog) {
		if(!isLoading){
			isRefresh=true;
			pageNo=1;
			isLoading=true;
			new GetKTVListTask(getActivity(), showProgressDialog).execute();		
		}else{
			refreshAfterLoad=true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_area:
			// Each tap gets the window with the current areaList and city, and the tap toggles it
			// between shown and hidden.
			window = CityTopWindow.getInstance(getActivity(), areaList, city);
			if (window.isShowing())
			{
				window.dismiss();
			}else{
				window.setSelectCityListener(new SelectCityListener() {
					
					@Override
					public void onSelectCity(String city) {
						tv_area.setText(city);
						// The choice is saved so that the other fragment sees the new city. The
						// field is set before refreshDate because the task's onCall reads city.
						Editor edt = getActivity().getSharedPreferences("loaction",
								Context.MODE_PRIVATE).edit();
						edt.putString("city", city);
						edt.commit();
						YudingFragment.this.city=city;
						refreshDate(true);
					}
				});
				window.show(v);
			}
			break;
		case R.id.iv_messgae:
			if(mStub.isLogined()){
				startActivity(new Intent(getActivity(),MessageCenterActivity.class));
			}else{
				AppUtil.openActivity(getActivity(), LoginActivity.class);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onStop() {
		//页面消失，停止定位
		MapUtils.getinstance().stop();
		super.onStop();
	}
	
	private class GetKTVListTask extends ProgressAsyncTask<List<KTV>> {
		/**
		 * Set by onCall on the background thread and read by onSuccess afterwards.
		 */
		private List<String> area;

		public GetKTVListTask(Activity context, boolean showProgressDialog) {
			super(context, showProgressDialog);
		}

		@Override
		public List<KTV> onCall() throws Exception {
			// The city list is fetched before the shops; if either call throws, the task ends in
			// onException and nothing is changed.
			area=mStub.getCityList();
			return mStub.getShops(city);
		}

		@Override
		public void onSuccess(List<KTV> result) throws Exception {
			// areaList is rebuilt here, on the UI thread, where the city window reads it.
			areaList.clear();
			areaList.add("全国");
			areaList.addAll(area);
			// A refresh clears the old shops before the new ones are added; a load-more leaves
			// them and appends.
			if(isRefresh){
				isRefresh=false;
				dateList.clear();
				refreshLayout.onRefreshComplished();
			}
			// A null result adds nothing, so after a refresh the list stays empty.
			if(result!=null)
			{
				dateList.addAll(result);
			}
			// isLoading is cleared before the deferred refresh check, so refreshDate can start a
			// new task instead of only setting the flag again.
			isLoading=false;
			refreshLayout.onLoadFinish(pageNo, pageCount, dateList.size());
			mDingbaoAdapter.notifyDataSetChanged();
			if(refreshAfterLoad){
				refreshAfterLoad=false;
				refreshDate(false);
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// isRefresh is left as it was here, so if a refresh fails, the next successful load
			// still replaces the list.
			refreshLayout.showErrorView(e);
			isLoading = false;
			if(refreshAfterLoad){
				refreshAfterLoad=false;
				refreshDate(false);
			}
		}

	}
	
	@Override
	public void setMessageIconState(boolean isHaveUnReadMessage) {
		super.setMessageIconState(isHaveUnReadMessage);
		// The icon changes to show whether unread messages exist.
		if(isHaveUnReadMessage){
			message.setImageResource(R.drawable.icon_have_unread_msg);
		}else{
			message.setImageResource(R.drawable.icon_message);
		}
		
	}
}
