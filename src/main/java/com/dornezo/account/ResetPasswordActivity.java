/*
 * Screen for setting a new password, opened with "mobile", "code" and "type" extras. The form
 * requires both password fields to be non-empty and equal. After that, each value is checked with
 * StringUtils.isMatchPsw, and ResetPasswordTask sends the phone number, the code and the password.
 * On success it may send three broadcasts, depending on type, then opens LoginActivity and closes.
 * The back key and the action-bar left button also lead to LoginActivity instead of returning to
 * the previous screen.
 */
package com.dornezo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.ClearEditText;
import com.dornezo.widget.MyActionBar;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validate.ConfirmValidate;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private ClearEditText cet_password;
	private ClearEditText cet_confirmPassword;
	private Button bt_next;
	private Form form;
	/**
	 * Assigned in the ResetPasswordTask constructor before onCall uses it.
	 */
	private IMugeServerStub mStub;
	private String mobile;
	private String code;
	/**
	 * Read from the launching intent. After a successful reset it is compared with
	 * FindPswActivity.TYPE_RESET_PASSWORD to decide whether to broadcast.
	 */
	private int type;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_reset_password);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		cet_password = (ClearEditText) findViewById(R.id.cet_password);
		cet_confirmPassword = (ClearEditText) findViewById(R.id.cet_confirmPassword);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
		// The launching intent must carry extras with these keys. If "type" is absent, getInt
		// returns 0.
		Bundle bundle = getIntent().getExtras();
		mobile = bundle.getString("mobile");
		code = bundle.getString("code");
		type = bundle.getInt("type");
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("重置密码", null, -1);
		ab.setLeftClickListenner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		form = new Form(this);
		Validate passwordValidate = new Validate(cet_password);
		passwordValidate.addValidator(new NotEmptyValidator(mContext, "请输入密码"));
		
		Validate confirmPasswordValidate = new Validate(cet_confirmPassword);
		confirmPasswordValidate.addValidator(new NotEmptyValidator(mContext, "请确认密码"));
		
		// Compares the text of the two fields and reports "密码不一致" when they differ.
		ConfirmValidate confirmValidate = new ConfirmValidate(cet_password, cet_confirmPassword, "密码不一致");
		
		form.addValidates(passwordValidate);
		form.addValidates(confirmPasswordValidate);
		form.addValidates(confirmValidate);
	}

	@Override
	public void onClick(View v) {
		if (v == bt_next) {
			if (form.validate()) {
				String pass = cet_password.getText().toString();
				String confirmPass = cet_confirmPassword.getText().toString();
				// A true result for either field blocks the request and shows wrong_psw.
				if (StringUtils.isMatchPsw(pass) || StringUtils.isMatchPsw(confirmPass)) {//判断密码是否符合规则
					ToastUtils.show(ResetPasswordActivity.this, getString(R.string.wrong_psw));
				} else {
					// The trimmed confirm text is sent as the password. The form has already
					// required the two fields to match.
					new ResetPasswordTask(ResetPasswordActivity.this, mobile, code, cet_confirmPassword.getText().toString().trim()).execute();
				}
			}
		}
	}
	
	private class ResetPasswordTask extends ProgressAsyncTask<Boolean> {

		private String mobile;
		private String code;
		private String password;
		public ResetPasswordTask(Activity context, String mobile, String code, String password) {
			super(context);
			this.mobile = mobile;
			this.code = code;
			this.password = password;
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.resetPassword(mobile, code, password);
		}

		@Override
		public void onSuccess(Boolean t) throws Exception {
			if (t) {
				ToastUtils.show(ResetPasswordActivity.this, "重置密码成功，请重新登录");
				// The three action broadcasts are sent only for this type. Every successful reset
				// still goes on to LoginActivity.
				if (type == FindPswActivity.TYPE_RESET_PASSWORD) {
					sendBroadcast(new Intent("com.dornezo.action_finish_personinfo_activity"));
					sendBroadcast(new Intent("com.dornezo.action_finish_setting_activity"));
					sendBroadcast(new Intent("com.dornezo.action_finish_main_activity"));
				}
				AppUtil.openActivity(mContext, LoginActivity.class);
				finish();
			} else {
				ToastUtils.show(ResetPasswordActivity.this, "重置密码出错");
			}
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean mResult = false;
		// Returning true consumes the back key, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
			mResult = true;
		} else {
			mResult = super.onKeyUp(keyCode, event);
		}
		return mResult;
	}
	
	/**
	 * Both the back key and the action-bar left button use this method, so leaving this screen
	 * always leads to LoginActivity.
	 */
	private void finishThisActivity(){
		AppUtil.openActivity(mContext, LoginActivity.class);
		finish();
	}
}
