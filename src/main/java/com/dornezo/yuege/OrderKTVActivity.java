/*
 * Collects a KTV room booking for one shop and sends it. The box type and time are picked from
 * bottom pop-up windows, and the name, sex, phone and remark are typed in. Click handling in
 * onClick fills the views and the start_time field. The Form built in init checks the views' text
 * before doSubmit opens a confirm dialog, whose confirm button runs OrderTask. OrderTask reads the
 * views into the booking fields and calls orderKTV on the server stub. On a true result it opens
 * OrderStatusActivity with those same fields in a Bundle.
 */
package com.dornezo.yuege;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.CustomDialog;
import com.dornezo.widget.MyActionBar;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;
import com.throrinstudio.android.common.libs.validator.validator.PhoneValidator;

/**
 * 在线订包界面
 */
public class OrderKTVActivity extends BaseFragmentActivity implements View.OnClickListener {
	//成员控件
	private RelativeLayout rl_boxType,rl_date;
	private TextView tv_boxType,tv_date,tv_male,tv_female,tv_commit;
	private EditText et_name,et_phone,et_beizhu;
	//预约所需参数
	private int shopId;
	/**
	 * OrderTask.onCall fills box_type, name, phone and remark from the views, while start_time is
	 * set only by the date picker's change listener; all of them are sent and then passed to the
	 * status page.
	 */
	private String shopName,box_type, start_time, name, phone, remark;
	private static final int SEX_MALE=0, SEX_FEMALE=1;
	/**
	 * Defaults to male, so the male suffix is used when neither sex view has been tapped.
	 */
	private int sexType=SEX_MALE;
	private IMugeServerStub mStub;
	private Form form;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_order_ktv);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		rl_boxType=(RelativeLayout) findViewById(R.id.rl_boxType);
		rl_boxType.setOnClickListener(this);
		tv_boxType=(TextView) findViewById(R.id.tv_boxType);
		rl_date=(RelativeLayout) findViewById(R.id.rl_date);
		rl_date.setOnClickListener(this);
		tv_date=(TextView) findViewById(R.id.tv_date);
		et_name=(EditText) findViewById(R.id.et_name);
		tv_male=(TextView) findViewById(R.id.tv_male);
		tv_male.setOnClickListener(this);
		tv_female=(TextView) findViewById(R.id.tv_female);
		tv_female.setOnClickListener(this);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_beizhu=(EditText) findViewById(R.id.et_beizhu);
		tv_commit=(TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
		// shopId and shopName are read from the launching intent's extras; shopId is sent with the
		// booking and shopName is shown on the status page.
		shopId=getIntent().getExtras().getInt("shopId");			//区分预定的哪家店
		shopName=getIntent().getExtras().getString("shopName");		
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("在线订包", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		mStub = MugeServerImpl.getInstance(this);
		// The validators bind to views found in initializeViews, so that must have run first. Each
		// Validate runs its checks in the order they are added, so an empty phone fails the
		// not-empty check before the phone format is tested.
		form = new Form(this);
		NotEmptyValidator emptyValidator=new NotEmptyValidator(this,"请输入您的手机号");
		PhoneValidator phoneValidator=new PhoneValidator(this, "请输入正确的手机号");
		Validate phoneValidate=new Validate(et_phone);
		phoneValidate.addValidator(emptyValidator);
		phoneValidate.addValidator(phoneValidator);
		
		NotEmptyValidator emptyValidatorBox=new NotEmptyValidator(this,"请选择预定包厢类型");
		Validate BoxValidate=new Validate(tv_boxType);
		BoxValidate.addValidator(emptyValidatorBox);
		
		NotEmptyValidator emptyValidatorTime=new NotEmptyValidator(this,"请选择预定时间");
		Validate timeValidate=new Validate(tv_date);
		timeValidate.addValidator(emptyValidatorTime);
		
		NotEmptyValidator emptyNameValidator=new NotEmptyValidator(this,"请填写您贵姓");
		Validate nameValidate=new Validate(et_name);
		nameValidate.addValidator(emptyNameValidator);
		
		
		// The form checks box type, then time, then name, then phone. Box type and time are
		// checked on the TextViews' shown text, so they pass only once a pick has written to them.
		form.addValidates(BoxValidate);
		form.addValidates(timeValidate);
		form.addValidates(nameValidate);
		form.addValidates(phoneValidate);
	}

	@Override
	public void onClick(View v) {
		if (v == rl_boxType) {					//点击打开PopupWindow选择包厢类型
			String[] boxTypeArray = { "小包", "中包", "大包" };
			BottomPopWindow bp_roomtype = new BottomPopWindow(boxTypeArray, this, "包厢类型");
			bp_roomtype.show(v);
			bp_roomtype.setItemClickListener(new BottomPopWindow.ItemClick() {
						@Override
						public void onClick(View v) {
							// The tapped item view is cast to TextView, and its text is copied
							// into tv_boxType, which OrderTask later reads as box_type.
							TextView t = (TextView) v;
							String boxType = t.getText().toString();
							tv_boxType.setText(boxType);
						}
					});
		}
		else if (v == rl_date) {
			//选择时间
			BottomDateSelectPopWindow bds_date = new BottomDateSelectPopWindow(
					this, 3);
			bds_date.show(v);
			bds_date.setOnTimeChangedListener(new BottomDateSelectPopWindow.OnTimeChangedListener() {

				@Override
				public void onChange(String _year, String _month, String _day,
						String _hour, String _min) {

					// start_time is built as "year-month-day hour:min" with one space; only a time
					// later than now is kept and shown, so a refused one is never sent.
					String time = _year + "-" + _month + "-" + _day + " " + _hour + ":" + _min;

					if (DateUtil.isLaterThanCurrent(time, null)) {
						start_time = time;
						tv_date.setText(start_time);
					}
				}
			});
			// The confirm listener rewrites only tv_date, putting the weekday from
			// DateUtil.dayForWeek between date and time with two spaces on each side. start_time
			// keeps the one-space form set by onChange, so the sent value and the shown value
			// differ in format.
			bds_date.setConfirmListener(new BottomDateSelectPopWindow.ConfirmSelectListener() {
				@Override
				public void confirm(String _year, String _month, String _day,
						String _hour, String _min) {
					String date = _year + "-" + _month + "-" + _day;
					String time = _hour + ":" + _min;
					String start = date + "  " + DateUtil.dayForWeek(date)+ "  " + time;
					if (DateUtil.isLaterThanCurrent(date + "  " + time, null)) {
						tv_date.setText(start);
					} else {
						// A time not later than now leaves the shown text as it was and only shows
						// a toast.
						ToastUtils.show(mContext, "选择的时间不能早于当前时间");
					}
				}
			});
		} 
		else if(v==tv_male){
			// Tapping a sex view sets sexType and swaps the two check drawables, so exactly one of
			// the two views shows as checked.
			sexType=SEX_MALE;
			tv_male.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xieyi_checked), null, null, null);
			tv_female.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xieyi_not_checked), null, null, null);
		}
		else if(v==tv_female){
			sexType=SEX_FEMALE;
			tv_male.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xieyi_not_checked), null, null, null);
			tv_female.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xieyi_checked), null, null, null);
		}
		//点击提交
		else if(v==tv_commit){
			// doSubmit runs only when every Validate added to the form passes.
			if(form.validate()){
				doSubmit();
			}
		}

	}
	/**
	 * 提交预订
	 */
	private void doSubmit(){
		// The booking is sent only from the confirm button; cancel just closes the dialog and
		// leaves the form as filled.
		final CustomDialog customDialog = new CustomDialog(mContext,"是否确定预订信息无误？");
		customDialog.show();
		customDialog.setCancelClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.setConfrimClick(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				// Each confirm starts a new OrderTask, built with this activity for
				// ProgressAsyncTask.
				customDialog.dismiss();
				new OrderTask(OrderKTVActivity.this).execute();
			}
		});
	}
	/**
	 * 发起预订后台请求的异步任务
	 * 
	 */
	public class OrderTask extends ProgressAsyncTask<Boolean>{

		public OrderTask(Activity context){
			super(context);
		}
		@Override
		public Boolean onCall() throws Exception {
			// The fields are read from the views and trimmed at send time. The name gets a suffix
			// chosen by sexType, so a name of 李 with SEX_FEMALE is sent as 李女士.
			box_type=tv_boxType.getText().toString().trim();
			name = et_name.getText().toString().trim();
			if(sexType==SEX_MALE){
				name+="先生";
			}
			else if(sexType==SEX_FEMALE){
				name+="女士";
			}
			phone = et_phone.getText().toString().trim();
			remark=et_beizhu.getText().toString().trim();
			// start_time comes from the date picker, not from tv_date, so it is the one-space form
			// last accepted by onChange.
			return mStub.orderKTV(shopId, box_type, start_time, name,
					phone, remark);
		}
		@Override
		public void onSuccess(Boolean status) throws Exception {
			// A true result opens the status page with the values that were sent, and these Bundle
			// keys must match the ones read in OrderStatusActivity.initializeData. A false result
			// only shows a failure toast and leaves this form open.
			if(status){
				Bundle bundle = new Bundle();
				bundle.putString("shopName",shopName);
				bundle.putString("start_time", start_time);
				bundle.putString("name", name);
				bundle.putString("box_type", box_type);
				bundle.putString("phone", phone);
				bundle.putString("remark", remark);
				AppUtil.openActivity(mContext, OrderStatusActivity.class, bundle);
			}
			else
				ToastUtils.show(context, "预定失败！");
		}
		@Override
		protected void onException(Exception e) throws RuntimeException {
			// Exceptions are passed straight on to ProgressAsyncTask's own handling.
			super.onException(e);
		}
	}
}
