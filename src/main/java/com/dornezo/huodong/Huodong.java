/*
 * Holds one event entry parsed from server JSON. HuodongFragment shows its title and image and
 * opens its url in a web page.
 */
package com.dornezo.huodong;

import org.json.JSONException;
import org.json.JSONObject;

// 活动：标题、图片、详情页地址
public class Huodong {
	private String title;
	private String imgUrl;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Absent keys give empty strings.
	 */
	public static Huodong parseJson(JSONObject json) throws JSONException {
		Huodong huodong = new Huodong();
		huodong.title = json.optString("title");
		huodong.imgUrl = json.optString("imgUrl");
		huodong.url = json.optString("url");
		return huodong;
	}
}
