/*
 * Builds one comment record from a JSON object and then exposes it read-only through getters. The
 * opt getters turn missing keys into 0 or an empty string.
 */
package com.dornezo.yuege.entity;

import org.json.JSONException;
import org.json.JSONObject;

// 拼包评论
public class RecommendEntity {
	private int user_id;
	private String headUrl;
	private String nickname;
	private String time;
	private String content;
	private String replyContent;

	public int getUser_id() {
		return user_id;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public static RecommendEntity parseJson(JSONObject json) throws JSONException {
		// Expects a non-null json, because the first optInt is called on it directly with no
		// check.
		RecommendEntity entity = new RecommendEntity();
		entity.user_id = json.optInt("user_id");
		entity.headUrl = json.optString("headUrl");
		entity.nickname = json.optString("nickname");
		entity.time = json.optString("time");
		entity.content = json.optString("content");
		entity.replyContent = json.optString("replyContent");
		return entity;
	}
}
