// Stand-in for the Tencent (QQ) sign-in SDK's entry: no QQ service is reachable here, so a login says so and answers onError.
package com.tencent.tauth;

import android.app.Activity;
import android.widget.Toast;

public class Tencent {

	public void login(Activity activity, String scope, IUiListener listener) {
		Toast.makeText(activity, "QQ登录暂不可用", Toast.LENGTH_SHORT).show();
		listener.onError(new UiError());
	}
}
