/*
 * Screen with three share buttons. onCreate wires all three to one onClick, which builds the same
 * plain-text ACTION_SEND intent, opens the system chooser titled with the tapped button's text,
 * and then closes this screen.
 */
package com.dornezo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dornezo.R;

/**
 * 分享方式选择：微信好友、朋友圈、微博，交给系统的分享界面
 */
public class ShareChooseActivity extends Activity implements View.OnClickListener {

	/**
	 * Callers start this screen through this intent and pass no extras.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, ShareChooseActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mg_activity_share);
		findViewById(R.id.wx).setOnClickListener(this);
		findViewById(R.id.weixinsquare).setOnClickListener(this);
		findViewById(R.id.weibo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, "我在用" + getString(R.string.app_name) + "约唱K歌，一起来吧！");
		// The cast requires each wired view to be a TextView, which a Button is; the buttons
		// differ only in the chooser title, and the target app is picked in the chooser.
		startActivity(Intent.createChooser(send, ((TextView) v).getText()));
		// Finishing right after the chooser starts means going back from the chooser does not
		// return to this screen.
		finish();
	}
}
