/*
 * Base activity that, in onCreate, stores a self reference and the shared ImageLoader for
 * subclasses; both fields are null until super.onCreate has run.
 */
package com.dornezo.selectpic;

import android.os.Bundle;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.main.BaseFragmentActivity;

/**
 * 抽象的基类
 */
public abstract class AbsActivity extends BaseFragmentActivity {

	protected AbsActivity mActThis = null;		//此activity的引用
	protected ImageLoader loader;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActThis = this;
		loader = ImageLoader.getInstance(this);
	}
}
