/*
 * Binds a list of AttentionUserInfo records to list rows, inflating one attention_user_item layout
 * per row. Each row shows the avatar through the shared ImageLoader, the nickname with a girl or
 * boy icon on its right, and an "LV n" level label whose background LevelUtil sets from the level.
 */
package com.dornezo.me;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.utils.LevelUtil;
import com.dornezo.utils.TextDrawableUtils;

import java.util.List;

public class AttentionPersonAdapter extends BaseAdapter{

	private Activity context;
	private List<AttentionUserInfo> dateList;
	
	public AttentionPersonAdapter(Activity context,
			List<AttentionUserInfo> dateList) {
		super();
		this.context = context;
		this.dateList = dateList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return dateList == null ? 0 : dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = null;
		// A layout is inflated and its holder stored as the tag only when there is no old row to
		// reuse. Otherwise the holder is read back from the tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView== null) {
			convertView =LayoutInflater.from(context).inflate(R.layout.attention_user_item, null);
			holder = new MyViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (MyViewHolder) convertView.getTag();
		}
		AttentionUserInfo bean = dateList.get(position);
		ImageLoader imageLoader=ImageLoader.getInstance(context);
		imageLoader.displayImage(bean.getAvatar(), holder.head);
		holder.nickname.setText(bean.getNickname());
		// Equals is called on the literal, so a null sex cannot throw. Any value other than this
		// one, null included, gets the boy icon.
		if ("女".equals(bean.getSex())) {
			TextDrawableUtils.setTextDrawableRight(context,context.getResources().getDrawable(R.drawable.icon_girl), holder.nickname);
		}else{
			TextDrawableUtils.setTextDrawableRight(context, context.getResources().getDrawable(R.drawable.icon_boy), holder.nickname);
		}
		// For level 3 the label reads "LV 3".
		holder.level.setText("LV " + bean.getLevel());
		LevelUtil.setLevelBack(holder.level,bean.getLevel());
		return convertView;
	}
	
	public class MyViewHolder {
		
		private ImageView head; // 头像
		private TextView isVip; // 是否vip
		private ImageView sex; // 性别
		private TextView nickname; //名称
		private TextView level; // 等级

		/**
		 * Each child view is looked up once per inflated row, and the row then keeps this holder
		 * as its tag.
		 */
		public MyViewHolder(View itemView) {
			head = (ImageView) itemView.findViewById(R.id.head);
			isVip = (TextView) itemView.findViewById(R.id.vip);
			sex = (ImageView) itemView.findViewById(R.id.sex);
			nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
			level = (TextView) itemView.findViewById(R.id.level);
		}

	}

}
