/*
 * Draws each path in the list as a square grid cell, showing network URLs through ImageLoader and
 * local files through FinalBitmap. A delete button on each image cell removes that entry from the
 * list the adapter was given. The list is held by reference, so PhotoSelectFragment's imgs and
 * this adapter edit the same data. The ADD_FLAG entry is drawn as the add icon, or hidden once
 * nine images fill the grid.
 */
package com.dornezo.selectpic;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PhotoSelectGridViewAdapter extends BaseAdapter{
	
	/**
	 * Held by reference, not copied; a null list is replaced by an empty one.
	 */
	private List<String> items;
	private LayoutInflater mInflater;
	private Activity mContext;
	private int lcdWidth = 0;
	private FinalBitmap finalBitmap;
	private ImageLoader imageLoader;
	private boolean isNetConn;
	
	public PhotoSelectGridViewAdapter(Activity context , List<String> items) {
		mContext = context;
		this.items = items;
		if (this.items == null) {
			this.items = new ArrayList<String>();
		}
		imageLoader = ImageLoader.getInstance(context);
		lcdWidth = DisplayUtil.getLcdWidth(context);
		mInflater = mContext.getLayoutInflater();
		finalBitmap = FinalBitmap.create(context);
	}
	
	@Deprecated
	public  PhotoSelectGridViewAdapter(Activity context , List<String> items, boolean isNetConnection) {
		mContext = context;
		this.items = items;
		if (this.items == null) {
			this.items = new ArrayList<String>();
		}
		this.isNetConn = isNetConnection;
		imageLoader = ImageLoader.getInstance(context);
		lcdWidth = DisplayUtil.getLcdWidth(context);
		mInflater = mContext.getLayoutInflater();
		finalBitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewParent) {
		// 每行4列，宽度按父布局计算，未测量时按屏幕宽度
		int itemWidth = viewParent.getWidth();
		// Worked case: a parent 720 pixels wide gives 720 / 4 - 15 = 165, so the cell is made 175
		// by 175. An unmeasured parent reports 0, in which case the screen width is used instead.
		int layoutWidth = 0;
		if(itemWidth!=0){
			layoutWidth = (itemWidth) / 4 - 15;
		}else{
			layoutWidth = (lcdWidth) / 4 - 15;
		}
		
		String path = items.get(position);
		// A fresh view is inflated on every call and the recycled view is ignored, so each cell's
		// visibility and listeners start from the layout defaults.
		View v = mInflater.inflate(R.layout.select_photo_image, null);
		ImageView imgView = (ImageView) v.findViewById(R.id.select_photo_image);
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(layoutWidth + 10, layoutWidth + 10);
		v.setLayoutParams(p);
		
		ImageView iv_del = (ImageView) v.findViewById(R.id.select_photo_image_del); 
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.padding_small);
		params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.padding_small);
		imgView.setLayoutParams(params);
		
		
		if(!PhotoSelectFragment.ADD_FLAG.equals(path)){
			imgView.setImageResource(R.drawable.avatar_bg);
			if (URLUtil.isNetworkUrl(path)) {
				//显示网络图片
				imageLoader.displayImage(path, imgView);
			} else {
				//显示本地图片
				finalBitmap.display(imgView, path);
			}
			iv_del.setVisibility(View.VISIBLE);
			
		}else{
			// At index nine the placeholder follows nine images, so it is hidden, matching the
			// fragment's click check, which also rejects that index.
			if(position!=PhotoSelectFragment.DEFAULT_IMAGE_NUMBER){
				imgView.setBackgroundColor(Color.WHITE);
				imgView.setImageResource(R.drawable.icon_addpic_unfocused);
				iv_del.setVisibility(View.GONE);
			}else{
				//隐藏一张图片占位
				imgView.setVisibility(View.GONE);
				
				iv_del.setVisibility(View.GONE);
				
			}
			
		}

		// The tag holds the position at bind time. Removing that index edits the shared list
		// directly, and only this adapter is refreshed.
		iv_del.setTag(position);
		iv_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				items.remove(pos);
				notifyDataSetChanged();
			}
		});
		
		return v;
	}
}
