/*
 * Holds one exchange record parsed from server JSON; it is read-only once built.
 */
package com.dornezo.exchange;

import org.json.JSONException;
import org.json.JSONObject;

// 兑换记录，status: 0 待领取, 1 已领取
public class ExchangeHistoryEntity {
	private String goods_name;
	private int goods_id;
	private long valid_date;
	private int status;
	private String code_url;

	public String getGoods_name() {
		return goods_name;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public long getValid_date() {
		return valid_date;
	}

	public int getStatus() {
		return status;
	}

	public String getCode_url() {
		return code_url;
	}

	public static ExchangeHistoryEntity parseJson(JSONObject json) throws JSONException {
		ExchangeHistoryEntity entity = new ExchangeHistoryEntity();
		entity.goods_name = json.optString("goods_name");
		entity.goods_id = json.optInt("goods_id");
		// Read with opt getters like the other fields, so a missing valid_date gives 0. A missing
		// status also gives 0, the first status in the class comment.
		entity.valid_date = json.optLong("valid_date");
		entity.status = json.optInt("status");
		entity.code_url = json.optString("code_url");
		return entity;
	}
}
