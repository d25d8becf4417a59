/*
 * A pinbao list entry built only through parseJson: ids, status and counts as ints, text fields as
 * strings, the poster's info through PinbaoUserInfo.parseJson, and the images as a list of URLs.
 * Getters expose each field, and no setter exists.
 */
package com.dornezo.yuege.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 拼包列表项，status 0 进行中
public class Pinbao {
	private int id;
	private int status;
	private PinbaoUserInfo userInfo;
	private String address;
	private String time;
	private String payType;
	private String target;
	private String content;
	private String map_pos;
	private String mobile;
	private int lookCount;
	private int joinCount;
	private int commendCount;
	private List<String> imgUrl;

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public PinbaoUserInfo getUserInfo() {
		return userInfo;
	}

	public String getAddress() {
		return address;
	}

	public String getTime() {
		return time;
	}

	public String getPayType() {
		return payType;
	}

	public String getTarget() {
		return target;
	}

	public String getContent() {
		return content;
	}

	public String getMap_pos() {
		return map_pos;
	}

	public String getMobile() {
		return mobile;
	}

	public int getLookCount() {
		return lookCount;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public int getCommendCount() {
		return commendCount;
	}

	public List<String> getImgUrl() {
		return imgUrl;
	}

	public static Pinbao parseJson(JSONObject json) throws JSONException {
		Pinbao p = new Pinbao();
		p.id = json.optInt("id");
		// A missing or non-numeric status reads as 0.
		p.status = json.optInt("status");
		// optJSONObject returns null when userInfo is missing or is not an object, and that null
		// is passed on as it is.
		p.userInfo = PinbaoUserInfo.parseJson(json.optJSONObject("userInfo"));
		p.address = json.optString("address");
		p.time = json.optString("time");
		p.payType = json.optString("payType");
		p.target = json.optString("target");
		p.content = json.optString("content");
		p.map_pos = json.optString("map_pos");
		p.mobile = json.optString("mobile");
		// Counts default to 0 when their keys are missing.
		p.lookCount = json.optInt("lookCount");
		p.joinCount = json.optInt("joinCount");
		p.commendCount = json.optInt("commendCount");
		p.imgUrl = new ArrayList<String>();
		// imgUrl is always a list, and it is empty when the key is missing.
		JSONArray imgs = json.optJSONArray("imgUrl");
		for (int i = 0; imgs != null && i < imgs.length(); i++) {
			p.imgUrl.add(imgs.optString(i));
		}
		return p;
	}
}
