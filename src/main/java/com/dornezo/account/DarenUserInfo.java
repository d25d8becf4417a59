/*
 * Holds one recommended user's profile as read from a server JSON object. Only the follow flag can
 * change afterwards, so a follow toggle can update the item that is already shown.
 */
package com.dornezo.account;

import org.json.JSONException;
import org.json.JSONObject;

// 推荐达人
public class DarenUserInfo {
	private int id;
	private String nickname;
	private String sex;
	private String signature;
	private String avatar;
	private boolean follow;

	public int getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public String getAvatar() {
		return avatar;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	/**
	 * Every field uses an opt getter, so a missing key gives 0, an empty string or false instead
	 * of an exception.
	 */
	public static DarenUserInfo parseJson(JSONObject json) throws JSONException {
		DarenUserInfo info = new DarenUserInfo();
		info.id = json.optInt("id");
		info.nickname = json.optString("nickname");
		info.sex = json.optString("sex");
		info.signature = json.optString("signature");
		info.avatar = json.optString("avatar");
		info.follow = json.optBoolean("follow");
		return info;
	}
}
