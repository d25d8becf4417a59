/*
 * Binds a membership card to a phone number through a send, verify, then bind chain. Tapping the
 * resend label checks only the phone and requests a code. On success, a Timer runs a one-second
 * countdown that disables the label. Tapping bind checks the phone and the code and requires a
 * four-character code. It then asks the server to verify the code, and only a true answer starts
 * the bind task, which closes the page on success. Each task constructor reassigns the shared
 * mStub before that task calls the server.
 */
package com.dornezo.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.ClearEditText;
import com.dornezo.widget.MyActionBar;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;
import com.throrinstudio.android.common.libs.validator.validator.PhoneValidator;

import java.util.Timer;
import java.util.TimerTask;

/** 绑定会员卡页面
 */
public class BindCardActivity extends BaseFragmentActivity implements View.OnClickListener{

	private ClearEditText cet_phoneNum;
	private EditText et_code;
	private TextView tv_regetCode;
	private Button bt_bind;
	
	/**
	 * The three tasks share this server stub, and each of their constructors reassigns it from
	 * MugeServerImpl.
	 */
	private IMugeServerStub mStub;
	
	private String mobile;
	
	private Form form;
	private Form sendCodeForm;
	
	private Timer mTimer;
	private SendCodeTimerTask mTimerTask;
	/**
	 * Seconds left on the resend countdown. A value of 60 means idle or just started; the timer
	 * task counts down to 0 and then resets the value to 60.
	 */
	private int mSendValidateCodeCount = 60;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_bind_card);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		cet_phoneNum = (ClearEditText) findViewById(R.id.cet_phoneNum);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_regetCode = (TextView) findViewById(R.id.tv_regetCode);
		tv_regetCode.setOnClickListener(this);
		bt_bind = (Button) findViewById(R.id.bt_bind);
		bt_bind.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
		
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab=new MyActionBar(this);
		ab.configActionBar("绑定会员卡", null,-1);
		ab.setLeftEnable(true);
		
		RelativeLayout actionbar=(RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		form=new Form(this);
		// form checks phone and code before binding, while sendCodeForm checks only the phone before
		// sending a code.
		sendCodeForm=new Form(this);
		
		Validate phoneValidate=new Validate(cet_phoneNum);
		phoneValidate.addValidator(new NotEmptyValidator(mContext, "请输入手机号"));
		phoneValidate.addValidator(new PhoneValidator(mContext, "请正确输入手机号"));
		Validate codeValidate=new Validate(et_code);
		codeValidate.addValidator(new NotEmptyValidator(mContext, "请输入验证码"));
		
		form.addValidates(phoneValidate);
		form.addValidates(codeValidate);
		
		// phoneValidate is shared by both forms, so the phone rules stay the same for sending and binding.
		sendCodeForm.addValidates(phoneValidate);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown posts to this page, so it ends with it.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by comparing the clicked view's identity with the two fields this
		// listener was registered on.
		if (v == tv_regetCode) {
			if (sendCodeForm.validate()) {
			
				// Type 2 is passed here, and the same 2 is passed when VerifySmsCodeTask checks
				// the code.
				new SendVerifyCodeTask(this,cet_phoneNum.getText().toString().trim(),2).execute();
			}
		}else if (v == bt_bind) {
			if (form.validate()) {
				
				// Length is tested after trimming, so " 1234 " passes and "12345" is rejected with
				// a toast without calling the server.
				if (et_code.getText().toString().trim().length() != 4) {
					ToastUtils.show(mContext, "验证码为4位数字");
				}else {
					new VerifySmsCodeTask(this,
							cet_phoneNum.getText().toString().trim(),
							et_code.getText().toString().trim()).execute();
				}		
			}
		}
	}
	/**
	 * 验证手机号 
	 */
	private class VerifySmsCodeTask extends ProgressAsyncTask<Boolean>{
		
		private String mobile;
		private String code;

		public VerifySmsCodeTask(Activity context,String mobile,String code) {
			super(context);
			this.mobile =mobile;
			this.code = code;
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.verifySmsCode(mobile, code, 2);
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			if (result) {
				// Binding starts only after the server confirms the code, and it reads the phone
				// and code from the fields again.
				new BindCardTask(BindCardActivity.this,cet_phoneNum.getText().toString().trim(),et_code.getText().toString().trim()).execute();
			}else {
				ToastUtils.show(BindCardActivity.this, "验证码错误");
			}
		}
		

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}
	/**
	 * 发送验证码任务
	 */
	private class SendVerifyCodeTask extends ProgressAsyncTask<Boolean>{
		
		private String mobile;
		private int type;

		public SendVerifyCodeTask(Activity context,String mobile,int type) {
			super(context);
			this.mobile =mobile;
			this.type = type;
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.sendVerifyCode(mobile, type);
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			if (result) {
				ToastUtils.show(BindCardActivity.this, "发送验证码成功");
				mTimer = new Timer();
				mTimerTask = new SendCodeTimerTask();
				// The first tick runs at once (delay 0) and then every 1000 ms. Each successful
				// send creates a new Timer.
				mTimer.schedule(mTimerTask, 0, 1000);
			} else {
				ToastUtils.show(BindCardActivity.this, "发送验证码失败");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}
	
	/**
	 * 发送验证码,一分种倒计时 
	 */
	private class SendCodeTimerTask extends TimerTask {

		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread, so the counter change and view
			// updates are posted to the UI thread.
			BindCardActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The tick that sees 60 disables the label, shows 60 and drops to 59. Later
					// ticks show 59 down to 1. The tick that sees 0, about 60 seconds after the
					// send, re-enables the label, restores 60 for the next send and cancels the
					// timer.
					if (mSendValidateCodeCount == 0) {
						tv_regetCode.setText(getString(R.string.resend_check_code));
						tv_regetCode.setEnabled(true);
						mSendValidateCodeCount = 60;
						mTimer.cancel();
					} else if (mSendValidateCodeCount == 60) {
						tv_regetCode.setEnabled(false);
						tv_regetCode.setText(
								getString(R.string.resend_check_code_time, mSendValidateCodeCount));
						mSendValidateCodeCount--;
					} else {
						tv_regetCode.setText(
								getString(R.string.resend_check_code_time, mSendValidateCodeCount));
						mSendValidateCodeCount--;
					}
				}
			});
		}
	}
	
	
	/**
	 * 绑定会员卡 
	 */
	private class BindCardTask extends ProgressAsyncTask<Boolean>{
		
		private String mobile;
		private String code;

		public BindCardTask(Activity context,String mobile,String code) {
			super(context);
			this.mobile =mobile;
			this.code = code;
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.bindCard(mobile, code);
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			if (result) {
				ToastUtils.show(BindCardActivity.this, "绑定成功");
				// Only a true result closes the page. A false result keeps the page open and shows
				// the not-found message.
				finish();
			}else {
				ToastUtils.show(BindCardActivity.this, "未查询到您的会员信息");
			}
		}
		

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}
}
