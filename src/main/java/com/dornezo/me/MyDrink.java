/*
 * Stored-drink record filled only by parseJson; it implements Serializable, so the whole object
 * can be put into an Intent or Bundle as one extra. The dates, content, shop, box and remark stay
 * as strings from the server, while get_time is kept as a long.
 */
package com.dornezo.me;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 存酒记录，status: 0 可领取, 1 已领取, 2 已过期, 3 待取
public class MyDrink implements Serializable {
	/**
	 * Leave this at 1L unless the fields change incompatibly; a mismatch between writer and reader
	 * makes deserialization fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int status;
	private String start_date;
	private String end_date;
	private String content;
	private String shop_name;
	private String box_num;
	private long get_time;
	private String remark;

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public String getContent() {
		return content;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getBox_num() {
		return box_num;
	}

	public long getGet_time() {
		return get_time;
	}

	public String getRemark() {
		return remark;
	}

	public static MyDrink parseJson(JSONObject json) throws JSONException {
		MyDrink drink = new MyDrink();
		drink.id = json.optInt("id");
		// A missing status reads as 0, which the header comment maps to 可领取.
		drink.status = json.optInt("status");
		drink.start_date = json.optString("start_date");
		drink.end_date = json.optString("end_date");
		drink.content = json.optString("content");
		drink.shop_name = json.optString("shop_name");
		drink.box_num = json.optString("box_num");
		// get_time is read with optLong and stays 0 when the key is absent, unlike the date
		// fields, which are strings.
		drink.get_time = json.optLong("get_time");
		drink.remark = json.optString("remark");
		return drink;
	}
}
