/*
 * Holds one points-history entry parsed from server JSON; ScoreHistroyListAdapter displays these.
 */
package com.dornezo.exchange;

import org.json.JSONException;
import org.json.JSONObject;

// 积分记录：来源、增减的积分、时间
public class ScoreEntity {
	private String type;
	private int score;
	private String time;

	public String getType() {
		return type;
	}

	public int getScore() {
		return score;
	}

	public String getTime() {
		return time;
	}

	public static ScoreEntity parseJson(JSONObject json) throws JSONException {
		ScoreEntity entity = new ScoreEntity();
		entity.type = json.optString("type");
		// A missing score gives 0, and missing type or time gives an empty string.
		entity.score = json.optInt("score");
		entity.time = json.optString("time");
		return entity;
	}
}
