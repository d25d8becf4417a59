/*
 * Holds a room's details: owner profile, pictures, address, date, pay type, counts, looker avatars
 * and recommended entries. parseEntity fills a fresh instance from a JSONObject, reading a string
 * from each element of two arrays and parsing a third array into RecommendEntity objects. A
 * JSONException stops the parse, but the entity built so far is still returned.
 */
package com.dornezo.yuege.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinbaoDetailsEntity {
    	
	/**
	 * Defaults to false and keeps that value when parsing stops before the final step.
	 */
	private boolean isJoin;
	
	
	public boolean isJoin() {
		return isJoin;
	}
	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}
	public int getRoomOwnerLevel() {
		return roomOwnerLevel;
	}
	public void setRoomOwnerLevel(int roomOwnerLevel) {
		this.roomOwnerLevel = roomOwnerLevel;
	}
	public int getRoomOwnerIsVip() {
		return roomOwnerIsVip;
	}
	public void setRoomOwnerIsVip(int roomOwnerIsVip) {
		this.roomOwnerIsVip = roomOwnerIsVip;
	}
	public String getRoomOwnerSex() {
		return roomOwnerSex;
	}
	public void setRoomOwnerSex(String roomOwnerSex) {
		this.roomOwnerSex = roomOwnerSex;
	}
	public List<String> getRoomPic() {
		return roomPic;
	}
	public void setRoomPic(List<String> roomPic) {
		this.roomPic = roomPic;
	}
	public String getRoomOwnerHead() {
		return roomOwnerHead;
	}
	public void setRoomOwnerHead(String roomOwnerHead) {
		this.roomOwnerHead = roomOwnerHead;
	}
	public String getRoomOwnerNickname() {
		return roomOwnerNickname;
	}
	public void setRoomOwnerNickname(String roomOwnerNickname) {
		this.roomOwnerNickname = roomOwnerNickname;
	}
	public String getRoomAddress() {
		return roomAddress;
	}
	public void setRoomAddress(String roomAddress) {
		this.roomAddress = roomAddress;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getJoin_count() {
		return join_count;
	}
	public void setJoin_count(int join_count) {
		this.join_count = join_count;
	}
	public int getLook_count() {
		return look_count;
	}
	public void setLook_count(int look_count) {
		this.look_count = look_count;
	}
	public List<String> getLookerHead() {
		return lookerHead;
	}
	public void setLookerHead(List<String> lookerHead) {
		this.lookerHead = lookerHead;
	}
	public List<RecommendEntity> getRecommendList() {
		return recommendList;
	}
	public void setRecommendList(List<RecommendEntity> recommendList) {
		this.recommendList = recommendList;
	}
	private List<String> roomPic;
    private String roomOwnerHead;
    private String roomOwnerNickname;
    private String roomOwnerSex;
    private int roomOwnerIsVip;
    private int roomOwnerLevel;
    private String roomAddress;
    private String date;
    private String payType;
    private String content;
	private int join_count;
	private int look_count;
	private List<String> lookerHead;
	private List<RecommendEntity> recommendList;
	
	/**
	 * Does not read or change the receiver's fields; it returns a new object, so any instance can
	 * be used to call it.
	 */
	public PinbaoDetailsEntity parseEntity(JSONObject json){
		PinbaoDetailsEntity entity = new PinbaoDetailsEntity();
		try {
			entity.setRoomOwnerHead(json.optString(""));
			entity.setRoomOwnerNickname(json.optString(""));
			entity.setRoomOwnerSex(json.optString(""));
			entity.setRoomOwnerIsVip(json.optInt(""));
			entity.setRoomOwnerLevel(json.optInt(""));
			entity.setDate(json.optString(""));
			entity.setContent(json.optString(""));
			entity.setJoin_count(json.optInt(""));
			entity.setLook_count(json.optInt(""));
			entity.setPayType(json.optString(""));
			entity.setRoomAddress(json.optString(""));
			// Each picture array element must be an object; one string is taken from each, and a
			// non-object element throws a JSONException.
			List<String> roomPics = new ArrayList<String>();
			JSONArray roomPicArray = json.optJSONArray("");
			for(int i = 0; i < roomPicArray.length(); i++){
				roomPics.add(roomPicArray.getJSONObject(i).optString(""));
			}
			entity.setRoomPic(roomPics);
			List<String> lookerHead  = new ArrayList<String>();
			JSONArray lookerHeadArray = json.optJSONArray("");
			for(int i = 0; i < lookerHeadArray.length(); i++){
				lookerHead.add(lookerHeadArray.getJSONObject(i).optString(""));
			}
			entity.setLookerHead(lookerHead);
			List<RecommendEntity> recommends = new ArrayList<RecommendEntity>();
			JSONArray recommendsArray = json.optJSONArray("");
			for(int i = 0; i < recommendsArray.length(); i++){
				JSONObject recommend = recommendsArray.getJSONObject(i);
				// A JSONException thrown here ends the loop, and recommendList and isJoin keep
				// their defaults.
				RecommendEntity recommendEntity = RecommendEntity.parseJson(recommend);
				
				recommends.add(recommendEntity);
			}
			entity.setRecommendList(recommends);
			// Set last, so any earlier exception leaves it false.
			entity.setJoin(json.optBoolean(""));
		} catch (JSONException e) {
			
			// Swallows the exception after logging it. Fields assigned before the failure keep
			// their values; the rest stay null, 0 or false. For example, a failure in the looker
			// loop leaves roomPic set but lookerHead and recommendList null.
			e.printStackTrace();
		}
		return entity;
	}
}
