/*
 * Collects a new user's nickname, password and sex, plus an optional cropped avatar, and submits
 * them for the mobile number passed in the launching Intent. initializeViews sets up the views and
 * one Form of validators, initializeData reads the mobile, and init creates the photo helper and
 * server stub. The action bar's left button, the submit and photo views, the sex row and the three
 * buttons inside the sex popup all go through the single onClick switch. Camera or gallery results
 * reach onActivityResult and are sent on to cropping, and the crop result Intent is kept in the
 * data field. On submit, a task sends the profile, then opens the main screen, uploads the kept
 * photo if there is one, and broadcasts LoginActivity.LOGIN_FINISH so a waiting login screen
 * closes.
 */
package com.dornezo.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.main.MainActivity;
import com.dornezo.selectpic.GetPhotoDialogUtil;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.FileUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.MyActionBar;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validate.ConfirmValidate;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;

import java.io.File;

public class ImprovePersonalInfoActivity extends BaseFragmentActivity
		implements View.OnClickListener {
	private GetPhotoDialogUtil getPhotoDialogUtil;
	private PopupWindow popupWindow;
	private TextView tv_submit, tv_sex;
	private ImageView iv_photo;
	private EditText nicknameInput, pwdInput, confirmPwdInput;
	private LinearLayout ll_sex;
	private IMugeServerStub mStub;
	private Form form;
	private String mobile;
	/**
	 * Last crop result Intent from onActivityResult, null until a crop returns; after a successful
	 * submit it decides whether a photo upload is started.
	 */
	private Intent data = null;

	/**
	 * The camera result handler reads the photo from this name in the external storage root.
	 */
	public static final String IMAGE_FILE_NAME = "faceImage.jpg";// 头像文件名称
	/**
	 * Request codes matched in onActivityResult; the crop code is passed to startPhotoZoom so the
	 * cropped image comes back under it.
	 */
	public static final int ACTIVITY_TAKE_PHOTO = 10;// 拍照
	public static final int ACTIVITY_GET_PHOTO = 11;// 图库
	public static final int ACTIVITY_CUT_PHOTO = 12;// 裁剪

	/**
	 * The number goes into the "mobile" extra, which initializeData reads back; an Intent without
	 * it leaves mobile null.
	 */
	public static Intent createIntent(Context context, String mobile) {

		Intent i = new Intent(context, ImprovePersonalInfoActivity.class);
		i.putExtra("mobile", mobile);
		return i;

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.mg_activity_improve_info);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		this.form = new Form(this);
		this.nicknameInput = (EditText) this
				.findViewById(R.id.nickname_input);
		this.pwdInput = (EditText) this.findViewById(R.id.pwd_input);
		this.confirmPwdInput = (EditText) this
				.findViewById(R.id.confirm_password_input);

		NotEmptyValidator emptyValidator = new NotEmptyValidator(this, "请输入昵称");
		Validate nicknameValidate = new Validate(nicknameInput);
		nicknameValidate.addValidator(emptyValidator);
		// The nickname, both password fields and their equality check all sit on this one Form, so
		// a single form.validate() on submit covers every one of them.
		form.addValidates(nicknameValidate);

		Validate pwdValidate=new Validate(this.pwdInput);
		pwdValidate.addValidator(new NotEmptyValidator(mContext, "请输入密码"));
		
		Validate confirmPwdValidate=new Validate(this.confirmPwdInput);
		confirmPwdValidate.addValidator(new NotEmptyValidator(mContext, "请再次输入密码"));
		
		ConfirmValidate confirmValidate=new ConfirmValidate(this.pwdInput,this.confirmPwdInput, "密码不一致");
		this.form.addValidates(pwdValidate);
		this.form.addValidates(confirmPwdValidate);
		this.form.addValidates(confirmValidate);
		
		this.ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_sex.setOnClickListener(this);

		this.tv_sex = (TextView) findViewById(R.id.tv_set_sex);

		this.tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);

		this.iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);

	}

	@Override
	protected void initializeData() {
		this.mobile = this.getIntent().getStringExtra("mobile");
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar(this.getString(R.string.improve_info), "", -1);
		ab.setLeftEnable(true);
		ab.setLeftClickListenner(this);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		this.getPhotoDialogUtil = new GetPhotoDialogUtil(this);
		// SubmitInfoTask uses this stub, so it must be set before any submit runs.
		this.mStub = MugeServerImpl.getInstance(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_head_left_iv:
			this.finish();
			break;
		case R.id.tv_submit:
			// Submission goes on only if the form passes, a sex has been picked (getSex returns an
			// empty string otherwise) and the password check below does not stop it.
			if (form.validate()) {
				if(StringUtils.isNull(this.getSex())){
					ToastUtils.show(this, "请选择性别");
					break;
				}
				String psw=this.pwdInput.getText().toString();
				// When StringUtils.isMatchPsw returns true, the wrong_psw message is shown and the
				// submit stops here.
				boolean ok=StringUtils.isMatchPsw(psw);
				if(ok){
					ToastUtils.show(this, getString(R.string.wrong_psw));
					break;
				}
				// The nickname is trimmed, but the password is sent exactly as typed.
				this.submitInfo(mobile, this.nicknameInput.getText().toString()
						.trim(), getSex(), this.pwdInput.getText().toString());
			}
			break;
		case R.id.iv_photo:
			// Both popups are anchored to the clicked view's parent and shown at the bottom of the
			// screen.
			this.getPhotoDialogUtil.getSelectPopupWindow().showAtLocation(
					(View) v.getParent(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_sex:
			// getPopupWindow builds the window on first use; on later taps it dismisses the
			// existing window, which is then shown again.
			this.getPopupWindow();
			this.popupWindow.showAtLocation((View) v.getParent(),
					Gravity.BOTTOM, 0, 0);
			break;
		// These three ids belong to buttons inside the sex popup, whose click listener is this
		// activity.
		case R.id.tv_cancel:
			this.popupWindow.dismiss();
			break;
		case R.id.tv_man:
			this.popupWindow.dismiss();
			// The shown label is the only record of the choice; getSex maps it back to the value
			// sent to the server.
			this.tv_sex.setText("帅哥");
			break;
		case R.id.tv_women:
			this.popupWindow.dismiss();
			this.tv_sex.setText("美女");
			break;

		default:
			break;
		}
	}

	/**
	 * Maps the label to the server value: "帅哥" gives "男", "美女" gives "女", and any other text, such
	 * as the initial label, gives an empty string that blocks submit.
	 */
	private String getSex() {
		String sex = "";
		String text = tv_sex.getText().toString();
		if ("帅哥".equals(text)) {
			sex = "男";
		} else if ("美女".equals(text)) {
			sex = "女";
		}
		return sex;
	}

	private void submitInfo(String mobile, String nickname, String sex,
			String password) {
		new SubmitInfoTask(this, mobile, nickname, sex, password).execute();
	}

	/**
	 * 获取PopupWindow实例
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopupWindow();
		}
	}

	/**
	 * 创建PopupWindow
	 */
	@SuppressWarnings("deprecation")
	private void initPopupWindow() {
		// The popup fills the screen; a tap on its content outside the three buttons reaches
		// contentView, whose listener dismisses the window.
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_sex_window, null);

		popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// The window gets a fully transparent background drawable.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.anim.zoom_bottom);
		TextView tv_man = (TextView) contentView.findViewById(R.id.tv_man);
		TextView tv_women = (TextView) contentView.findViewById(R.id.tv_women);
		TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

		// 设置按钮监听
		tv_women.setOnClickListener(this);
		tv_man.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Holds the submit values for ProgressAsyncTask; onCall does the server work, and onSuccess or
	 * onException handles the outcome.
	 */
	private class SubmitInfoTask extends ProgressAsyncTask<String> {
		private String nickname, sex, password, mobile;

		public SubmitInfoTask(Activity context, String mobile, String nickname,
				String sex, String password) {
			super(context);
			this.mobile = mobile;
			this.nickname = nickname;
			this.sex = sex;
			this.password = password;
		}

		@Override
		public String onCall() throws Exception {
			// The profile is registered first; getPersonInfo(-1) runs only if improveInfo returns
			// without throwing, and the result is always null.
			mStub.improveInfo(mobile, nickname, sex, password, mContext);
			mStub.getPersonInfo(-1);
			return null;
		}

		@Override
		public void onSuccess(String t) throws Exception {
			// The main screen opens before the kept crop Intent is uploaded; the broadcast then
			// makes a registered LoginActivity finish, and this screen finishes last.
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
			if(data!=null){
				getPhotoDialogUtil.postUserPhoto(data, null);
			}
			Intent i=new Intent(LoginActivity.LOGIN_FINISH);
			sendBroadcast(i);
			finish();
		}

		@Override
		protected void onException(Exception e)
				throws RuntimeException {
			super.onException(e);
			// After the base handling, the exception's message is shown to the user.
			ToastUtils.show(mContext, e.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled camera, gallery or crop step
		// changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_TAKE_PHOTO:// 拍照获取图片
				// The camera result is read back from the fixed file name in the external storage
				// root and passed to cropping with the crop request code.
				if (FileUtil.ExistSDCard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					getPhotoDialogUtil.startPhotoZoom(Uri.fromFile(tempFile),
							ACTIVITY_CUT_PHOTO);
				} else {
					ToastUtils.show(this, "未找到存储卡，无法存储照片！");
				}
				break;
			case ACTIVITY_GET_PHOTO:// 选择
				// A gallery pick carries its image Uri in the result Intent; a null Intent is
				// ignored.
				if (null != data) {
					getPhotoDialogUtil.startPhotoZoom(data.getData(),
							ACTIVITY_CUT_PHOTO);
				}
				break;
			case ACTIVITY_CUT_PHOTO:// 裁剪
				// The Intent is kept even when no bitmap is found, and the cropped image itself is
				// read as a Bitmap from the "data" extra.
				this.data = data;
				Bundle extras = data.getExtras();
				Bitmap photo = extras.getParcelable("data");
				if (photo != null) {
					iv_photo.setImageBitmap(photo);
				} else {
					ToastUtils.show(mContext, "获取图片失败，请检查权限");
				}

				break;
			default:
				break;
			}
		}
	}
}
