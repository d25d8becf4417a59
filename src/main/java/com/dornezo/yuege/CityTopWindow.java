/*
 * A dropdown popup of city buttons, three to a row, that reports the tapped city to a listener and
 * then closes. A single static instance tracks the open window: getInstance hands back the
 * existing one for the same Activity, and dismiss clears it. The next tap then builds a fresh
 * window from the current list and city. A disabled button marks the current choice, and the
 * default city's button starts disabled.
 */
package com.dornezo.yuege;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornezo.R;

import java.util.ArrayList;
import java.util.List;

public class CityTopWindow {
	
	private PopupWindow popupWindow;
	private SelectCityListener selectCityListener;
	private Activity context;
	/**
	 * Holds every city button in the order of citys, so index j here matches the tag j set on each
	 * button.
	 */
	private List<TextView> viewList;
	/**
	 * Kept only while it shows, so that a second tap finds it and closes it.
	 */
	private static CityTopWindow window;
	/**
	 * Index in citys of the current choice; it stays 0 when the default city is not in the list.
	 */
	private int selectId = 0;
	private List<String> citys;
	private TextView tv_complete;
	
	public interface SelectCityListener{
		public void onSelectCity(String city);
	}

	/**
	 * citys is kept by reference, so the window shows the list's contents as they are at
	 * construction.
	 */
	private CityTopWindow(Activity context, List<String> citys,String defultCity) {
		this.context = context;
		this.citys = citys;
		viewList = new ArrayList<TextView>();
		initPopWindow(defultCity);
	}

	/**
	 * Returns the window showing in this Activity, if there is one; otherwise builds a new one from
	 * the arguments, so the current screen, city list and city are used.
	 */
	public static CityTopWindow getInstance(Activity context, List<String> citys,String defultCity) {
		if(window == null || window.context != context){
			window = new CityTopWindow(context, citys, defultCity);
		}
		return window;
	}

	@SuppressLint("InflateParams")
	private void initPopWindow(String defultCity) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_city, null);

		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.anim.zoom_bottom);

        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.rg_container);
        LinearLayout child = null ;
		for(int i = 0;i<citys.size();i++){
            // Every third city starts a new horizontal row, which is added to the container at
            // once, and the next two buttons go into it; seven cities give rows of 3, 3 and 1.
            if(i%3==0) {
                child = new LinearLayout(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                child.setLayoutParams(lp);
                child.setOrientation(LinearLayout.HORIZONTAL);
            }
            View v = LayoutInflater.from(context).inflate(R.layout.pop_top_bottons,null);
            TextView tv = (TextView) v.findViewById(R.id.tv);
            tv.setText(citys.get(i));
            child.addView(v);
            if(i%3==0)
                ll.addView(child);
			tv.setTag(i);
			// The match is by string equality, so a default that is not in the list leaves every
			// button enabled.
			if(defultCity.equals(citys.get(i))){
				tv.setEnabled(false);
				this.selectId = citys.indexOf(defultCity);
			}
			viewList.add(tv);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag carries the button's index, which the click uses to disable this
					// button, re-enable the rest and look up the city name.
					int i = (Integer) v.getTag();
					for(int j=0;j<viewList.size();j++){
						View view = viewList.get(j);
						if(i == j){
							view.setEnabled(false);
						}else{
							view.setEnabled(true);
						}
					}
					selectId = i;
					if(selectCityListener!=null&&selectId<citys.size()){
						selectCityListener.onSelectCity(citys.get(selectId));
					}
					// dismiss runs even without a listener, so a tap always closes the window.
					dismiss();
				}
			});
		}

	}

	public void show(View v) {
		popupWindow.showAsDropDown(v);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}
	
	public void dismiss(){
		if(popupWindow!=null){
			popupWindow.dismiss();		
		}
		// Clearing the static reference only when it points to this instance makes getInstance
		// build a new window next time.
		if(window == this)
			window = null;
	}
	
	public void setSelectCityListener(SelectCityListener selectCityListener) {
		this.selectCityListener = selectCityListener;
	}
}
