/*
 * Lets the user compose and publish a KTV singing invite: date and time, venue, who pays, a sex
 * limit, an optional message and optional photos. Clicks in onClick store each choice in fields,
 * and setPayType and setSexType redraw the selection circles from currentPayType and
 * currentSexType. The venue arrives through onActivityResult. Submitting first checks the time,
 * venue and message. If photos are selected, SubmitPicTask uploads them one by one and then starts
 * UploadPinbaoMessage with the joined image IDs; otherwise UploadPinbaoMessage starts directly. A
 * successful reply broadcasts REFRESH_PINBAO_LIST and closes the screen, and a failed one shows
 * the server's message in a dialog.
 */
package com.dornezo.yuege;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.selectpic.PhotoSelectFragment;
import com.dornezo.selectpic.UploadPicEntity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.CustomDialog;
import com.dornezo.widget.MyActionBar;
import com.dornezo.yuege.entity.BarcodePinbaoEntity;
import com.dornezo.yuege.entity.KTV;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发布约唱
 */
public class PublishPinbaoActivity extends BaseFragmentActivity  implements View.OnClickListener {

	private TextView tv_paytype_me;				//我请费用
	private TextView tv_paytype_aa;				//AA费用
	private TextView tv_paytype_you;			//你请费用
	private TextView tv_sexType_girl;			//限女生
	private TextView tv_sexType_boy;			//限男生
	private TextView tv_sexType_no;				//不限性别
	private TextView tv_date;					//选择日期
	private Button btn_submit;					//发布约唱按钮
	private TextView address;					//地址
	private TextView start_time;				//消费开始时间
	private TextView end_time;					//消费结束时间
	private TextView roomType;					//房间类型
	private TextView person_limit;				//人数限制
	private EditText say_something;				//想说的话
	
	private PhotoSelectFragment photoFtagment;
	private KTV ktv;							//门店信息
	private IMugeServerStub mStub;
	/**
	 * Holds the chosen date and time joined by two spaces, without the weekday shown in tv_date.
	 * It is only assigned when the picked moment is later than now, and getBoxDate sends it as
	 * start_time and uses it in the signature.
	 */
	private String currentSelectDate="";
	private BarcodePinbaoEntity entity;
	/**
	 * Holds one of the PAY_TYPE_* codes, or 0 if init found no matching user sex; setPayType
	 * highlights nothing for 0.
	 */
	private int currentPayType;
	/**
	 * Stores the trimmed label text of the selected pay option, which is sent as pay_type exactly
	 * as displayed.
	 */
	private String payType;
	/**
	 * The pay codes (100 to 102) and sex codes (200 to 202) only need to differ from one another
	 * inside each switch; their values are never sent.
	 */
	private static final int PAY_TYPE_ME = 100;
	private static final int PAY_TYPE_AA = 101;
	private static final int PAY_TYPE_YOU = 102;
	private int currentSexType;
	private static final int SEX_TYPE_GIRL = 200;
	private static final int SEX_TYPE_BOY = 201;
	private static final int SEX_TYPE_NO = 202;
	/**
	 * Set only inside getBoxDate, from currentSexType, just before being sent as target and used
	 * in the signature.
	 */
	private String sexLimit;
	/**
	 * Broadcast action sent after a successful publish, so that receivers can reload their invite
	 * lists.
	 */
	public static final String REFRESH_PINBAO_LIST = "com.dornezo.refresh_pinbao_list";
	
	/**
	 * 跳转到约唱发布页面
	 */
	public static Intent createIntent(Context context, String shopId) {
		Intent i = new Intent(context, PublishPinbaoActivity.class);
		i.putExtra("shopId", shopId);
		return i;
	}
	/**
	 * Opens the screen for an existing entity. It copies the entity's shop id into the same
	 * "shopId" extra as the other factory and attaches the entity itself under "entity".
	 */
	public static Intent createIntent(Context context, BarcodePinbaoEntity entity) {
		Intent i = new Intent(context, PublishPinbaoActivity.class);
		i.putExtra("shopId",entity.getShop_id());
		i.putExtra("entity", entity);
		return i;
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_publish_pinbao);
		
		
		
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		
		// The server stub is shared by init (reading the user's sex), the photo uploads and the
		// final publish call.
		mStub = MugeServerImpl.getInstance(PublishPinbaoActivity.this);
		
