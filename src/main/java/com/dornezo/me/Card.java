/*
 * Membership card that parseJson reads from a server object: number, balance, name and logo
 * address.
 */
package com.dornezo.me;

import org.json.JSONException;
import org.json.JSONObject;

// 会员卡
public class Card {
	private String num;
	private double money;
	private String name;
	private String logo_url;

	public String getNum() {
		return num;
	}

	public double getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public static Card parseJson(JSONObject json) throws JSONException {
		Card card = new Card();
		card.num = json.optString("num");
		// The explicit 0 fallback makes a missing or unreadable money value read as 0.0; without
		// it optDouble would give NaN.
		card.money = json.optDouble("money", 0);
		card.name = json.optString("name");
		card.logo_url = json.optString("logo_url");
		return card;
	}
}
