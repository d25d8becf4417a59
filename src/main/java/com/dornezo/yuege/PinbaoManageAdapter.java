/*
 * Binds each PinbaoManageEntity to a row with the applicant's avatar, nickname, sex icon, phone
 * line and apply state, and lets the owner accept or refuse pending applications. status drives
 * the row: -1 is refused, 0 is pending with accept and refuse buttons, 1 is accepted with the
 * phone number shown and callable. One CustomDialog is shared by all rows, and each click resets
 * its title and both button listeners before it can be confirmed. Confirming starts
 * ConfirmBoxApplyTask, which on server success changes the entity's status in place and redraws
 * the list.
 */
package com.dornezo.yuege;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.me.OtherPersonIndexAct;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.squre.UserInfo;
import com.dornezo.utils.ExceptionUtils;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.SexUtil;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.CustomDialog;

import java.util.ArrayList;

public class PinbaoManageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The activity owns this list and refills it in place, so notifyDataSetChanged here is enough
	 * to show new data.
	 */
	private ArrayList<PinbaoManageEntity> pinbaoManageEntities;
	/**
	 * A single dialog serves every row; each open replaces its title and listeners, so the last
	 * click decides what confirm does.
	 */
	private CustomDialog customDialog;

	public PinbaoManageAdapter(Context context,
			ArrayList<PinbaoManageEntity> pinbaoManageEntities) {
		this.context = context;
		this.pinbaoManageEntities = pinbaoManageEntities;
		customDialog = new CustomDialog(context, "");
	}

	@Override
	public int getCount() {
		return pinbaoManageEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return pinbaoManageEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled, so every branch below must set text and visibility explicitly or a
		// reused row keeps the previous applicant's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_item_pinbao_manage, null);
			holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			holder.tv_nickName = (TextView) convertView
					.findViewById(R.id.tv_nickName);
			holder.ll_choose = (LinearLayout) convertView
					.findViewById(R.id.ll_choose);
			holder.tv_refuse = (TextView) convertView
					.findViewById(R.id.tv_refuse);
			holder.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
			holder.tv_applyState = (TextView) convertView
					.findViewById(R.id.tv_applyState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PinbaoManageEntity pinbaoManageEntity = (PinbaoManageEntity) getItem(position);
		final UserInfo userInfo = pinbaoManageEntity.getUserInfo();
		ImageLoader.getInstance(context).displayImage(userInfo.getAvatar(),
				holder.iv_face);
		// Listeners are set again on every bind so they refer to this position's user, not to the
		// one the recycled row showed before.
		holder.iv_face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(OtherPersonIndexAct.createIntent(
						context, userInfo.getId()));
			}
		});
		holder.tv_nickName.setText(userInfo.getNickname());
		SexUtil.setSexIcon(userInfo.getSex(), holder.iv_sex);
		// With no mobile the phone line is hidden whatever the status; otherwise status 0 shows a
		// hint that the number appears after acceptance, and status 1 shows the number itself.
		if (TextUtils.isEmpty(userInfo.getMobile())) {
			holder.tv_phone.setVisibility(View.GONE);
		} else {
			switch (pinbaoManageEntity.getStatus()) {
			case -1:
				holder.tv_phone.setVisibility(View.GONE);
				break;
			case 0:
				holder.tv_phone.setText("接受后将显示手机号");
				holder.tv_phone.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.tv_phone.setText(userInfo.getMobile());
				holder.tv_phone.setVisibility(View.VISIBLE);
				break;
			// A status outside -1..1 leaves the phone line as the recycled row had it.
			default:
				break;
			}
		}
		holder.tv_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call prompt opens only when status is neither -1 nor 0, e.g. 1; tapping the
				// hint on a pending row does nothing.
				if ((pinbaoManageEntity.getStatus() != -1 && (pinbaoManageEntity
						.getStatus() != 0))) {
					customDialog.show();
					customDialog.setTitleText("联系 " + userInfo.getNickname()
							+ "\n" + userInfo.getMobile());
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
							// ACTION_CALL dials the number at once instead of opening the dialer,
							// which needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + userInfo.getMobile()));
							context.startActivity(intent);
						}
					});
				}
			}
		});
		// The accept and refuse buttons in ll_choose are visible only while the application is
		// pending (status 0).
		switch (pinbaoManageEntity.getStatus()) {
		case -1:
			holder.ll_choose.setVisibility(View.GONE);
			holder.tv_applyState.setVisibility(View.VISIBLE);
			holder.tv_applyState.setText("残忍拒绝");
			break;
		case 0:
			holder.ll_choose.setVisibility(View.VISIBLE);
			holder.tv_applyState.setVisibility(View.GONE);
			break;
		case 1:
			holder.ll_choose.setVisibility(View.GONE);
			holder.tv_applyState.setVisibility(View.VISIBLE);
			holder.tv_applyState.setText("欣然接受");
			break;
		default:
			break;
		}
		holder.tv_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.show();
				customDialog.setTitleText("确定接受对方的赴约申请？");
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
						// The cast requires the adapter to have been built with an Activity as
						// context.
						new ConfirmBoxApplyTask((Activity) context,
								pinbaoManageEntity.getApply_id(), true,
								pinbaoManageEntity).execute();
					}
				});
			}
		});
		holder.tv_refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.show();
				customDialog.setTitleText("确定拒绝对方的赴约申请？");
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
						new ConfirmBoxApplyTask((Activity) context,
								pinbaoManageEntity.getApply_id(), false,
								pinbaoManageEntity).execute();
					}
				});
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_face, iv_sex;
		TextView tv_nickName, tv_phone, tv_refuse, tv_agree, tv_applyState;
		LinearLayout ll_choose;
	}

	/**
	 * Sends an accept or refuse decision for one application and updates the shown entity when the
	 * server agrees.
	 */
	public class ConfirmBoxApplyTask extends ProgressAsyncTask<Boolean> {

		private IMugeServerStub mStub;
		private int applyId;
		private boolean isAccept;
		private PinbaoManageEntity pinbaoManageEntity;

		public ConfirmBoxApplyTask(Activity context, int applyId,
				boolean isAccept, PinbaoManageEntity pinbaoManageEntity) {
			super(context);
			this.applyId = applyId;
			this.isAccept = isAccept;
			this.pinbaoManageEntity = pinbaoManageEntity;
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.confirmBoxApply(applyId, isAccept);
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			// On true the entity becomes 1 for accept or -1 for refuse without reloading, and the
			// redraw hides the buttons and shows the state text; on false a toast appears and
			// status stays 0.
			if (result) {
				if (isAccept) {
					pinbaoManageEntity.setStatus(1);
				} else {
					pinbaoManageEntity.setStatus(-1);
				}
				PinbaoManageAdapter.this.notifyDataSetChanged();
			} else {
				ToastUtils.show(context, "操作失败");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// The exception message is shown after the base class handling, and the entity's
			// status is left unchanged.
			ToastUtils.show(context, ExceptionUtils.formatExceptionMessage(e));
		}
	}
}
