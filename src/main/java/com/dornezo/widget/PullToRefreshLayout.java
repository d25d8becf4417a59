/*
 * Wraps a ListView inside a PullToRefreshView, next to empty and error pages, and shows whichever
 * one matches the latest load result. Pulling down calls the head-refresh listener. Scrolling to
 * the bottom shows a footer and calls the load-more listener, unless the end flag is set. The
 * caller reports each load through onLoadFinish, which switches between the empty page and the
 * list and sets the end flag on the last page, or through showErrorView on failure; resetFootView
 * clears the end flag.
 */
package com.dornezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.utils.ExceptionUtils;
import com.dornezo.utils.StringUtils;

import java.net.UnknownHostException;

/**
 * 带下拉刷新的列表控件
 * 内有ListView
 * 上拉加载更多，下拉刷新
 * 状态控制Fail Empty
 * 底部加载更多控制Loading More
 */
public class PullToRefreshLayout extends RelativeLayout implements PullToRefreshView.OnHeaderRefreshListener {
    private ListView listView;
    private PullToRefreshView pullToRefreshView;

    private View emptyView;
    private ImageView ivEmpty;
    private TextView tvEmpty;

    private View errorView;
    private ImageView iv_error;
    private TextView tvError;

    private LoadMoreListener loadMoreListener;
    private OnHeadRefreshListener onHeadRefreshListener;
    private OnErrorViewClickListener onErrorViewClick;

    private View loadMoreView;
    private View pull_to_load_progress;
    private TextView pull_to_load_text;

    /**
     * Adapter position of the last visible row, updated on every scroll callback and read when
     * scrolling stops.
     */
    private int lastItem;

    //是否到底了
    private boolean isEnd;

    /**
     * Footer text for the end state; it stays null until setEndString is called.
     */
    private String isEndString;

    private Context context;

    public PullToRefreshLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated without a parent, so explicit MATCH_PARENT params make the content fill this
        // layout when added.
        View v = LayoutInflater.from(context).inflate(R.layout.pulltorefresh_layout, null);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        v.setLayoutParams(p);
        this.pullToRefreshView = (PullToRefreshView) v.findViewById(R.id.pullToRefreshView);
        this.listView = (ListView) v.findViewById(R.id.listview);

        this.emptyView = v.findViewById(R.id.empty_view);
        this.ivEmpty = (ImageView) v.findViewById(R.id.iv_empty);
        this.tvEmpty = (TextView) v.findViewById(R.id.tv_empty);

        this.errorView = v.findViewById(R.id.error_view);
        this.iv_error = (ImageView) v.findViewById(R.id.iv_error);
        this.tvError = (TextView) v.findViewById(R.id.tv_error);

