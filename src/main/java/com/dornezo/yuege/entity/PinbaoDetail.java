/*
 * Holds the details of one entry for passing between screens as a Serializable. parseJson builds
 * it from a server JSONObject and renames keys on the way: comment becomes content, start_time
 * becomes time, mobile becomes tel, map_pos becomes GPS. The join and comment counts come from a
 * nested statInfo object. The look count comes from the size of look_list. parseJson expects
 * statInfo and look_list to be present.
 */
package com.dornezo.yuege.entity;

import com.dornezo.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 拼包信息详情
public class PinbaoDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private String shop_name;
	
	/**
	 * A boxed Integer; parseJson stores -1 when applyStatus is absent.
	 */
	private Integer applyStatus;
	
	/**
	 * status 审核状态
	 */
	private int status;
	
	private int id;
	
	private String target;
	private String tel;
	private List<String> imgUrl;
	
	/**
	 * 付款方式 
	 */
	private String payType;
	private String GPS;
	private List<LookUserInfo> lookUserInfoList;

	
	
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	
	public Integer getApplyStatus() {
		return applyStatus;
	}
	public void setApplyStatus(Integer applyStatus) {
		this.applyStatus = applyStatus;
	}
	public List<LookUserInfo> getLookUserInfo() {
		return lookUserInfoList;
	}
	public void setLookUserInfo(List<LookUserInfo> lookUserInfoList) {
		this.lookUserInfoList = lookUserInfoList;
	}
	public String getGPS() {
		return GPS;
	}
	public void setGPS(String gPS) {
		GPS = gPS;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public List<String> getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(List<String> imgUrl) {
		this.imgUrl = imgUrl;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	private PinbaoUserInfo userInfo;
	private String content;
	private String address; // 位置
	/**
	 * Set from the number of parsed look_list entries, not from a count sent in statInfo.
	 */
	private int lookCount;
	private int joinCount;
	private int commendCount;
	private String time;

	public PinbaoUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(PinbaoUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getLookCount() {
		return lookCount;
	}

	public void setLookCount(int lookCount) {
		this.lookCount = lookCount;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

	public int getCommendCount() {
		return commendCount;
	}

	public void setCommendCount(int commendCount) {
		this.commendCount = commendCount;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Fills a new instance. A JSONException from a look_list element that is not an object
	 * propagates to the caller.
	 */
	public static PinbaoDetail parseJson(JSONObject json) throws JSONException {
		PinbaoDetail p = new PinbaoDetail();
		p.setAddress(json.optString("address"));
		p.setContent(json.optString("comment"));
		p.setPayType(json.optString("pay_type"));
		p.setTime(json.optString("start_time"));
		p.setStatus(json.optInt("status"));
		JSONObject userJson = json.optJSONObject("userInfo");
		// userJson is null when userInfo is absent and is passed on unchanged.
		PinbaoUserInfo userInfo = PinbaoUserInfo.parseJson(userJson);
		p.setUserInfo(userInfo);
		JSONObject statInfo = json.optJSONObject("statInfo");
		// statInfo comes from optJSONObject, so it is null when the key is missing, and this line
		// then throws.
		p.setJoinCount(statInfo.optInt("apply_count"));
		p.setCommendCount(statInfo.optInt("comment_count"));
		p.setId(json.optInt("id"));
		String imgs = json.optString("image_ids");
		List<String> imgList = new ArrayList<String>();
		// Splits only when StringUtils.isNull returns false; otherwise imgUrl is an empty list,
		// not null. For example, "12,34" gives ["12","34"], and "12,34," also gives two entries
		// because String.split drops trailing empty strings.
		if (!(StringUtils.isNull(imgs))) {

			String[] imgArray = imgs.split(",");
			for (int i = 0; i < imgArray.length; i++) {
				imgList.add(imgArray[i]);
			}
		}
		p.setImgUrl(imgList);
		p.setTel(json.optString("mobile"));
		p.setTarget(json.optString("target"));
		p.setGPS(json.optString("map_pos"));
		List<LookUserInfo> luiList = new ArrayList<LookUserInfo>();
		JSONArray lookUserArray = json.optJSONArray("look_list");
		// lookUserArray is null when look_list is missing, so the array is required here.
		for (int i = 0; i < lookUserArray.length(); i++) {
			JSONObject lookUserJson = lookUserArray.getJSONObject(i);
			LookUserInfo lui = new LookUserInfo();
			lui.setUser_id(lookUserJson.optInt("user_id"));
			lui.setUrl(lookUserJson.optString("avatar"));
			luiList.add(lui);
		}
		
		p.setLookUserInfo(luiList);
		p.setLookCount(luiList.size());
		
		// The default -1 lets callers tell an absent applyStatus apart from a real 0.
		p.setApplyStatus(json.optInt("applyStatus", -1));
		p.setShop_name(json.optString("shop_name"));
		return p;
	}
}
