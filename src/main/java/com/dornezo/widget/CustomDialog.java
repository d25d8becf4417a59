/*
 * Confirmation dialog with a content text and with cancel and confirm buttons whose click handlers
 * the caller supplies. The content text is given at construction and applied in onCreate.
 */
package com.dornezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dornezo.R;

/**
 * 自定义Dialog
 */
public class CustomDialog extends Dialog {
    private TextView tv_cancel;
    private TextView tv_comfirn;

    private View.OnClickListener cancelClickListener;
    private View.OnClickListener confirmClickListener;
    private TextView tv_content;
    private String title;

    public CustomDialog(Context context, String title) {
        super(context, R.style.barcode_dialog);
        this.title = title;
    }

    /**
     * All view lookups happen here, so setTitleText, hideCancelButton and the click setters work
     * only after show has created the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        setCanceledOnTouchOutside(false);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_comfirn = (TextView) findViewById(R.id.tv_comfirn);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(title);

    }

    public void setTitleText(String text) {
        tv_content.setText(text);
    }

    /**
     * Unlike setCanceledOnTouchOutside, this also stops the back key from cancelling the dialog.
     */
    public void setCannotDismiss() {
        setCancelable(false);
    }

    public void hideCancelButton() {
        tv_cancel.setVisibility(View.GONE);
    }

    /**
     * Nothing here dismisses the dialog on click, so the listener must dismiss it itself if the
     * dialog should close.
     */
    public void setCancelClick(View.OnClickListener canccelClickListener) {
        this.cancelClickListener = canccelClickListener;
        tv_cancel.setOnClickListener(canccelClickListener);
    }

    public void setConfrimClick(View.OnClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
        tv_comfirn.setOnClickListener(confirmClickListener);
    }


}
