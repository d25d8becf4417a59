/*
 * Builds a full-screen popup from a title and an array of labels, with one tappable text row per
 * label, and shows it at the bottom of a view's parent. The constructor inflates everything at
 * once, but the click listener is read only when a row is tapped, so it may be set after
 * construction. A row tap passes the tapped TextView to the listener and then closes the window. A
 * tap anywhere else on the content closes it without a callback.
 */
package com.dornezo.yuege;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornezo.R;

/**
 * 从屏幕底部弹出的选项列表，点击空白处关闭
 * 暂时支持 textView
 * */
public class BottomPopWindow {
    
	/**
	 * Receives the tapped row's TextView, whose text is the label taken from the array.
	 */
	public interface ItemClick{
		public void onClick(View v);
	}
	
	private PopupWindow popupWindow;
	private ItemClick itemClick;
	private String[] itemString;
	private Activity context;
	
	public void setItemClickListener(ItemClick  itemClick){
		this.itemClick = itemClick;
	}
	
	public BottomPopWindow(String[] itemString,Activity context,String title) {
		this.itemString = itemString;
		this.context = context;
		initPopWindow(title);
	}

	@SuppressLint("InflateParams")
	public void initPopWindow(String title) {
		View contentView  = LayoutInflater.from(context).inflate(R.layout.bottom_pop_layout, null);
		
		// The popup covers the whole screen, so taps outside the rows land on contentView and
		// dismiss the window; the transparent background keeps the screen behind it visible.
		popupWindow = new PopupWindow(contentView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.anim.zoom_bottom);
		
		TextView top_tip=(TextView) contentView.findViewById(R.id.top_tip);
		top_tip.setText(title);
		
		LinearLayout itemContainer = (LinearLayout)contentView.findViewById(R.id.bottom_poplayout_itemContainer);
		for(int i=0;i<itemString.length;i++){
			View itemView = LayoutInflater.from(context).inflate(R.layout.bottom_pop_layout_item, null);
			TextView tv = (TextView) itemView.findViewById(R.id.bottom_pop_layout_text);
			View line = itemView.findViewById(R.id.bottom_pop_layout_line);
			tv.setText(itemString[i]);
			itemContainer.addView(itemView);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener, a row tap neither reports nor closes, and the window
					// stays open until a tap elsewhere.
					if(itemClick != null){
						itemClick.onClick(v);
						popupWindow.dismiss();
					}
				}
			});
			
			// Only the last row loses its divider: with three labels, rows 0 and 1 keep theirs and
			// row 2 hides it, and a single label gives one row with no divider.
			if(i == (itemString.length - 1)){
				line.setVisibility(View.GONE);
			}else{
				line.setVisibility(View.VISIBLE);
			}
		}
		
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
	public void show(View v){
		// The popup is placed at the bottom of v's parent, not of v itself, so v must already be
		// attached to a parent.
		popupWindow.showAtLocation((View)v.getParent(), Gravity.BOTTOM, 0, 0);
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
}
