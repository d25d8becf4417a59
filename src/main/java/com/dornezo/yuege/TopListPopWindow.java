/*
 * Shows a list of strings in a full-screen popup dropped below an anchor view, with one popup
 * cached per Activity. changeItems swaps the list and type and refreshes the adapter, which reads
 * the shared itemString field on every call. Item taps go to the listener given to
 * setOnitemClickListener, so that listener must be set before the popup is shown. Taps elsewhere
 * on the content view close the popup.
 */
package com.dornezo.yuege;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornezo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing strings under an anchor view. A single instance is shared within an Activity, and
 * the last type passed to changeItems says what the list currently holds.
 */
public class TopListPopWindow {

	/**
	 * Values for the type passed to changeItems and read back through getType; nothing in this
	 * class branches on them.
	 */
	public static final int NORMAL = 0;   //默认值
	public static final int AREA = 1;
	public static final int DATE = 2;
	public static final int SEX = 3;
	
	private  int type;
	public void setOnitemClickListener(OnitemClickListener onitemClickListener) {
		this.onitemClickListener = onitemClickListener;
	}

	private OnitemClickListener onitemClickListener;
	private Activity context;
	private static TopListPopWindow instance;
	private PopupWindow popupWindow;
	/**
	 * Starts empty, so getCount is 0 before the first changeItems. changeItems replaces it by
	 * reference, so later edits to the caller's list appear at the next refresh.
	 */
	private List<String> itemString = new ArrayList<String>();
	private TopAdapter mAdapter;

	/**
	 * Calls from the same Activity return the same instance; another Activity gets a new one
	 * inflated in it, so no screen reuses the views of one that is gone.
	 */
	public static TopListPopWindow getInstance(Activity context) {
		// Getting the instance from another Activity discards the cached one, along with its
		// listener and items.
		if (instance == null || instance.context != context) {
			instance = new TopListPopWindow(context);
		}
		return instance;
	}

	private TopListPopWindow(Activity context) {
		this.context = context;
		initPopWindow();
	}
	/**
	 * 更改当前显示的数据
	 * 
	 */
	public void changeItems(List<String> itemString, int type){

		// The adapter reads this field on every call, so swapping the reference and then notifying
		// is enough to redraw the list.
		this.itemString = itemString;

		this.type = type;

		mAdapter.notifyDataSetChanged();
		
	}

	/**
	 * 初始化 listView
	 * 
	 */
	private void initPopWindow() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.top_list_pop_layout, null);
		// Both dimensions are MATCH_PARENT, so the content view fills the space below the anchor,
		// and taps outside the list land on it and dismiss the popup.
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The literal 0000 is octal zero, so this background drawable is fully transparent.
		ColorDrawable dw = new ColorDrawable(0000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.anim.zoom_bottom);
		ListView list = (ListView) contentView.findViewById(R.id.top_pop_list);
		mAdapter = new TopAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Called without a null check, so a tap before setOnitemClickListener is called
				// throws.
				onitemClickListener.onItemClick(parent, view, position, id);
			}
		});
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void show(View v) {
		popupWindow.showAsDropDown(v);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private class TopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemString.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0, so a listener should use position to
			// index the list it passed to changeItems.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.top_pop_list_item, null);
				holder = new ViewHolder();
				holder.itemTV = (TextView) convertView
						.findViewById(R.id.top_pop_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemTV.setText(itemString.get(position));
			return convertView;
		}

		private class ViewHolder {
			TextView itemTV;
		}
	}
	
	/**
	 * item被点击的回调接口
	 * 
	 */
	public interface OnitemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}

	public int getType() {
		return type;
	}
}
