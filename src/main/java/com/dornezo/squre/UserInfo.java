/*
 * Applicant record built only by the static parseJson; it has getters and no setters, and missing
 * keys read as 0 or an empty string.
 */
package com.dornezo.squre;

import org.json.JSONException;
import org.json.JSONObject;

// 拼包申请人
public class UserInfo {
	private int id;
	private String avatar;
	private String nickname;
	private String sex;
	private String mobile;

	public int getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * A null json gives an empty user, since PinbaoManageAdapter reads the user without checking.
	 */
	public static UserInfo parseJson(JSONObject json) throws JSONException {
		UserInfo info = new UserInfo();
		// The early return leaves id at 0 and the strings at null, not at empty strings, because
		// the opt readers never run.
		if (json == null) {
			return info;
		}
		info.id = json.optInt("id");
		info.avatar = json.optString("avatar");
		info.nickname = json.optString("nickname");
		info.sex = json.optString("sex");
		info.mobile = json.optString("mobile");
		return info;
	}
}
