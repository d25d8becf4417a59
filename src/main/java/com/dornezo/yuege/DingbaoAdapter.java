/*
 * Binds a list of KTV shops to rows that show name, address, distance and icon. It keeps the
 * caller's list by reference, so the owner changes that list and then calls notifyDataSetChanged.
 * Rows are reused through a holder stored in each view's tag.
 */
package com.dornezo.yuege;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.map.MapUtils;
import com.dornezo.yuege.entity.KTV;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DingbaoAdapter extends BaseAdapter{

	private List<KTV> list;
	private Context context;
	private FinalBitmap finalBitmap;
	
	public DingbaoAdapter(List<KTV> list,Context context){
		this.list=list;
		this.context=context;
		finalBitmap = FinalBitmap.create(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Callers read shops from their own list; this adapter supplies no item object or id.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		// A new row is inflated and its four views are cached in the tag once, so recycled rows
		// skip the lookups.
		if(convertView==null){
			viewHolder=new MyViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.dingbao_item, null);
			viewHolder.icon=(ImageView) convertView.findViewById(R.id.ktv_icon);
			viewHolder.name=(TextView) convertView.findViewById(R.id.ktv_name);
			viewHolder.address=(TextView) convertView.findViewById(R.id.ktv_address);
			viewHolder.distance=(TextView) convertView.findViewById(R.id.ktv_distance);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder=(MyViewHolder) convertView.getTag();
		}
		
		viewHolder.name.setText(list.get(position).getName());
		// The distance text is computed by MapUtils from the shop's map position.
		viewHolder.distance.setText(MapUtils.getinstance().getDistance(list.get(position).getMap_pos()));
		viewHolder.address.setText(list.get(position).getAddress());
		// Loads the icon URL into the row's image, passing the default KTV drawable as the
		// fallback bitmap.
		finalBitmap.display(viewHolder.icon, list.get(position).getIcon(),BitmapFactory.decodeResource(context.getResources(), R.drawable.ktv_default_img));
		
		return convertView;
	}
	
	public class MyViewHolder{
		private ImageView icon;
		private TextView name;
		private TextView address;
		private TextView distance;
	}

}
