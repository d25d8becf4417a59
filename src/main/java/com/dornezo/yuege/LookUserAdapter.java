/*
 * Feeds a RecyclerView with one image per user entry, loading each entry's URL into the item's
 * ImageView. The list is held by reference, so its owner changes it and then notifies the adapter.
 */
package com.dornezo.yuege;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dornezo.R;
import com.dornezo.yuege.entity.LookUserInfo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class LookUserAdapter extends RecyclerView.Adapter<LookUserAdapter.MyViewHolder>{

	private List<LookUserInfo>list;
	private Context context;
	
	@Override
	public int getItemCount() {
		// The item count follows list.size() at the time of each call.
		return list.size();
	}

	public LookUserAdapter(List<LookUserInfo> list,Context context){
		this.list=list;
		this.context=context;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// Each bind creates a FinalBitmap from the stored context and loads the entry's URL into
		// the reused ImageView.
		FinalBitmap finalBitmap=FinalBitmap.create(context);
		finalBitmap.display(holder.iv, list.get(position).getUrl());
	}

	@Override
	public LookUserAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType) {
		// the RecyclerView attaches the item view itself
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.look_user_item, viewGroup, false);
        return new MyViewHolder(v);
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder{

		private ImageView iv;
		
		public MyViewHolder(View itemView) {
			super(itemView);
			// The image view is looked up once per holder, so every later bind reuses it.
			iv=(ImageView) itemView.findViewById(R.id.iv);
		}	
	}
}
