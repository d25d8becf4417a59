/*
 * Carries the signed-in user's profile parsed from a server JSON object. Instances are
 * Serializable so they can be written to disk inside the stored user data. Only the concern and
 * fans counts can be changed after parsing.
 */
package com.dornezo.account.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 登录用户信息，保存在UserData中
public class LoginBackUserInfo implements Serializable {
	/**
	 * Fixed at 1 so Java serialization still accepts stored copies after compatible changes such
	 * as added fields. An incompatible change makes the stored copy unreadable, and
	 * MugeApplication then falls back to empty user data.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String nickname;
	private String sex;
	private String headUrl;
	private int level;
	private int level_value;
	private String mobile;
	private int score;
	private int is_admin;
	private int concernCount;
	private int fansCount;
	private boolean vip;
	private boolean follow;
	private String area;
	private String birthday;
	private String company;
	private String signature;

	public int getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public int getLevel() {
		return level;
	}

	public int getLevel_value() {
		return level_value;
	}

	public String getMobile() {
		return mobile;
	}

	public int getScore() {
		return score;
	}

	public int getIs_admin() {
		return is_admin;
	}

	public int getConcernCount() {
		return concernCount;
	}

	/**
	 * Changes only this in-memory object; nothing is sent to the server from here.
	 */
	public void setConcernCount(int concernCount) {
		this.concernCount = concernCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public boolean isVip() {
		return vip;
	}

	public boolean isFollow() {
		return follow;
	}

	public String getArea() {
		return area;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCompany() {
		return company;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Missing keys never fail: ints default to 0, strings to an empty string and booleans to
	 * false. For example, an absent is_admin reads as 0.
	 */
	public static LoginBackUserInfo parseJson(JSONObject json) throws JSONException {
		LoginBackUserInfo info = new LoginBackUserInfo();
		info.id = json.optInt("id");
		info.nickname = json.optString("nickname");
		info.sex = json.optString("sex");
		info.headUrl = json.optString("headUrl");
		info.level = json.optInt("level");
		info.level_value = json.optInt("level_value");
		info.mobile = json.optString("mobile");
		info.score = json.optInt("score");
		info.is_admin = json.optInt("is_admin");
		info.concernCount = json.optInt("concernCount");
		info.fansCount = json.optInt("fansCount");
		info.vip = json.optBoolean("vip");
		info.follow = json.optBoolean("follow");
		info.area = json.optString("area");
		info.birthday = json.optString("birthday");
		info.company = json.optString("company");
		info.signature = json.optString("signature");
		return info;
	}
}
