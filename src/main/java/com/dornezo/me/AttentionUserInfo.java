/*
 * User in a follow, fan or watcher list; the fields have getters but no setters, so the static
 * parseJson factory is the only way to fill them.
 */
package com.dornezo.me;

import org.json.JSONException;
import org.json.JSONObject;

// 关注、粉丝、围观列表中的用户
public class AttentionUserInfo {
	private int id;
	private String avatar;
	private String nickname;
	private String sex;
	private int level;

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

	public int getLevel() {
		return level;
	}

	/**
	 * Every field uses an opt reader, so a missing key gives 0 or an empty string instead of a
	 * JSONException.
	 */
	public static AttentionUserInfo parseJson(JSONObject json) throws JSONException {
		AttentionUserInfo info = new AttentionUserInfo();
		info.id = json.optInt("id");
		info.avatar = json.optString("avatar");
		info.nickname = json.optString("nickname");
		info.sex = json.optString("sex");
		info.level = json.optInt("level");
		return info;
	}
}
