/*
 * Message record built only through the static parseJson; the fields are private with getters
 * only, and missing keys read as 0 or an empty string.
 */
package com.dornezo.me;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * type: 1 拼包, 2 有人报名拼包, 3 打招呼, 4 运营活动(to_url), 5 私信; to_id is the id the type
 * points to.
 */
public class Message {
	private int to_id;
	private int type;
	private String to_url;
	private String nickname;
	private String avatar;
	private String content;
	private String time;

	public int getTo_id() {
		return to_id;
	}

	public int getType() {
		return type;
	}

	public String getTo_url() {
		return to_url;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public static Message parseJson(JSONObject json) throws JSONException {
		Message message = new Message();
		// A missing to_id or type reads as 0, which lies outside the types 1 to 5 listed above, so
		// MessageAdapter hides the arrow for such a row.
		message.to_id = json.optInt("to_id");
		message.type = json.optInt("type");
		message.to_url = json.optString("to_url");
		message.nickname = json.optString("nickname");
		message.avatar = json.optString("avatar");
		message.content = json.optString("content");
		message.time = json.optString("time");
		return message;
	}
}
