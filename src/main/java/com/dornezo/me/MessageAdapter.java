/*
 * Binds Message objects to list rows for both the message center and the greeting history: the
 * avatar goes through the shared lazylist ImageLoader with the head-picture decorator, then
 * nickname, content and time are set, and an arrow is shown only when the adapter's showArrow flag
 * allows it and the message type is one that leads to another screen.
 */
package com.dornezo.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.utils.RoundImageUtil;

import java.util.ArrayList;

/**
 * 消息列表适配器（消息中心、打招呼记录）
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Message> messages;
	/**
	 * 消息中心的行点击后跳到消息所指的界面（类型1-4），显示箭头；打招呼记录传 false
	 */
	private boolean showArrow;

	public MessageAdapter(Context context, ArrayList<Message> messages) {
		// The two-argument form shows arrows, as the message center does.
		this(context, messages, true);
	}

	public MessageAdapter(Context context, ArrayList<Message> messages, boolean showArrow) {
		this.context = context;
		this.messages = messages;
		this.showArrow = showArrow;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; recycled rows get their cached
		// ViewHolder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_message, null);
			holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = (Message) getItem(position);
		// Each bind asks the ImageLoader singleton to load the avatar into the cached ImageView,
		// using the same decorator from RoundImageUtil for every row.
		ImageLoader.getInstance(context).displayImage(message.getAvatar(), holder.iv_face,
				RoundImageUtil.getHeadPicDecorator(context));
		holder.tv_nick.setText(message.getNickname());
		holder.tv_content.setText(message.getContent());
		holder.tv_date.setText(message.getTime());
		// Both branches set the visibility because rows are recycled: without the GONE branch a
		// reused view would keep an earlier row's arrow. For example, type 5 (私信) or a missing
		// type (0) gives GONE even when showArrow is true, and type 3 gives VISIBLE only when
		// showArrow is true.
		if (showArrow && message.getType() >= 1 && message.getType() <= 4) {
			holder.iv_arrow.setVisibility(View.VISIBLE);
		} else {
			holder.iv_arrow.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_face, iv_arrow;
		TextView tv_nick, tv_content, tv_date;
	}
}
