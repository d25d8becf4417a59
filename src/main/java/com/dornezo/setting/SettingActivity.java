/*
 * Runs the settings screen: the logged-in user's avatar, nickname and sex icon, two on/off
 * switches, the cache size, and entries for profile, feedback, about and logout. init registers a
 * receiver that closes the screen on a finish broadcast, fills the user header from the server
 * stub, draws the switches from the copy kept in shared preferences and shows the cache size. On
 * each onResume, GetUserSettingTask fetches settings from the server, saves them and redraws. A
 * switch tap runs UpdateUserSettingTask, which asks the server to flip the value and changes the
 * shared userSetting and icon only when the server reports success. One CustomDialog serves both
 * the clear-cache and logout confirmations.
 */
package com.dornezo.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.account.LoginActivity;
import com.dornezo.account.entity.LoginBackUserInfo;
import com.dornezo.application.MugeApplication;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.me.FeedbackActivity;
import com.dornezo.me.PersonInfoActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.DataCleanManager;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.SexUtil;
import com.dornezo.utils.SharePreferenceUtil;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.CustomDialog;
import com.dornezo.widget.MyActionBar;

/**
 * @Description: 设置界面
 */
public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    /**
     * Broadcasting an intent with this action makes mBroadcastReceiver finish any running
     * instance; the receiver is registered in init and unregistered in onDestroy.
     */
    public static final String ACTION_FINISH_SETTING_ACTIVITY = "com.dornezo.action_finish_setting_activity";
    private RelativeLayout rl_personInfo;
    private ImageView iv_face;
    private TextView tv_nickname;
    private ImageView iv_sex;
    private RelativeLayout rl_messageSetting;
    private ImageView iv_message;   // 消息提醒
    private ImageView iv_yuegeRemind;   // 乐哥提醒
    private RelativeLayout rl_clearCache;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_aboutUs;
    private TextView tv_loginOut;
    /**
     * Set in init; setUserInfo and all three tasks call through it, so it must be assigned before
     * any of them run.
     */
    private IMugeServerStub mStub;
    private TextView tv_cacheValue;
    /**
     * Built once here and reused; the logout and clear-cache paths each replace its title and
     * listeners before use.
     */
    private CustomDialog customDialog;
    /**
     * Current switch values, shared by setState, onClick and the tasks: loaded from shared
     * preferences in init, replaced by the server copy in GetUserSettingTask, and patched one
     * field at a time in UpdateUserSettingTask.
     */
    private UserSetting userSetting;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        rl_personInfo = (RelativeLayout)findViewById(R.id.rl_personInfo);
        rl_personInfo.setOnClickListener(this);
        iv_face = (ImageView)findViewById(R.id.iv_face);
        tv_nickname = (TextView)findViewById(R.id.tv_nickname);
        iv_sex = (ImageView)findViewById(R.id.iv_sex);
        rl_messageSetting = (RelativeLayout)findViewById(R.id.rl_messageSetting);
        rl_messageSetting.setOnClickListener(this);
        iv_message = (ImageView)findViewById(R.id.iv_message);
        iv_message.setOnClickListener(this);
        iv_yuegeRemind = (ImageView)findViewById(R.id.iv_yuegeRemind);
        iv_yuegeRemind.setOnClickListener(this);
        rl_clearCache = (RelativeLayout)findViewById(R.id.rl_clearCache);
        rl_clearCache.setOnClickListener(this);
        rl_feedback = (RelativeLayout)findViewById(R.id.rl_feedback);
        rl_feedback.setOnClickListener(this);
        rl_aboutUs = (RelativeLayout)findViewById(R.id.rl_aboutUs);
        rl_aboutUs.setOnClickListener(this);
        tv_loginOut = (TextView)findViewById(R.id.tv_loginOut);
        tv_loginOut.setOnClickListener(this);
        tv_cacheValue = (TextView)findViewById(R.id.tv_cacheValue);
        // The title given here is overwritten every time the dialog is shown.
        customDialog = new CustomDialog(mContext, "确定要退出登录吗？");
    }

    @Override
    protected void initializeData() {
        
    }

    @Override
    protected void initActionbar() {
        MyActionBar ab = new MyActionBar(this);
        ab.configActionBar("设置", null, -1);
        ab.setLeftEnable(true);
        RelativeLayout actionbar = (RelativeLayout)findViewById(R.id.rl_actionbar);
        actionbar.addView(ab);
    }

    @Override
    protected void init() {
        // Paired with unregisterReceiver in onDestroy, so the two must stay matched or onDestroy
        // will try to remove a receiver that was never added.
        registerBoradcastReceiver();
        mStub = MugeServerImpl.getInstance(this);
        setUserInfo();
        // Must be loaded before setState, which reads it; the stored copy lets the switches show
        // at once, before the server answers.
        userSetting = SharePreferenceUtil.getSpUserSetting(mContext);
        setState();
        setCacheSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so the switches end up matching the
        // server even after init drew the stored values.
        new GetUserSettingTask(this).execute();
    }

    @Override
    public void onClick(View v) {
        if (v == rl_personInfo) {
            AppUtil.openActivity(mContext, PersonInfoActivity.class);
        } else if (v == iv_message) {
            // Passes the current value, not the target; the task inverts it, so a msg_notice of 1
            // leads to a request for 0.
            new UpdateUserSettingTask(this, "msg_notice", userSetting.getMsg_notice()).execute();
        } else if (v == iv_yuegeRemind) {
            new UpdateUserSettingTask(this, "push", userSetting.getPush()).execute();
        } else if (v == rl_clearCache) {
            showDialogClearCache();
        } else if (v == rl_feedback) {
            AppUtil.openActivity(mContext, FeedbackActivity.class);
        } else if (v == rl_aboutUs) {
            AppUtil.openActivity(mContext, AboutUsActivity.class);
        } else if (v == tv_loginOut) {
            // The same dialog is shared with the clear-cache prompt, so its text and both button
            // listeners are set again on every show.
            customDialog.show();
            customDialog.setTitleText("确定要退出登录吗？");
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
                    new LoginOutTask(SettingActivity.this).execute();
                }
            });
        }
    }
    
    private void setCacheSize() {
        // Also called after the cache is deleted, so the label shows the size that is left.
        String cache = DataCleanManager.getMugeCacheSize(mContext);
        tv_cacheValue.setText(cache);
    }
    
    private void setUserInfo() {
        // When this is null the avatar, nickname and sex icon keep whatever the layout gives them.
        LoginBackUserInfo userInfo = mStub.getUserDate();
        if (userInfo != null) {
            ImageLoader.getInstance(this).displayImage(userInfo.getHeadUrl(), iv_face);
            tv_nickname.setText(userInfo.getNickname());
            SexUtil.setSexIcon(userInfo.getSex(), iv_sex);
        }
    }
    
    private void setState() {
        // Only exactly 1 shows as on; 0 or any other value shows as off.
        if (userSetting.getMsg_notice() == 1) {
            iv_message.setImageResource(R.drawable.switch_on);
        } else {
            iv_message.setImageResource(R.drawable.switch_off);
        }
        if (userSetting.getPush() == 1) {
            iv_yuegeRemind.setImageResource(R.drawable.switch_on);
        } else {
            iv_yuegeRemind.setImageResource(R.drawable.switch_off);
        }
    }
    
    private void showDialogClearCache() {
        customDialog.show();
        customDialog.setTitleText("确认清除缓存?");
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
                // Deletes first, then measures again, so the label reflects the emptied cache.
                DataCleanManager.deleteMugeCache(mContext);
                setCacheSize();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in registerBoradcastReceiver admits only this action, so this
            // check is a second guard.
            if (intent.getAction().equals(ACTION_FINISH_SETTING_ACTIVITY)) {
                finish();
            }
        }
    };
    
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_FINISH_SETTING_ACTIVITY); 
        //注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    
    /**
     * 获取用户设置任务
     */
    private class GetUserSettingTask extends ProgressAsyncTask<UserSetting> {
   
        public GetUserSettingTask(Activity context) {
            super(context);
        }
   
        @Override
        public UserSetting onCall() throws Exception {
            // A null result is ignored in onSuccess, so the switches keep their current values.
            return mStub.getUserSetting();
        }
        
        @Override
        public void onSuccess(UserSetting result) throws Exception {
            if (result != null) {
                userSetting = result;
                // Saving here means the next init starts from the server's last answer instead of
                // an older stored copy.
                SharePreferenceUtil.setSpUserSetting(mContext, userSetting);
                setState();
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }
   
    /**
     * 登出任务
     */
    private class LoginOutTask extends ProgressAsyncTask<Boolean> {
   
        public LoginOutTask(Activity context) {
            super(context);
        }
   
        @Override
        public Boolean onCall() throws Exception {
            // The server's yes/no answer decides whether any local session data is removed.
            return mStub.loginOut();
        }
        
        @Override
        public void onSuccess(Boolean result) throws Exception {
            // On true, it sends an unread-icon-off broadcast, deletes the application's user data,
            // opens LoginActivity, clears shared preferences and closes this screen. If any step
            // throws, a retry toast appears, and steps that already ran are not undone.
            if (result) {
                MugeApplication application = (MugeApplication)getApplication();
                try {
                    // 更新小图标状态
                    Intent intent = new Intent("com.dornezo_broadcast_action_have_unread_message");
                    // False here asks listeners for this action to hide the unread-message
                    // indicator, since no user will be logged in.
                    intent.putExtra("messageIconState", false);
                    context.sendBroadcast(intent);
                    application._deleteUserData();
                    AppUtil.openActivity(mContext, LoginActivity.class);
                    SharePreferenceUtil.clearSP(mContext);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(mContext, "退出失败！请重试");
                }
            } else {
                ToastUtils.show(mContext, "退出登录失败，请稍后重试");
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }
    
    /**
     * 更新用户设置任务
     */
    public class UpdateUserSettingTask extends ProgressAsyncTask<Boolean> {
   
        /**
         * Must be "msg_notice" or "push" for onSuccess to update the matching field and icon; any
         * other name only reaches shared preferences.
         */
        private String settingName; // 设置的项目名称
        private int frontSettingState; // 前台设置的状态
        private int willSetStatus; // 将要设置为的状态
        
        public UpdateUserSettingTask(Activity context, String settingName, int frontSettingState) {
            super(context);
            this.settingName =  settingName;
            this.frontSettingState = frontSettingState;
        }
   
        @Override
        public Boolean onCall() throws Exception {
            // Inverts the value: 0 becomes 1, while 1, or any other nonzero value, becomes 0.
            if (frontSettingState == 0) { //当前是0的话设置为1
                willSetStatus = 1;
            } else {
                willSetStatus = 0;
            }
            // willSetStatus is kept in a field because onSuccess needs the same value to update
            // preferences, userSetting and the icon.
            return mStub.updateUserSetting(settingName, willSetStatus);
        }
        
        @Override
        public void onSuccess(Boolean status) throws Exception {
            if (status) {
                // Preferences are written before userSetting, so the stored copy reflects the
                // change even if the name matches neither branch below.
                SharePreferenceUtil.setSpUserSetting(mContext, settingName, willSetStatus);
                if (settingName.equals("msg_notice")) {
                    userSetting.setMsg_notice(willSetStatus);
                    if (userSetting.getMsg_notice() == 1) {
                        iv_message.setImageResource(R.drawable.switch_on);
                    } else {
                        iv_message.setImageResource(R.drawable.switch_off);
                    }
                } else if (settingName.equals("push")) {
                    userSetting.setPush(willSetStatus);
                    if (userSetting.getPush() == 1) {
                        iv_yuegeRemind.setImageResource(R.drawable.switch_on);
                    } else {
                        iv_yuegeRemind.setImageResource(R.drawable.switch_off);
                    }
                }
            } else {
                // On false nothing local changes, so the switch keeps its old image and the next
                // tap sends the same request again.
                ToastUtils.show(context, "设置失败！");
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }

}
