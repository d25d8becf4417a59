/*
 * Shows the user's avatar, level and experience from the server stub's user data. It draws a
 * two-part progress bar from two weighted views. For levels 0 to 4, init picks a background
 * drawable and a range size, then splits the range into the part already earned (purpleExp) and
 * the part still needed (grayExp). It prints the needed part and gives each view a layout weight
 * equal to its part, so their widths keep that ratio. All of this happens once in init; nothing
 * refreshes it later.
 */
package com.dornezo.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.RoundImageUtil;
import com.dornezo.widget.MyActionBar;

public class MyLevelActivity extends BaseFragmentActivity {

	private ImageView iv_face;
	private TextView tv_level;
	private TextView tv_exp;
	private TextView tv_needExp;
	private LinearLayout ll_exp;
	private View v_purple;
	private View v_gray;
	// 自定义数据
	private int purpleExp;
	private int grayExp;
	/**
	 * Size of the current level's range; used only to derive grayExp.
	 */
	private int currentTotalExp;

	private IMugeServerStub mStub;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_level);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		iv_face = (ImageView) findViewById(R.id.iv_face);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_exp = (TextView) findViewById(R.id.tv_exp);
		tv_needExp = (TextView) findViewById(R.id.tv_needExp);
		ll_exp = (LinearLayout) findViewById(R.id.ll_exp);
		v_purple = findViewById(R.id.v_purple);
		v_gray = findViewById(R.id.v_gray);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("我的等级", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		mStub = MugeServerImpl.getInstance(this);
		// 用户头像信息
		ImageLoader.getInstance(this).displayImage(mStub.getUserDate().getHeadUrl(), iv_face,
				RoundImageUtil.getHeadPicDecorator(mContext));
		// 取得经验
		int exp = mStub.getUserDate().getLevel_value();
		tv_level.setText("LV " + mStub.getUserDate().getLevel());
		tv_exp.setText(exp + "经验");

		// 取得数据
		int level = mStub.getUserDate().getLevel();
		// Each case subtracts the level's base from the total exp and treats the rest of the range
		// as still needed. At level 0 with exp 150, purple is 150 and gray is 200 - 150 = 50. At
		// level 1 with exp 500, purple is 500 - 200 = 300 and gray is 1800 - 300 = 1500.
		switch (level) {
			case 0:
				tv_level.setBackgroundResource(R.drawable.border_squer_item_level1);
				currentTotalExp = 200;
				purpleExp = exp;
				grayExp = currentTotalExp - purpleExp;
				break;
			case 1:
				tv_level.setBackgroundResource(R.drawable.border_squer_item_level10);
				currentTotalExp = 1800;
				purpleExp = exp - 200;
				grayExp = currentTotalExp - purpleExp;
				break;
			case 2:
				tv_level.setBackgroundResource(R.drawable.border_squer_item_level20);
				currentTotalExp = 4000;
				purpleExp = exp - 2000;
				grayExp = currentTotalExp - purpleExp;
				break;
			case 3:
				tv_level.setBackgroundResource(R.drawable.border_squer_item_level30);
				currentTotalExp = 9000;
				purpleExp = (exp - 6000);
				grayExp = currentTotalExp - purpleExp;
				break;
			case 4:
				tv_level.setBackgroundResource(R.drawable.border_squer_item_level40);
				currentTotalExp = 15000;
				purpleExp = (exp - 15000);
				grayExp = currentTotalExp - purpleExp;
				break;
			// Any other level keeps the previous purpleExp and grayExp (0 on a first call) and
			// leaves the level background unchanged.
			default:
				break;
		}
		// 取得距离下一个等级还需要多少经验
		tv_needExp.setText("距离下一等级还有" + grayExp + "经验");
		// 设置比例
		v_purple.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, purpleExp));
		// A width of 0 with a weight makes the parent LinearLayout share its width by weight. For
		// example, purple 150 and gray 50 give a 3:1 split.
		v_gray.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, grayExp));
	}
}
