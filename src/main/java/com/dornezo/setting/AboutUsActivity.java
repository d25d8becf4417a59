/*
 * Shows the installed version and rows that open web pages or check for an update, then drives the
 * update flow from the check to the install. Tapping the version row runs CheckVersionTask, whose
 * onSuccess stores the server reply in version and compares version codes to pick a forced dialog,
 * an optional dialog or an up-to-date toast. Confirming a dialog goes through checkNet, which may
 * warn about mobile data, and then to loadNewVersionApk. That method downloads into the cache
 * directory, shows progress and passes the file to AutoInstall only if its signatures match this
 * app. isDownLoading and customDownLoadDialog are shared between the click handler and the
 * download callbacks.
 */
package com.dornezo.setting;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.AutoInstall;
import com.dornezo.utils.DataCleanManager;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;
import com.dornezo.utils.Utils;
import com.dornezo.web.WebViewActivity;
import com.dornezo.widget.CustomDialog;
import com.dornezo.widget.CustomDownLoadDialog;
import com.dornezo.widget.MyActionBar;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AboutUsActivity extends BaseFragmentActivity implements OnClickListener{

	private TextView tv_version;
	private TextView tv_findNewVersion;
	private RelativeLayout rl_checkVersion;
	private RelativeLayout rl_copyright;
	private RelativeLayout rl_contactUs;
	private RelativeLayout rl_help;
	private CustomDialog netWarnCustomDialog;
	private CustomDialog haveNewVersionCustomDialog;

	private FinalHttp finalHttp;

	/**
	 * Last reply from CheckVersionTask; loadNewVersionApk reads its download URL and version name,
	 * so a download can only start after a check has succeeded.
	 */
	private CheckVersion version;
	/**
	 * Built once in init and reused for every download, so showing it again during a download
	 * brings back the same dialog with its current progress.
	 */
	private CustomDownLoadDialog customDownLoadDialog;

	/**
	 * Set true when a download starts and false when it succeeds or fails; while true, tapping the
	 * version row shows the progress dialog again.
	 */
	private boolean isDownLoading = false;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_about_us);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_findNewVersion = (TextView) findViewById(R.id.tv_findNewVersion);
		rl_checkVersion = (RelativeLayout) findViewById(R.id.rl_checkVersion);
		rl_copyright = (RelativeLayout) findViewById(R.id.rl_copyright);
		rl_contactUs = (RelativeLayout) findViewById(R.id.rl_contactUs);
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);

		rl_checkVersion.setOnClickListener(this);
		rl_copyright.setOnClickListener(this);
		rl_contactUs.setOnClickListener(this);
		rl_help.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("关于我们", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		customDownLoadDialog = new CustomDownLoadDialog(mContext);
		// 应用版本
		String versionName = Utils.getVersionName(mContext);
		// For example, a version name of 1.2.0 is displayed as V1.2.0.
		tv_version.setText("V" + versionName);

		finalHttp = new FinalHttp();
	}

	@Override
	public void onClick(View v) {
		if (v == rl_checkVersion) {
			// While a download runs, this row reopens the progress dialog instead of starting
			// another check, so a second parallel download is not started from here.
			if (isDownLoading) {
				customDownLoadDialog.show();
			} else {
				new CheckVersionTask(this).execute();
			}
		} else if (v == rl_copyright) {
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://app.example/m/copyright");
			bundle.putString("title", "版权申明");
			AppUtil.openActivity(mContext, WebViewActivity.class, bundle);
		} else if (v == rl_contactUs) {
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://app.example/m/contactUs");
			bundle.putString("title", "联系我们");
			AppUtil.openActivity(mContext, WebViewActivity.class, bundle);
		} else if (v == rl_help) {
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://app.example/m/help");
			bundle.putString("title", "帮助手册");
			AppUtil.openActivity(mContext, WebViewActivity.class, bundle);
		}
	}

	/**
	 * 
	 * Function : 检查升级弹窗
	 * 
	 * @param isNeedMust
	 *            是否必须更新
	 */
	private void showMustUpdateDialog(boolean isNeedMust) {
		// Forced path: the cancel button is hidden and the dialog cannot be dismissed, so confirm
		// is the only exit, and it leaves the dialog open.
		if (isNeedMust) {
			haveNewVersionCustomDialog = new CustomDialog(mContext, "由于您的版本过低，请升级新版本，才能继续使用本应用");
			haveNewVersionCustomDialog.show();
			haveNewVersionCustomDialog.hideCancelButton();
			haveNewVersionCustomDialog.setCannotDismiss();
			haveNewVersionCustomDialog.setConfrimClick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 检查网络；升级提示不关闭，取消下载后仍在
					checkNet();
				}
			});
		} else {
			haveNewVersionCustomDialog = new CustomDialog(mContext, "检测到新版本，是否需要升级？");
			haveNewVersionCustomDialog.show();

			haveNewVersionCustomDialog.setCancelClick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					haveNewVersionCustomDialog.dismiss();
				}
			});
			haveNewVersionCustomDialog.setConfrimClick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 检查网络
					haveNewVersionCustomDialog.dismiss();
					checkNet();
				}
			});
		}
	}

	private void checkNet() {
		// -1 only shows a toast, 2 and 3 ask before using mobile data, 1 downloads without asking,
		// and any other code does nothing.
		switch (Utils.GetNetype(this)) {
		case -1:
			ToastUtils.show(this, "当前网络状态不可用，请检查是否打开了网络");
			break;
		case 2:
		case 3:
			netWarnCustomDialog = new CustomDialog(this, "您当前使用的是2G/3G/4G网络，将会消耗大量流量，是否继续下载新版本？");
			netWarnCustomDialog.show();
			netWarnCustomDialog.setCancelClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					netWarnCustomDialog.dismiss();
				}
			});
			netWarnCustomDialog.setConfrimClick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					netWarnCustomDialog.dismiss();
					loadNewVersionApk();
				}
			});
			break;
		case 1:
			loadNewVersionApk();
			break;
		default:
			break;
		}
	}

	private void loadNewVersionApk() {
		FinalHttp finalHttp = new FinalHttp();
		// For example, a latest version of 2.1 gives a file named muge2.1.apk in the cache
		// directory, so downloading the same version again reuses the same name.
		final String filePath = DataCleanManager.FileCache(mContext).getAbsolutePath() + "/muge" + version.getLatestVersion() + ".apk";
		// 指定目录
		finalHttp.download(version.getDownloadUrl(), filePath, new AjaxCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
				isDownLoading = true;
				customDownLoadDialog.show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// Cast to float before dividing so integer division does not truncate; for
				// example, 512 of 2048 bytes gives 0.25, which rounds to 25 percent.
				float tmp = (float) current / count;
				int progress = Math.round(tmp * 100);
				customDownLoadDialog.setPersent(progress);
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				isDownLoading = false;
				// The downloaded file is installed only when it passes the signature check;
				// otherwise it is deleted so a rejected package is not left in the cache.
				if (!isSignedLikeThisApp(filePath)) {
					customDownLoadDialog.dismiss();
					new File(filePath).delete();
					ToastUtils.show(mContext, "安装包校验失败，请稍后重试");
					return;
				}
				AutoInstall.setUrl(filePath);
				AutoInstall.install(AboutUsActivity.this);
				customDownLoadDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The next tap checks and downloads again.
				isDownLoading = false;
				customDownLoadDialog.dismiss();
				ToastUtils.show(mContext, "下载失败，请稍后重试");
			}
		});

	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature set equals the installed one; any failed lookup returns
	 * false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores the order of the signatures but still requires the same
			// members on both sides.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * onCall fetches the version info through the server stub, and onSuccess receives the result
	 * and decides which dialog to show.
	 */
	private class CheckVersionTask extends ProgressAsyncTask<CheckVersion> {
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
		public void onSuccess(CheckVersion checkVersion) throws Exception {
			version = checkVersion;
			int currentCode = Utils.getVersionCode(mContext);
			int latestCode = checkVersion.getLatestVersionCode();
			int minCode = checkVersion.getRequiredMinVersionCode();
			// The minimum is checked first, so forced wins when both apply; for example, with min
			// 6 and latest 8, current 5 is forced, 7 gets the optional prompt, and 8 is already up
			// to date.
			if (currentCode < minCode) {
				showMustUpdateDialog(true);
			} else if (currentCode < latestCode) {
				showMustUpdateDialog(false);
			} else {
				ToastUtils.show(mContext, "您已是最新版本！");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}

}
