/*
 * Feedback screen whose action-bar right button sends the trimmed text of one input field to the
 * server. Empty or spaces-only text is refused with a toast and never sent. FeedbackTask calls
 * feedBack and closes the page on true, shows a failure toast on false, and on an exception runs
 * the base handling and then toasts a formatted message.
 */
package com.dornezo.me;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ExceptionUtils;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.MyActionBar;

/**意见反馈页面
 */
public class FeedbackActivity extends BaseFragmentActivity {
	private EditText et_content;
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		et_content = (EditText) findViewById(R.id.et_content);
		
	}

	@Override
	protected void initializeData() {
		
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab=new MyActionBar(this);
		ab.configActionBar("意见反馈", "发送",-1);
		ab.setLeftEnable(true);
		
		RelativeLayout actionbar=(RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
		
		ab.setRightClickListenner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isEmpty runs on the trimmed text, so input made only of spaces is treated as
				// empty.
				if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
					ToastUtils.show(mContext, "请输入您的宝贵意见");
				} else {
					new FeedbackTask(FeedbackActivity.this, et_content.getText()
							.toString().trim()).execute();
				}
			}
		});
	}

	@Override
	protected void init() {
		
	}
	/**意见反馈任务**/
	private class FeedbackTask extends ProgressAsyncTask<Boolean>{

		/**
		 * Each task fetches the stub in its constructor and keeps it here.
		 */
		private IMugeServerStub mStub;
		private String content;
		
		public FeedbackTask(Activity context,String content) {
			super(context);
			this.mStub=MugeServerImpl.getInstance(context);
			this.content = content;
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.feedBack(content);
		}
		@Override
		public void onSuccess(Boolean result) throws Exception {
			if (result) {
				ToastUtils.show(context, "谢谢您的反馈！");
				// The page closes only after a true result. A false result leaves the typed text
				// in place so it can be sent again.
				finish();
			}else {
				ToastUtils.show(context, "提交意见失败！");
			}
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// The formatted message is shown after super.onException, so the base handling runs
			// first.
			ToastUtils.show(context, ExceptionUtils.formatExceptionMessage(e));
		}
	}

}
