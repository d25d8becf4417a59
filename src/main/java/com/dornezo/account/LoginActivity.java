/*
 * Signs a user in with phone and password, and links out to registration, password recovery,
 * WeChat login and QQ login. init stores the JPush registration ID on the application object and
 * registers a receiver for LOGIN_FINISH, which onDestroy unregisters; ImprovePersonalInfoActivity
 * sends that broadcast after a successful profile submit, and receiving it finishes this screen. A
 * valid form starts DoLoginTask. On success it starts GetUserSettingTask, which saves the returned
 * settings to shared preferences, then opens the main screen and finishes.
 */
package com.dornezo.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dornezo.R;
import com.dornezo.application.MugeApplication;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.main.MainActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.setting.UserSetting;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.SharePreferenceUtil;
import com.dornezo.widget.MyActionBar;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;
import com.throrinstudio.android.common.libs.validator.validator.PhoneValidator;

import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView wxLogin, qqLogin, findPsw;
	private EditText accountInput, passwordInput;
	private Button loginBtn, signIn;
	private Form form;
	private LoginReceiver mReceiver;
	private IMugeServerStub mStub;
	/**
	 * Broadcast action that closes this screen; the receiver registered in init listens for it.
	 */
	public static final String LOGIN_FINISH="com.dornezo.account.loginfinish";
	public static Intent createIntent(Context context) {
		return new Intent(context, LoginActivity.class);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.mg_activity_login);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		this.wxLogin = (TextView) this.findViewById(R.id.wx_login);
		this.qqLogin = (TextView) this.findViewById(R.id.qq_login);

		this.accountInput = (EditText) this
				.findViewById(R.id.login_account_input);
		this.passwordInput = (EditText) this.findViewById(R.id.login_pwd_input);
		this.signIn = (Button) this.findViewById(R.id.login_mobile_signIn);
		this.findPsw = (TextView) this.findViewById(R.id.login_mobile_find_pwd);

		wxLogin.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		signIn.setOnClickListener(this);
		findPsw.setOnClickListener(this);

		this.form = new Form(this);

		// The phone field must be non-empty and pass PhoneValidator, while the password only needs
		// to be non-empty.
		NotEmptyValidator emptyValidator = new NotEmptyValidator(this, "请输入手机号");
		PhoneValidator phoneValidator = new PhoneValidator(this, "请输入正确的手机号");

		Validate accountValidate = new Validate(accountInput);
		accountValidate.addValidator(emptyValidator);
		accountValidate.addValidator(phoneValidator);

		NotEmptyValidator emptyPswValidator = new NotEmptyValidator(this,
				"请输入密码");

		Validate passwordValidate = new Validate(passwordInput);
		passwordValidate.addValidator(emptyPswValidator);

		this.form.addValidates(passwordValidate);
		this.form.addValidates(accountValidate);
		this.loginBtn = (Button) this.findViewById(R.id.login_btn);
		this.loginBtn.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar(this.getString(R.string.login), null, -1);
		ab.setLeftEnable(true);
		ab.setRightClickListenner(this);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		// 获取推送标识存起来方便传递
		String registrationID = JPushInterface.getRegistrationID(this);
		// 获取application对象
		MugeApplication application = (MugeApplication) this.getApplication();
		application.setRegistrationID(registrationID);

		// The receiver is registered here and removed in onDestroy, and while it is registered a
		// LOGIN_FINISH broadcast finishes this activity.
		this.mReceiver = new LoginReceiver();
		IntentFilter inf = new IntentFilter(LOGIN_FINISH);
		this.registerReceiver(mReceiver, inf);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_mobile_find_pwd:

			this.goFindPsw();
			break;
		case R.id.login_btn:
			// Login starts only when both fields pass their validators.
			if (this.form.validate()) {
				this.doLogin();
			}
			break;
		case R.id.login_mobile_signIn:
			this.goSignIn();
			break;
		case R.id.wx_login:
			this.onWXLogin();
			break;
		case R.id.qq_login:
			// QQ login requests the SCOPE value "all" and hands the result to BaseUiListener.
			new Tencent().login(this, SCOPE, new BaseUiListener());
			break;
		default:
			break;
		}

	}

	private void goFindPsw() {
		Bundle bundle = new Bundle();
		// FindPswActivity reads the "type" extra, here set to password-recovery mode.
		bundle.putInt("type", FindPswActivity.TYPE_FIND_PASSWORD);
		AppUtil.openActivity(mContext, FindPswActivity.class, bundle);
	}

	private void goSignIn() {
		this.startActivity(new Intent(this, RegistActivity.class));
	}

	private void doLogin() {
		new DoLoginTask(this, this.accountInput.getText().toString(),
				this.passwordInput.getText().toString()).execute();
	}

	private void onWXLogin() {
		WXFunction function=new WXFunction(this);
		function.login();
	}


	private static String SCOPE = "all";




	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Besides storing the credentials, the constructor assigns the activity's mStub field, which
	 * stays null until the first login attempt because init never sets it.
	 */
	private class DoLoginTask extends ProgressAsyncTask<String> {
		private String phone, password;

		protected DoLoginTask(Activity context, String phone, String password) {
			super(context);
			this.password = password;
			this.phone = phone;
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public String onCall() throws Exception {
			// The result is always null, so success means only that login returned without
			// throwing.
			mStub.login(phone, password, context);
			return null;
		}

		@Override
		public void onSuccess(String t) throws Exception {
			// The settings fetch is started before this screen finishes and runs with the login
			// task's context.
			new GetUserSettingTask(context).execute();
			AppUtil.openActivity(LoginActivity.this, MainActivity.class);
			finish();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}

	private class GetUserSettingTask extends ProgressAsyncTask<UserSetting> {

		/**
		 * Own stub field, shadowing the activity's mStub inside this task.
		 */
		private IMugeServerStub mStub;

		public GetUserSettingTask(Activity context) {
			super(context);
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public UserSetting onCall() throws Exception {
			return mStub.getUserSetting();
		}

		@Override
		public void onSuccess(UserSetting result) throws Exception {
			// A null settings result leaves the stored preferences untouched.
			if (result == null) {
				return;
			}
			SharePreferenceUtil.setSpUserSetting(mContext,
					result);
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}


	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init, so the receiver does not outlive the activity.
		this.unregisterReceiver(mReceiver);
	}
	/**
	 * Finishes the outer activity for any intent it receives; the filter registered in init limits
	 * that to LOGIN_FINISH.
	 */
	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			LoginActivity.this.finish();
		}
	}

}
