/*
 * A serializable KTV shop record that only parseJson fills, from one JSON object.
 */
package com.dornezo.yuege.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// KTV门店，map_pos 为 "lat,lng"
public class KTV implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String address;
	private String icon;
	private String map_pos;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getIcon() {
		return icon;
	}

	public String getMap_pos() {
		return map_pos;
	}

	public static KTV parseJson(JSONObject json) throws JSONException {
		KTV ktv = new KTV();
		// A missing or non-numeric id becomes 0, and the string fields become "" when their keys
		// are missing.
		ktv.id = json.optInt("id");
		ktv.name = json.optString("name");
		ktv.address = json.optString("address");
		ktv.icon = json.optString("icon");
		ktv.map_pos = json.optString("map_pos");
		return ktv;
	}
}
