/*
 * A read-only shop record that only parseJson builds from a JSON object; each field has a getter
 * and none has a setter.
 */
package com.dornezo.yuege;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 门店详情，map_pos 为 "lat,lng"
public class ShopDetail {
	private String name;
	private String address;
	private String tel;
	private String map_pos;
	private String description1;
	private String description2;
	private String description3;
	private List<String> imgUrls;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getMap_pos() {
		return map_pos;
	}

	public String getDescription1() {
		return description1;
	}

	public String getDescription2() {
		return description2;
	}

	public String getDescription3() {
		return description3;
	}

	public List<String> getImgUrls() {
		return imgUrls;
	}

	public static ShopDetail parseJson(JSONObject json) throws JSONException {
		ShopDetail shop = new ShopDetail();
		// optString gives "" for a missing key and "null" for a JSON null, so these fields are
		// never null.
		shop.name = json.optString("name");
		shop.address = json.optString("address");
		shop.tel = json.optString("tel");
		shop.map_pos = json.optString("map_pos");
		shop.description1 = json.optString("description1");
		shop.description2 = json.optString("description2");
		shop.description3 = json.optString("description3");
		shop.imgUrls = new ArrayList<String>();
		// A missing or non-array imgUrls leaves an empty list, never null.
		JSONArray imgs = json.optJSONArray("imgUrls");
		for (int i = 0; imgs != null && i < imgs.length(); i++) {
			// Each element becomes text, and non-string entries are converted to their string
			// form.
			shop.imgUrls.add(imgs.optString(i));
		}
		return shop;
	}
}