		photoFtagment = new PhotoSelectFragment();
		// The fragment is placed in pic_container, and its getImgs list later decides whether
		// submit uploads photos first.
		getSupportFragmentManager().beginTransaction().add(R.id.pic_container, photoFtagment).commit();
		tv_paytype_me = (TextView) findViewById(R.id.tv_paytype_me);
		tv_paytype_aa = (TextView) findViewById(R.id.tv_paytype_aa);
		tv_paytype_you = (TextView) findViewById(R.id.tv_paytype_you);
		tv_paytype_me.setOnClickListener(this);
		tv_paytype_aa.setOnClickListener(this);
		tv_paytype_you.setOnClickListener(this);
		tv_sexType_girl = (TextView) findViewById(R.id.tv_sextype_girl);
		tv_sexType_boy = (TextView) findViewById(R.id.tv_sextype_boy);
		tv_sexType_no = (TextView) findViewById(R.id.tv_sextype_no);
		tv_sexType_girl.setOnClickListener(this);
		tv_sexType_boy.setOnClickListener(this);
		tv_sexType_no.setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.date);
		tv_date.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		roomType = (TextView) findViewById(R.id.room_type);
		roomType.setOnClickListener(this);
		person_limit = (TextView) findViewById(R.id.person_limit);
		person_limit.setOnClickListener(this);
		start_time=(TextView)findViewById(R.id.start_time);
		end_time=(TextView)findViewById(R.id.end_time);
		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		say_something = (EditText) findViewById(R.id.say_something);
		address = (TextView) findViewById(R.id.address);
		address.setOnClickListener(this);

	}

	@Override
	protected void initializeData() {
	}

	@Override
	protected void initActionbar() {
		MyActionBar actionBar = new MyActionBar(this);
		actionBar.configActionBar("发起约唱", null, -1);
		actionBar.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(actionBar);
	}

	@Override
	protected void init() {
		// Picks the default pay option from the user's sex: "女" selects PAY_TYPE_YOU and "男"
		// selects PAY_TYPE_ME. For any other value both fields keep their defaults, so no circle
		// is highlighted.
		if("女".equals(mStub.getUserDate().getSex())){
			currentPayType = PAY_TYPE_YOU;
			payType = tv_paytype_you.getText().toString().trim();
		}else if("男".equals(mStub.getUserDate().getSex())){
			currentPayType = PAY_TYPE_ME;
			payType = tv_paytype_me.getText().toString().trim();
		}
		setPayType();
		// The sex limit always starts as girls only, whatever the user's own sex.
		currentSexType = SEX_TYPE_GIRL;
		setSexType();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击选择日期
		case R.id.date:
			BottomDateSelectPopWindow bds_date = new BottomDateSelectPopWindow(this, 3);
			bds_date.show(v);
			// onChange fires while the wheels move. A time earlier than now is silently ignored,
			// so the field keeps its previous value.
			bds_date.setOnTimeChangedListener(new BottomDateSelectPopWindow.OnTimeChangedListener() {
				@Override
				public void onChange(String _year, String _month, String _day, String _hour, String _min) {
					String date = _year + "-" + _month + "-" + _day;
					String time = _hour + ":" + _min;
					String start = date + "  " + DateUtil.dayForWeek(date) + "  " + time;
					if(DateUtil.isLaterThanCurrent(date + " " + time,null)){//选择的时间不能早于当前时间
						currentSelectDate = date + "  " + time;
						tv_date.setText(start);
					}
				}

			});
			// Confirm repeats the same later-than-now check, but it explains a rejected time with
			// a toast instead of ignoring it.
			bds_date.setConfirmListener(new BottomDateSelectPopWindow.ConfirmSelectListener() {

				@Override
				public void confirm(String _year, String _month, String _day, String _hour, String _min) {
					String date = _year + "-" + _month + "-" + _day;
					String time = _hour + ":" + _min;
					String start = date + "  " + DateUtil.dayForWeek(date) + "  " + time;
					if(DateUtil.isLaterThanCurrent(date + " " + time,null)){//选择的时间不能早于当前时间
						currentSelectDate = date + "  " + time;
						tv_date.setText(start);
					}else{
						ToastUtils.show(PublishPinbaoActivity.this.mContext, "选择的时间不能早于当前时间");
					}
				}
			});
			break;
		// 选择约唱地址
		case R.id.address:
			Intent intent = new Intent(this, ChooseKTVAct.class);
			startActivityForResult(intent, 1001);
			break;
			// 提交发布的包厢信息
		case R.id.btn_submit:
			// Checks run in order (time, then venue, then message), and the first failure shows a
			// toast and returns before anything is sent. The time check reads the displayed text,
			// which is only filled once a valid time was accepted.
			String startTime = tv_date.getText().toString();
			if (StringUtils.isNull(startTime)) {
				ToastUtils.show(this, "请选择时间");
				return;
			}
			String comment = say_something.getText().toString();
			if (ktv == null) {
				ToastUtils.show(this, "请选择约唱地址");
				return;
			}
			if (StringUtils.isNull(comment)) {
				ToastUtils.show(this, "说点啥呗");
				return;
			}
			// A FileNotFoundException from submit is only logged, so the user gets no message for
			// it.
			try {
				submit();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		//我请
		case R.id.tv_paytype_me:
			currentPayType = PAY_TYPE_ME;
			payType = tv_paytype_me.getText().toString().trim();
			setPayType();
			break;
		//AA
		case R.id.tv_paytype_aa:
			currentPayType = PAY_TYPE_AA;
			payType = tv_paytype_aa.getText().toString().trim();
			setPayType();
			break;
		//您请
		case R.id.tv_paytype_you:
			currentPayType = PAY_TYPE_YOU;
			payType = tv_paytype_you.getText().toString().trim();
			setPayType();
			break;
		//限女生
		case R.id.tv_sextype_girl:
			currentSexType = SEX_TYPE_GIRL;
			setSexType();
			break;
		//限男生
		case R.id.tv_sextype_boy:
			currentSexType = SEX_TYPE_BOY;
			setSexType();
			break;
		//不限制
		case R.id.tv_sextype_no:
			currentSexType = SEX_TYPE_NO;
			setSexType();
			break;
		//房间类型
		case R.id.room_type:
			// Choosing a room type only copies the tapped label into the roomType TextView.
			String[] roomtype = {"小包（1-5人）","中包（5-10人）","大包（10-12人）","主题包厢（13-15人）"};
			BottomPopWindow bp_roomtype = new BottomPopWindow(roomtype, this, "包厢类型");
			bp_roomtype.show(v);
			bp_roomtype.setItemClickListener(new BottomPopWindow.ItemClick(){

				@Override
				public void onClick(View v) {
					TextView t = (TextView) v;
					String roomTypeString = t.getText().toString();
					roomType.setText(roomTypeString);
				}
				
			});
			break;
		//人数上限
		case R.id.person_limit:
			// The chosen head limit is likewise only written into person_limit as the tapped
			// label.
			String[] personLimit = {"5人","7人","10人"};
			BottomPopWindow bp_personnum = new BottomPopWindow(personLimit, this, "人数上限");
			bp_personnum.show(v);
			bp_personnum.setItemClickListener(new BottomPopWindow.ItemClick(){
				@Override
				public void onClick(View v) {
					TextView t = (TextView) v;
					String personLimitString = t.getText().toString();
					person_limit.setText(personLimitString);
				}
			});
			break;

		default:
			break;
		}

	}

	
	
	private void submit() throws FileNotFoundException {
		// When photos are selected, SubmitPicTask uploads them and itself starts the publish task.
		// Otherwise publishing starts at once with an empty image-id string, which getBoxDate
		// leaves out of the request.
		if(photoFtagment.getImgs()!=null&&photoFtagment.getImgs().size()>0){
			// 上传图片
			new SubmitPicTask(PublishPinbaoActivity.this).execute();
		}else{
			Map<String, Object> map = getBoxDate("");
			new UploadPinbaoMessage(PublishPinbaoActivity.this,map).execute();
		}
	}
	/**
	 * Builds the publish request from the current field state. ktv must be non-null here, which
	 * the submit checks in onClick ensure.
	 */
	private Map<String ,Object> getBoxDate(String img_ids) {
		String comment = say_something.getText().toString();
		
		Map<String ,Object> map = new HashMap<String ,Object>();
		map.put("shop_id",ktv.getId());
		map.put("start_time",currentSelectDate);
		map.put("pay_type",payType);
		// Converts the sex code into the text the server receives; an unknown code falls back to
		// "不限" just like SEX_TYPE_NO.
		switch (currentSexType) {
		case SEX_TYPE_GIRL:
			sexLimit = "女";
			break;
		case SEX_TYPE_BOY:
			sexLimit = "男";
			break;
		case SEX_TYPE_NO:
			sexLimit = "不限";
			break;
		default:
			sexLimit = "不限";
			break;
		}
		
		map.put("target",sexLimit);
		// The signature is the MD5 of shop id, start time, pay label and sex limit concatenated in
		// that order. For example, shop id "12", start "D", pay "AA" and sex "女" hash the string
		// "12DAA女". Changing the order or any of these fields changes the signature.
		map.put("sign",StringUtils.strToMD5(ktv.getId()+currentSelectDate+payType+sexLimit));
		// image_ids is added only when at least one upload returned an id string.
		if(!StringUtils.isNull(img_ids)){
			map.put("image_ids", img_ids);
		}
		map.put("comment",comment);
		
		
		return map;
	}

	/**
	 * Uploads every selected photo in the background and then publishes the invite with the
	 * resulting ids.
	 */
	private class SubmitPicTask extends ProgressAsyncTask<List<UploadPicEntity>> {
		public SubmitPicTask(Activity context) {
			super(context);
			
		}

		@Override
		public List<UploadPicEntity> onCall() throws Exception {
			List<UploadPicEntity> list = new ArrayList<UploadPicEntity>();
			// Uploads run one after another, so the result list keeps the same order as the
			// selected images. An exception from any upload leaves onCall, so no publish is
			// started.
			for (int i = 0; i < photoFtagment.getImgs().size(); i++) {
				UploadPicEntity entity = mStub.uploadFileToServer(photoFtagment.getImgs().get(i), "https://m.songroom.example/api/uploadFile",2);
				list.add(entity);
			}
			return list;
		}
		
		@Override
		public void onSuccess(List<UploadPicEntity> result) throws Exception {
			//提交包厢信息
			String img_ids = "";
			// Joins the ids with a trailing comma and then removes the last character. For
			// example, ids 7 and 9 give "7,9," and then "7,9". With no results the string stays
			// empty and is not trimmed.
			for (int i = 0; i < result.size() ; i++) {
				img_ids = img_ids + result.get(i).getId()+",";
			}
			// 去掉末尾的逗号
			if(!StringUtils.isNull(img_ids)){
				img_ids = img_ids.substring(0, img_ids.length()-1);
			}
			Map<String, Object> map = getBoxDate(img_ids);
			new UploadPinbaoMessage(context,map).execute();
		}
	}

	/**
	 * Sends the prepared map to the server in the background and handles the JSON reply, which may
	 * contain status, message and result.
	 */
	private class UploadPinbaoMessage extends ProgressAsyncTask<String> {

		private Map<String, Object> map;
		
		public UploadPinbaoMessage(Activity context,Map<String, Object> map) {
			super(context);
			this.map = map;
		}

		@Override
		public String onCall() throws Exception {
			
			return mStub.submitPinbaoMessage(map);
		}

		@Override
		public void onSuccess(final String result) throws Exception {
			final JSONObject jb = new JSONObject(result);
			// optBoolean yields false when status is missing or not a boolean, so such replies
			// take the failure branch.
			boolean status = jb.optBoolean("status");
			if(status){
				Intent intent = new Intent();
				intent.setAction(REFRESH_PINBAO_LIST);
				sendBroadcast(intent);
				ToastUtils.show(mContext, "发布成功");
				finish();
			}else{
				final CustomDialog customDialog = new CustomDialog(mContext,jb.optString("message"));
				customDialog.show();
				customDialog.setCancelClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				// Confirming the failure dialog opens PinbaoManageActivity with the id from the
				// reply's result object, if one is present. optInt gives 0 when the id is missing.
				customDialog.setConfrimClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						JSONObject jsonObject = jb.optJSONObject("result");
						if(jsonObject!=null){
							Bundle bundle = new Bundle();
							bundle.putInt("publishId", jsonObject.optInt("id"));
							AppUtil.openActivity(PublishPinbaoActivity.this.mContext, PinbaoManageActivity.class,bundle);
						}
					}
				});
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1001 matches the one used by the address click; the KTV stored here is what
		// the submit validation requires.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			ktv = (KTV) data.getExtras().getSerializable("ktv");
			address.setText(ktv.getName());
		}
	}
	
	/**
	 * Gives exactly one of the three pay options the pressed circle and resets the other two; an
	 * unknown code changes nothing.
	 */
	private void setPayType() {
		switch (currentPayType) {
		case PAY_TYPE_ME:
			tv_paytype_me.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_pressed), null, null, null);
			tv_paytype_aa.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			tv_paytype_you.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			break;
		case PAY_TYPE_AA:
			tv_paytype_me.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			tv_paytype_aa.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_pressed), null, null, null);
			tv_paytype_you.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			break;
		case PAY_TYPE_YOU:
			tv_paytype_me.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			tv_paytype_aa.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			tv_paytype_you.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_pressed), null, null, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Works the same way as setPayType, but for the three sex-limit options and currentSexType.
	 */
	private void setSexType() {
		switch (currentSexType) {
		case SEX_TYPE_GIRL:
			tv_sexType_girl.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_pressed), null, null, null);
			tv_sexType_boy.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			tv_sexType_no.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			break;
		case SEX_TYPE_BOY:
			tv_sexType_girl.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			tv_sexType_boy.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_pressed), null, null, null);
			tv_sexType_no.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			break;
		case SEX_TYPE_NO:
			tv_sexType_girl.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			tv_sexType_boy.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_normal), null, null, null);
			tv_sexType_no.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_pressed), null, null, null);
			break;
		default:
			break;
		}
	}
}
