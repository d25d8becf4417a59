/*
 * Renders a list of Card objects as rows. Each row shows a rounded logo loaded through the shared
 * ImageLoader, along with the card name, the card number and the balance. Rows are recycled
 * through a ViewHolder stored as each inflated view's tag.
 */
package com.dornezo.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.utils.RoundImageUtil;

import java.util.ArrayList;

public class CardListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Card> myCards;
	private CardListAdapter adapter;
	
	public CardListAdapter(Context context, ArrayList<Card> myCards) {
		this.context = context;
		this.myCards = myCards;
		this.adapter = this;
	}

	@Override
	public int getCount() {
		// size() is called directly, so the list passed to the constructor must not be null.
		return myCards.size();
	}

	@Override
	public Object getItem(int position) {
		return myCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh inflate looks up the child views; a recycled row takes its holder from the
		// tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_item_my_card, null);
			
			holder.iv_cardFace = (ImageView) convertView.findViewById(R.id.iv_cardFace);
			holder.tv_cardName = (TextView) convertView.findViewById(R.id.tv_cardName);
			holder.tv_cardNo = (TextView) convertView.findViewById(R.id.tv_cardNo);
			holder.tv_cardMoney = (TextView) convertView.findViewById(R.id.tv_cardMoney);
			holder.rl_gotoDetail = (RelativeLayout) convertView.findViewById(R.id.rl_gotoDetail);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		// getItem indexes the list directly, so the position must lie in 0 to size-1.
		final Card card = (Card) getItem(position);
		ImageLoader.getInstance(context).displayImageNoScaled(
				card.getLogo_url(), holder.iv_cardFace, RoundImageUtil
						.getHeadPicDecorator(context));
		holder.tv_cardNo.setText("卡号：NO." + card.getNum());
		// For money 12.5 the text is "余额：￥12.5".
		holder.tv_cardMoney.setText("余额：￥" + card.getMoney());
		holder.tv_cardName.setText(card.getName());
		
		return convertView;
	}
	private class ViewHolder{
		ImageView iv_cardFace;
		TextView tv_cardName,tv_cardMoney,tv_cardNo;
		RelativeLayout rl_gotoDetail;
		
	}
}
