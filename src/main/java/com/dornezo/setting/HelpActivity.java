/*
 * Static help page made of its layout and a back-enabled action bar.
 */
package com.dornezo.setting;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.widget.MyActionBar;

public class HelpActivity extends BaseFragmentActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_help);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {

	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void initActionbar() {

		
	}

	/**
	 * The action bar is built here rather than in initActionbar, which is left empty, and it is
	 * added into the layout's rl_actionbar container.
	 */
	@Override
	protected void init() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("帮助手册", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

}
