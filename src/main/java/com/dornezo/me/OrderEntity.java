/*
 * Box-booking record filled by parseJson from a server object. status is the only field with a
 * setter, so code holding an order can change its state after parsing, for example to -1, without
 * parsing again.
 */
package com.dornezo.me;

import org.json.JSONException;
import org.json.JSONObject;

// 订包房记录，status: 0 待确认, 1 已确认, -1 已取消
public class OrderEntity {
	private int id;
	private int shopId;
	private String shop_name;
	private long start_time;
	private String box_type;
	private String name;
	private String phone;
	private int status;
	private String remark;

	public int getId() {
		return id;
	}

	public int getShopId() {
		return shopId;
	}

	public String getShop_name() {
		return shop_name;
	}

	public long getStart_time() {
		return start_time;
	}

	public String getBox_type() {
		return box_type;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public static OrderEntity parseJson(JSONObject json) throws JSONException {
		OrderEntity order = new OrderEntity();
		order.id = json.optInt("id");
		// This key is camel case (shopId) while the others use underscores; it must match the
		// server's key exactly, or the id silently becomes 0.
		order.shopId = json.optInt("shopId");
		order.shop_name = json.optString("shop_name");
		// start_time is read as a long and is 0 when absent.
		order.start_time = json.optLong("start_time");
		order.box_type = json.optString("box_type");
		order.name = json.optString("name");
		order.phone = json.optString("phone");
		// A missing status reads as 0, which the header comment maps to 待确认.
		order.status = json.optInt("status");
		order.remark = json.optString("remark");
		return order;
	}
}
