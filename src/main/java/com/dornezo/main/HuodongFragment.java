/*
 * Loads the event list in a background task as soon as the views exist and shows each item's title
 * and image. The fragment's huodongs field and the adapter's items point at the same list, so a
 * click maps a position to the event shown there.
 */
package com.dornezo.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.huodong.Huodong;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.web.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 活动标签：服务器的活动列表，点击打开活动页面
 */
public class HuodongFragment extends BaseFragment implements OnItemClickListener {

	/**
	 * Starts empty, so the list shows nothing until the task returns.
	 */
	private List<Huodong> huodongs = new ArrayList<Huodong>();
	private HuodongAdapter adapter;

	@Override
	protected int getContentView() {
		return R.layout.fragment_huodong;
	}

	@Override
	protected void initializeViews(View view, Bundle savedInstanceState) {
		ListView listView = (ListView) view.findViewById(R.id.listview);
		adapter = new HuodongAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Started after the adapter is set on the list, so onSuccess can hand it the result; each
		// new view starts a fresh request.
		new ProgressAsyncTask<ArrayList<Huodong>>(getActivity(), false) {
			@Override
			public ArrayList<Huodong> onCall() throws Exception {
				return MugeServerImpl.getInstance(context).getHuodongList();
			}

			@Override
			public void onSuccess(ArrayList<Huodong> result) throws Exception {
				adapter.setItems(result);
			}
		}.execute();
	}

	@Override
	protected void initActionbar(View view) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// A click can only land on a row that is already shown, so position is within huodongs.
		bundle.putString("url", huodongs.get(position).getUrl());
		bundle.putString("title", huodongs.get(position).getTitle());
		AppUtil.openActivity(mContext, WebViewActivity.class, bundle);
	}

	private class HuodongAdapter extends BaseItemListAdapter<Huodong> {

		/**
		 * Created along with the adapter in initializeViews, by which time onAttach has set
		 * mContext.
		 */
		private FinalBitmap finalBitmap = FinalBitmap.create(mContext);

		public HuodongAdapter() {
			super(mContext, huodongs);
		}

		@Override
		public void setItems(List<Huodong> items) {
			// Updating the fragment's field first keeps onItemClick indexing the list just
			// displayed; without it, clicks would read the empty starting list.
			huodongs = items;
			super.setItems(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_huodong, parent, false);
			}
			Huodong huodong = items.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(huodong.getTitle());
			finalBitmap.display(convertView.findViewById(R.id.iv_pic), huodong.getImgUrl());
			return convertView;
		}
	}
}
