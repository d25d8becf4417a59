/*
 * Builds a full-screen drop-down filter panel with three radio groups and reports the picks
 * through a callback. The constructor inflates the layout and wires every listener, so the panel
 * is ready once it returns. Each group's listener writes one of the fields inviter, provider and
 * startTime. Tapping tv_commit hands those three strings to the CommitClickInterface and then
 * closes the panel. setCommitClickInterface must be called before the commit button is tapped,
 * because the click handler calls the callback without checking it.
 */
package com.dornezo.main;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.utils.DateUtil;

public class YueChangTopPopWindow {
    
    private static YueChangTopPopWindow instance;
    private Activity context;
    private PopupWindow popupWindow;
    private RadioGroup rg_inviter;
    private RadioGroup rg_provider;
    private RadioGroup rg_startTime;
    private TextView tv_commit;
    private RadioButton rb_inviterAny;
    private RadioButton rb_inviterMale;
    private RadioButton rb_inviterFemale;
    private RadioButton rb_providerAny;
    private RadioButton rb_providerMale;
    private RadioButton rb_providerFemale;
    private RadioButton rb_startTimeAny;
    private RadioButton rb_startTimeThreeDays;
    private RadioButton rb_startTimeOneWeek;
    /**
     * inviter and provider hold an empty string, "男" or "女", depending on the checked button, and
     * stay null until a listener sets them; startTime holds an empty string or the string DateUtil
     * returns.
     */
    private String inviter;
    private String provider;
    private String startTime;
    /**
     * Called only from the tv_commit click handler.
     */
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
        // MATCH_PARENT for both width and height, so the content view fills the screen under
        // the anchor.
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Fully transparent, so any part of the full-screen layout that doesn't paint itself shows
        // the activity beneath.
        ColorDrawable dw = new ColorDrawable(0x00000000); 
        popupWindow.setBackgroundDrawable(dw);
        
        popupWindow.setAnimationStyle(R.anim.zoom_bottom);
        
        rg_inviter = (RadioGroup) contentView.findViewById(R.id.rg_inviter);
        rg_provider = (RadioGroup) contentView.findViewById(R.id.rg_provider);
        rg_startTime = (RadioGroup) contentView.findViewById(R.id.rg_startTime);
        tv_commit = (TextView) contentView.findViewById(R.id.tv_commit);
        rb_inviterAny = (RadioButton) contentView.findViewById(R.id.rb_1);
        rb_inviterMale = (RadioButton) contentView.findViewById(R.id.rb_2);
        rb_inviterFemale = (RadioButton) contentView.findViewById(R.id.rb_3);
        rb_providerAny = (RadioButton) contentView.findViewById(R.id.rb_4);
        rb_providerMale = (RadioButton) contentView.findViewById(R.id.rb_5);
        rb_providerFemale = (RadioButton) contentView.findViewById(R.id.rb_6);
        rb_startTimeAny = (RadioButton) contentView.findViewById(R.id.rb_7);
        rb_startTimeThreeDays = (RadioButton) contentView.findViewById(R.id.rb_8);
        rb_startTimeOneWeek = (RadioButton) contentView.findViewById(R.id.rb_9);
        
        rg_provider.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == rb_inviterAny.getId()){
					inviter = "";
				} else if(checkedId == rb_inviterMale.getId()){
					inviter = "男";
				}else if(checkedId == rb_inviterFemale.getId()){
					inviter = "女";
				}
			}
		});
        rb_inviterAny.setChecked(true);
        rg_inviter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == rb_providerAny.getId()){
					provider = "";
				} else if(checkedId == rb_providerMale.getId()){
					provider = "男";
				}else if(checkedId == rb_providerFemale.getId()){
					provider = "女";
				}
			}
		});
        rb_providerAny.setChecked(true);
        rg_startTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == rb_startTimeAny.getId()){
					startTime = "";
				} else if(checkedId == rb_startTimeThreeDays.getId()){
					// The date is computed when the button is checked, not at commit, so a panel
					// left open past midnight keeps the earlier date; this button adds 3 days and
					// the next one adds 7.
					startTime =  DateUtil.MathLaterDate(DateUtil.getCurrentDate(null),3);
				}else if(checkedId == rb_startTimeOneWeek.getId()){
					startTime = DateUtil.MathLaterDate(DateUtil.getCurrentDate(null),7);
				}
			}
		});
        rb_startTimeAny.setChecked(true);
        
        tv_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The argument order follows CommitClickInterface: provider, inviter, startTime.
				// The callback runs before dismiss, so it sees the panel still showing.
				commitClickInterface.commit(provider, inviter, startTime);
				dismiss();
			}
		});
        
        // Taps that no child handles fall through to the content view and close the panel without
        // calling the callback.
        contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
    }
    
    public void show(View v){
    	// The panel is placed below v, and with MATCH_PARENT it fills the space under it.
    	popupWindow.showAsDropDown(v);
    }
    
    public boolean isShowing(){
    	return popupWindow.isShowing();
    }
    
    public void dismiss(){
    	// PopupWindow.dismiss does nothing when the panel isn't showing, so this can be called at
    	// any time.
    	if(popupWindow != null){
    		popupWindow.dismiss();
    	}
    }
    
    public interface CommitClickInterface{
    	/**
    	 * An empty string comes from the first button of a group.
    	 */
    	void commit(String provider, String inviter, String startTime);
    }
}
