/*
 * Hosts a four-tab screen, swapping one Fragment per tab, and also checks for app updates and
 * handles the update download. Checking a RadioButton in the tab group runs changeFragment, which
 * hides the tab shown until then and shows or adds the chosen one. The current tab index is saved
 * with the instance state, and the restore path reuses the Fragments the system kept. On start, a
 * background task asks the server for version info and may open a forced or optional update
 * dialog. That dialog leads through a network check to an APK download and install, with the
 * dialogs and the isMustUpdate flag shared across those steps.
 */
package com.dornezo.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dornezo.R;
import com.dornezo.application.MugeApplication;
import com.dornezo.map.MapUtils;
import com.dornezo.me.MessageCenterActivity;
import com.dornezo.push.MessageReceiver;
import com.dornezo.push.PushTools;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.setting.CheckVersion;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.AutoInstall;
import com.dornezo.utils.DataCleanManager;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;
import com.dornezo.utils.Utils;
import com.dornezo.widget.CustomDialog;
import com.dornezo.widget.CustomDownLoadDialog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MainActivity extends BaseFragmentActivity {
	public static final String ACTION_FINISH_MAIN_ACTIVITY="com.dornezo.action_finish_main_activity";
	
 /**
  * Index of the tab now shown; -1 means no tab has been shown yet, so getFragment(-1) returns null
  * as the "old" fragment on the first switch.
  */
 int mCurrentTab=-1;
	RadioGroup mTabGroup;
	Fragment yuechangFragment,yudingFragment,huodongFragment,meFragment;
	private static final String TAG = "HomeActivity";
	private static final int REQ_CODE_LOGIN=0x01;
	/**
	 * Set by CheckVersionTask.onSuccess; loadNewVersionApk reads its URL and version name, so it
	 * can only run after a successful check.
	 */
	private CheckVersion version;
	//当前的版本是否低于必须更新版本
	private boolean isMustUpdate=false;
	private CustomDownLoadDialog customDownLoadDialog;
	/**当有最新版本时的提示对话框*/
	private CustomDialog haveNewVersionCustomDialog;
	/**当使用2g/3g/4g网络时的提示*/
	private CustomDialog netWarnCustomDialog;
	
	/** 当前所在城市 **/
	private String city;
	private MapUtils util;
	private boolean isFromPush=false;
	public void setCity(String city) {
		this.city=city;
	}
	public String getCity() {
		return city;
	}
	/** 初始化控制器、标签触发函数 **/
	private void initController(){
		mTabGroup = (RadioGroup) findViewById(R.id.tabContainer);
		mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Unknown ids give -1 and are ignored, so only the four tab buttons switch
				// fragments.
				int position = getTabPositionById(checkedId);
				if(position>=0){
					startFragment(position);
				}
			}
		});	
	}
	
	
	/** 初始化Fragment，恢复之前所在的标签 **/
	private void initFragment(Bundle savedInstanceState){
		// With no saved state the first tab (index 0) is selected; checking it fires the listener,
		// which adds that fragment.
		int position = 0;
		if(savedInstanceState != null){
			position = savedInstanceState.getInt(KEY_CURRENT_FRAGMENT);
			//系统已恢复各标签的Fragment，取回它们，不再新建一份叠在上面
			yuechangFragment = getSupportFragmentManager().findFragmentByTag(TAG+TAB_INDEX_YUECHANG);
			yudingFragment = getSupportFragmentManager().findFragmentByTag(TAG+TAB_INDEX_YUDING);
			huodongFragment = getSupportFragmentManager().findFragmentByTag(TAG+TAB_INDEX_HUODONG);
			meFragment = getSupportFragmentManager().findFragmentByTag(TAG+TAB_INDEX_ME);
			// Setting mCurrentTab here lets the next switch hide the restored fragment instead of
			// leaving it visible under the new one.
			mCurrentTab = position;
		}
		checkTab(position);	
	}
	/** 根据标签位置选中对应标签 **/
	private void checkTab(int position){
		// An unknown position yields -1, findViewById finds no RadioButton, and nothing is
		// checked.
		int id = getTabIdByPosition(position);
		View v = findViewById(id);
		if(v instanceof RadioButton){
			((RadioButton) v).setChecked(true);
		}
	}
	
	private int getTabIdByPosition(int position){
		int id = -1;
		switch (position) {
		case TAB_INDEX_YUECHANG:
			id=R.id.tabYuechang;
			break;
		case TAB_INDEX_YUDING:
			id = R.id.tabYuding;
			break;
		case TAB_INDEX_HUODONG:
			id = R.id.tabHuodong;
			break;
		case TAB_INDEX_ME:
			id =R.id.tabMe;
			break;
		default:
			break;
		}
		return id;
	}
	
	private int getTabPositionById(int id){
		int position = -1;
		switch (id) {
		case R.id.tabYuechang:
			position=TAB_INDEX_YUECHANG;
			break;
		case R.id.tabYuding:
			position = TAB_INDEX_YUDING;
			break;
		case R.id.tabHuodong:
			position =TAB_INDEX_HUODONG;
			break;
		case R.id.tabMe:
			position =TAB_INDEX_ME;
			break;
		default:
			break;
		}
		return position;
	}


	private void startFragment(int position){
		changeFragment(position);
	}
	
	/**
	 * Three cases: the target was added before and is only shown; it is new and the visible one is
	 * hidden while it is added; or nothing was shown yet and it is simply added. Either way
	 * mCurrentTab then points at the target.
	 */
	private void changeFragment(int position){
		Fragment oldfragment =getFragment(mCurrentTab);
		Fragment newfragment = getFragment(position);
		if(newfragment.isAdded()){
			getSupportFragmentManager().beginTransaction().hide(oldfragment).show(newfragment).commit();
		}else{
			if(oldfragment!=null&&oldfragment.isAdded()){
				// Fragments are tagged with TAG plus the index, so initFragment can find them
				// after a restore.
				getSupportFragmentManager().beginTransaction().hide(oldfragment).add(R.id.fragmentContainer, newfragment, TAG+position).commit();
			}else{
				getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, newfragment, TAG+position).commit();
			}
		}
		mCurrentTab = position;
	}
	
	/**
	 * Each fragment is created lazily once and then kept in its field, so switching tabs keeps the
	 * same instance and its state.
	 */
	private Fragment getFragment(int position){
		Fragment fragment =null;
		switch (position) {
		case TAB_INDEX_YUECHANG:
			if(yuechangFragment ==null){
				yuechangFragment = new YueChangFragment();
			}
			fragment = yuechangFragment ;
			break;
		case TAB_INDEX_YUDING:
			if(yudingFragment ==null){
				yudingFragment = new YudingFragment();
			}
			fragment = yudingFragment ;
			break;
		case TAB_INDEX_HUODONG:
			if(huodongFragment ==null){
				huodongFragment = new HuodongFragment();
			}
			fragment = huodongFragment ;
			break;
		case TAB_INDEX_ME:
			if(meFragment ==null){
				meFragment = new MeFragment();
			}
			fragment = meFragment ;
			break;
		default:
			break;

		}
		return fragment;
	}
	
	/** 处理Activity回调数据 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//数据有变化重新加载Fragment
		if(resultCode ==RESULT_OK){
			switch (requestCode) {
			case REQ_CODE_LOGIN:
				// Passing the current tab as both old and new reruns the hide and show transaction
				// on that same fragment after a successful login.
				changeFragment(mCurrentTab);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/** 保存当前位置 **/
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Saved under the same key that initFragment reads on restore and that
		// disposeNotificationClick reads from the intent.
		outState.putInt(KEY_CURRENT_FRAGMENT, mCurrentTab);
	}
	
	//当对通知点击的时候的处理
	protected void disposeNotificationClick() {
		Intent intent = getIntent();
		if(intent != null){
			// Values outside 0..3 fall back to the first tab, e.g. 7 becomes 0.
			int tabIdx = intent.getIntExtra(KEY_CURRENT_FRAGMENT, 0);
			if(tabIdx < 0 || tabIdx > TAB_INDEX_ME){
				tabIdx = 0;
			}
			checkTab(tabIdx);
			//跳转到指定的详情
			Intent detailIntent = getIntent().getParcelableExtra(KEY_DETAIL_INTENT);
			if(detailIntent != null){
				ComponentName target = detailIntent.resolveActivity(getPackageManager());
				// Starts the detail screen only if it resolves to an activity in this app's own
				// package.
				if(target != null && getPackageName().equals(target.getPackageName())){
					// Clears the read and write URI grant flags so the forwarded intent carries no
					// URI permission grants.
					detailIntent.setFlags(detailIntent.getFlags()
							& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
					startActivity(detailIntent);
				}
			}
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First Back press arms a 2000 ms window; a second press inside it finishes the
            // activity, and the timer task disarms the window after it.
            if (!isExit) {
                isExit = true; // 准备退出
                Toast.makeText(this, "再按一次退出",Toast.LENGTH_SHORT).show();
                // A TimerTask runs once only: each 2-second window gets a new one.
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                finish();
            }
        } else {
            flag = super.onKeyUp(keyCode, event);
        }

		return flag;
	}
	public static final int TAB_INDEX_YUECHANG =0;
	/** 预定的索引号*/
	public static final int TAB_INDEX_YUDING=1;
	/** 活动的索引号*/
	public static final int TAB_INDEX_HUODONG=2;
	/** 我的索引号 */
	public static final int TAB_INDEX_ME=3;
	private static final String KEY_CURRENT_FRAGMENT = "currentFragment";
	private static final String KEY_DETAIL_INTENT = "detailFragment";
		
	
	
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main);
	}
	
	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		initController() ;
		initFragment(savedInstanceState);
	}
	
		//退出相关
		private Boolean isExit = false;
		/**
		 * One Timer runs all the exit-window tasks and is cancelled in onDestroy.
		 */
		Timer tExit = new Timer();

	@Override
	protected void initializeData() {
		
		// Must run before init, which reads this flag to decide whether to open the message
		// center.
		isFromPush = getIntent().getBooleanExtra("isFromPush", false);
		JPushInterface.init(getApplicationContext());
	}
	
	@Override
	protected void initActionbar() {
	}
	@Override
	protected void init() {
		
		if (isFromPush) {
			//直接返回消息中心
			AppUtil.openActivity(mContext,
					MessageCenterActivity.class);
		}
		
		
		FinalBitmap finalBitmap = FinalBitmap.create(this);
		// Points the image loader's disk cache at a "miaoge" folder under external storage.
		String miaoge = Environment.getExternalStorageDirectory().getAbsolutePath()+"/miaoge";
		if (!TextUtils.isEmpty(miaoge)) {
			finalBitmap.configDiskCachePath(miaoge);
		}
		// Starts the version check in the background; the update dialogs appear from its
		// onSuccess.
		new CheckVersionTask(this).execute();
		// Reads the screen width one second later and stores it in the application object for
		// other screens to use.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//延迟读取屏幕宽度并保存到Application中
				DisplayMetrics dm=new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				MugeApplication application =(MugeApplication)getApplication();
				application.setScreenWidth(dm.widthPixels);
				
			}
		},1000);
		
		//设置消息接收的监听器
		PushTools.getinstance().registerMessageReceiver(this,new MessageReceiver.OnPushEventListener() {
			@Override
			public void onPushEvent(String messge, String extras) {
			
				
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Undoes the receiver registration made in init, stops the shared MapUtils instance and
		// cancels the exit timer.
		PushTools.getinstance().unregisterReceiver(this);
		MapUtils.getinstance().stop();
		tExit.cancel();
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * 检测版本更新任务
	 */
	private class CheckVersionTask extends
			ProgressAsyncTask<CheckVersion> {

		
		private IMugeServerStub mStub;
		public CheckVersionTask(Activity context) {
			
			super(context);
			mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public CheckVersion onCall() throws Exception {
			return mStub.appVersionInfo();
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}

		@Override
		public void onSuccess(CheckVersion checkVersion) throws Exception {
			// Decides by integer version codes: with required minimum 6 and latest 8, a current 5
			// forces the update, 7 offers it, and 8 shows nothing.
			version = checkVersion;
			int currentVersion = Utils.getVersionCode(mContext);
			int latestVersionCode = checkVersion.getLatestVersionCode();
			int requiredMinVersionCode = checkVersion.getRequiredMinVersionCode();
			
			if (currentVersion < requiredMinVersionCode) {
				//必须更新
				showMustUpdateDialog(true);
			}else if (currentVersion < latestVersionCode) {
				//更新
				showMustUpdateDialog(false);
			}
			
		}

	}
	
	/**
	 * 显示更新的dialog
	 * @param isNeedMust
	 */
	private void showMustUpdateDialog(boolean isNeedMust){
		
		// In the forced case the dialog has no cancel button, cannot be dismissed, and stays open
		// after confirm, so the app cannot be used until the update installs.
		if (isNeedMust) {
			
			// Read later by the download callbacks and checkNet to keep the forced flow modal.
			isMustUpdate=true;
			haveNewVersionCustomDialog = new CustomDialog(mContext, "由于您的版本过低，请升级新版本，才能继续使用本应用");
			haveNewVersionCustomDialog.show();
			haveNewVersionCustomDialog.hideCancelButton();
			haveNewVersionCustomDialog.setCannotDismiss();
			haveNewVersionCustomDialog.setConfrimClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//判断网络后下载apk
					checkNet();
				}
			});
			
		}else {
			
			haveNewVersionCustomDialog = new CustomDialog(mContext, "检测到新版本，是否需要升级？");
			haveNewVersionCustomDialog.show();
			haveNewVersionCustomDialog.setCancelClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					haveNewVersionCustomDialog.dismiss();
				}
			});
			
			haveNewVersionCustomDialog.setConfrimClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					haveNewVersionCustomDialog.dismiss();
					//判断网络后下载apk
					checkNet();
				}
			});
		}
	}
	
	/**
	 * 下载最新版本的apk
	 */
	private void loadNewVersionApk(){
		
		FinalHttp finalHttp=new FinalHttp();
		String fileCache = DataCleanManager.FileCache(mContext).getAbsolutePath();
		// The file name uses the latest version name, e.g. version "2.1" gives
		// "<cache>/muge2.1.apk".
		final String apk_file_path = fileCache + "/muge" + version.getLatestVersion() + ".apk";
		finalHttp.download(version.getDownloadUrl(),
				apk_file_path,
				new AjaxCallBack<File>() {  
	            @Override  
	            public void onStart() {
	            	super.onStart();
	            	//更新dialog
	            	haveNewVersionCustomDialog.dismiss();
	            	customDownLoadDialog=new CustomDownLoadDialog(mContext);
	            	customDownLoadDialog.show();
	            	if (isMustUpdate) {
	            		// In the forced case the progress dialog cannot be cancelled by Back.
	            		customDownLoadDialog.setCancelable(false);
					}
	            }
	            @Override  
	            public void onLoading(long count, long current) {  
	                super.onLoading(count, current);  
	                // Converts bytes to a whole percent: 500000 of 2000000 gives 0.25, which
	                // rounds to 25.
	                float fraction=current/(float) count;
	                //进度百分比 0-100
	                int round = Math.round(100*fraction);
	                customDownLoadDialog.setPersent(round);
	                
	            }  
	            
	            @Override  
	            public void onSuccess(File t) {  
	                super.onSuccess(t); 
	                //安装apk
	               AutoInstall.setUrl(apk_file_path);
	               AutoInstall.install(MainActivity.this);
	               // In the forced case the progress dialog stays open after the installer starts,
	               // so the app remains blocked.
	               if (!isMustUpdate) {
	            	   customDownLoadDialog.dismiss();
				}
	            }
	            @Override
	            public void onFailure(Throwable t, int errorNo, String strMsg) {
	            	super.onFailure(t, errorNo, strMsg);
	            	//下载失败：关闭进度框并提示；必须更新时回到升级提示，可再次下载
	            	customDownLoadDialog.dismiss();
	            	ToastUtils.show(MainActivity.this, "新版本下载失败，请稍后重试");
	            	if (isMustUpdate) {
	            		haveNewVersionCustomDialog.show();
	            	}
	            }
	            
	            
	        });
	}
	
	/**
	 * 检测网络，如果不是用wifi那么提示用户需要消耗流量
	 */
	private void checkNet(){
		
		// Per the existing comments, 1 is wifi and -1 is no network, and the warning text treats 2
		// and 3 as mobile data; any other value does nothing.
		switch(Utils.GetNetype(MainActivity.this)){
		//wifi
		case 1:
			//直接下载apk
			loadNewVersionApk();
			break;
		case 2:
		case 3:
			//警告网络会消耗流量；必须更新时升级提示留在下面，取消后仍回到它
			if (!isMustUpdate) {
				haveNewVersionCustomDialog.dismiss();
			}
			netWarnCustomDialog = new CustomDialog(MainActivity.this, "您当前使用的是2G/3G/4G网络，将会消耗大量流量，是否继续下载新版本？");
			netWarnCustomDialog.show();
			netWarnCustomDialog.setCancelClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					netWarnCustomDialog.dismiss();
				}
			});
			netWarnCustomDialog.setConfrimClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					netWarnCustomDialog.dismiss();
					// Starts the download only after the user accepts the mobile-data warning;
					// cancelling just closes the warning.
					loadNewVersionApk();
					
				}
			});
			
			break;
		case -1:
			//网络不可用
			ToastUtils.show(MainActivity.this, "当前网络状况不可用，请检查是否打开了网络");
			break;
		}
		
	}
}
