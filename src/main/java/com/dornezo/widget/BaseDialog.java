/*
 * Centered dialog base class with a transparent window background. Its size is kept in pixel
 * fields, set from dp values or screen fractions, and copied into the window attributes on each
 * show. Width defaults to 280 dp and height to none. It also schedules a delayed soft-keyboard
 * toggle on a Timer, which hideInputKeyBoard cancels, and forwards loading show and dismiss
 * requests to an optional handler.
 */
package com.dornezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dornezo.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 基础框
 */
public class BaseDialog extends Dialog {
    /**
     * In dp; init multiplies it by screen density, e.g. 280 at density 2.0 gives 560 px.
     */
    private final int DEFAULT_WIDTH = 280;

    protected Context mContext;

    /**
     * Left null here; when a subclass assigns it, the loading methods call its handleMessage
     * synchronously on the calling thread with what 0 or 1.
     */
    protected Handler mHandler;

    private Timer timer;

    private int width;
    private int height;

    public BaseDialog(Context context) {
        super(context, R.style.baseDialog);
        init(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public BaseDialog(Context context, boolean cancelable,
                      DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        width = (int) (DEFAULT_WIDTH * getDensity(context));
    }

    /**
     * 设置对话框高度,单位 dp
     *
     * @param height
     */
    protected void setHeight(int height) {
        this.height = (int) (height * getDensity(mContext));
    }

    /**
     * 设置高度百分比 范围 0-1
     *
     * @param percent
     */
    protected void setHeight(Double percent) {
        // Fraction of the screen height in pixels, e.g. 0.5 on a 1920 px tall screen gives 960 px.
        this.height = (int) (getDisplayMetrics(mContext).heightPixels * percent);
    }

    /**
     * 设置对话框宽度,单位 dp
     *
     * @param width
     */
    protected void setWidth(int width) {
        this.width = (int) (width * getDensity(mContext));
    }

    /**
     * 设置宽度百分比
     *
     * @param percent
     */
    protected void setWidth(Double percent) {
        this.width = (int) (getDisplayMetrics(mContext).widthPixels * percent);
    }

    private void setStyle() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = window.getAttributes();

        // Only positive sizes replace the window's own values; height stays 0 until a setter runs,
        // so the layout keeps its own height.
        if (this.width > 0)
            params.width = this.width;

        if (this.height > 0)
            params.height = this.height;

        window.setAttributes(params);
    }

    private void setStyle(int animation) {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = window.getAttributes();

        if (this.width > 0)
            params.width = this.width;

        if (this.height > 0)
            params.height = this.height;

        window.setAttributes(params);
    }

    private float getDensity(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm.density;
    }

    private DisplayMetrics getDisplayMetrics(Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics();
    }

    /**
     * Size and style are applied right before showing, so setter calls made earlier take effect on
     * every show; any exception thrown by showing is swallowed.
     */
    @Override
    public void show() {

        setStyle();

        try {
            super.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same as show() but also sets the window animation style, and exceptions from showing are not
     * caught here.
     */
    public void show(int animation) {

        setStyle(animation);

        super.show();
    }

    /**
     * 自动弹出输入键盘,打开输入框时调用
     */
    public void showInputKeyboard() {
        if (timer == null) {
            timer = new Timer();
        }

        // The task runs on the Timer's background thread after 500 ms, giving the dialog time to
        // appear before the keyboard is toggled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    /**
     * 隐藏键盘,关闭activity时调用
     */
    public void hideInputKeyBoard() {
        // Cancelling drops a pending keyboard toggle; the field is nulled because a cancelled
        // Timer cannot schedule again, so showInputKeyboard creates a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m != null) {
            // getCurrentFocus() returns null when no view has focus; the resulting exception is
            // caught and the keyboard is left as it is.
            try {
                m.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {

            }
        }

    }

    /**
     * show loading dialog
     */
    protected void showloadingDialog() {
        Message msg = new Message();
        msg.what = 0;
        if (mHandler != null) {
            mHandler.handleMessage(msg);
        }
    }

    /**
     * dismiss loading dialog
     */
    protected void dismissloadingDialog() {
        Message msg = new Message();
        msg.what = 1;
        if (mHandler != null) {
            mHandler.handleMessage(msg);
        }
    }

}
