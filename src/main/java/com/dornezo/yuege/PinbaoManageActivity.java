/*
 * Shows the management screen for one pinbao publish: a header with its details and a pull-up list
 * that switches between join applications and the watcher list. currentTab decides which list task
 * loadTask starts and which adapter the list shows, and both backing lists are refilled in place
 * so their adapters see the new data. The detail header is fetched only while pinbao is still
 * null. The close button opens a reason popup whose rows call closePinbao, and the screen finishes
 * once the server confirms. Every network call is a ProgressAsyncTask subclass that reads the
 * shared publishId.
 */
package com.dornezo.yuege;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.map.MapUtils;
import com.dornezo.me.AttentionPersonAdapter;
import com.dornezo.me.AttentionUserInfo;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ExceptionUtils;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;
import com.dornezo.yuege.entity.PinbaoDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的约唱——拼包管理
 * 
 */
public class PinbaoManageActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private View iv_back, join, look, right,title_view;
	/**
	 * 0 shows the join applications through adapter, 1 shows the watchers through mAdapter;
	 * loadTask and the tab clicks in onClick branch on this value.
	 */
	private int currentTab;// 当前tab
	private PullToRefreshListView pullToRefreshListView;

	/**
	 * The same instance is given to adapter, and GetSharedBoxApplyListTask clears and refills it,
	 * so it must not be reassigned or the adapter would keep showing the old list.
	 */
	private ArrayList<PinbaoManageEntity> applyManageEntities;
	private PinbaoManageAdapter adapter;
	/**
	 * Stays null until getPinbaoDetails returns a non-null result; loadTask asks for details again
	 * on each call while it is null.
	 */
	private PinbaoDetail pinbao;
	private AttentionPersonAdapter mAdapter;
	/**
	 * Shared with mAdapter in the same way applyManageEntities is shared with adapter;
	 * GetLookListTash refills it in place.
	 */
	private ArrayList<AttentionUserInfo> lookList;
	/**
	 * Set from the intent extra, with -1 when the extra is absent.
	 */
	private int publishId;
	/**
	 * Built on the first tap of the close button and kept afterwards, so later taps only show or
	 * dismiss this one instance.
	 */
	private PopupWindow popupWindow;
	private TextView pay_type_sex, distance, date, address;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_pinbao_manage);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		right = findViewById(R.id.close);
		join = findViewById(R.id.join);
		look = findViewById(R.id.look);
		iv_back = findViewById(R.id.iv_back);
		right.setOnClickListener(this);
		join.setOnClickListener(this);
		look.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		title_view=findViewById(R.id.title_view);
		title_view.setOnClickListener(this);
		pay_type_sex = (TextView) findViewById(R.id.pay_type_sex);
		distance = (TextView) findViewById(R.id.distance);
		date = (TextView) findViewById(R.id.date);
		address = (TextView) findViewById(R.id.address);
		// A disabled tab button marks the selected tab, so the screen opens on the applications
		// tab (currentTab 0).
		join.setEnabled(false);
		look.setEnabled(true);
		currentTab = 0;
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListview);
		// Only pulling up triggers a refresh; onRefresh reloads the list of the current tab and,
		// if still missing, the header details.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						loadTask();
					}
				});
		// init data
		applyManageEntities = new ArrayList<PinbaoManageEntity>();
		// The lists are created before the adapters because each adapter keeps the list reference
		// it is given.
		adapter = new PinbaoManageAdapter(mContext, applyManageEntities);
		lookList = new ArrayList<AttentionUserInfo>();
		mAdapter = new AttentionPersonAdapter(this, lookList);
		pullToRefreshListView.setAdapter(adapter);
		// A negative publishId, such as the -1 default for a missing extra, closes the screen with
		// a toast instead of sending requests for an invalid id.
		if(publishId<0){
			ToastUtils.show(this, "约唱信息异常");
			finish();
		}else{
			loadTask();
		}
	}

	@Override
	protected void initializeData() {
		publishId = getIntent().getExtras().getInt("publishId", -1);
	}

	@Override
	protected void initActionbar() {

	}

	@Override
	protected void init() {

	}

	/**
	 * Loads the current tab's list, and also the header while pinbao is null, so a header that
	 * failed to load is retried on the next pull.
	 */
	private void loadTask() {
		if (currentTab == 0) {
			new GetSharedBoxApplyListTask(this).execute();
		} else {
			new GetLookListTash(this).execute();
		}
		if (pinbao == null) {
			new getPinbaoDetails(this).execute();
		}
	}
	/**
	 * When a popup already exists it is only dismissed and kept, otherwise it is built; either way
	 * popupWindow is non-null afterwards, which the close case in onClick relies on before calling
	 * showAtLocation.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initPopupWindow();
		}
	}

	private void initPopupWindow() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_close_pinbao_reason_window, null);
		popupWindow = new PopupWindow(contentView,
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		// ColorDrawable(0) is fully transparent, so only the inflated layout is visible over the
		// screen.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.anim.zoom_bottom);
		TextView tv_reason1 = (TextView) contentView
				.findViewById(R.id.tv_reason1);
		TextView tv_reason2 = (TextView) contentView
				.findViewById(R.id.tv_reason2);
		TextView tv_reason3 = (TextView) contentView
				.findViewById(R.id.tv_reason3);
		TextView tv_reason4 = (TextView) contentView
				.findViewById(R.id.tv_reason4);
		TextView tv_reason5 = (TextView) contentView
				.findViewById(R.id.tv_reason5);
		TextView tv_cancel = (TextView) contentView
				.findViewById(R.id.tv_cancel);
		tv_reason1.setOnClickListener(this);
		tv_reason2.setOnClickListener(this);
		tv_reason3.setOnClickListener(this);
		tv_reason4.setOnClickListener(this);
		tv_reason5.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// The popup fills the screen, so a tap on its content outside the reason rows closes it;
		// taps on the rows and on cancel go to the activity's onClick.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.join:
			// Tapping the tab that is already selected does nothing. A non-empty cached list is
			// shown at once; an empty one is fetched again on every switch.
			if (currentTab != 0) {
				join.setEnabled(false);
				look.setEnabled(true);
				currentTab = 0;
				if (applyManageEntities != null && applyManageEntities.size() > 0) {
					pullToRefreshListView.setAdapter(adapter);
				} else {
					new GetSharedBoxApplyListTask(this).execute();
				}
			}
			break;
		case R.id.look:
			if (currentTab != 1) {
				look.setEnabled(false);
				join.setEnabled(true);
				currentTab = 1;
				// Same rule as the join tab, for the watcher list and mAdapter.
				if (lookList!= null && lookList.size() > 0) {
					pullToRefreshListView.setAdapter(mAdapter);
				} else {
					new GetLookListTash(this).execute();
				}
			}
			break;

		case R.id.close:
			// The popup is anchored at the bottom of the window holding the close button's parent
			// view.
			getPopupWindow();
			popupWindow.showAtLocation(((View) v.getParent()),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.title_view:
			startActivity(PinbaoDetailActivity.createIntent(this, publishId));
			break;
		case R.id.tv_cancel:
			popupWindow.dismiss();
			break;
		// Each reason row sends its fixed text to the server as the close reason.
		case R.id.tv_reason1:
			closePinbao("已成功约到人不用拼包");
			break;
		case R.id.tv_reason2:
			closePinbao("时间冲突无法赴约");
			break;
		case R.id.tv_reason3:
			closePinbao("约不到人");
			break;
		case R.id.tv_reason4:
			closePinbao("想重新发起");
			break;
		case R.id.tv_reason5:
			closePinbao("其他");
			break;
		}
	}
	/**
	 * 根据原因,关闭约唱(拼包)
	 * @param close_reason 为关闭拼包设置相应的关闭原因
	 */
	private void closePinbao(String close_reason){
		new ClosePinbaoTask(this, publishId, close_reason).execute();
	}
	private class getPinbaoDetails extends ProgressAsyncTask<PinbaoDetail> {

		private IMugeServerStub mStub;

		public getPinbaoDetails(Activity context) {
			super(context);
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public PinbaoDetail onCall() throws Exception {
			return mStub.getPinbaoDetail(publishId);
		}

		@Override
		public void onSuccess(PinbaoDetail result) throws Exception {
			// A null result leaves the header unchanged and pinbao null, so the next loadTask
			// requests it again.
			pinbao = result;
			if (pinbao != null) {
				setHead();
			}
		}
	}
	
	private void setHead() {
		address.setText(pinbao.getAddress());
		// MapUtils turns the publish's GPS value into the distance text shown in the header.
		distance.setText(MapUtils.getinstance().getDistance(pinbao.getGPS()));
		date.setText(pinbao.getTime());
		// Target "男" shows men only, "女" shows women only, and any other value, including null,
		// shows no restriction.
		if ("男".equals(pinbao.getTarget()))
			pay_type_sex.setText("仅男生");
		else if ("女".equals(pinbao.getTarget()))
			pay_type_sex.setText("仅女生");
		else
			pay_type_sex.setText("不限");
	}
	/**
	 * 由原因不同关闭拼包
	 * 
	 */
	public class ClosePinbaoTask extends ProgressAsyncTask<Boolean>{
		private IMugeServerStub mStub;
		private String close_reasons;
		private int id;

		public ClosePinbaoTask(Activity context,int id,String close_reasons) {
			super(context);
			this.id=id;
			this.close_reasons=close_reasons;
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.closePinbao(id, close_reasons);
		}

		@Override
		public void onSuccess(Boolean status) throws Exception {
			// Only a true result dismisses the popup and finishes the screen; false shows a
			// failure toast and leaves the popup open so another reason can be chosen.
			if(status){
				ToastUtils.show(context,"关闭成功");
				popupWindow.dismiss();
				PinbaoManageActivity.this.finish();
			}else{
				ToastUtils.show(context,"关闭失败");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// The exception message is shown in a toast after the base class handling.
			ToastUtils.show(context,ExceptionUtils.formatExceptionMessage(e));
		}
		
	}

	private class GetLookListTash extends
			ProgressAsyncTask<List<AttentionUserInfo>> {
		private IMugeServerStub mStub;

		public GetLookListTash(Activity context) {
			super(context);
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public List<AttentionUserInfo> onCall() throws Exception {
			// 根据PublishId获取到围观列表
			return mStub.getLookList(publishId);
		}

		@Override
		public void onSuccess(List<AttentionUserInfo> result) throws Exception {
			// Clearing and adding into the same list keeps mAdapter's reference valid; setAdapter
			// afterwards switches the list view to watchers even if it was showing applications.
			lookList.clear();
			lookList.addAll(result);
			mAdapter.notifyDataSetChanged();
			// Ends the pull-up spinner started by onRefresh.
			pullToRefreshListView.onRefreshComplete();
			pullToRefreshListView.setAdapter(mAdapter);
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// Only the refresh spinner is stopped here; no toast is shown for a failed watcher
			// load.
			pullToRefreshListView.onRefreshComplete();
		}
	}

	private class GetSharedBoxApplyListTask extends
			ProgressAsyncTask<ArrayList<PinbaoManageEntity>> {
		private IMugeServerStub mStub;

		public GetSharedBoxApplyListTask(Activity context) {
			super(context);
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public ArrayList<PinbaoManageEntity> onCall() throws Exception {
			return mStub.getShareBoxApplies(publishId);
		}

		@Override
		public void onSuccess(ArrayList<PinbaoManageEntity> result)
				throws Exception {
			// The list view is switched back to the applications adapter before the data arrives,
			// and a null result leaves the previous entries in place.
			pullToRefreshListView.onRefreshComplete();
			pullToRefreshListView.setAdapter(adapter);
			if (result != null) {
				applyManageEntities.clear();
				applyManageEntities.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			pullToRefreshListView.onRefreshComplete();
			// Unlike the watcher task, a failed application load also shows the exception message.
			ToastUtils.show(context, ExceptionUtils.formatExceptionMessage(e));
		}
	}

}
