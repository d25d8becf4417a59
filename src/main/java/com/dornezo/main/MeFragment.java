/*
 * Shows the user's profile page: avatar, nickname, level, sex icon, follow and fan counts, VIP
 * badge, a points prompt and an admin entry, plus rows that open personal sub-screens. The server
 * stub from MugeServerImpl is fetched in onCreate and shared by every callback. It reports login
 * state, stores the fetched LoginBackUserInfo and supplies the user id and authorization token.
 * Whenever the page becomes visible (onResume, or onHiddenChanged with hidden false), it first
 * shows login-dependent placeholders and then starts GetUserInfoTask, whose onSuccess fills the
 * views. All clicks go through one listener, which sends logged-out users to LoginActivity.
 */
package com.dornezo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.account.LoginActivity;
import com.dornezo.account.entity.LoginBackUserInfo;
import com.dornezo.exchange.ExchangeGoodsListActivity;
import com.dornezo.me.MessageCenterActivity;
import com.dornezo.me.MyAttentionPersonActivity;
import com.dornezo.me.MyCardsListActivity;
import com.dornezo.me.MyDrinksActivity;
import com.dornezo.me.MyLevelActivity;
import com.dornezo.me.MyOrderActivity;
import com.dornezo.me.MyPinbaoHistoryAct;
import com.dornezo.me.PersonInfoActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.setting.SettingActivity;
import com.dornezo.share.ShareChooseActivity;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.LevelUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.RoundImageUtil;
import com.dornezo.utils.SexUtil;
import com.dornezo.web.WebViewActivity;

public class MeFragment extends BaseFragment implements View.OnClickListener {

	public static final int ACTIVITY_GO_LOGIN = 11;
	public static final int ACTIVITY_GO_SHARE = 12;

	private ImageView mePhoto;
	private ImageView meShare;
	private ImageView meSetting;

	private ImageView ivSex;
	private TextView tvName;
	private TextView tvLevel;
	private View isVip;
	private TextView meAttention;
	private TextView attentionMe;

	/**
	 * tv_unLogin and ll_userinfo are shown alternately: the first only in the logged-out branch,
	 * the second when logged in or once user info has loaded.
	 */
	private TextView tv_unLogin;
	private View ll_userinfo;

	private RelativeLayout rl_myCards;
	private RelativeLayout rl_my_message;
	private RelativeLayout rl_myDrinks;
	private RelativeLayout rl_myYuding;
	private RelativeLayout rl_myYuechang;
	private RelativeLayout rl_myExchange;
	private RelativeLayout rl_admin;

	private TextView tv_exchangeCount;
	private ImageView iv_redPoint;

	/**
	 * Read by onResume, onHiddenChanged, onClick and the task, so it must be set in onCreate
	 * before any of them runs.
	 */
	private IMugeServerStub mStub;
	private String user_id = null;

	@Override
	protected void initActionbar(View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStub = MugeServerImpl.getInstance(getActivity());
	}

