/*
 * Supplies WheelView with centred TextViews showing the integers minValue to maxValue, each
 * through the given format; index 0 is minValue.
 */
package com.dornezo.whellview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮的adapter，显示min到max的整数，format为显示格式（如"%02d"）
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final Context context;
	private final int minValue, maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// A recycled view is assumed to be a TextView that this adapter made earlier.
		TextView tv = (TextView) cachedView;
		if (tv == null) {
			tv = new TextView(context);
			// The width fills the wheel, though WheelView measures each row to its own width and
			// row height anyway.
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setTextColor(Color.DKGRAY);
		}
		// With min 1, index 7 and "%02d", the text is "08".
		tv.setText(String.format(format, minValue + index));
		return tv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	// 数值范围不变，无需通知观察者
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
