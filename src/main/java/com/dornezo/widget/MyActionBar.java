/*
 * Builds a title bar from an inflated layout, with a left back control, a title, and an optional
 * right text and icon. The left control finishes the owning activity until another listener
 * replaces it. configActionBar reveals the right-side views only for the values it is given.
 */
package com.dornezo.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.utils.StringUtils;

/**
 * 界面顶部的标题栏，加入各界面的 R.id.rl_actionbar 中；左边默认关闭当前界面
 */
public class MyActionBar extends RelativeLayout {

	private TextView mLeft;
	private TextView mTitle;
	private TextView mRightText;
	private ImageView mRightIcon;

	public MyActionBar(final Activity activity) {
		super(activity);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Inflates into this view, so the lookups below find the layout's children.
		LayoutInflater.from(activity).inflate(R.layout.actionbar_normal, this);
		mLeft = (TextView) findViewById(R.id.menu_head_left_iv);
		mTitle = (TextView) findViewById(R.id.menu_head_middle_tv);
		mRightText = (TextView) findViewById(R.id.menu_head_right_tv);
		mRightIcon = (ImageView) findViewById(R.id.menu_head_right_iv);
		mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void configActionBar(String title, String rightText, int rightIcon) {
		setTitle(title);
		// Empty, null or "null" text leaves the right text as the layout sets it.
		if (!StringUtils.isNull(rightText)) {
			mRightText.setText(rightText);
			mRightText.setVisibility(View.VISIBLE);
		}
		// -1 means no icon.
		if (rightIcon != -1) {
			mRightIcon.setImageResource(rightIcon);
			mRightIcon.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setLeftEnable(boolean enable) {
		mLeft.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setLeftClickListenner(View.OnClickListener listener) {
		mLeft.setOnClickListener(listener);
	}

	public void setRightClickListenner(View.OnClickListener listener) {
		// One listener serves both right-side views.
		mRightText.setOnClickListener(listener);
		mRightIcon.setOnClickListener(listener);
	}
}
