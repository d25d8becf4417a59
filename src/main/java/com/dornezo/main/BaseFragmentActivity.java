/*
 * Subclasses fill in the five abstract hooks, and onCreate calls each of them once.
 */
package com.dornezo.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：按 setContentView、initializeData、initializeViews、initActionbar、init 的顺序初始化
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any hook runs, so every hook can use mContext; subclasses also read it later
		// from tasks and listeners.
		mContext = this;
		setContentView();
		initializeData();
		initializeViews(savedInstanceState);
		initActionbar();
		init();
	}

	protected abstract void setContentView();

	protected abstract void initializeData();

	protected abstract void initializeViews(Bundle savedInstanceState);

	protected abstract void initActionbar();

	protected abstract void init();
}
