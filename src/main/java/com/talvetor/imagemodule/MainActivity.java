/*
 * Demo screen that, on a button press, loads one remote image into an ImageView and shows each
 * loader callback in a TextView and in the log. The callbacks are wrapped in
 * AsynImageLoaderListener, so they arrive on the main thread, where touching the views is allowed.
 */
package com.talvetor.imagemodule;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.AsynImageLoaderListener;
import com.fedorvlasov.lazylist.IImageLoaderListener;
import com.fedorvlasov.lazylist.ImageLoader;

public class MainActivity extends Activity {

	private ImageView vImageView;
	private TextView vTextView;

	private Button vButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		vImageView = (ImageView) findViewById(R.id.imageView1);
		vTextView = (TextView) findViewById(R.id.textView1);

		vButton = (Button) findViewById(R.id.button1);
		vButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				test();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void test() {

		// The single-argument constructor delivers on the main looper; the inner listener below
		// calls setText directly and depends on that.
		AsynImageLoaderListener listener = new AsynImageLoaderListener(
				new IImageLoaderListener() {

					@Override
					public void onProgress(int loadLength, int allLength) {
						String t = "Progress:" + loadLength + "/" + allLength;
						vTextView.setText(t);
						Log.d("ImageLoaderTest", t);
					}

					@Override
					public void onFinish() {

						String t = "Finish";
						vTextView.setText(t);
						Log.d("ImageLoaderTest", t);
					}

					@Override
					public void onFail(Throwable e) {
						// getMessage may return null, which string concatenation prints as "null".
						String t = "Fail:" + e.getMessage();
						vTextView.setText(t);
						Log.d("ImageLoaderTest", t);
					}

					@Override
					public void onStart() {
						String t = "start";
						vTextView.setText(t);
						Log.d("ImageLoaderTest", t);
					}

					@Override
					public void onReUsed() {
						String t = "reUsed";
						vTextView.setText(t);
						Log.d("ImageLoaderTest", t);
					}
				});

		// Each click builds a fresh wrapper and passes it, with the target view, to the loader
		// that getInstance(this) returns.
		ImageLoader.getInstance(this).displayImageNoScaled(
				"http://img8.zol.com.cn/bbs/upload/1863/1862968.JPG",vImageView,listener);
	}
}
