/*
 * Drives a two-step phone check: the user asks for an SMS code for a phone number, then submits
 * that code, and if the server accepts the pair, ResetPasswordActivity opens. The intent extra
 * "type" picks the mode. Find-password mode only sets the title. Reset mode also reads the number
 * from the "mobile" extra and pre-fills it. Clicks are first checked by one of two Forms and then
 * handed to SendVerifyCodeTask or VerifySmsCodeTask, which call the server stub and report through
 * toasts. A successful send starts a Timer whose SendCodeTimerTask counts the resend link down
 * once a second and re-enables it at zero.
 */
package com.dornezo.account;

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
import com.dornezo.utils.AppUtil;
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

/**
 * 找回密码
 */
public class FindPswActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ClearEditText cet_phoneNum;
    private EditText et_code;
    private TextView tv_regetCode;
    private Button bt_next;
    /**
     * Server stub shared by both tasks; each task's constructor assigns it, so it is set before
     * that task's onCall runs.
     */
    private IMugeServerStub mStub;

    /**
     * form guards the next button and sendCodeForm guards the resend link; both are built in init.
     */
    private Form form;
    private Form sendCodeForm;


    /**
     * 获取验证码计时器
     */
    private Timer mTimer;
    private SendCodeTimerTask mTimerTask;
    /**
     * Seconds left before the resend link works again. SendCodeTimerTask treats 60 as the first
     * tick of a new countdown and resets the count to 60 when it reaches 0.
     */
    private int mSendValidateCodeCount = 60;

    /**
     * Values of the "type" extra; any other value leaves title and mobile null.
     */
    public final static int TYPE_FIND_PASSWORD = 100;
    public final static int TYPE_RESET_PASSWORD = 101;

    private int type = TYPE_FIND_PASSWORD;

    private String mobile;
    private String title;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_find_password);

    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        cet_phoneNum = (ClearEditText) findViewById(R.id.cet_phoneNum);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_regetCode = (TextView) findViewById(R.id.tv_regetCode);
        tv_regetCode.setOnClickListener(this);
        bt_next = (Button) findViewById(R.id.bt_next);
        bt_next.setOnClickListener(this);

        // Depends on type and mobile, which initializeData reads from the intent extras.
        if (type == TYPE_RESET_PASSWORD) {
            cet_phoneNum.setText(mobile);
        }

    }

    @Override
    protected void initializeData() {
        // getExtras() must return a Bundle, so callers have to pass extras even for the default
        // mode; a missing "type" key falls back to TYPE_FIND_PASSWORD.
        type = getIntent().getExtras().getInt("type", TYPE_FIND_PASSWORD);
        if (type == TYPE_FIND_PASSWORD) {
            title = "手机找回密码";
        } else if (type == TYPE_RESET_PASSWORD) {
            title = "验证手机号";
            mobile = getIntent().getExtras().getString("mobile");
        }
    }

    @Override
    protected void initActionbar() {
        MyActionBar ab = new MyActionBar(this);
        ab.configActionBar(title, null, -1);
        ab.setLeftEnable(true);
        RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
        actionbar.addView(ab);
    }

    @Override
    protected void init() {
        form = new Form(this);
        sendCodeForm = new Form(this);
        // One Validate for the phone field serves both forms; its checks run in order, empty first
        // and then phone format.
        Validate phoneValidate = new Validate(cet_phoneNum);
        phoneValidate.addValidator(new NotEmptyValidator(mContext, "请输入手机号"));
        phoneValidate.addValidator(new PhoneValidator(mContext, "请正确输入手机号"));
        Validate codeValidate = new Validate(et_code);
        codeValidate.addValidator(new NotEmptyValidator(mContext, "请输入验证码"));
        form.addValidates(phoneValidate);
        form.addValidates(codeValidate);

        // sendCodeForm reuses the phone validator only, so resending a code does not require the code
        // field to be filled.
        sendCodeForm.addValidates(phoneValidate);
    }

    @Override
    public void onClick(View v) {
        // Resend path: only the phone must pass, and the literal 1 is sent as the code type.
        if (v == tv_regetCode) {
            if (sendCodeForm.validate()) {
                new SendVerifyCodeTask(this, cet_phoneNum.getText().toString().trim(), 1).execute();
            }
        } else if (v == bt_next) {
            if (form.validate()) {
                // After the not-empty check the trimmed code must be exactly 4 characters, e.g.
                // "123" or "12345" stop here with a toast and no server call. Only the length is
                // checked, not that the characters are digits.
                if (et_code.getText().toString().trim().length() != 4) {
                    ToastUtils.show(mContext, "验证码为4位数字");
                } else {
                    new VerifySmsCodeTask(this, cet_phoneNum.getText().toString().trim(), et_code.getText().toString().trim()).execute();
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a successful send, so it can be null; cancelling stops ticks
        // that would otherwise touch views after destruction.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Ticks arrive on the Timer's own thread, so each tick posts its work to the UI thread, and
     * the count and link change only there. With the 1000 ms period set in onSuccess, the link
     * shows 60, 59, … 1 on successive seconds. On the 61st tick the count is 0, so the link is
     * re-enabled and the timer cancelled.
     */
    private class SendCodeTimerTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSendValidateCodeCount == 0) {
                        tv_regetCode.setText(getString(R.string.resend_check_code));
                        tv_regetCode.setEnabled(true);
                        mSendValidateCodeCount = 60;
                        // A cancelled Timer cannot be reused; the next successful send builds a
                        // new Timer and task.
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

    /**
     * 发送验证码
     */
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
                ToastUtils.show(FindPswActivity.this, "发送验证码成功");
                // A new Timer is built for each successful send; delay 0 makes the first tick run
                // at once.
                mTimer = new Timer();
                mTimerTask = new SendCodeTimerTask();
                mTimer.schedule(mTimerTask, 0, 1000);
            } else {
                ToastUtils.show(FindPswActivity.this, "发送验证码失败");
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }

    /**
     * 验证验证码
     */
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
            // Uses the same code type 1 as the send request.
            return mStub.verifySmsCode(mobile, code, 1);
        }

        @Override
        public void onSuccess(Boolean t) throws Exception {
            if (t) {
                ToastUtils.show(FindPswActivity.this, "验证码校验成功，请重置密码");
                Bundle bundle = new Bundle();
                // Phone and code are passed on together with the activity's own type, since this
                // task has no type field of its own.
                bundle.putString("mobile", mobile);
                bundle.putString("code", code);
                bundle.putInt("type", type);
                AppUtil.openActivity(mContext, ResetPasswordActivity.class, bundle);
                // Finishing removes this screen, and onDestroy then cancels any running countdown.
                finish();
            } else {
                ToastUtils.show(FindPswActivity.this, "验证码错误");
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }
}
