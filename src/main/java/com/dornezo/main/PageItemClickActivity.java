/*
 * Base activity for a paged, clickable list. Subclasses supply the layout, header, adapter, item
 * click handler and loadDate; this class keeps the paging state, the load-more footer,
 * pull-to-refresh and the empty view. onCreate calls setContentView and then wires the views, so
 * canRefresh must be set before that point. refresh restarts at page 1, and scrolling to the end
 * while idle calls onloadMore, which advances pageNo. Each loaded PageItemResult goes through
 * onLoadFinish, which replaces or appends dateList, pushes it into the adapter and decides whether
 * the footer stays.
 */
package com.dornezo.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要点击的界面
 * 
 * @param <E>
 */
public abstract class PageItemClickActivity<E> extends BaseFragmentActivity
		implements PullToRefreshView.OnHeaderRefreshListener {

	protected View head;
	private View loadMoreView;

	protected List<E> dateList = new ArrayList<E>();

	private PullToRefreshView pullToRefreshView;
	private TextView emptyView;
	private ListView listView;

	protected int pageNo = 1;
	/**
	 * Stays 0 until the first result arrives, so an onloadMore before then finds pageNo 1 >= 0 and
	 * just removes the footer.
	 */
	protected int pageCount = 0;
	protected int pageSize = 20;
	/**
	 * Position of the last visible row, counted across header, items and footer.
	 */
	private int lastItem;

	private boolean canRefresh;
	/**
	 * isLoading is set only by onloadMore and cleared in onLoadFinish, which blocks overlapping
	 * load-more requests. isLoadMore tells onLoadFinish whether to append or replace.
	 */
	private boolean isLoading;
	private boolean isLoadMore;
	private boolean showEmpty;

	public void setShowEmpty(boolean showEmpty) {
		this.showEmpty = showEmpty;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		onViewCreated();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void onViewCreated() {
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		// canRefresh is read only once, here, so setting it after onCreate never registers the
		// refresh listener.
		if (canRefresh) {
			pullToRefreshView.setOnHeaderRefreshListener(this);
		}
		emptyView = (TextView) findViewById(R.id.tv_empty);
		loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.load_more_footer, null);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PageItemClickActivity.this.onListItemClick(
						(ListView) parent, view, position, id);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// For example, with 20 items, no header, first visible 10 and 10 visible rows,
				// lastItem is 19 >= 19, so the next page is requested once scrolling stops.
				if (lastItem >= dateList.size() - 1
						&& scrollState == SCROLL_STATE_IDLE) {
					loadMoreView.setVisibility(View.VISIBLE);
					onloadMore();

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;

			}
		});
		// initHeadView runs before configureList so that any header is added before the adapter is
		// set.
		head = initHeadView();
		loadMoreView.setVisibility(View.GONE);
		configureList(this, getListView());
	}

	protected void onloadMore() {
		if (isLoading) {
			return;
		}
		// For example, with pageNo 3 and pageCount 3 there is nothing more to fetch, so the footer
		// is dropped instead of loading.
		if (pageNo >= pageCount) {
			isLoading = false;
			listView.removeFooterView(loadMoreView);
			return;
		}
		getListAdapter().notifyDataSetChanged();
		isLoadMore = true;
		isLoading = true;
		// pageNo is advanced before loadDate; onLoadFinish rolls it back if the page fails, so the
		// next scroll retries the same page.
		pageNo++;
		loadDate(false);
	}

	protected void configureList(Context context, ListView listView) {
		if (head != null) {
			listView.addHeaderView(head);
		}
		// Adding the footer before setAdapter makes ListView wrap the adapter in a
		// HeaderViewListAdapter, which is the cast getListAdapter relies on.
		listView.addFooterView(loadMoreView);
		listView.setAdapter(createAdapter(dateList));
	}

	protected PageItemClickActivity<E> setListAdapter(
			BaseItemListAdapter<E> adapter) {
		if (listView != null)
			listView.setAdapter(adapter);
		return this;
	}

	protected BaseItemListAdapter<E> getListAdapter() {
		return listView != null ? (BaseItemListAdapter<E>) ((HeaderViewListAdapter) listView
				.getAdapter()).getWrappedAdapter() : null;
	}

	public ListView getListView() {
		return listView;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		itemClick(l, v, position, id);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refresh(false);
	}

	protected void refresh(boolean showDialog) {
		isLoadMore = false;
		// A refresh always restarts from page 1 and replaces dateList rather than appending to it.
		pageNo = 1;
		loadDate(showDialog);
	}

	protected void loadFinish(PageItemResult<E> result) {

	}

	protected void onLoadFinish(PageItemResult<E> result) {
		loadFinish(result);
		isLoading = false;
		List<E> items = result.getList();
		if (items == null) {
			//加载失败：加载更多退回原页码，下拉刷新收起头部
			if (isLoadMore) {
				pageNo--;
			} else {
				pullToRefreshView.onHeaderRefreshComplete();
			}
			onLoadFailed("系统异常");
			return;
		}
		// The result's page numbers override the local ones, including the value onloadMore
		// incremented.
		pageNo = result.getPageNo();
		pageCount = result.getPageCount();
		if (isLoadMore) {
			dateList.addAll(items);
		} else {
			// On refresh, dateList becomes the result's own list object, and the adapter is then
			// given that new reference.
			dateList = items;
		}
		getListAdapter().setItems(dateList);

		// With showEmpty, an empty result hides the whole list; otherwise the list stays visible.
		// In both cases the subclass's empty text goes to onLoadFailed.
		if (dateList.size() == 0) {
			if (showEmpty) {
				pullToRefreshView.setVisibility(View.GONE);
			} else {
				pullToRefreshView.setVisibility(View.VISIBLE);
			}
			String error = getEmptyString();
			onLoadFailed(error);
		} else {
			emptyView.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);
		}

		if (!isLoadMore) {
			pullToRefreshView.onHeaderRefreshComplete();
		}
		// The footer is removed on the last page and re-added when more pages remain and no footer
		// is present.
		if (pageNo >= pageCount) {
			listView.removeFooterView(loadMoreView);
		} else if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadMoreView);
		}
	}

	/**
	 * 设置警告错误信息
	 */
	protected void onLoadFailed(String error) {
		// Does nothing unless showEmpty is set. With items already shown, the error is toasted;
		// with none, it fills the empty view, unless StringUtils.isNull reports it.
		if (showEmpty) {
			if (dateList.size() > 0) {
				ToastUtils.show(this, error);
			} else {
				if (!StringUtils.isNull(error)) {

					emptyView.setText(error);
					emptyView.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * 返回加载异步调用需要的集合
	 * 
	 * @throws Exception
	 */
	protected abstract PageItemResult<E> creatLoader() throws Exception;

	/**
	 * 创建适配器
	 * 
	 * @param items
	 */
	protected abstract BaseItemListAdapter<E> createAdapter(List<E> items);

	/**
	 * 没有用户数据的时候显示的警告信息,如未登录~~
	 */
	public abstract String getEmptyString();

	/**
	 * 初始化listview头部视图
	 */
	protected abstract View initHeadView();

	/**
	 * 点击
	 * 
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 */
	protected abstract void itemClick(ListView l, View v, int position, long id);

	/**
	 * 加载数据
	 * 
	 * @param showProgress 是否显示加载框
	 */
	protected abstract void loadDate(boolean showProgress);

	@Override
	protected abstract void setContentView();
}
