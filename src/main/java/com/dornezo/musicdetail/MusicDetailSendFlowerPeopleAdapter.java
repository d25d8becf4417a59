/*
 * Shows the flower senders as a row of face images in a RecyclerView, loading each face URL
 * through the ImageLoader instance and hiding the separator view after the last item.
 */
package com.dornezo.musicdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;

import java.util.ArrayList;

public class MusicDetailSendFlowerPeopleAdapter extends RecyclerView.Adapter<MusicDetailSendFlowerPeopleAdapter.ViewHolder> {

	private Context context;
	private ArrayList<MusicDetailSendFlowerPeople> list;
	private ImageLoader loader;

	public MusicDetailSendFlowerPeopleAdapter(Context context,ArrayList<MusicDetailSendFlowerPeople> list) {
		this.list = list;
		this.context = context;
		loader = ImageLoader.getInstance(context);
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		
		private ImageView iv_face;
		private View view;
		
		public ViewHolder(View v) {
			super(v);
			iv_face = (ImageView) v.findViewById(R.id.iv_face);
			view = v.findViewById(R.id.view);
		}
	}
	
	
	@Override
	public int getItemCount() {
		// The count follows the list passed in, which the activity fills before creating this
		// adapter.
		return list.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		loader.displayImage(list.get(position).getFaceUrl(), viewHolder.iv_face);
		// The separator is hidden only on the last item, e.g. with 8 items position 7 gives 7+1 ==
		// 8 and goes GONE; both branches set visibility because recycled holders keep their
		// previous state.
		if (position+1 == list.size()) {
			viewHolder.view.setVisibility(View.GONE);
		} else {
			viewHolder.view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public MusicDetailSendFlowerPeopleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		
		// Inflated against the parent with attachToRoot false so the item gets the parent's layout
		// params and RecyclerView attaches it itself.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.adapter_music_detail_send_flower_people, viewGroup,
				false);
		return new ViewHolder(v);
	}

}
