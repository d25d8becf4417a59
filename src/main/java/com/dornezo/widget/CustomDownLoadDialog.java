/*
 * Download progress dialog with a bar and a percentage label; touching outside does not close it.
 */
package com.dornezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornezo.R;

/**
 * 自定义下载Dialog
 */
public class CustomDownLoadDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView tv_persent;

    public CustomDownLoadDialog(Context context) {
        super(context, R.style.barcode_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_dialog);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);
        tv_persent = (TextView) findViewById(R.id.tv_persent);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Expects 0 to 100 because the bar's max is 100, e.g. 42 fills the bar 42 percent and shows
     * 42%; call only after onCreate has found the views.
     */
    public void setPersent(int persent) {
        progressBar.setProgress(persent);
        tv_persent.setText(persent + "%");
    }
}
