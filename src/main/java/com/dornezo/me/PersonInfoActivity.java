/*
 * Shows the current user's profile and lets each field be edited. configView paints the fields
 * from mStub.getUserDate(). Sex and birthday are picked in bottom popups, while company, signature
 * and area come back from EditPersonInfoAct through onActivityResult. Each edit is put into the
 * shared map and sent by UpdatePersonInfoTask, whose success clears the map and chains
 * GetUserInfoTask to store the fresh profile and repaint. Avatar changes run through
 * GetPhotoDialogUtil and the take, pick and crop steps in onActivityResult. A broadcast with
 * ACTION_FINISH_PERSONINFO_ACTIVITY closes the screen.
 */
package com.dornezo.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.account.FindPswActivity;
import com.dornezo.account.entity.LoginBackUserInfo;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.selectpic.GetPhotoDialogUtil;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.FileUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.RoundImageUtil;
import com.dornezo.utils.SexUtil;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.MyActionBar;
import com.dornezo.yuege.BottomDateSelectPopWindow;
import com.dornezo.yuege.BottomPopWindow;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PersonInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView iv_photo;
	private TextView tv_set_sex, tv_set_birth, tv_set_sign, tv_set_area,
			tv_set_company, tv_reset_psw, tv_nickname;
	private IMugeServerStub mStub;
	/**
	 * Pending field changes keyed by the names the server update takes (sex, birthday, company,
	 * signature, area). The task holds this same map object, so entries added before it runs are
	 * sent together, and it is emptied only after an update reports success.
	 */
	private Map<String, Object> map;
	private GetPhotoDialogUtil getPhotoDialogUtil;
	/**
	 * Snapshot of the user taken by configView; the password reset branch reads the mobile number
	 * from it.
	 */
	private LoginBackUserInfo userDate;
	/* 头像名称 */
	public static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/* 请求码 */
	public static final int ACTIVITY_TAKE_PHOTO = 10;
	/**
	 * With ACTIVITY_TAKE_PHOTO above and ACTIVITY_CUT_PHOTO below, these are the avatar request
	 * codes routed in onActivityResult: a capture or pick leads to a crop, and the crop result is
	 * uploaded.
	 */
	public static final int ACTIVITY_GET_PHOTO = 11;
	public static final int ACTIVITY_CUT_PHOTO = 12;
	
	/**
	 * Any broadcast with this action finishes the screen through mBroadcastReceiver.
	 */
	public static final String ACTION_FINISH_PERSONINFO_ACTIVITY = "com.dornezo.action_finish_personinfo_activity";

	/**
	 * Request codes for the three EditPersonInfoAct screens; each result carries the new text in
	 * the info extra.
	 */
	private static final int UPDATE_COMPANY = 1001;
	private static final int UPDATE_SIGN = 1002;
	private static final int UPDATE_AREA = 1003;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_person_info);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		tv_set_sex = (TextView) findViewById(R.id.tv_set_sex);
		tv_set_birth = (TextView) findViewById(R.id.tv_set_birth);
		tv_set_sign = (TextView) findViewById(R.id.tv_set_sign);
		tv_set_area = (TextView) findViewById(R.id.tv_set_area);
		tv_set_company = (TextView) findViewById(R.id.tv_set_company);
		tv_reset_psw = (TextView) findViewById(R.id.tv_reset_psw);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		iv_photo.setOnClickListener(this);
		tv_set_sex.setOnClickListener(this);
		tv_set_birth.setOnClickListener(this);
		tv_set_sign.setOnClickListener(this);
		tv_set_area.setOnClickListener(this);
		tv_set_company.setOnClickListener(this);
		tv_reset_psw.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("个人资料", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		// Registered here and removed in onDestroy, so the finish broadcast is heard from this
		// point until the screen is destroyed.
		registerBoradcastReceiver();
		// mStub must be set before configView, which reads the user from it.
		mStub = MugeServerImpl.getInstance(this);
		getPhotoDialogUtil = new GetPhotoDialogUtil(this);
		map = new HashMap<String, Object>();
		configView();
	}

	private void configView() {
		// Re-reads the cached user on every call, so after GetUserInfoTask stores a fresh result
		// this repaints from it.
		userDate = mStub.getUserDate();
		ImageLoader instance = ImageLoader.getInstance(this);
		instance.displayImage(userDate.getHeadUrl(), iv_photo,
				RoundImageUtil.getHeadPicDecorator(mContext));
		tv_nickname.setText(userDate.getNickname());
		tv_set_sex.setText(SexUtil.parseClientSex(userDate.getSex()));
		setText(tv_set_company, userDate.getCompany());
		setText(tv_set_sign, userDate.getSignature());
		setText(tv_set_birth, userDate.getBirthday());
		setText(tv_set_area, userDate.getArea());
	}

	/**
	 * Shows content left-aligned in deep gray. When StringUtils.isNull reports it empty, shows the
	 * 请设置 placeholder right-aligned in light gray instead. configView and the edit results both go
	 * through here, so empty fields look alike.
	 */
	private void setText(TextView tv, String content) {
		if (!StringUtils.isNull(content)) {
			tv.setText(content);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv.setTextColor(getResources().getColor(R.color.text_color_gray_deep));
		}else{
			tv.setText("请设置   ");
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			tv.setTextColor(getResources().getColor(R.color.text_color_gray_light));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择头像
		case R.id.iv_photo:
			// The popup is anchored at the bottom of the avatar's parent, and the chosen source
			// comes back through onActivityResult.
			getPhotoDialogUtil.getSelectPopupWindow().showAtLocation(
					(View) v.getParent(), Gravity.BOTTOM, 0, 0);
			break;
		// 设置性别
		case R.id.tv_set_sex:
			String[] sex = new String[] { "帅哥", "美女" };
			final BottomPopWindow bp_sex = new BottomPopWindow(sex, this,
					"性别");
			bp_sex.show(v);
			bp_sex.setItemClickListener(new BottomPopWindow.ItemClick() {
				public void onClick(View v) {
					TextView t = (TextView) v;
					String sex = t.getText().toString();
					tv_set_sex.setText("我是" + sex);
					// The sent value is parsed back from the label just shown, prefix included:
					// choosing 美女 displays 我是美女, and that whole string goes to
					// SexUtil.parseClientSex.
					map.put("sex",
							SexUtil.parseClientSex(tv_set_sex.getText()
									.toString().trim()));
					new UpdatePersonInfoTask(PersonInfoActivity.this, map)
							.execute();
				}
			});
			break;
		// 设置生日
		case R.id.tv_set_birth:
			BottomDateSelectPopWindow bds_date = new BottomDateSelectPopWindow(
					this, 2);
			bds_date.show(v);
			bds_date.setConfirmListener(new BottomDateSelectPopWindow.ConfirmSelectListener() {

				@Override
				public void confirm(String _year, String _month, String _day,
						String _hour, String _min) {
					// Sent with plain dashes but shown with spaced ones: 1990, 05, 12 sends
					// 1990-05-12 and shows 1990 - 05 - 12. The hour and minute arguments are
					// ignored.
					String date = _year + "-" + _month + "-" + _day;
					setText(tv_set_birth, _year+" - "+_month+" - "+_day);
					map.put("birthday",
							date);
					new UpdatePersonInfoTask(PersonInfoActivity.this, map)
					.execute();
				}
			});
			break;
		// 设置心情
		case R.id.tv_set_sign:
			// The signature, area and company screens share EditPersonInfoAct, told apart only by
			// title and request code; their results are handled in onActivityResult.
			startActivityForResult(
					EditPersonInfoAct.createIntent(this, "修改心情"),
					UPDATE_SIGN);
			break;
		// 设置地区
		case R.id.tv_set_area:
			startActivityForResult(
					EditPersonInfoAct.createIntent(this, "修改地区"),
					UPDATE_AREA);
			break;
		// 设置公司
		case R.id.tv_set_company:
			startActivityForResult(
					EditPersonInfoAct.createIntent(this, "修改公司"),
					UPDATE_COMPANY);
			break;
		//修改密码
		case R.id.tv_reset_psw:
			// FindPswActivity is opened in reset mode with the mobile number from the current user
			// snapshot.
			Bundle bundle = new Bundle();
			bundle.putInt("type", FindPswActivity.TYPE_RESET_PASSWORD);
			bundle.putString("mobile", userDate.getMobile());
			AppUtil.openActivity(mContext, FindPswActivity.class,bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case ACTIVITY_TAKE_PHOTO:
				// The camera result is read from faceImage.jpg at the external storage root. That
				// file is sent to cropping, whose result returns as ACTIVITY_CUT_PHOTO.
				if (FileUtil.ExistSDCard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					getPhotoDialogUtil.startPhotoZoom(Uri.fromFile(tempFile),
							ACTIVITY_CUT_PHOTO);
				} else {
					ToastUtils.show(PersonInfoActivity.this, "未找到存储卡，无法存储照片！");
				}
				break;
			case ACTIVITY_GET_PHOTO:
				// No data means nothing was picked, so the flow stops here.
				if (data == null)
					break;
				getPhotoDialogUtil.startPhotoZoom(data.getData(), ACTIVITY_CUT_PHOTO);
				break;
			case ACTIVITY_CUT_PHOTO:
				if (data == null)
					break;
				// GetPhotoDialogUtil uploads the cropped image and updates iv_photo.
				getPhotoDialogUtil.postUserPhoto(data, iv_photo);
				break;
			case UPDATE_COMPANY:
				// Each edit result follows the same steps: show the text, queue it under its
				// server key, then send the update.
				String company = data.getStringExtra("info");
				setText(tv_set_company, company);
				map.put("company",
						company);
				new UpdatePersonInfoTask(PersonInfoActivity.this, map)
				.execute();
				break;
			case UPDATE_SIGN:
				String sign = data.getStringExtra("info");
				setText(tv_set_sign, sign);
				map.put("signature",
						sign);
				new UpdatePersonInfoTask(PersonInfoActivity.this, map)
				.execute();
				break;
			case UPDATE_AREA:
				String area = data.getStringExtra("info");
				setText(tv_set_area, area);
				map.put("area",
						area);
				new UpdatePersonInfoTask(PersonInfoActivity.this, map)
				.execute();
				break;
			default:
				break;
			}
	}
	
	// -----------一些网络请求--------------

	private class UpdatePersonInfoTask extends ProgressAsyncTask<String> {

		private Map<String, Object> map;

		public UpdatePersonInfoTask(Activity context, Map<String, Object> map) {
			super(context);
			this.map = map;
		}

		@Override
		public String onCall() throws Exception {
			// Sends the whole shared map; null is returned because onSuccess does not use the
			// result.
			mStub.updatPersonInfo(map);
			return null;
		}

		@Override
		public void onSuccess(String result) throws Exception {
			// Clearing before the reload keeps fields already sent from going out again with the
			// next edit.
			map.clear();
			new GetUserInfoTask(context).execute();
		}
	}

	private class GetUserInfoTask extends ProgressAsyncTask<LoginBackUserInfo> {
		public GetUserInfoTask(Activity context) {
			super(context);
		}

		@Override
		public LoginBackUserInfo onCall() throws Exception {
			// A null profile leaves the stored user as it was, but configView still repaints from
			// the cache.
			return mStub.getPersonInfo(-1);
		}

		@Override
		public void onSuccess(LoginBackUserInfo result) throws Exception {
			if (result != null)
				mStub.setUserInfo2(result);
			configView();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBoradcastReceiver, called from init.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action, so the check passes for each intent delivered
			// here.
			if (intent.getAction().equals(ACTION_FINISH_PERSONINFO_ACTIVITY)) {
				PersonInfoActivity.this.finish();
			}
		}

	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_FINISH_PERSONINFO_ACTIVITY);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}
