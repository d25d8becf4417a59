/*
 * Shows one image in a GestureImageView under a 查看图片 action bar. initializeData reads the URL from
 * the imgUrl extra, and init loads it with ImageLoader's displayImageNoScaled.
 */
package com.dornezo.me;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.widget.MyActionBar;
import com.polites.android.GestureImageView;

public class ScaleImageActivity extends BaseFragmentActivity {

	private GestureImageView gestureImageView;
	private String imgUrl;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_scaleimage);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		gestureImageView = (GestureImageView) findViewById(R.id.image);
	}

	@Override
	protected void initializeData() {
		// The launching intent must carry extras, because getExtras returns null when it has none.
		imgUrl = getIntent().getExtras().getString("imgUrl");
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("查看图片", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		ImageLoader.getInstance(this).displayImageNoScaled(imgUrl, gestureImageView);
	}
}