	@Override
	protected void initializeViews(View view, Bundle savedInstanceState) {

		meShare = (ImageView) view.findViewById(R.id.me_share);
		meSetting = (ImageView) view.findViewById(R.id.me_setting);
		mePhoto = (ImageView) view.findViewById(R.id.me_photo);

		tvName = (TextView) view.findViewById(R.id.me_username);
		tvLevel = (TextView) view.findViewById(R.id.me_level);
		// The level label is clickable and opens MyLevelActivity for logged-in users.
		tvLevel.setOnClickListener(this);
		ivSex = (ImageView) view.findViewById(R.id.iv_sex);

		meAttention = (TextView) view.findViewById(R.id.me_attention);
		attentionMe = (TextView) view.findViewById(R.id.attention_me);
		meAttention.setOnClickListener(this);
		attentionMe.setOnClickListener(this);
		isVip = view.findViewById(R.id.me_isVip);

		tv_unLogin = (TextView) view.findViewById(R.id.tv_unLogin);
		ll_userinfo = view.findViewById(R.id.ll_userinfo);
		// The unread-message dot; only setMessageIconState changes its visibility.
		iv_redPoint = (ImageView) view.findViewById(R.id.iv_redPoint);

		meShare.setOnClickListener(this);
		meSetting.setOnClickListener(this);
		mePhoto.setOnClickListener(this);
		rl_myCards = (RelativeLayout) view.findViewById(R.id.rl_myCards);
		rl_my_message = (RelativeLayout) view.findViewById(R.id.rl_my_message);
		rl_myDrinks = (RelativeLayout) view.findViewById(R.id.rl_myDrinks);
		rl_myYuding = (RelativeLayout) view.findViewById(R.id.rl_myYuding);
		rl_myYuechang = (RelativeLayout) view.findViewById(R.id.rl_myYuechang);
		rl_myExchange = (RelativeLayout) view.findViewById(R.id.rl_myExchange);
		rl_admin = (RelativeLayout) view.findViewById(R.id.rl_admin);
		rl_admin.setOnClickListener(this);
		tv_exchangeCount = (TextView) view.findViewById(R.id.my_exchangeCount);

		rl_myCards.setOnClickListener(this);
		rl_my_message.setOnClickListener(this);
		rl_myYuechang.setOnClickListener(this);
		rl_myDrinks.setOnClickListener(this);
		rl_myYuding.setOnClickListener(this);
		rl_myExchange.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// While logged out, the avatar and both counts are reset to placeholders so earlier data
		// isn't left on screen. The info task is still started in both branches.
		if (!mStub.isLogined()) {
			tv_unLogin.setVisibility(View.VISIBLE);
			ll_userinfo.setVisibility(View.GONE);
			mePhoto.setImageResource(R.drawable.head_pic_login);
			meAttention.setText("关注:0");
			attentionMe.setText("粉丝:0");
		} else {
			ll_userinfo.setVisibility(View.VISIBLE);
			meAttention.setVisibility(View.VISIBLE);
			tv_unLogin.setVisibility(View.GONE);

		}
		new GetUserInfoTask(getActivity()).execute();

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fragments switched with show/hide get no onResume call, so the same refresh is repeated
		// here each time the fragment becomes visible again.
		if (!hidden) {
			if (!mStub.isLogined()) {
				tv_unLogin.setVisibility(View.VISIBLE);
				ll_userinfo.setVisibility(View.GONE);
				mePhoto.setImageResource(R.drawable.head_pic_login);
				meAttention.setText("关注:0");
				attentionMe.setText("粉丝:0");
			} else {
				ll_userinfo.setVisibility(View.VISIBLE);
				meAttention.setVisibility(View.VISIBLE);
				tv_unLogin.setVisibility(View.GONE);
			}
			new GetUserInfoTask(getActivity()).execute();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_me;
	}

	/**
	 * 获取用户信息
	 */
	private class GetUserInfoTask extends ProgressAsyncTask<LoginBackUserInfo> {

		public GetUserInfoTask(Activity context) {
			super(context, false);
		}

		@Override
		public LoginBackUserInfo onCall() throws Exception {
			return mStub.getPersonInfo(-1);
		}

		@Override
		public void onSuccess(LoginBackUserInfo result) throws Exception {
			if (result != null) {
				// Stores the fetched info on the shared stub before the views are filled from it.
				mStub.setUserInfo(result);
			}
			tvName.setText(result.getNickname());
			tvLevel.setText("LV " + result.getLevel());
			// LevelUtil picks the label background from the level number, so the text and the
			// background always come from the same value.
			LevelUtil.setLevelBack(tvLevel, result.getLevel());
			SexUtil.setSexIcon(result.getSex(), ivSex);
			meAttention.setText("关注:" + result.getConcernCount());
			attentionMe.setText("粉丝:" + result.getFansCount());
			if (result.isVip()) {
				isVip.setVisibility(View.VISIBLE);
			} else {
				isVip.setVisibility(View.GONE);
			}

			// A score of 150 shows "您有150积分，快来兑换！". A score of 0 or less hides the prompt
			// entirely.
			if (result.getScore() > 0) {
				tv_exchangeCount.setText("您有" + result.getScore() + "积分，快来兑换！");
				tv_exchangeCount.setVisibility(View.VISIBLE);
			} else {
				tv_exchangeCount.setVisibility(View.GONE);
			}

			// The avatar is loaded by the lazy-list ImageLoader and drawn through the round
			// head-picture decorator.
			ImageLoader.getInstance(getActivity())
					.displayImage(result.getHeadUrl(), mePhoto,
							RoundImageUtil.getHeadPicDecorator(mContext));
			// A successful fetch switches to the logged-in layout, even if onResume just showed
			// the logged-out one.
			ll_userinfo.setVisibility(View.VISIBLE);
			meAttention.setVisibility(View.VISIBLE);
			tv_unLogin.setVisibility(View.GONE);

			// The admin row appears only when is_admin equals 1; any other value hides it.
			if (result.getIs_admin() == 1) {
				rl_admin.setVisibility(View.VISIBLE);
			} else {
				rl_admin.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// While logged out, every registered view opens LoginActivity, whichever one was tapped.
		if (!mStub.isLogined()) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			switch (v.getId()) {
			case R.id.me_photo:
				startActivity(new Intent(getActivity(),
						PersonInfoActivity.class));
				break;
			case R.id.me_level:
				AppUtil.openActivity(mContext, MyLevelActivity.class);
				break;
			case R.id.me_attention:
				// Both count labels open the same activity: 0 is passed from the follow-count
				// label and 1 from the fan-count label below.
				startActivity(MyAttentionPersonActivity.createIntent(
						getActivity(), 0));
				break;
			case R.id.me_share:
				goShare();
				break;
			case R.id.me_setting:
				AppUtil.openActivity(mContext, SettingActivity.class);
				break;
			case R.id.attention_me:
				startActivity(MyAttentionPersonActivity.createIntent(
						getActivity(), 1));
				break;
			case R.id.rl_my_message:
				AppUtil.openActivity(mContext, MessageCenterActivity.class);
				break;
			case R.id.rl_myCards:
				AppUtil.openActivity(mContext, MyCardsListActivity.class);
				break;
			case R.id.rl_myYuechang:
				// The history screen is opened for the id of the user held by the stub.
				startActivity(MyPinbaoHistoryAct.createIntent(mContext, mStub
						.getUserDate().getId()));
				break;
			case R.id.rl_myYuding:
				startActivity(new Intent(getActivity(), MyOrderActivity.class));
				break;
			case R.id.rl_myDrinks:
				AppUtil.openActivity(mContext, MyDrinksActivity.class);
				break;
			case R.id.rl_myExchange:
				AppUtil.openActivity(mContext, ExchangeGoodsListActivity.class);
				break;
			case R.id.rl_admin:
				Bundle bundle = new Bundle();
				// The admin web page receives the stub's authorization token as the accessToken
				// query parameter, together with an isAdminWeb flag and a title for
				// WebViewActivity.
				bundle.putString("url", "https://app.example/m/index?accessToken="
						+ mStub.getAuthorization());
				bundle.putBoolean("isAdminWeb", true);
				bundle.putString("title", "后台管理");
				AppUtil.openActivity(mContext, WebViewActivity.class, bundle);
			default:
				break;
			}
		}
	}

	private void goShare() {
		startActivity(ShareChooseActivity.createIntent(getActivity()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	@Override
	public void setMessageIconState(boolean isHaveUnReadMessage) {
		super.setMessageIconState(isHaveUnReadMessage);
		if (isHaveUnReadMessage) {
			iv_redPoint.setVisibility(View.VISIBLE);

		} else {
			// INVISIBLE hides the dot but keeps its layout space, so neighbouring views don't
			// shift when a message arrives.
			iv_redPoint.setVisibility(View.INVISIBLE);
		}
	}

}
