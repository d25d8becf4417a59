/*
 * Shows one web page in a WebView under the app's title bar, with the URL and title read from the
 * launching intent. init needs url from initializeData and the WebView from initializeViews before
 * it can load. Back steps through page history only on admin pages.
 */
package com.dornezo.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.widget.MyActionBar;

/**
 * 网页界面：extras "url"、"title"；"isAdminWeb" 的后台管理页面按返回键时先在网页内后退
 */
public class WebViewActivity extends BaseFragmentActivity {

	private WebView webView;
	private String url;
	private String title;
	private boolean isAdminWeb;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_webview);
	}

	@Override
	protected void initializeData() {
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		isAdminWeb = getIntent().getBooleanExtra("isAdminWeb", false);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		// No right text and icon -1 leave the right side of the bar untouched.
		ab.configActionBar(title, null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (isAdminWeb && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
