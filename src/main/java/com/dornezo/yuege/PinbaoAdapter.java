/*
 * Binds a list of Pinbao entries into list rows. Each row shows the poster's avatar, nickname,
 * level, VIP mark and sex icon, plus the place, counts, time, pay type, wanted sex, text, first
 * image, distance and phone. getView reuses rows through MyViewHolder, which looks up the child
 * views once when a row is inflated. Images load through FinalBitmap with a default picture, and
 * the server stub supplies the signed-in user for avatar clicks. Each value that can be absent is
 * set on both its present and absent branch, so a reused row never keeps the previous entry's
 * content.
 */
package com.dornezo.yuege;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseItemListAdapter;
import com.dornezo.map.MapUtils;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.LevelUtil;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.TextDrawableUtils;
import com.dornezo.widget.AvatarImageView;
import com.dornezo.yuege.entity.Pinbao;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 查看拼包Adapter
 */
public class PinbaoAdapter extends BaseItemListAdapter<Pinbao> {

	/**
	 * onItemClickListener item子控件点击事件监听
	 */
	public interface onItemClickListener {  
        void onItemClick(View v,int pos);  
    } 
	//成员控件
	private IMugeServerStub mStub;
	private FinalBitmap finalBitmap;

	/**
	 * The stub and FinalBitmap are made once per adapter and shared by every row.
	 */
	public PinbaoAdapter(Activity context, List<Pinbao> list) {
		super(context, list);
		mStub = MugeServerImpl.getInstance(context);
		finalBitmap = FinalBitmap.create(context);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		MyViewHolder viewHolder = null;
		// A new row is inflated only when there is no view to reuse. Its holder is stored as the
		// tag, so a reused row skips the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pinbao_item, null, false);
			viewHolder = new MyViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		
		//绑定数据
		Pinbao pb = items.get(pos);
		finalBitmap.display(viewHolder.head, pb.getUserInfo().getHeadUrl(),
				BitmapFactory.decodeResource(context.getResources(),R.drawable.ktv_default_img));
		//判断当前自己是否登陆
		int myId;
		// myId is 0 when no user data is present. It is passed to the avatar together with the
		// poster's id and the login state for click handling.
		if(mStub.getUserDate()==null){
			myId=0;
		}
		else
			myId=mStub.getUserDate().getId();
		//点击头像监听
		viewHolder.head.setClick(pb.getUserInfo().getId(), myId, mStub.isLogined());
		//用户昵称
		viewHolder.nickname.setText(pb.getUserInfo().getNickname());
		//所在KTV
		viewHolder.address.setText(pb.getAddress());
		// Builds one line from three counts: 12 looks, 3 joins and 5 comments give "12次看过    |
		// 3人报名    |    5人评论".
		viewHolder.count.setText(pb.getLookCount() + "次看过" + "    |    "
				+ pb.getJoinCount() + "人报名" + "    |    " + pb.getCommendCount()
				+ "人评论");
		viewHolder.date.setText(pb.getTime());
		
		//拼包费用类型
		viewHolder.payType.setText(pb.getPayType());
		//拼包对象
		if("男".equals(pb.getTarget()))
			viewHolder.sexType.setText("仅男生");
		else if("女".equals(pb.getTarget()))
			viewHolder.sexType.setText("仅女生");
		else
			viewHolder.sexType.setText("不限");
		
		// When the content is empty, the text is reset to "" so a reused row shows no stale text.
		if(!StringUtils.isNull(pb.getContent())){
			viewHolder.content.setText(pb.getContent());
		}
		else
			viewHolder.content.setText("");
		//用户VIP、性别
		if("女".equals(pb.getUserInfo().getSex())){						//性别图标
			// Any sex other than "女", null included, gets the boy icon at the nickname's right.
			TextDrawableUtils.setTextDrawableRight(context, context.getResources().getDrawable(R.drawable.icon_girl), viewHolder.nickname);
		}
		else
			TextDrawableUtils.setTextDrawableRight(context, context.getResources().getDrawable(R.drawable.icon_boy), viewHolder.nickname);
		
		// The VIP mark uses GONE, so it takes no space in the row when hidden.
		if (pb.getUserInfo().isVip()) 
			viewHolder.isVip.setVisibility(View.VISIBLE);
		else
			viewHolder.isVip.setVisibility(View.GONE);
		
		// The level text is "LV " plus the number, so level 3 gives "LV 3", and LevelUtil picks
		// the background from the same level.
		viewHolder.level.setText("LV "+pb.getUserInfo().getLevel());
		LevelUtil.setLevelBack(viewHolder.level, pb.getUserInfo().getLevel());
		//与自己的距离
		viewHolder.distance.setText(MapUtils.getinstance().getDistance(pb.getMap_pos()));
		
		//拼包图片
		if(pb.getImgUrl()!=null&&pb.getImgUrl().size()>0){
			// Only the first image URL is shown. A null or empty list clears the image, so a
			// reused row drops its old picture.
			finalBitmap.display(viewHolder.imgs, pb.getImgUrl().get(0),
					BitmapFactory.decodeResource(context.getResources(),R.drawable.ktv_default_img));
		}
		else
			viewHolder.imgs.setImageDrawable(null);
		//拼包手机号
		if(!StringUtils.isNull(pb.getMobile())){
			// The phone is shown only when StringUtils.isNull finds the mobile present; otherwise
			// it is hidden with GONE.
			viewHolder.tv_mobile.setVisibility(View.VISIBLE);
			viewHolder.tv_mobile.setText(pb.getMobile());
		}
		else
			viewHolder.tv_mobile.setVisibility(View.GONE);
		return convertView;
	}

	public class MyViewHolder {
		private ImageView sex;
		private TextView nickname;
		private TextView address;
		private TextView count;
		private TextView date;
		private TextView payType;
		private TextView sexType;
		private ImageView imgs;
		private TextView level;
		private TextView distance;
		private ImageView iv_pinbao_status;
		private TextView content;
		private TextView isVip;
		private AvatarImageView head;
		private TextView tv_mobile;

		public MyViewHolder(View itemView) {
			// Looks up each child view once for a newly inflated row, so getView only has to set
			// values.
			head = (AvatarImageView) itemView.findViewById(R.id.head);
			isVip = (TextView) itemView.findViewById(R.id.vip);
			sex = (ImageView) itemView.findViewById(R.id.sex);
			nickname = (TextView) itemView.findViewById(R.id.nickname);
			payType=(TextView) itemView.findViewById(R.id.pay_type);
			count = (TextView) itemView.findViewById(R.id.pingbao_person_count);
			date = (TextView) itemView.findViewById(R.id.date);
			level = (TextView) itemView.findViewById(R.id.level); // 会员等级
			address = (TextView) itemView.findViewById(R.id.address); // 所在KTV
			content = (TextView) itemView.findViewById(R.id.content);
			imgs = (ImageView) itemView.findViewById(R.id.imgs);
			distance = (TextView) itemView.findViewById(R.id.distance); // 距离
			sexType = (TextView) itemView.findViewById(R.id.sex_type);
			iv_pinbao_status = (ImageView) itemView.findViewById(R.id.iv_pinbao_status);
			tv_mobile = (TextView) itemView.findViewById(R.id.mobile); 
		}
	}

}
