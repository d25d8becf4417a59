/*
 * Keeps the context and item list for subclasses, which still supply the count, item and view
 * methods.
 */
package com.dornezo.main;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类，持有传入的数据集合本身
 */
public abstract class BaseItemListAdapter<E> extends BaseAdapter {

	protected Context context;
	protected List<E> items;

	public BaseItemListAdapter(Context context, List<E> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(List<E> items) {
		// Replaces the list reference rather than its contents, then redraws.
		this.items = items;
		notifyDataSetChanged();
	}
}
