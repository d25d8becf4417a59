/*
 * One card transaction that parseJson reads from a server object: content, amount and time string.
 */
package com.dornezo.me;

import org.json.JSONException;
import org.json.JSONObject;

// 会员卡流水：消费内容、金额、时间
public class CardLiushui {
	private String content;
	private double price;
	private String time;

	public String getContent() {
		return content;
	}

	public double getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}

	public static CardLiushui parseJson(JSONObject json) throws JSONException {
		CardLiushui liushui = new CardLiushui();
		liushui.content = json.optString("content");
		// As with Card, the 0 fallback stops a missing price from becoming NaN and showing as
		// "￥NaN".
		liushui.price = json.optDouble("price", 0);
		liushui.time = json.optString("time");
		return liushui;
	}
}
