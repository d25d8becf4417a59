/*
 * Single-field edit screen that returns the typed text to its caller. createIntent puts a title in
 * the extras, and that title labels the action bar, whose right button confirms. On confirm,
 * trimmed non-empty text is returned under "info" with RESULT_OK and the page closes.
 */
package com.dornezo.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.MyActionBar;

public class EditPersonInfoAct extends BaseFragmentActivity {

	private EditText editText;
	private String title;
	
	/**
	 * The caller receives the "info" result only if it starts this intent for a result.
	 */
	public static Intent createIntent(Context context, String title) {
		Intent i = new Intent(context, EditPersonInfoAct.class);
		i.putExtra("title", title);
		return i;
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.act_edit_personinfo);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		editText = (EditText) findViewById(R.id.et_update_userinfo);
	}

	@Override
	protected void initializeData() {
		title = getIntent().getStringExtra("title");
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab=new MyActionBar(this);
		ab.configActionBar(title, "确定",-1);
		ab.setLeftEnable(true);
		
		RelativeLayout actionbar=(RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
		ab.setRightClickListenner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onActivityBack();
			}
		});
	}

	@Override
	protected void init() {
	}

	
	 private void onActivityBack() {
		
			String s = editText.getText().toString().trim();
			// The text is trimmed before this check. A failing check shows a toast and leaves the
			// page open with no result set.
			if (StringUtils.isNull(s)) {
				ToastUtils.show(this, "请输入");
			} else {
				Intent mIntent = new Intent();
				mIntent.putExtra("info", s);
				// 设置结果，并进行传送
				setResult(RESULT_OK, mIntent);
				finish();
			}
		
	}
}
