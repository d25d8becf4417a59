/*
 * Runs the subclass's onCall() off the UI thread while optionally showing a spinner dialog, then
 * passes the result to onSuccess() on the UI thread. If onCall() throws, doInBackground catches
 * it, sets isException and posts the exception through a Handler, so onException() runs on the
 * thread that built the task and onSuccess() is skipped. Exceptions thrown by onSuccess() and
 * cancellation also go to onException(). That method dismisses the dialog and shows a toast unless
 * the error is a LoginTokenErrorException. For that exception it instead opens the login screen
 * when needGoLogin is set. Cancelling the dialog cancels the task.
 */
package com.dornezo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dornezo.R;
import com.dornezo.account.LoginActivity;
import com.dornezo.server.exception.LoginTokenErrorException;
import com.dornezo.server.exception.OperationFailedException;

/**
 * <p/>
 * 说明：带对话框的AsyncTask
 */
public abstract class ProgressAsyncTask<E> extends AsyncTask<Void, Void, E> {
    // context
    protected Activity context;
    // 是否显示对话框的参数
    private boolean showDialog = true;
    // 是否显示 Toast 的参数
    private boolean showToast = true;
    // 如果用户登录过期，并且此类执行,则转到登录页面
    private boolean needGoLogin;
    // 对话框控件
    private AlertDialog dialog;
    // 错误标志
    private boolean isException = false;

    /**
     * 带参构造函数，默认显示对话框
     *
     * @param context activity
     */
    public ProgressAsyncTask(Activity context) {
        this.context = context;
        initDialog();
    }

    /**
     * 带参构造函数
     *
     * @param context    activity
     * @param showDialog 是否显示进度条
     */
    public ProgressAsyncTask(Activity context, boolean showDialog) {
        this.showDialog = showDialog;
        this.context = context;
        initDialog();
    }

    /**
     * 带参构造函数
     *
     * @param context    activity
     * @param showDialog 是否显示进度条
     * @param showToast  是否显示提示
     */
    public ProgressAsyncTask(Activity context, boolean showDialog,
                             boolean showToast) {
        this.showDialog = showDialog;
        this.showToast = showToast;
        this.context = context;
        initDialog();
    }

    /**
     * 构造函数
     *
     * @param context       activity
     * @param showDialog    是否显示进度条
     * @param showToast     是否显示提示
     * @param isNeedGoLogin 如果用户登录过期，并且此类执行,则转到登录页面
     */
    public ProgressAsyncTask(Activity context, boolean showDialog,
                             boolean showToast, boolean isNeedGoLogin) {
        this.showDialog = showDialog;
        this.showToast = showToast;
        this.context = context;
        this.needGoLogin = isNeedGoLogin;
        initDialog();
    }

    /**
     * 初始化dialog
     */
    private void initDialog() {
        // Every constructor calls this, so the dialog exists even when showDialog is false; the
        // other methods touch it only when showDialog is true.
        dialog = new AlertDialog.Builder(context).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) interrupts the background thread if it is running, and AsyncTask
                // then calls onCancelled() instead of onPostExecute(), which reports an
                // OperationFailedException.
                cancel(true);
            }
        });
        // Tapping outside does not close the dialog. A cancel by the back key still reaches the
        // listener above and cancels the task.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.show();
            } catch (Exception ex) {
                // 防止Activity销毁后调用show方法抛异常
            }
            // The spinner layout replaces the window content after show(), because AlertDialog
            // sets up its own layout the first time it is shown.
            dialog.getWindow().setContentView(
                    R.layout.spinner_progress_bar_dialog);
        }
    }

    @Override
    protected void onPostExecute(E result) {
        super.onPostExecute(result);
        if (showDialog) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                // 防止Activity销毁后调用关闭对话框方法抛异常
            }
        }
        try {
            // isException is set in doInBackground. When it is true the failure was already posted
            // to the handler, so onSuccess is skipped rather than given the null result.
            if (!isException) {
                onSuccess(result);
            }
        } catch (Exception e) {
            // Exceptions thrown while onSuccess updates the UI take the same path as background
            // failures.
            onException(e);
        }
    }

    @Override
    protected E doInBackground(Void... params) {
        E result = null;
        try {
            // Cleared before each call so that onPostExecute's check reflects only this run.
            isException = false;
            result = onCall();
        } catch (Exception e) {
            e.printStackTrace();
            isException = true;
            // The what value 1 is not read by handleMessage. Only the exception in obj matters,
            // and it is handled on the handler's thread, not the worker thread.
            handler.sendMessage(handler.obtainMessage(1, e));
        }
        return result;
    }

    /**
     * 后台运行时调用
     *
     * @throws Exception
     */
    public abstract E onCall() throws Exception;

    /**
     * 后台运行成功后，调用(此处执行更新UI动作)
     *
     * @param result 请求网络得到的结果
     * @throws Exception
     */
    public abstract void onSuccess(E result) throws Exception;

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // 任务被取消时按操作失败异常处理
        onException(new OperationFailedException(""));
    }

    /**
     * 处理主线程过程中出现的异常
     *
     * @throws RuntimeException
     */
    protected void onException(Exception e) throws RuntimeException {
        e.printStackTrace();
        if (showDialog) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                // 防止Activity销毁后调用关闭对话框方法抛异常
            }
        }
        // 如果需要显示 Toast，并且非Token错误异常
        if (showToast && !(e instanceof LoginTokenErrorException)) {
            // ToastUtils.show ignores a null or empty message, so an exception without a formatted
            // message produces no toast.
            ToastUtils.show(context, ExceptionUtils.formatExceptionMessage(e));
        }
        // 如果是身份过期引起的异常且此类需要跳转，则执行登录页面跳转代码
        if (e instanceof LoginTokenErrorException && needGoLogin) {
            context.startActivity(LoginActivity.createIntent(context));
        }
    }

    // handler
    private Handler handler = new Handler() {

        /**
         * 接收异常内容
         */
        @Override
        public void handleMessage(Message msg) {
            // The cast holds because doInBackground is the only code that posts to this handler,
            // and it always sends an Exception.
            Exception e = (Exception) msg.obj;
            onException(e);
        }
    };

}
