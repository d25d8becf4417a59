/*
 * Binds each Pinbao to a pinbao_history_item row, reusing inflated rows through MyViewHolder kept
 * in the view's tag. The type field picks one of two displays. The joined display shows the join
 * status and a clickable avatar. The published display shows an active or finished icon and, when
 * isMe, a manage button that opens PinbaoManageActivity for active entries. needShowPhone adds the
 * publisher's number to the joined display for accepted entries, and tapping it confirms in a
 * CustomDialog before placing a call.
 */
package com.dornezo.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.main.BaseItemListAdapter;
import com.dornezo.map.MapUtils;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.LevelUtil;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.TextDrawableUtils;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.AvatarImageView;
import com.dornezo.widget.CustomDialog;
import com.dornezo.yuege.PinbaoManageActivity;
import com.dornezo.yuege.entity.Pinbao;

import java.util.List;

public class PinbaoHistoryAdapter extends BaseItemListAdapter<Pinbao> {
	/**
	 * Display modes chosen by setType. With any other value, neither mode branch runs, so both
	 * panels keep whatever the recycled row last showed.
	 */
	public static final int TYPE_MEJOIN = 0;
	public static final int TYPE_MEPUBLISH = 1;
	private int type = TYPE_MEJOIN;
	/**
	 * Set only through the two-argument setType; phone numbers stay hidden while it is false.
	 */
	private boolean needShowPhone = false;
	private IMugeServerStub mStub;
	/**
	 * Only when true does the published display show the manage button.
	 */
	private boolean isMe;

