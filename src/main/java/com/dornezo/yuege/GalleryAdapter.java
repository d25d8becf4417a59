/*
 * Feeds a gallery with one image row per URL, loading each picture through FinalBitmap into a
 * recycled ImageView.
 */
package com.dornezo.yuege;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dornezo.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 图片画廊适配器，每项显示一张网络图片
 */
public class GalleryAdapter extends BaseAdapter {

	private List<String> imgUrls;
	private Activity context;
	private FinalBitmap finalBitmap;

	public GalleryAdapter(List<String> imgUrls, Activity context) {
		this.imgUrls = imgUrls;
		this.context = context;
		// One FinalBitmap instance serves all rows of this adapter.
		finalBitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return imgUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imgUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions and are not tied to the URL.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// parent is the gallery, so the item gets Gallery.LayoutParams
			convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false);
		}
		ImageView image_item = (ImageView) convertView.findViewById(R.id.image_item);
		// A recycled view is rebound to this position's URL on every call.
		finalBitmap.display(image_item, imgUrls.get(position));
		return convertView;
	}
}
