/*
 * Registration screen where the user enters a phone number, requests an SMS code and submits the
 * phone and code. Tapping the resend text checks only the phone, then runs SendVerifyCodeTask.
 * When the server reports success, a Timer ticks once per second and counts the resend text down
 * from 60, keeping it disabled until the count reaches zero. Tapping register checks the phone and
 * code, requires a 4-character code and a ticked agreement box, then runs VerifySmsCodeTask. On
 * success it opens ImprovePersonalInfoActivity with the phone number and closes. Each task's
 * constructor assigns the shared mStub before its call runs.
 */
package com.dornezo.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.ExceptionUtils;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;
import com.dornezo.web.WebViewActivity;
import com.dornezo.widget.ClearEditText;
import com.dornezo.widget.MyActionBar;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;
import com.throrinstudio.android.common.libs.validator.validator.PhoneValidator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */
public class RegistActivity extends BaseFragmentActivity implements View.OnClickListener{

	private ClearEditText cet_phoneNum;
	private EditText et_code;
	private TextView tv_regetCode;
	private Button bt_regist;
	private TextView tv_xieyi;
	private CheckBox cb_agree;
	private Form form;
	private Form sendCodeForm;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_regist);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		cet_phoneNum = (ClearEditText) findViewById(R.id.cet_phoneNum);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_regetCode = (TextView) findViewById(R.id.tv_regetCode);
		tv_regetCode.setOnClickListener(this);
		bt_regist = (Button) findViewById(R.id.bt_regist);
		bt_regist.setOnClickListener(this);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		tv_xieyi.setOnClickListener(this);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("注册", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		// form gates registration on both phone and code; sendCodeForm checks only the phone, for
		// requesting a code.
		form = new Form(this);
		sendCodeForm = new Form(this);
		Validate phoneValidate = new Validate(cet_phoneNum);
		phoneValidate.addValidator(new NotEmptyValidator(mContext, "请输入手机号"));
		phoneValidate.addValidator(new PhoneValidator(mContext, "请正确输入手机号"));
		
		Validate codeValidate = new Validate(et_code);
		codeValidate.addValidator(new NotEmptyValidator(mContext, "请输入验证码"));
		
		form.addValidates(phoneValidate);
		form.addValidates(codeValidate);
		
		// phoneValidate is shared, so both forms apply the same phone rules and messages.
		sendCodeForm.addValidates(phoneValidate);
	}

	@Override
	public void onClick(View v) {
		if (v == tv_regetCode) {
			if (sendCodeForm.validate()) {
				// The trimmed phone number is sent, and the 0 is passed through unchanged as the
				// type argument.
				new SendVerifyCodeTask(RegistActivity.this, cet_phoneNum.getText().toString().trim(), 0).execute();
			}
		} else if (v == bt_regist) {
			if (form.validate()) {
				// This runs only after form.validate has passed, and that check only requires a
				// non-empty code. The trimmed code must have exactly 4 characters, so "123" or
				// "12345" shows the toast and sends no request.
				if (et_code.getText().toString().trim().length() != 4) {
					ToastUtils.show(mContext, "验证码为4位数字");
				} else {
					boolean isAgree = cb_agree.isChecked();
					if (!isAgree) {
						ToastUtils.show(mContext, "请同意喵歌服务条款");
					} else {
						new VerifySmsCodeTask(RegistActivity.this, cet_phoneNum.getText().toString().trim(),et_code.getText().toString().trim()).execute();
					}
				}
			}
		} else if (v == tv_xieyi) {
			Bundle bundle = new Bundle();
			// The web screen reads the page address from "url" and its heading from "title" in
			// this bundle.
			bundle.putString("url", "http://app.example/m/declare");
			bundle.putString("title", "服务条款协议");
			AppUtil.openActivity(mContext, WebViewActivity.class, bundle);
		}
	}
	
	/**
	 * Holds the number the countdown shows next. It starts at 60 and is set back to 60 when it
	 * reaches zero. It is read and changed only inside the Runnable posted to the UI thread.
	 */
	private int mSendValidateCodeCount = 60;

	/**
	 * Each task's constructor assigns this from MugeServerImpl.getInstance before the task
	 * executes.
	 */
	private IMugeServerStub mStub;

	/**
	 * A new Timer is created after each successful code send. It is cancelled when the countdown
	 * reaches zero or when the activity is destroyed.
	 */
	private Timer mTimer;

	private SendCodeTimerTask mTimerTask;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only after a successful send, so it may still be null here.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Scheduled with no delay and a 1000 ms period. On tick 1 the count is 60, so the text is
	 * disabled, shows 60 and the count drops to 59. Ticks 2 to 60 show 59 down to 1. On tick 61
	 * the count is 0, so the text is re-enabled and the timer stops, giving roughly a 60-second
	 * lockout.
	 */
	private class SendCodeTimerTask extends TimerTask {
		public SendCodeTimerTask() {
		}

		@Override
		public void run() {
			// Timer tasks run on the Timer's own background thread, so the view changes and the
			// count updates are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mSendValidateCodeCount == 0) {
						tv_regetCode.setText(getString(R.string.resend_check_code));
						tv_regetCode.setEnabled(true);
						mSendValidateCodeCount = 60;
						// A cancelled Timer cannot schedule again, which is why onSuccess builds a
						// fresh Timer for each send.
						mTimer.cancel();
					} else if (mSendValidateCodeCount == 60) {
						tv_regetCode.setEnabled(false);
						tv_regetCode.setText(getString(R.string.resend_check_code_time, mSendValidateCodeCount));

						mSendValidateCodeCount--;
					} else {
						tv_regetCode.setText(getString(R.string.resend_check_code_time, mSendValidateCodeCount));
						mSendValidateCodeCount--;
					}
				}
			});
		}
	}
	
	private class SendVerifyCodeTask extends ProgressAsyncTask<Boolean> {

		private String mobile;
		private int type;
		public SendVerifyCodeTask(Activity context, String mobile, int type) {
			super(context);
			this.mobile = mobile;
			this.type = type;
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.sendVerifyCode(mobile, type);
		}

		@Override
		public void onSuccess(Boolean t) throws Exception {
			if (t) {
				ToastUtils.show(RegistActivity.this, "发送验证码成功");
				mTimer = new Timer();
				mTimerTask = new SendCodeTimerTask();
				// The first tick runs at once, so the resend text is disabled as soon as the send
				// succeeds.
				mTimer.schedule(mTimerTask, 0, 1000);
			} else {
				ToastUtils.show(RegistActivity.this, "发送验证码失败");
			}
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// The server error is shown to the user after the base handling has run.
			ToastUtils.show(context, ExceptionUtils.formatExceptionMessage(e));
		}
	}
	
	private class VerifySmsCodeTask extends ProgressAsyncTask<Boolean> {

		private String mobile;
		private String code;
		public VerifySmsCodeTask(Activity context, String mobile, String code) {
			super(context);
			this.mobile = mobile;
			this.code = code;
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.verifySmsCode(mobile, code, 0);
		}

		@Override
		public void onSuccess(Boolean t) throws Exception {
			if (t) {
				ToastUtils.show(RegistActivity.this, "注册成功！请完善个人信息");
				// The phone number goes to the next screen, and finish takes registration off the
				// back stack.
				startActivity(ImprovePersonalInfoActivity.createIntent(RegistActivity.this, mobile));
				finish();
			} else {
				ToastUtils.show(RegistActivity.this, "验证码错误");
			}
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}
}
