/*
 * Describes one redeemable item. Being Serializable lets ExchangeGoodsDetailActivity receive it
 * through the intent's goodsEntity extra.
 */
package com.dornezo.exchange;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 积分兑换商品，score 为兑换所需积分
public class GoodsEntity implements Serializable {
	/**
	 * Kept fixed so a serialized item is still accepted after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String imgUrl;
	private int score;
	private String description;
	private String value;
	private String scope;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getScore() {
		return score;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

	public String getScope() {
		return scope;
	}

	/**
	 * Missing keys give 0 for id and score and empty strings for text. An item without a score
	 * shows 0积分 and passes every user's points check.
	 */
	public static GoodsEntity parseJson(JSONObject json) throws JSONException {
		GoodsEntity goods = new GoodsEntity();
		goods.id = json.optInt("id");
		goods.name = json.optString("name");
		goods.imgUrl = json.optString("imgUrl");
		goods.score = json.optInt("score");
		goods.description = json.optString("description");
		goods.value = json.optString("value");
		goods.scope = json.optString("scope");
		return goods;
	}
}
