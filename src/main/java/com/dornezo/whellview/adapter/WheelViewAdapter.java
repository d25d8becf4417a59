package com.dornezo.whellview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter 可以获取到要展示的view
 */
public interface WheelViewAdapter {

	/**
	 * 获得view的数量总数
	 *
	 * @return
	 */
	int getItemsCount();

	/**
	 * 获得item的view
	 *
	 * @param index
	 * @param cachedView 可以复用
	 * @param parent
	 * @return
	 */
	View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * 一般放空的itemview
	 *
	 * @param convertView
	 * @param parent
	 * @return
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册一个观察者
	 *
	 * @param observer
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 取消注册观察者
	 *
	 * @param observer
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
