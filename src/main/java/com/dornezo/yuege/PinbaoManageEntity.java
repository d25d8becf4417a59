package com.dornezo.yuege;

import com.dornezo.squre.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PinbaoManageEntity{
	/**
	 * {"apply_id":申请记录id,int
	 * "status"一个整数，取值-1(拒绝)，0（未响应），1（接受）
	 * "userInfo":{user_entity}}
	 */
	private int apply_id;
	private int status;
	private UserInfo userInfo;
	public int getApply_id() {
		return apply_id;
	}
	public void setApply_id(int apply_id) {
		this.apply_id = apply_id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	/**
	 * optInt turns a missing apply_id or status into 0, so a record with no status reads as
	 * unanswered. userJson is null when userInfo is absent or is not an object.
	 */
	public static PinbaoManageEntity parseJson(JSONObject jb) throws JSONException {
		PinbaoManageEntity shareBoxApply=new PinbaoManageEntity();
		shareBoxApply.setApply_id(jb.optInt("apply_id"));
		shareBoxApply.setStatus(jb.optInt("status"));
		JSONObject userJson=jb.optJSONObject("userInfo");
		UserInfo userInfo=UserInfo.parseJson(userJson);
		shareBoxApply.setUserInfo(userInfo);
		return shareBoxApply;
	}
}
