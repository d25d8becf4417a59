/*
 * Binds each recommended user to a row showing avatar, nickname, sex icon, signature and a
 * follow-state label, reusing inflated views through a holder. The list passed in is used
 * directly, so the activity's changes show after notifyDataSetChanged. Tapping the label of an
 * unfollowed row runs FollowDarenTask for that one user. On success it marks the entry followed
 * and refreshes the list. getUnfollowedDarenIds lets the activity follow the rest in one request.
 */
package com.dornezo.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ExceptionUtils;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.SexUtil;
import com.dornezo.utils.ToastUtils;

import java.util.ArrayList;

public class FollowDarenAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DarenUserInfo> darens;
	/**
	 * Self-reference so the inner task can call notifyDataSetChanged on this adapter.
	 */
	private FollowDarenAdapter adapter;

	public FollowDarenAdapter(Context context, ArrayList<DarenUserInfo> darens) {
		this.context = context;
		this.darens = darens;
		this.adapter = this;
	}

	@Override
	public int getCount() {
		return darens.size();
	}

	@Override
	public Object getItem(int position) {
		return darens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Collects the ids of rows whose isFollow() is false. Example: ids 3 (not
	 * followed), 5 (followed), 8 (not followed) give "3,8". An empty list or all-followed list
	 * gives "".
	 */
	public String getUnfollowedDarenIds() {
		StringBuffer stringBuffer = new StringBuffer();
		for (DarenUserInfo darenUserInfo : darens) {
			if (!darenUserInfo.isFollow()) {
				stringBuffer.append(darenUserInfo.getId());
				stringBuffer.append(",");
			}
		}
		String finalString = stringBuffer.toString();
		// Trimming is skipped when nothing was appended; otherwise the last character is the
		// trailing comma.
		if (finalString.length() > 0) {
			finalString = finalString.substring(0, finalString.length() - 1);
		}
		return finalString;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_item_follow_daren, null);
			holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tv_singnature = (TextView) convertView
					.findViewById(R.id.tv_singnature);
			holder.tv_followState = (TextView) convertView
					.findViewById(R.id.tv_followState);
			holder.tv_nickName = (TextView) convertView
					.findViewById(R.id.tv_nickName);
			holder.v_line = convertView.findViewById(R.id.v_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DarenUserInfo daren = (DarenUserInfo) getItem(position);
		// The divider is hidden on the last row only. Both branches set it because a recycled view
		// may come from either kind of row.
		if (position + 1 == darens.size()) {
			holder.v_line.setVisibility(View.INVISIBLE);
		} else {
			holder.v_line.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance(context).displayImage(daren.getAvatar(),
				holder.iv_face);
		holder.tv_nickName.setText(daren.getNickname());
		SexUtil.setSexIcon(daren.getSex(), holder.iv_sex);
		// An empty or null signature is set to "" explicitly so a recycled row does not keep the
		// previous user's text.
		if (TextUtils.isEmpty(daren.getSignature())) {
			holder.tv_singnature.setText("");
		} else {
			holder.tv_singnature.setText(daren.getSignature());
		}
		// Both branches set text, color and background, so a reused view never mixes the styles of
		// the two states.
		if (daren.isFollow()) {
			holder.tv_followState.setText("已关注");
			holder.tv_followState.setTextColor(context.getResources().getColor(
					R.color.color_a4a4a4));
			holder.tv_followState.setBackgroundColor(context.getResources()
					.getColor(R.color.transparent));
		} else {
			holder.tv_followState.setText("关注");
			holder.tv_followState.setTextColor(context.getResources().getColor(
					R.color.app_text_color));
			holder.tv_followState
					.setBackgroundResource(R.drawable.puplue_round);
		}
		// A new listener is attached on every bind so it captures this position's user, not the
		// one the recycled view showed before. Taps on followed rows do nothing, and the cast
		// needs the adapter's context to be an Activity.
		holder.tv_followState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!daren.isFollow()) {
					new FollowDarenTask((Activity) context, daren).execute();
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_face;
		ImageView iv_sex;
		TextView tv_singnature;
		TextView tv_followState;
		TextView tv_nickName;
		View v_line;
	}

	public class FollowDarenTask extends ProgressAsyncTask<Boolean> {

		private DarenUserInfo darenUserInfo;
		private Activity context;
		private IMugeServerStub mStub;

		public FollowDarenTask(Activity context) {
			super(context);
			this.context = context;
			this.mStub = MugeServerImpl.getInstance(context);
		}

		public FollowDarenTask(Activity context, DarenUserInfo darenUserInfo) {
			super(context);
			this.context = context;
			this.mStub = MugeServerImpl.getInstance(context);
			this.darenUserInfo = darenUserInfo;
		}

		@Override
		public Boolean onCall() throws Exception {
			// The single id goes in the same string form as the activity's batch call, e.g. id 5
			// becomes "5".
			return mStub.followDaren(darenUserInfo.getId() + "");
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			if (result) {
				ToastUtils.show(context, "关注成功");
				// Only the local entry changes; notifying redraws the row as followed and drops it
				// from later getUnfollowedDarenIds results.
				darenUserInfo.setFollow(true);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtils.show(context, "关注失败");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// After the base handling, the formatted exception message is shown as a toast.
			ToastUtils.show(context, ExceptionUtils.formatExceptionMessage(e));
		}
	}
}
