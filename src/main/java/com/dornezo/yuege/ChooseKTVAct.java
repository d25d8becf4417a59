/*
 * Lets the user pick a KTV shop from a list loaded for the chosen city, then returns that shop to
 * the caller. The city is read from the "loaction" preferences, falling back to the same entry
 * that heads the area list. Changing it through CityTopWindow saves it back and reloads the list.
 * GetKTVListTask refills areaList, which is the same list object every city window is built from,
 * and fetches shops into dateList, which DingbaoAdapter displays directly. Tapping a shop row
 * finishes with RESULT_OK and puts the KTV in the result extras under "ktv".
 */
package com.dornezo.yuege;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.widget.PullToRefreshLayout;
import com.dornezo.yuege.entity.KTV;

import java.util.ArrayList;
import java.util.List;

public class ChooseKTVAct extends BaseFragmentActivity implements PullToRefreshLayout.OnHeadRefreshListener,PullToRefreshLayout.OnErrorViewClickListener,AdapterView.OnItemClickListener{
	
	private IMugeServerStub mStub;
	private PullToRefreshLayout refreshLayout;
	private TextView tv_area;
	private View back;
	private CityTopWindow window;
	private int pageCount;
	
	private List<String> areaList;
	private List<KTV> dateList;
	private DingbaoAdapter mDingbaoAdapter;
	
	private int pageNo = 1;
	
	/**
	 * Set by refreshDate so that the next successful load replaces dateList instead of appending
	 * to it.
	 */
	private boolean isRefresh;
	private boolean isLoading;
	
	private String city;

	@Override
	protected void setContentView() {
		setContentView(R.layout.act_choose_ktv);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		refreshLayout=(PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		tv_area=(TextView)findViewById(R.id.tv_area);
		
		back= findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void initializeData() {
		
	}

	@Override
	protected void initActionbar() {
		
	}

	@Override
	protected void init() {
		areaList=new ArrayList<String>();
		city = getSharedPreferences("loaction", Context.MODE_PRIVATE).getString("city","全国");
		// Gives the picker its default entry before the first load adds the server's cities.
		areaList.add("全国");
		tv_area.setText(city);
		tv_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getInstance gives the window showing here, or a new one built from areaList and
				// city.
				window = CityTopWindow.getInstance(ChooseKTVAct.this, areaList, city);
				// A second tap on the area label closes the open window instead of stacking
				// another one.
				if(window.isShowing()){
					window.dismiss();
				}
				else{
					window.setSelectCityListener(new CityTopWindow.SelectCityListener() {
						@Override
						public void onSelectCity(String city) {
							tv_area.setText(city);
							// Saving the pick means the next visit to this screen opens on the
							// same city.
							SharedPreferences.Editor edt = getSharedPreferences("loaction", Context.MODE_PRIVATE).edit();
							edt.putString("city", city);
							edt.commit();
							ChooseKTVAct.this.city = city;
							// A city change reloads everything with the progress dialog, and
							// isRefresh makes the result replace the current list.
							refreshDate(true);
						}
					});
					window.show(v);
				}
			}
		});
		
		refreshLayout.setOnHeadRefreshListener(this);
		refreshLayout.setOnErrorViewClickListener(this);
		
		dateList=new ArrayList<KTV>();
		mDingbaoAdapter = new DingbaoAdapter(dateList, this);
		refreshLayout.setAdapter(mDingbaoAdapter);
		refreshLayout.getListView().setOnItemClickListener(this);
		
		mStub = MugeServerImpl.getInstance(this);
		// The first load runs with isRefresh false, but dateList is still empty then, so appending
		// gives the same result as replacing.
		new GetKTVListTask(this, true).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to dateList.size() lies past the last shop and is ignored; with 5
		// shops, a tap at position 5 does nothing.
		if(position == dateList.size()){
		}
		else{
			KTV ktv=dateList.get(position);  //有个底部
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("ktv", ktv);
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private class GetKTVListTask extends ProgressAsyncTask<List<KTV>>{

		public GetKTVListTask(Activity context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public List<KTV> onCall() throws Exception {			
			// The area list is rebuilt from scratch on every load, default entry first, so
			// repeated loads do not duplicate cities.
			areaList.clear();
			areaList.add("全国");
			List<String> cityList = mStub.getCityList();
			areaList.addAll(cityList);
			
			// Shops are requested for the city field as it stands when the call runs.
			return mStub.getShops(ChooseKTVAct.this.city);
		}

		@Override
		public void onSuccess(List<KTV> result) throws Exception {		
			if(isRefresh){
				isRefresh = false;
				// Clearing here, only once a result has arrived, keeps the old shops on screen
				// until the new data replaces them.
				dateList.clear();
				refreshLayout.onRefreshComplished();
			}
			
			if(result!=null){
				dateList.addAll(result);
			}
			
			refreshLayout.onLoadFinish(dateList.size());
			
			mDingbaoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onErrorViewClick(View v) {
		refreshDate(true);
	}

	@Override
	public void onHeadRefresh() {
		refreshDate(false);
	}

	private void refreshDate(boolean showDialog) {
		// A new load starts only while isLoading is false; each one resets to the first page and
		// marks its result as a replacement.
		if(!isLoading){
			isRefresh = true;
			pageNo = 1;
			new GetKTVListTask(this, showDialog).execute();
		}
	}
}