	public PinbaoHistoryAdapter(Activity context, List<Pinbao> list,boolean isMe) {
		super(context, list);
		this.mStub = MugeServerImpl.getInstance(context);
		this.isMe = isMe;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setType(int type, boolean needShowPhone) {
		this.setType(type);
		this.needShowPhone = needShowPhone;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items==null?0:items.size();
	}

	@Override
	public Object getItem(int positon) {
		// Returns null whatever the position, and getItemId below returns 0; getView reads items
		// directly instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pinbao_history_item, null, false);
			viewHolder = new MyViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		// getCount returns 0 for a null list, so the list requests no rows and items is non-null
		// whenever this runs.
		final Pinbao pb = items.get(pos);
		ImageLoader loader = ImageLoader.getInstance(context);
		viewHolder.head.setUrl(pb.getUserInfo().getHeadUrl());
		viewHolder.nickname.setText(pb.getUserInfo().getNickname());
		viewHolder.address.setText(pb.getAddress());
		// Builds one summary line; a look count of 12, 3 joins and 5 comments give 12次看过    |
		// 3人报名    |    5人评论.
		viewHolder.count.setText(pb.getLookCount() + "次看过" + "    |    "
				+ pb.getJoinCount() + "人报名" + "    |    "
				+ pb.getCommendCount() + "人评论");
		viewHolder.date.setText(pb.getTime());
		// The literal comes first in equals, so a null target falls through to 不限 rather than
		// failing.
		if ("男".equals(pb.getTarget())) {
			viewHolder.sexType.setText("仅男生");
		} else if ("女".equals(pb.getTarget())) {
			viewHolder.sexType.setText("仅女生");
		} else {
			viewHolder.sexType.setText("不限");
		}
		if (!StringUtils.isNull(pb.getContent()))
			viewHolder.content.setText(pb.getContent());
		else
			viewHolder.content.setText("");
		// Any sex other than 女, null included, gets the boy icon.
		if ("女".equals(pb.getUserInfo().getSex())) {
			TextDrawableUtils.setTextDrawableRight(context, context
					.getResources().getDrawable(R.drawable.icon_girl),
					viewHolder.nickname);
		} else {
			TextDrawableUtils.setTextDrawableRight(context, context
					.getResources().getDrawable(R.drawable.icon_boy),
					viewHolder.nickname);
		}
		if (pb.getUserInfo().isVip()) {
			viewHolder.isVip.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isVip.setVisibility(View.GONE);
		}
		viewHolder.distance.setText(MapUtils.getinstance().getDistance(
				pb.getMap_pos()));
		viewHolder.level.setText("LV " + pb.getUserInfo().getLevel());
		LevelUtil.setLevelBack(viewHolder.level, pb.getUserInfo().getLevel());
		if(type==TYPE_MEJOIN){
			viewHolder.joinTypeView.setVisibility(View.VISIBLE);
			viewHolder.publishTypeView.setVisibility(View.GONE);
			viewHolder.tv_status .setText(getStatus(pb.getStatus()));
			viewHolder.head.setClickable(true);
			// 0 is used as the viewer's id when no user data is cached; setClick also receives the
			// login state.
			int userId = mStub.getUserDate()==null?0:mStub.getUserDate().getId();
			viewHolder.head.setClick(pb.getUserInfo().getId(),userId,mStub.isLogined());
		}else if(type==TYPE_MEPUBLISH){
			viewHolder.joinTypeView.setVisibility(View.GONE);
			viewHolder.publishTypeView.setVisibility(View.VISIBLE);
			if(isMe){
				viewHolder.tv_manager.setVisibility(View.VISIBLE);
				// The position goes into the tag and is read back on click, so the button acts on
				// the row it was last bound to.
				viewHolder.tv_manager.setTag(pos);
				viewHolder.tv_manager.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int p = (Integer) v.getTag();
						// Only status 0, the same value that picks the active icon below, opens
						// PinbaoManageActivity with the publish id. Any other status shows the
						// ended toast.
						if(items!=null&&items.get(p).getStatus() == 0){
							int publishId = items.get(p).getId();
							Bundle bundle = new Bundle();
							bundle.putInt("publishId", publishId);
							AppUtil.openActivity(context, PinbaoManageActivity.class,bundle);
						}else{
							ToastUtils.show(context, "该拼包已结束");
						}
					}
				});
			}else{
				viewHolder.tv_manager.setVisibility(View.GONE);
			}
			if(pb.getStatus()==0){
				viewHolder.ivStatus.setImageResource(R.drawable.icon_is_active);
			}else{
				viewHolder.ivStatus.setImageResource(R.drawable.icon_is_finish);
			}
			// Avatars are not clickable in the published display.
			viewHolder.head.setClickable(false);
		}
		//配置图片
		if (pb.getImgUrl() != null && pb.getImgUrl().size() > 0) {
			// Only the first image URL is shown.
			loader.displayImage(pb.getImgUrl().get(0), viewHolder.imgs);
		} else {
			// No picture: drop the recycled row's pending load and its picture.
			loader.displayImage(null, viewHolder.imgs);
			viewHolder.imgs.setImageDrawable(null);
		}
		//显示电话
		if (needShowPhone&&type==TYPE_MEJOIN) {
			if (!TextUtils.isEmpty(pb.getUserInfo().getMobile())) {
				// The number is visible only for status 1, which getStatus labels 报名成功. The text
				// and listener are still set for other statuses, and the listener checks the
				// status again before opening the dialog.
				if(pb.getStatus()==1){
					viewHolder.tv_phone.setVisibility(View.VISIBLE);
				}else{
					viewHolder.tv_phone.setVisibility(View.GONE);
				}
				viewHolder.tv_phone.setText(pb.getUserInfo().getMobile());
				viewHolder.tv_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pb.getStatus()==1) {
							final CustomDialog customDialog = new CustomDialog(
									context, "联系 "+pb.getUserInfo().getNickname()+"\n"+pb.getUserInfo().getMobile());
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
									// ACTION_CALL dials at once rather than opening the dialer,
									// which on Android requires the CALL_PHONE permission.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + pb.getUserInfo().getMobile()));
									context.startActivity(intent);
								}
							});
						}
					}
				});
			} else {
				viewHolder.tv_phone.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tv_phone.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Finds each row view once at inflate time; getView gets it back from the row's tag.
	 */
	public class MyViewHolder {
		private AvatarImageView head;
		private TextView nickname, sexType, count, date, isVip, level,
				tv_status, address, content, distance,tv_manager,tv_phone;
		private ImageView sex,imgs,ivStatus;
		private View publishTypeView,joinTypeView;

		public MyViewHolder(View itemView) {
			head = (AvatarImageView) itemView.findViewById(R.id.head);
			isVip = (TextView) itemView.findViewById(R.id.vip);
			sex = (ImageView) itemView.findViewById(R.id.sex);
			nickname = (TextView) itemView.findViewById(R.id.nickname);
			sexType = (TextView) itemView.findViewById(R.id.sex_type);
			count = (TextView) itemView
					.findViewById(R.id.pingbao_person_count);
			date = (TextView) itemView.findViewById(R.id.date);
			level = (TextView) itemView.findViewById(R.id.level);
			tv_status = (TextView) itemView.findViewById(R.id.tv_status);
			address = (TextView) itemView.findViewById(R.id.address);
			content = (TextView) itemView.findViewById(R.id.content);
			imgs = (ImageView) itemView.findViewById(R.id.imgs);
			distance = (TextView) itemView.findViewById(R.id.distance);
			publishTypeView = itemView.findViewById(R.id.publishTypeView);
			joinTypeView = itemView.findViewById(R.id.joinTypeView);
			tv_manager = (TextView) itemView.findViewById(R.id.tv_manager);
			ivStatus = (ImageView) itemView.findViewById(R.id.iv_status);
			tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
		}
	}

	/**
	 * Maps a join status to its label: -1, 0 and 1 each have their own review text, and any other
	 * value gives an empty string.
	 */
	private String getStatus(int status){
		String s = "";
		switch (status) {
		case -1:
			s = "未通过发起人的审核";
			break;
		case 0:
			s = "等待发起人审核";
			break;
		case 1:
			s = "报名成功";
			break;	
		}
		return s;
	}
	
	public interface onItemClickListener {
		void onItemClick(View view, int position);
	}
}
