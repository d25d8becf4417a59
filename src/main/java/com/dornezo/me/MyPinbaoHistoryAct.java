/*
 * Shows a paged list of pinbao records for one user and switches between those the user joined
 * (type 1) and those they started (type 0). Every load runs through GetPinbaoHistoryTask, which
 * reads the shared fields type, pageNo and userId and writes back pageNo, pageCount and dateList.
 * refresh starts over from page 1, and loadMore fetches the next page. isLoading lets only one
 * task run at a time, and isRefresh tells the finishing task to drop the old rows first.
 */
package com.dornezo.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.main.PageItemResult;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.widget.PullToRefreshLayout;
import com.dornezo.yuege.PinbaoDetailActivity;
import com.dornezo.yuege.entity.Pinbao;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发起的拼包，我参与的拼包历史
 */
public class MyPinbaoHistoryAct extends BaseFragmentActivity implements
        View.OnClickListener, PullToRefreshLayout.OnErrorViewClickListener,
        PullToRefreshLayout.OnHeadRefreshListener,
        PullToRefreshLayout.LoadMoreListener, AdapterView.OnItemClickListener {
    public static Intent createIntent(Context context, int userId) {
        Intent i = new Intent(context, MyPinbaoHistoryAct.class);
        i.putExtra("userId", userId);
        return i;
    }
    private int userId;
    private ImageView iv_back;
    private TextView meJoin, mePublish,tvOhterJion;
    private PinbaoHistoryAdapter mAdapter;
    private PullToRefreshLayout refreshLayout;
    private IMugeServerStub mStub;
    /**
     * 1 selects records the user joined and 0 those they started; each task copies the value when
     * it is constructed.
     */
    private int type = 1;
    /**
     * Set when a task starts and cleared when it succeeds or fails; refresh and loadMore do
     * nothing while it is true.
     */
    private boolean isLoading;
    private boolean isRefresh;
    private List<Pinbao> dateList;
    private View titleForMe ;
    /**
     * pageNo is the page last requested or loaded and pageCount the total the server reported;
     * with both at 1, loadMore does nothing until the first result arrives.
     */
    int pageNo = 1;
    int pageCount = 1;
    /**
     * Relies on initializeData having already set mStub and userId. Comparing userId with the
     * signed-in user's id picks the tab labels and the adapter's boolean flag; only one's own
     * history also puts the adapter into joined mode with the extra true argument, matching the
     * starting type of 1.
     */
    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setOnHeadRefreshListener(this);
        refreshLayout.setLoadMoreListener(this);
        refreshLayout.setOnErrorViewClickListener(this);
        refreshLayout.setEndString("没有更多约歌了");
        dateList = new ArrayList<Pinbao>();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        meJoin = (TextView) findViewById(R.id.meJoin);
        mePublish = (TextView) findViewById(R.id.mePublish);
        iv_back.setOnClickListener(this);
        meJoin.setOnClickListener(this);
        mePublish.setOnClickListener(this);
        meJoin.setEnabled(false);
        mePublish.setEnabled(true);
        titleForMe = findViewById(R.id.title_forme);
        tvOhterJion = (TextView) findViewById(R.id.otherJoin);
        if(userId!=mStub.getUserDate().getId()){//他人
        	tvOhterJion.setVisibility(View.GONE);
        	titleForMe.setVisibility(View.VISIBLE);
        	meJoin.setText("TA参与的");
            mePublish.setText("TA发起的");
            mAdapter = new PinbaoHistoryAdapter(this, dateList,false);
        }else{//自己
        	tvOhterJion.setVisibility(View.GONE);
        	titleForMe.setVisibility(View.VISIBLE);
        	meJoin.setText("我参与的");
            mePublish.setText("我发起的");
            mAdapter = new PinbaoHistoryAdapter(this, dateList,true);
            mAdapter.setType(PinbaoHistoryAdapter.TYPE_MEJOIN, true);
        }
        refreshLayout.setAdapter(mAdapter);
        refreshLayout.getListView().setOnItemClickListener(this);
    }

    /**
     * When the intent carries no "userId" extra, the signed-in user's id is used, so the screen
     * shows the viewer's own history.
     */
    @Override
    protected void initializeData() {
        mStub = MugeServerImpl.getInstance(this);
        userId = getIntent().getIntExtra("userId",
                mStub.getUserDate().getId());
    }

    @Override
    protected void initActionbar() {
    }

    @Override
    protected void init() {
        refresh(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.meJoin:
                // The task takes type when refresh creates it, so type must be set before refresh.
                type = 1;
                meJoin.setEnabled(false);
                mePublish.setEnabled(true);
                // The extra true argument is passed only for one's own joined records, the same as
                // in initializeViews.
                if(userId==mStub.getUserDate().getId()){
	                 mAdapter.setType(PinbaoHistoryAdapter.TYPE_MEJOIN, true);
                }else{
   	                mAdapter.setType(PinbaoHistoryAdapter.TYPE_MEJOIN);
                }
                refresh(true);
                break;
            case R.id.mePublish:
                type = 0;
                mePublish.setEnabled(false);
                meJoin.setEnabled(true);
                mAdapter.setType(PinbaoHistoryAdapter.TYPE_MEPUBLISH);
                refresh(true);
                break;
            default:
                break;
        }
    }

    /**
     * Positions at or past the end of dateList are ignored, so only data rows open
     * PinbaoDetailActivity with that record's id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (dateList != null) {
            if (position < dateList.size()) {
                int publishId = dateList.get(position).getId();
                startActivity(PinbaoDetailActivity.createIntent(this,
                        publishId));
            }
        }
    }

    /**
     * Returns early while a load runs or once the last reported page is reached. pageNo is raised
     * before the task starts because onCall reads it: after page 1 of 3 has loaded, this requests
     * page 2, and onSuccess then sets pageNo from the result.
     */
    @Override
    public void loadMore() {
    	if (isLoading)
            return;
        if (pageNo >= pageCount) {
            return;
        }
        isLoading = true;
        ++pageNo;
        new GetPinbaoHistoryTask(this, false).execute();
    }

    @Override
    public void onHeadRefresh() {
        refresh(false);
    }

    @Override
    public void onErrorViewClick(View v) {
        refresh(true);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_pinbao_history);
    }

    private class GetPinbaoHistoryTask extends
            ProgressAsyncTask<PageItemResult<Pinbao>> {
        /**
         * Captured once at construction, so onSuccess can tell that a different tab was chosen
         * while the request ran by comparing it with the current type.
         */
        private int taskType = type;

        public GetPinbaoHistoryTask(Activity context, boolean showDialog) {
            super(context, showDialog);
            mStub = MugeServerImpl.getInstance(context);
        }

        @Override
        public PageItemResult<Pinbao> onCall() throws Exception {
            // userId and pageNo are read from the activity when the call runs, not when the task
            // was created.
            return mStub.getPinbaoHistory(userId, taskType, pageNo);
        }

        @Override
        public void onSuccess(PageItemResult<Pinbao> result) throws Exception {
            // The other tab was tapped while this loaded: load that one instead.
            if (taskType != type) {
                isLoading = false;
                refresh(true);
                return;
            }
            // Clearing only after the result arrives keeps the old rows on screen during a
            // refresh.
            if (isRefresh) {
                isRefresh = false;
                dateList.clear();
                refreshLayout.onRefreshComplished();
            }
            isLoading = false;
            pageNo = result.getPageNo();
            pageCount = result.getPageCount();
            dateList.addAll(result.getList());
            refreshLayout.onLoadFinish(pageNo, pageCount, dateList.size());
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            isLoading = false;
            refreshLayout.showErrorView(e);
        }
    }

    /**
     * isRefresh is set together with isLoading so that the task started here empties dateList
     * before it adds page 1.
     */
    private void refresh(boolean showDialog) {
        if (isLoading)
            return;
        isLoading = true;
        isRefresh = true;
        // Always restarts from page 1. The call is ignored while another load is in flight; a tab
        // tapped meanwhile is loaded when that load ends (see onSuccess).
        pageNo = 1;
        new GetPinbaoHistoryTask(this, showDialog).execute();
    }
}
