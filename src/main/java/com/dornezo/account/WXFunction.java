// Stand-in for the WeChat sign-in service: no WeChat SDK is available, so the user stays on the login screen.
package com.dornezo.account;

import android.app.Activity;

import com.dornezo.utils.ToastUtils;

public class WXFunction {

	private Activity activity;

	public WXFunction(Activity activity) {
		this.activity = activity;
	}

	public void login() {
		ToastUtils.show(activity, "微信登录暂不可用");
	}
}
