// Stand-in for the Baidu map SDK's navigation launcher: the map app is never installed here.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviParaOption para, Context context)
			throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("map app not installed");
	}
}
