/*
 * Holds one user's profile as read from a JSON object and exposes it through getters only.
 * parseJson is the only place the fields are set, and Serializable lets an instance be serialized
 * whole.
 */
package com.dornezo.yuege.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 拼包发起人
public class PinbaoUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String headUrl;
	private String nickname;
	private String sex;
	private boolean vip;
	private int level;
	private String mobile;

	public int getId() {
		return id;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public boolean isVip() {
		return vip;
	}

	public int getLevel() {
		return level;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * A null json gives an empty user, since callers read the user without checking.
	 */
	public static PinbaoUserInfo parseJson(JSONObject json) throws JSONException {
		PinbaoUserInfo info = new PinbaoUserInfo();
		if (json == null) {
			return info;
		}
		// Every key is read with an opt getter, so a missing key yields 0, false or an empty
		// string instead of throwing.
		info.id = json.optInt("id");
		info.headUrl = json.optString("headUrl");
		info.nickname = json.optString("nickname");
		info.sex = json.optString("sex");
		info.vip = json.optBoolean("vip");
		info.level = json.optInt("level");
		info.mobile = json.optString("mobile");
		return info;
	}
}
