/*
 * Picks the badge background of a TextView from a member level, with one drawable for each level.
 */
package com.dornezo.utils;

import android.widget.TextView;

import com.dornezo.R;

public class LevelUtil {

	/**
	 * Level badge background of levels 0 to 4, as MyLevelActivity gives them.
	 */
	public static void setLevelBack(TextView tv, int level) {
		switch (level) {
		case 0:
			tv.setBackgroundResource(R.drawable.border_squer_item_level1);
			break;
		case 1:
			tv.setBackgroundResource(R.drawable.border_squer_item_level10);
			break;
		case 2:
			tv.setBackgroundResource(R.drawable.border_squer_item_level20);
			break;
		case 3:
			tv.setBackgroundResource(R.drawable.border_squer_item_level30);
			break;
		// Level 4 and any value outside 0 to 3, negatives included, get the highest badge.
		default:
			tv.setBackgroundResource(R.drawable.border_squer_item_level40);
			break;
		}
	}
}
