/*
 * Dialog showing a barcode image loaded from a URL into its layout's image view; touching outside
 * does not close it.
 */
package com.dornezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;

/**
 * 条形码Dialog
 */
public class CustomBarcodeDialog extends Dialog {
    private Context context;
    private ImageView iv_barcode;

    public CustomBarcodeDialog(Context context) {
        super(context, R.style.barcode_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_dialog);
        iv_barcode = (ImageView) findViewById(R.id.iv_barcode);

        setCanceledOnTouchOutside(false);
    }

    /**
     * iv_barcode is assigned in onCreate, so call this only after the dialog has been shown.
     */
    public void setUrl(String barcodeUrl) {
        ImageLoader.getInstance(context).displayImage(barcodeUrl, iv_barcode);
    }
}
