/*
 * Sign-in screen whose BaseFragmentActivity hooks are all left empty, so it sets no layout, views,
 * data or action bar.
 */
package com.dornezo.account;

import android.os.Bundle;

import com.dornezo.main.BaseFragmentActivity;

/**
 * 登陆
 */
public class SignInActivity extends BaseFragmentActivity {

	@Override
	protected void setContentView() {
		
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

	@Override
	protected void init() {
		
	}

}
