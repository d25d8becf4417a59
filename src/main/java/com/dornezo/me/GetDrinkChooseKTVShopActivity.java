/*
 * Hosts a YudingFragment in shop-choosing mode so that GetDrinkActivity can pick the pickup shop.
 * The fragment gets the "isGetDrinkChoose" flag and is added in initializeViews; this activity
 * sets no result itself, and its data and init hooks do nothing.
 */
package com.dornezo.me;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.main.YudingFragment;
import com.dornezo.widget.MyActionBar;

/**
 * 我的酒水--酒水提取时--选择KTV门店
 * 
 *
 */
public class GetDrinkChooseKTVShopActivity extends BaseFragmentActivity {

	/**
	 * Request code that GetDrinkActivity passes to startActivityForResult and checks again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_CHOOSE_KTVSHOP_GET_DRINK = 1001;

	private YudingFragment fragment;
	private FrameLayout fragmentContainer;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_getdrink_choose_ktvshop);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

		fragment = new YudingFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isGetDrinkChoose", true);
		fragment.setArguments(bundle);

		// The tag "chooseKTV" lets the fragment be found again through the fragment manager.
		getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment, "chooseKTV").commit();
	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void initActionbar() {

		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("选择门店", null, -1);
		ab.setLeftEnable(true);

		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {

	}
}
