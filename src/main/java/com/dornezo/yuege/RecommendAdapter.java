/*
 * Binds a list of RecommendEntity comments to list rows, showing avatar, nickname, time, content
 * and an optional reply. A ViewHolder kept in each row's tag avoids repeated lookups. When the
 * list is empty, getCount reports one row and getView returns a grey "暂无评论" TextView in its place.
 * Tapping an avatar opens that commenter's profile if the user is logged in; otherwise a toast
 * asks them to log in.
 */
package com.dornezo.yuege;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.me.OtherPersonIndexAct;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.ToastUtils;
import com.dornezo.yuege.entity.RecommendEntity;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.List;

/**
 * 约唱点评适配器
 */
public class RecommendAdapter extends BaseAdapter{

	private List<RecommendEntity> list;
	private Activity context;
	private IMugeServerStub mStub;
	public RecommendAdapter(Activity context,List<RecommendEntity> list) {
		super();
		this.context = context;
		this.list = list;
		mStub = MugeServerImpl.getInstance(context);
	}

	/**
	 * Every position returns null here and id 0 below, because rows are bound straight from list
	 * inside getView.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(list.size()>0){
			MyViewHolder viewHolder = null;
			// A recycled placeholder TextView carries no holder in its tag, so it cannot be reused
			// for a comment row and a new row is inflated instead.
			if (convertView == null||convertView instanceof TextView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.recommend_item, null);
				viewHolder = new MyViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyViewHolder) convertView.getTag();
			}
			
			RecommendEntity entity = list.get(position);
			ImageLoader loader = ImageLoader.getInstance(context);
			loader.displayImage(entity.getHeadUrl(), viewHolder.recommend_head);
			viewHolder.recommend_nickname.setText(entity.getNickname());
			viewHolder.recommend_time.setText(entity.getTime());
			viewHolder.recommend_content.setText(entity.getContent());
			// The reply line is hidden when the reply is null or empty, and shown again otherwise,
			// because recycled rows may carry the previous row's visibility.
			if(StringUtils.isNull(entity.getReplyContent())){
				viewHolder.recommend_content_reply.setVisibility(View.GONE);
			}else{
				viewHolder.recommend_content_reply.setVisibility(View.VISIBLE);
				viewHolder.recommend_content_reply.setText(entity.getReplyContent());
			}
			
			// The row position is stored on the avatar, so the click handler reads the position of
			// whatever row the recycled view shows now instead of a stale captured value.
			viewHolder.recommend_head.setTag(position);
			viewHolder.recommend_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mStub.isLogined()) {
						int pos = (Integer) v.getTag();
						context.startActivity(OtherPersonIndexAct.createIntent(context, list.get(pos).getUser_id()));
					} else {
						ToastUtils.show(context, "请先登录");
					}
				}
			});
		}else{
			// The placeholder is built fresh on every call instead of reusing convertView.
			TextView tv = new TextView(context);
			tv.setHeight(context.getResources().getDimensionPixelSize(R.dimen.height_min_empty_view_pinbaodetails));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(context.getResources().getColor(R.color.text_color_gray));
			tv.setTextSize(15f);
			tv.setText("暂无评论");
			convertView = tv;
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so that getView can show the placeholder.
		return list.size()==0?1:list.size();
	}
	
	
	/**
	 * Extends RecyclerView.ViewHolder only to hold the five row views; it is used as a plain tag
	 * object in this ListView adapter.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder{
		private ImageView recommend_head;
		private TextView recommend_nickname;
		private TextView recommend_time;
		private EmojiconTextView recommend_content;
		private TextView recommend_content_reply;
		public MyViewHolder(View itemView) {
			super(itemView);
			this.recommend_head = (ImageView) itemView.findViewById(R.id.recommend_head);
			this.recommend_nickname = (TextView) itemView.findViewById(R.id.recommend_nickname);
			this.recommend_time = (TextView) itemView.findViewById(R.id.recommend_time);
			this.recommend_content = (EmojiconTextView) itemView.findViewById(R.id.recommend_content);
			this.recommend_content_reply = (TextView) itemView.findViewById(R.id.recommend_content_reply);
		}
		
	}

}
