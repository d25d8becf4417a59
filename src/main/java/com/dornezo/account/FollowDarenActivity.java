/*
 * Shows recommended users to follow, fetched from the server when the views are built, and lets
 * the user follow them all at once or move on to MainActivity. The darens list is shared by
 * reference with FollowDarenAdapter. GetRecommendUserListTask refills it in place and notifies the
 * adapter. FollowDarenTask asks the adapter for the ids still unfollowed and marks every entry
 * followed on success. Single rows can also be followed through the adapter's own task.
 */
package com.dornezo.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.main.MainActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.MyActionBar;

import java.util.ArrayList;

/**
 * 选择关注达人页面
 */
public class FollowDarenActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Read directly by the adapter, so only its contents may be replaced, not the reference, or
     * the adapter would keep showing the old list.
     */
    private ArrayList<DarenUserInfo> darens;
    private FollowDarenAdapter adapter;
    private View headerView;
    private TextView tv_allFollow;
    private TextView tv_gotoMain;
    private IMugeServerStub mStub;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_follow_daren);
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListview);
        headerView = LayoutInflater.from(mContext).inflate(
                R.layout.follow_daren_header, null);
        // The header is added before setAdapter, which ListView on older Android versions
        // requires.
        pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        // Pulling is disabled, so the refresh listener does not fire from a gesture; the list is
        // loaded by the call at the end of this method.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        new GetRecommendUserListTask(FollowDarenActivity.this).execute();
                    }
                });

        darens = new ArrayList<DarenUserInfo>();
        adapter = new FollowDarenAdapter(mContext, darens);
        pullToRefreshListView.setAdapter(adapter);
        tv_allFollow = (TextView) findViewById(R.id.tv_allFollow);
        tv_allFollow.setOnClickListener(this);
        tv_gotoMain = (TextView) findViewById(R.id.tv_gotoMain);
        tv_gotoMain.setOnClickListener(this);
        new GetRecommendUserListTask(this).execute();
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void initActionbar() {
        MyActionBar ab = new MyActionBar(this);
        ab.configActionBar("关注达人", null, -1);
        // The back button is hidden; this screen is left through tv_gotoMain, which opens
        // MainActivity and finishes.
        ab.setLeftEnable(false);
        RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
        actionbar.addView(ab);
    }

    @Override
    protected void init() {

    }

    @Override
    public void onClick(View v) {
        if (v == tv_allFollow) {
            new FollowDarenTask(this).execute();
        } else if (v == tv_gotoMain) {
            AppUtil.openActivity(mContext, MainActivity.class);
            finish();
        }
    }

    private class GetRecommendUserListTask extends
            ProgressAsyncTask<ArrayList<DarenUserInfo>> {

        public GetRecommendUserListTask(Activity context) {
            super(context);
            mStub = MugeServerImpl.getInstance(context);
        }

        @Override
        public ArrayList<DarenUserInfo> onCall() throws Exception {
            return mStub.getrecommendUserList();
        }

        @Override
        public void onSuccess(ArrayList<DarenUserInfo> darenUserInfos)
                throws Exception {
            // Clearing and refilling in place keeps the adapter's reference valid, and a repeated
            // load replaces rather than appends.
            darens.clear();
            darens.addAll(darenUserInfos);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }

    /**
     * 一键关注所有推荐的达人
     */
    public class FollowDarenTask extends ProgressAsyncTask<Boolean> {

        private Activity context;
        /**
         * Separate stub field, independent of the activity's mStub.
         */
        private IMugeServerStub mStub;

        public FollowDarenTask(Activity context) {
            super(context);
            this.context = context;
            this.mStub = MugeServerImpl.getInstance(context);
        }

        @Override
        public Boolean onCall() throws Exception {
            // Ids are read from the adapter at call time as a comma-joined string, so rows already
            // followed one by one are left out; with none unfollowed the string is empty.
            return mStub.followDaren(adapter.getUnfollowedDarenIds());
        }

        @Override
        public void onSuccess(Boolean result) throws Exception {
            if (result) {
                ToastUtils.show(context, "关注成功");
                // Every entry is marked followed to match the ids just sent, and the follow-all
                // link is disabled so the request is not sent again.
                for (DarenUserInfo info : darens) {
                    info.setFollow(true);
                }
                adapter.notifyDataSetChanged();
                tv_allFollow.setEnabled(false);
            } else {
                ToastUtils.show(context, "关注失败");
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }

}
