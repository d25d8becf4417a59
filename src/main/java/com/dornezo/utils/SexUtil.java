/*
 * Maps the server's sex values to an icon and converts between those values and the display
 * phrases, in both directions.
 */
package com.dornezo.utils;

import android.widget.ImageView;

import com.dornezo.R;

/**
 * 
 *说明：性别辅助类
 */
public class SexUtil {
	/**
	 * 设置性别图标
	 * @param sex
	 * @param iv
	 */
	public static void setSexIcon(String sex,ImageView iv){
		// Any value other than "男", including null or an unknown string, gets the girl icon.
		if("男".equals(sex)){
			iv.setImageResource(R.drawable.icon_boy);
		}else{
			iv.setImageResource(R.drawable.icon_girl);
		}
	}
	/**
	 * 服务器性别参数与客户端显示文字互相转换
	 * @param sex
	 */
	public static String parseClientSex(String sex){
		// Null or any unmatched value returns an empty string, not null.
		String pSex = "";
		if ("男".equals(sex)) {
			pSex = "我是帅哥";
		} else if ("女".equals(sex)) {
			pSex = "我是美女";
		}else if("我是帅哥".equals(sex)){
			pSex = "男";
		}else if("我是美女".equals(sex)){
			pSex = "女";
		}
		return pSex;
	}

}
