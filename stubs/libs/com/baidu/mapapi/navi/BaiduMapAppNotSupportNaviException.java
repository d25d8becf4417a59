// Stand-in for the Baidu map SDK's error: the map app that navigates is missing.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
