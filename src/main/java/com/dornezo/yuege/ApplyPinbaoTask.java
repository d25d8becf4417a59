/*
 * Sends a join request for one pinbao through the server stub, then shows a toast and calls the
 * listener once that call succeeds.
 */
package com.dornezo.yuege;

import android.app.Activity;

import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;

/**
 * 报名拼包任务，成功后通知 listener
 */
public class ApplyPinbaoTask extends ProgressAsyncTask<Void> {

	private IMugeServerStub mStub;
	private int publishId;
	private onSuccessListener listener;

	public ApplyPinbaoTask(Activity context, int publishId, onSuccessListener listener) {
		super(context);
		// The stub is fetched once for each task.
		mStub = MugeServerImpl.getInstance(context);
		this.publishId = publishId;
		this.listener = listener;
	}

	@Override
	public Void onCall() throws Exception {
		mStub.joinPinbao(publishId);
		return null;
	}

	@Override
	public void onSuccess(Void result) throws Exception {
		ToastUtils.show(context, "申请已发送，等待发起人同意");
		// listener must not be null, because it is called without a check.
		listener.onApplySuccess();
	}

	public interface onSuccessListener {
		void onApplySuccess();
	}
}
