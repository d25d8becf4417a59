/*
 * Builds the image decorator used for round avatars. The picture is scaled to the mask drawable's
 * intrinsic size, cut by the same mask and blended with an overlay drawable.
 */
package com.dornezo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fedorvlasov.lazylist.ImageDecorator;
import com.dornezo.R;
import com.sky.mpchat.image.BlendImageDecorator;
import com.sky.mpchat.image.MaskImageDecorator;
import com.sky.mpchat.image.QueueImageDecorator;
import com.sky.mpchat.image.ScaleImageDecorator;

/**
 * 
 * 说明：图片处理
 */
public class RoundImageUtil {
	/**
	 * 获得头像遮罩处理decorator
	 * 
	 * @param ctx
	 * @return
	 */
	public static ImageDecorator getHeadPicDecorator(Context ctx) {
		// 首先获得遮罩的宽度(遮罩的大小决定图片的大小)
		Drawable dr = ctx.getResources().getDrawable(R.drawable.head_pic_mask);
		int w = dr.getIntrinsicWidth();
		int h = dr.getIntrinsicHeight();

		// The mask's own width and height set the scale target, so the scaled image and the mask
		// match in size when the mask is applied.
		return new QueueImageDecorator(
				new ScaleImageDecorator(w, h), new MaskImageDecorator(ctx,
						R.drawable.head_pic_mask), new BlendImageDecorator(ctx,
						R.drawable.head_pic_login, true));
	}

}
