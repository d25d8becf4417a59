/*
 * Shows one KTV shop's details, loaded by id from the server, and offers calling the shop, opening
 * its location on a map and going on to book. The id, the name and an isFromOrderList flag come
 * from the starting Intent's extras, and when that flag is set the booking button is hidden.
 * GetShopDetailTask fetches the detail, stores the phone number and map position that the click
 * handler uses, and fills the views through setData. Until that load succeeds, tel and map_pos are
 * null, so taps on the call icon and the address do nothing.
 */
package com.dornezo.yuege;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.map.MapActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.widget.CustomDialog;
import com.dornezo.widget.MyActionBar;
import com.dornezo.widget.NewGallery;

import java.util.ArrayList;
import java.util.List;

public class KTVRoomHomeActivity extends BaseFragmentActivity implements View.OnClickListener{
		
	private ImageView iv_call;
	private TextView ktv_name;
	private TextView ktv_address;
	private TextView tv_des1;
	private TextView tv_des2;
	private TextView tv_des3;
	private Button btn_toOrder;
	private NewGallery gallery;
	private LinearLayout point_container;
	private GalleryAdapter galleryAdapter;
	/**
	 * One indicator dot per gallery image, in image order; it stays empty when there is at most
	 * one image.
	 */
	private List<ImageView>pointList;
	
	private boolean isFromOrderList;
	private IMugeServerStub mStub;
	private int shopId;
	private String shopName;
	
	private String tel;
	private String map_pos;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_ktvroom);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {		
		iv_call=(ImageView) findViewById(R.id.iv_call);
		iv_call.setOnClickListener(this);
		
		ktv_name=(TextView) findViewById(R.id.ktv_name);
		ktv_address=(TextView) findViewById(R.id.ktv_address);
		ktv_address.setOnClickListener(this);
		tv_des1=(TextView) findViewById(R.id.tv_des1);
		tv_des2=(TextView) findViewById(R.id.tv_des2);
		tv_des3=(TextView) findViewById(R.id.tv_des3);
		
		btn_toOrder=(Button) findViewById(R.id.btn_toOrder);
		btn_toOrder.setOnClickListener(this);
		
		ktv_address.setOnClickListener(this);
		point_container=(LinearLayout) findViewById(R.id.point_container);
		gallery=(NewGallery) findViewById(R.id.recyclerview_horizontal);				
	}

	@Override
	protected void initializeData() {
		// Requires extras on the Intent; a missing shopId reads as 0 and a missing flag as false.
		shopId=getIntent().getExtras().getInt("shopId");
		shopName=getIntent().getExtras().getString("shopName");
		isFromOrderList=getIntent().getExtras().getBoolean("isFromOrderList");
	}

	@Override
	protected void initActionbar() {
		MyActionBar actionBar=new MyActionBar(this);
		actionBar.configActionBar("商户详情", null, -1);
		actionBar.setLeftEnable(true);
		RelativeLayout actionbar=(RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(actionBar);
	}

	@Override
	protected void init() {
	
		// When opened from the order list, the page is view-only and offers no new booking.
		if(isFromOrderList){
			btn_toOrder.setVisibility(View.GONE);
		}
		
		new GetShopDetailTask(this,shopId).execute();
	}
	
	private class GetShopDetailTask extends ProgressAsyncTask<ShopDetail>{

		private int shopId;
		
		public GetShopDetailTask(Activity context,int shopId){
			super(context);
			this.shopId=shopId;
			// Sets the activity's shared stub, which onCall then uses.
			mStub=MugeServerImpl.getInstance(context);
		}

		@Override
		public ShopDetail onCall() throws Exception {
			return mStub.getShopDetail(shopId);
		}
		
		@Override
		public void onSuccess(ShopDetail shopDetail) throws Exception{
			// These two fields enable the call and map actions in onClick.
			tel=shopDetail.getTel();
			map_pos=shopDetail.getMap_pos();
			setData(shopDetail);
		}
		
        @Override
        protected void onException(Exception e) throws RuntimeException {
        	super.onException(e);
        }
	}

	@Override
	public void onClick(View v) {
		if(v==iv_call&&!TextUtils.isEmpty(tel)){
			// Dialing waits for confirmation and uses tel from the loaded detail; without a loaded
			// number the tap does nothing.
			final CustomDialog customDialog=new CustomDialog(mContext, "拨打商家电话\n"+tel);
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
					customDialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
					mContext.startActivity(intent);
				}
			});
		}else if(v==btn_toOrder){
			Bundle bundle=new Bundle();
			bundle.putInt("shopId",shopId);
			bundle.putString("shopName", shopName);
			// Passes the same shop id and name on to the booking screen.
			AppUtil.openActivity(mContext, OrderKTVActivity.class, bundle);
		}else if(v==ktv_address&&!TextUtils.isEmpty(map_pos)){
			// Opens the map at the shop's stored position, labelled with its name.
			startActivity(MapActivity.createIntent(mContext,map_pos,shopName));
		}else if(v==ktv_address&&!TextUtils.isEmpty(map_pos)){
			startActivity(MapActivity.createIntent(this,map_pos,shopName));
		}
		
	}
			
	private void setData(ShopDetail shopDetail){
		ktv_name.setText(shopDetail.getName());
		ktv_address.setText(shopDetail.getAddress());
		tv_des1.setText(shopDetail.getDescription1());
		tv_des2.setText(shopDetail.getDescription2());
		tv_des3.setText(shopDetail.getDescription3());
		
		pointList=new ArrayList<ImageView>();
		
		// With no image URLs the gallery's parent is hidden, so the whole image area collapses.
		if(shopDetail.getImgUrls()!=null&&shopDetail.getImgUrls().size()>0){
			((View)gallery.getParent()).setVisibility(View.VISIBLE);
			galleryAdapter=new GalleryAdapter(shopDetail.getImgUrls(), this);
			gallery.setAdapter(galleryAdapter);
			
			// Dots are drawn only for two or more images: three URLs give three dots, and the
			// first starts highlighted.
			if(shopDetail.getImgUrls().size()>1){
				for(int i=0;i<shopDetail.getImgUrls().size();i++){
					ImageView iv=new ImageView(this);
					iv.setBackgroundResource(R.drawable.white_circle_point_normal);
					LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// The right margin spaces the dots apart.
					lp.rightMargin=getResources().getDimensionPixelSize(R.dimen.padding_small);
					iv.setLayoutParams(lp);
					point_container.addView(iv);
					if(i==0){
						iv.setBackgroundResource(R.drawable.white_circle_point);
					}
					pointList.add(iv);
				}
			}
			
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view, int position, long id) {
					// Highlights the dot whose index equals the selected gallery position and
					// resets the others; with a single image the list is empty and nothing
					// changes.
					for(int i=0;i<pointList.size();i++){
						ImageView iv=pointList.get(i);
						if(i==position){
							iv.setBackgroundResource(R.drawable.white_circle_point);
						}else{
							iv.setBackgroundResource(R.drawable.white_circle_point_normal);
						}
					}
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

		}else{
			((View)gallery.getParent()).setVisibility(View.GONE);
		}
	}
}
