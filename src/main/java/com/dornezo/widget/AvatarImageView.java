/*
 * Image view that shows a user avatar loaded from a URL through the shared ImageLoader. It can
 * also be made clickable: a tap opens another user's home page, or shows a login prompt toast when
 * not logged in.
 */
package com.dornezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.me.OtherPersonIndexAct;
import com.dornezo.utils.ToastUtils;

/**
 * 展示头像的ImageView
 */
public class AvatarImageView extends ImageView {
    private ImageLoader loader;
    private Context mContext;

    public AvatarImageView(Context context) {
        super(context);
        init(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors route here, so the loader and the context exist before setUrl or setClick
     * run.
     */
    private void init(Context context) {
        loader = ImageLoader.getInstance(context);
        mContext = context;
    }

    public void setUrl(String url) {
        loader.displayImage(url, this);
    }

    /**
     * 点击跳转到他人主页
     *
     * @param userId     他人id
     * @param myId       自己的id
     * @param isLogined  是否登陆
     */
    public void setClick(final int userId, final int myId, final boolean isLogined) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLogined is captured when setClick is called, so a later login needs another
                // setClick call to take effect.
                if (isLogined) {
                    mContext.startActivity(OtherPersonIndexAct.createIntent(mContext, userId));
                } else {
                    ToastUtils.show(mContext, "请先登录");
                }

            }
        });
    }

}
