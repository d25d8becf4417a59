/*
 * Result of an image upload that parseJson reads: the server's id for the image, 0 when absent,
 * and its address, an empty string when absent.
 */
package com.dornezo.selectpic;

import org.json.JSONException;
import org.json.JSONObject;

// 上传图片的结果：图片id和访问地址
public class UploadPicEntity {
	private int id;
	private String url;

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public static UploadPicEntity parseJson(JSONObject json) throws JSONException {
		UploadPicEntity entity = new UploadPicEntity();
		entity.id = json.optInt("id");
		entity.url = json.optString("url");
		return entity;
	}
}