        this.loadMoreView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, null);

        // The footer is added once and afterwards only hidden or shown, so the adapter count seen
        // by the scroll listener includes it.
        listView.addFooterView(loadMoreView);

        pull_to_load_progress = loadMoreView.findViewById(R.id.pull_to_load_progress);
        pull_to_load_text = (TextView) loadMoreView.findViewById(R.id.pull_to_load_text);
        loadMoreView.setVisibility(View.GONE);
        addView(v);
    }

    public void addHeadView(int headLayoutRes) {
        View head = LayoutInflater.from(context).inflate(headLayoutRes, null);
        listView.addHeaderView(head);
    }

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
        // The scroll listener is installed together with the adapter, so load-more works only
        // after setAdapter.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //加载更多
                if (lastItem >= listView.getAdapter().getCount() - 1
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Fires when the list settles with its last row on screen. For example, 10
                    // items plus the footer give a count of 11, and first row 5 with 6 visible
                    // rows gives lastItem 10, which is at least 10.
                    if(loadMoreListener != null && !isEnd){
                        loadMoreView.setVisibility(View.VISIBLE);
                        loadMoreListener.loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //获得底部索引
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    public void serEmptyIcon(int emptyIconRes) {
        ivEmpty.setBackgroundResource(emptyIconRes);
    }

    public void setEmptytext(String emptyText) {
        tvEmpty.setText(emptyText);
    }

    public void setOnHeadRefreshListener(OnHeadRefreshListener listener) {
        this.onHeadRefreshListener = listener;
        // This layout registers itself with the inner view and forwards each pull to the listener
        // stored here.
        pullToRefreshView.setOnHeaderRefreshListener(this);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnErrorViewClickListener(OnErrorViewClickListener onErrorViewClick) {
        this.onErrorViewClick = onErrorViewClick;
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PullToRefreshLayout.this.onErrorViewClick.onErrorViewClick(view);
            }
        });
    }

    /**
     * Registered only through setOnHeadRefreshListener, which stores the listener before
     * registering this callback.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        onHeadRefreshListener.onHeadRefresh();
    }

    /**
     * 下拉刷新结束
     */
    public void onRefreshComplished() {
        pullToRefreshView.onHeaderRefreshComplete();
    }

    /**
     * 加载完成，空了会显示空白页
     *
     * @param pageNo   当前页码
     * @param pageSize 总页数
     */
    public void onLoadFinish(int pageNo, int pageSize, int listSize) {
        // The footer is shown even for a last page, where it then displays the end text set below.
        loadMoreView.setVisibility(View.VISIBLE);
        // An empty result hides the whole refresh view, list included, and shows the empty page
        // instead; the error page is hidden either way.
        if (listSize == 0) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            pullToRefreshView.setVisibility(GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            pullToRefreshView.setVisibility(View.VISIBLE);
        }
        // For example, pageNo 3 with pageSize 3 sets the end state, so scrolling to the bottom no
        // longer calls loadMore until resetFootView.
        if (pageNo >= pageSize) {
            setNoMoreFootView();
        }
    }

    /**
     * 加载完成，空了会显示空白页
     *
     * @param listSize 数据条数
     */
    public void onLoadFinish(int listSize) {
        // Unlike the paged variant, this hides the footer and leaves the end flag as it was.
        loadMoreView.setVisibility(View.GONE);
        if (listSize == 0) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            pullToRefreshView.setVisibility(GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            pullToRefreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示错误页面
     *
     * @param e
     */
    public void showErrorView(Exception e) {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        pullToRefreshView.setVisibility(View.GONE);

        // A host lookup failure gets the fixed connection message with the wifi icon. Any other
        // exception shows its formatted message with the icon hidden and cleared.
        if (e instanceof UnknownHostException) {
            tvError.setText(context.getString(R.string.connect_error));
            iv_error.setImageResource(R.drawable.error_wifi_icon);
            iv_error.setVisibility(View.VISIBLE);
        } else {
            tvError.setText(ExceptionUtils.formatExceptionMessage(e));
            iv_error.setVisibility(View.GONE);
            iv_error.setImageBitmap(null);
        }
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * 设置加载更多脚布局
     */
    public void setNoMoreFootView() {
        // Shows the end text and hides the spinner; the isEnd flag then blocks loadMore in the
        // scroll listener.
        pull_to_load_text.setText(isEndString);
        pull_to_load_progress.setVisibility(View.GONE);
        isEnd = true;
    }

    /**
     * 底部无更多的文字
     *
     * @param s          文字
     */
    public void setEndString(String s){
        // A value that StringUtils.isNull rejects falls back to the built-in end text.
        if (StringUtils.isNull(s)) {
            isEndString = "已经到最后了";
        } else {
            isEndString = s;
        }
    }


    /**
     * 重置脚布局，状态变为加载更多
     */
    public void resetFootView() {
        isEnd = false;
        // Restores the loading label and spinner, so the next idle stop at the bottom calls
        // loadMore again.
        pull_to_load_text.setText(context.getString(R.string.pull_to_refresh_footer_refreshing_label_my));
        pull_to_load_progress.setVisibility(View.VISIBLE);
    }

    public interface OnHeadRefreshListener {
        public void onHeadRefresh();
    }

    public interface LoadMoreListener {
        public void loadMore();
    }

    public interface OnErrorViewClickListener {
        public void onErrorViewClick(View v);
    }
}
