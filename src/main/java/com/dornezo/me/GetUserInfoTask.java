/*
 * Background task that loads one user's profile from the server by user id and hands it to a
 * caller-supplied listener. The constructor fetches the server stub, onCall runs the request, and
 * onSuccess forwards the returned LoginBackUserInfo unchanged.
 */
package com.dornezo.me;

import android.app.Activity;

import com.dornezo.account.entity.LoginBackUserInfo;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;

/**
 * 获得用户信息task
 * 
 *
 */
public class GetUserInfoTask extends ProgressAsyncTask<LoginBackUserInfo> {

	private IMugeServerStub mStub;
	private int user_id;
	private OnTaskFinishListener taskFinish;

	public GetUserInfoTask(Activity context, int user_id, OnTaskFinishListener taskFinish) {
		super(context);
		this.user_id = user_id;
		mStub = MugeServerImpl.getInstance(context);
		this.taskFinish = taskFinish;
	}

	@Override
	public LoginBackUserInfo onCall() throws Exception {
		return mStub.getPersonInfo(this.user_id);
	}

	@Override
	public void onSuccess(LoginBackUserInfo result) throws Exception {
		taskFinish.onTaskFinish(result);
	}

	/**
	 * Callback invoked from onSuccess with the fetched user info.
	 */
	public static interface OnTaskFinishListener {

		public void onTaskFinish(LoginBackUserInfo userInfo);
	}
}
