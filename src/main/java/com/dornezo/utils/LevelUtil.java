package com.dornezo.utils;

import android.widget.TextView;

import com.dornezo.R;

public class LevelUtil {

	/**
	 * Level badge background: below 10, 10-19, 20-29, 30-39, 40 and up.
	 */
	public static void setLevelBack(TextView tv, int level) {
		if (level < 10) {
			tv.setBackgroundResource(R.drawable.border_squer_item_level1);
		} else if (level < 20) {
			tv.setBackgroundResource(R.drawable.border_squer_item_level10);
		} else if (level < 30) {
			tv.setBackgroundResource(R.drawable.border_squer_item_level20);
		} else if (level < 40) {
			tv.setBackgroundResource(R.drawable.border_squer_item_level30);
		} else {
			tv.setBackgroundResource(R.drawable.border_squer_item_level40);
		}
	}
}
