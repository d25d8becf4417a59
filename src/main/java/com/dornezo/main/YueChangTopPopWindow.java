package com.dornezo.main;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.utils.DateUtil;

/**
 * Popup with three radio groups; commit hands the selected values to the registered callback and
 * closes the popup.
 */
public class YueChangTopPopWindow {
    
    private static YueChangTopPopWindow instance;
    private Activity context;
    private PopupWindow popupWindow;
    private RadioGroup rg_inviter;
    private RadioGroup rg_provider;
    private RadioGroup rg_startTime;
    private TextView tv_commit;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rb5;
    private RadioButton rb6;
    private RadioButton rb7;
    private RadioButton rb8;
    private RadioButton rb9;
    private String inviter;
    private String provider;
    private String startTime;
    private CommitClickInterface commitClickInterface;
    
    public void setCommitClickInterface(CommitClickInterface clickInterface){
    	commitClickInterface = clickInterface;
    }
    
	public YueChangTopPopWindow(Activity context){
    	this.context = context;
    	initPopWindow();
    }
    
    private void initPopWindow(){
    	View contentView = LayoutInflater.from(context).inflate(R.layout.pop_top_yuechang, null);
        // -1 is MATCH_PARENT for both width and height, so the content view fills the screen under
        // the anchor.
        popupWindow = new PopupWindow(contentView, -1, -1);
        ColorDrawable dw = new ColorDrawable(0x00000000); 
        // A non-null background, here fully transparent, is what lets the PopupWindow react to
        // outside touches and the back key.
        popupWindow.setBackgroundDrawable(dw);
        
        popupWindow.setAnimationStyle(R.anim.zoom_bottom);
        
        rg_inviter = (RadioGroup) contentView.findViewById(R.id.rg_inviter);
        rg_provider = (RadioGroup) contentView.findViewById(R.id.rg_provider);
        rg_startTime = (RadioGroup) contentView.findViewById(R.id.rg_startTime);
        tv_commit = (TextView) contentView.findViewById(R.id.tv_commit);
        rb1 = (RadioButton) contentView.findViewById(R.id.rb_1);
        rb2 = (RadioButton) contentView.findViewById(R.id.rb_2);
        rb3 = (RadioButton) contentView.findViewById(R.id.rb_3);
        rb4 = (RadioButton) contentView.findViewById(R.id.rb_4);
        rb5 = (RadioButton) contentView.findViewById(R.id.rb_5);
        rb6 = (RadioButton) contentView.findViewById(R.id.rb_6);
        rb7 = (RadioButton) contentView.findViewById(R.id.rb_7);
        rb8 = (RadioButton) contentView.findViewById(R.id.rb_8);
        rb9 = (RadioButton) contentView.findViewById(R.id.rb_9);
        
        // Each listener is attached before its default button is checked, so the setChecked call
        // fires it and the field starts as "" instead of null.
        rg_provider.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The first button of each group stores an empty string; the other two store a
				// fixed value.
				if(checkedId == rb1.getId()){
					inviter = "";
				} else if(checkedId == rb2.getId()){
					inviter = "男";
				}else if(checkedId == rb3.getId()){
					inviter = "女";
				}
			}
		});
        rb1.setChecked(true);
        rg_inviter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == rb4.getId()){
					provider = "";
				} else if(checkedId == rb5.getId()){
					provider = "男";
				}else if(checkedId == rb6.getId()){
					provider = "女";
				}
			}
		});
        rb4.setChecked(true);
        rg_startTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == rb7.getId()){
					startTime = "";
				} else if(checkedId == rb8.getId()){
					// The date is computed when the button is checked, not at commit, so it stays
					// fixed while the popup remains open.
					startTime =  DateUtil.MathLaterDate(DateUtil.getCurrentDate(null),3);
				}else if(checkedId == rb9.getId()){
					startTime = DateUtil.MathLaterDate(DateUtil.getCurrentDate(null),7);
				}
			}
		});
        rb7.setChecked(true);
        
        tv_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setCommitClickInterface must be called before the popup is shown, since the
				// callback is used here without a null check.
				commitClickInterface.commit(provider, inviter, startTime);
				dismiss();
			}
		});
        
        // Taps on the background, outside any child that consumes them, close the popup without
        // committing.
        contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
    }
    
    public void show(View v){
    	popupWindow.showAsDropDown(v);
    }
    
    public boolean isShowing(){
    	return popupWindow.isShowing();
    }
    
    public void dismiss(){
    	if(popupWindow != null){
    		popupWindow.dismiss();
    	}
    }
    
    public interface CommitClickInterface{
    	void commit(String provider, String inviter, String startTime);
    }
}
