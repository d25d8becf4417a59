/*
 * Implements the app's server API as one cached instance that turns each call into a key/value
 * map, posts it through a single IServerClient and converts the JSON reply into entity objects.
 * Most methods follow the same path: build the map, call client.postRequest with a fixed endpoint
 * and a flag, pass the reply to checkCode, then read its "result" field, plus "page" for paged
 * calls. The client also holds the session state shared across calls. login and improveInfo store
 * the access token on it, login and getPersonInfo store user info, and the getters near the top
 * read that state back.
 */
package com.dornezo.server.moduleImpl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.dornezo.account.DarenUserInfo;
import com.dornezo.account.entity.LoginBackUserInfo;
import com.dornezo.application.MugeApplication;
import com.dornezo.exchange.ExchangeHistoryEntity;
import com.dornezo.exchange.GoodsEntity;
import com.dornezo.exchange.ScoreEntity;
import com.dornezo.huodong.Huodong;
import com.dornezo.main.PageItemResult;
import com.dornezo.me.AttentionUserInfo;
import com.dornezo.me.Card;
import com.dornezo.me.CardLiushui;
import com.dornezo.me.Message;
import com.dornezo.me.MyDrink;
import com.dornezo.me.OrderEntity;
import com.dornezo.selectpic.UploadPicEntity;
import com.dornezo.server.exception.OperationFailedException;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.module.IServerClient;
import com.dornezo.setting.CheckVersion;
import com.dornezo.setting.UserSetting;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.Utils;
import com.dornezo.yuege.PinbaoManageEntity;
import com.dornezo.yuege.ShopDetail;
import com.dornezo.yuege.entity.KTV;
import com.dornezo.yuege.entity.Pinbao;
import com.dornezo.yuege.entity.PinbaoDetail;
import com.dornezo.yuege.entity.RecommendEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-call state of its own; every piece of session data lives in client, so all methods
 * see the same token and user info.
 */
public class MugeServerImpl implements IMugeServerStub {
	
	/**
	 * Created lazily by getInstance and never replaced afterwards, so the client, and the Activity
	 * it was built with, come from the first caller.
	 */
	private static MugeServerImpl impl = null;
	private IServerClient client;

	/**
	 * Only the first call uses context; every later call returns the cached instance and ignores
	 * the Activity it passes.
	 */
	public static MugeServerImpl getInstance(Activity context) {
		if (impl == null) {
			impl = new MugeServerImpl(context);
		}
		return impl;
	}

	private MugeServerImpl(Activity context) {

		// Built once here and shared by every method of the instance; all requests and all session
		// reads and writes go through it.
		client = new ServerClientImpl(context);
	}

	@Override
	public String getAuthorization() {
		// Returns whatever token login or improveInfo last stored through
		// client.setAuthentication.
		return client.getAuthentication();
	}

	@Override
	public boolean isLogined() {
		return client.isLogined();
	}

	@Override
	public LoginBackUserInfo getUserDate() {
		// Reads the user info held by the client; getPinbaoHistory depends on this returning a
		// non-null object with an id.
		return client.getUserInfo();
	}

	@Override
	public void setUserInfo(LoginBackUserInfo info)
			throws FileNotFoundException, IOException {
		client.setUserInfo(info);
	}

	@Override
	public void setAuthorization(String authorization) {

	}

	@Override
	public void setUserInfo2(LoginBackUserInfo info)
			throws FileNotFoundException, IOException {
		client.setUserInfo2(info);
	}

	@Override
	public void login(String mobile, String password, Context context)
			throws JSONException, OperationFailedException,
			IOException {
		// The password goes into the map only as the output of StringUtils.strToMD5, never in the
		// form the caller passed; resetPassword and improveInfo do the same.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("password", StringUtils.strToMD5(password));
		map.put("mobile", mobile);
		// mobile_info is nested as a JSONObject inside the otherwise flat map, carrying OS name,
		// OS release, device number and push registration id.
		JSONObject mobile_info = new JSONObject();

		mobile_info.put("system", "android");
		mobile_info.put("version", Build.VERSION.RELEASE);
		mobile_info.put("device_num", Utils.getImei(context));
		// Both casts require context to be an Activity whose Application is a MugeApplication; any
		// other Context throws ClassCastException before a request is sent.
		mobile_info.put("push_id",
				((MugeApplication) ((Activity) context).getApplication())
						.getRegistrationID());
		map.put("mobile_info", mobile_info);

		JSONObject back = client.postRequest("https://api.server.example/api/login", map, false);
		// checkCode runs before anything is stored, so a refused login leaves the client's token
		// and user info as they were.
		this.checkCode(back);

		// getJSONObject, unlike the opt methods used elsewhere, throws JSONException when result
		// or userInfo is missing, so such a reply aborts before the token is stored.
		JSONObject json = back.getJSONObject("result");
		JSONObject userInfo = json.getJSONObject("userInfo");

		// The token is read from the key accessToken here, while improveInfo reads access_token
		// from its own reply.
		client.setAuthentication(json.optString("accessToken"));
		LoginBackUserInfo info = LoginBackUserInfo.parseJson(userInfo);
		client.setUserInfo(info);
		// Called only after both the token and the parsed user info have been set on the client.
		client.storeUserData();
	}

	/**
	 * Shared reply check used by nearly every request: {"status":false,"message":"x"} throws
	 * OperationFailedException with message x, while {"status":true} returns without effect.
	 */
	public void checkCode(JSONObject json) throws OperationFailedException {
		// optBoolean yields false when status is missing or not a boolean value, so a reply
		// without status counts as a failure.
		boolean status = json.optBoolean("status");
		if (!status) {
			throw new OperationFailedException(json.optString("message"));
		}
	}

	@Override
	public PageItemResult<Pinbao> getShareBoxList(String provider,
			String start_date, String inviter, int pageNo, String city) throws JSONException,
			OperationFailedException, IOException {
		// Each filter is added only when StringUtils.isNull rejects it, so an omitted filter
		// becomes an absent key, not a null value; currentPage is always sent.
		Map<String, Object> map = new HashMap<String, Object>();
		if (!StringUtils.isNull(start_date)) {
			map.put("start_date", start_date);
		}
		if (!StringUtils.isNull(inviter)) {
			// The inviter argument goes out under require_sex, and provider under send_sex.
			map.put("require_sex", inviter);
		}
		if (!StringUtils.isNull(provider)) {
			map.put("send_sex",provider);
		}
		// That literal city value acts as no filter: for it, as for a null city, no city key is
		// sent. getShops uses the same rule.
		if(!(StringUtils.isNull(city)) && !"全国".equals(city)){
			map.put("city", city);
		}
		map.put("currentPage", pageNo);

		JSONObject back = client.postRequest("https://api.server.example/api/sharedBoxList", map,
				false);
		this.checkCode(back);

		List<Pinbao> list = new ArrayList<Pinbao>();
		PageItemResult<Pinbao> entity = new PageItemResult<Pinbao>();
		JSONArray jsonArray = back.optJSONArray("result");
		JSONObject page = back.optJSONObject("page");
		// PageItemResult.parseJson is given entity as its target and fills entity's paging fields
		// from the page object.
		entity.parseJson(page, entity);
		// Items keep the server's order; an empty result array gives an entity with an empty list.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject pinbao = jsonArray.getJSONObject(i);
			Pinbao p = Pinbao.parseJson(pinbao);
			list.add(p);
		}
		entity.setList(list);
		return entity;
	}

	@Override
	public Boolean sendVerifyCode(String mobile, int type) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("type", type);

		JSONObject back = client.postRequest("https://api.server.example/api/sendSmsVerifyCode",
				map, false);
		this.checkCode(back);

		// checkCode has already thrown unless status was true, so this return, like the same line
		// in the other Boolean methods, always yields true; failures reach the caller only as
		// OperationFailedException.
		return back.optBoolean("status");
	}

	@Override
	public Boolean verifySmsCode(String mobile, String code, int type)
			throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("code", code);
		map.put("type", type);

		JSONObject back = client.postRequest("https://api.server.example/api/verifySmsCode", map,
				false);
		this.checkCode(back);
		return back.optBoolean("status");
	}
	
	

	@Override
	public CheckVersion appVersionInfo() throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// The type value is fixed here; callers cannot choose it.
		map.put("type", 1);
		JSONObject back = client.postRequest("https://api.server.example/api/appVersionInfo", map,
				false);
		this.checkCode(back);
		return CheckVersion.parseJson(back
				.optJSONObject("result"));
	}
	@Override
	public Boolean resetPassword(String mobile, String code, String password)
			throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("code", code);
		// Hashed with strToMD5 the same way as in login and improveInfo; the type sent is fixed at
		// 1.
		map.put("password", StringUtils.strToMD5(password));
		map.put("type", 1);

		JSONObject back = client.postRequest("https://api.server.example/api/resetPassword", map,
				false);
		this.checkCode(back);
		return back.optBoolean("status");

	}

	@Override
	public ArrayList<DarenUserInfo> getrecommendUserList()
			throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();

		// Passes true as the last postRequest argument, as do the calls on the signed-in user's
		// own data, while login, register and the public lists pass false.
		JSONObject back = client.postRequest("https://api.server.example/api/recommendUserList",
				map, true);
		this.checkCode(back);

		ArrayList<DarenUserInfo> darenUserInfos = new ArrayList<DarenUserInfo>();
		JSONObject jb = null;
		DarenUserInfo darenUserInfo = null;
		JSONArray ja = back.optJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			// The cast assumes every array element is a JSON object; any other element type throws
			// ClassCastException.
			jb = (JSONObject) ja.get(i);
			darenUserInfo = DarenUserInfo.parseJson(jb);
			darenUserInfos.add(darenUserInfo);
		}
		return darenUserInfos;
	}

	@Override
	public Boolean followDaren(String userIds) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// userIds is sent as one string, so joining several ids into that string is up to the
		// caller; cancleFollowDaren instead sends a single int under userId.
		map.put("userIds", userIds);

		JSONObject back = client.postRequest("https://api.server.example/api/concern", map, true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public Boolean feedBack(String content) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);

		JSONObject back = client.postRequest("https://api.server.example/api/feedback", map, true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public UserSetting getUserSetting() throws JSONException,
			OperationFailedException, IOException {
		// A null map is passed, so no parameters are built here, and UserSetting.parseJson
		// receives the whole reply rather than its result field.
		JSONObject back = client.postRequest("https://api.server.example/api/UserSetting", null,
				true);
		this.checkCode(back);
		return UserSetting.parseJson(back);
	}

	@Override
	public boolean updateUserSetting(String settingName, boolean settingState)
			throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// The setting name itself becomes the key, so the map holds one entry, for example a
		// boolean true under that name; the int overload below works the same way with a number.
		map.put(settingName, settingState);

		JSONObject back = client.postRequest("https://api.server.example/api/updateUserSetting",
				map, true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public boolean updateUserSetting(String settingName, int settingType)
			throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(settingName, settingType);

		JSONObject back = client.postRequest("https://api.server.example/api/updateUserSetting",
				map, true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public Boolean comment(int songID, String content) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// Posts to the same comment endpoint as recommentPinbao, but keyed by songID instead of
		// type and related_id.
		map.put("songID", songID);
		map.put("content", content);

		JSONObject back = client.postRequest("https://api.server.example/api/comment", map, true);
		this.checkCode(back);

		return back.optBoolean("status");
	}

	@Override
	public Boolean getDrink(int storage_id, int shop_id, String box_num,
			String remark) throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// All four values go into the map without a null check, so a null box_num or remark is
		// handed to postRequest as a null value.
		map.put("storage_id", storage_id);
		map.put("shop_id", shop_id);
		map.put("box_num", box_num);
		map.put("remark", remark);

		JSONObject back = client
				.postRequest("https://api.server.example/api/getWine", map, true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public boolean confirmBoxApply(int applyId, boolean isAccept)
			throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("applyId", applyId);
		// isAccept is sent as a boolean value, not as a number or string.
		map.put("isAccept", isAccept);

		JSONObject back = client.postRequest("https://api.server.example/api/confirmBoxApply",
				map, true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public ArrayList<PinbaoManageEntity> getShareBoxApplies(int publishId)
			throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("publishId", publishId);

		JSONObject back = client.postRequest("https://api.server.example/api/sharedBoxApplyList",
				map, true);
		this.checkCode(back);

		ArrayList<PinbaoManageEntity> shareBoxApplies = new ArrayList<PinbaoManageEntity>();
		JSONObject jb = null;
		PinbaoManageEntity shareBoxApply = null;
		JSONArray ja = back.optJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			jb = (JSONObject) ja.get(i);
			shareBoxApply = PinbaoManageEntity.parseJson(jb);
			shareBoxApplies.add(shareBoxApply);
		}
		return shareBoxApplies;
	}

	@Override
	public boolean closePinbao(int id, String close_reasons)
			throws JSONException, OperationFailedException,
			IOException {

		Map<String, Object> map = new HashMap<String, Object>();
		// The close reason travels with the id in a single request; nothing about the share box is
		// changed on the client side.
		map.put("id", id);
		map.put("close_reasons", close_reasons);

		JSONObject back = client.postRequest("https://api.server.example/api/closeSharedBox", map,
				true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public Boolean bindCard(String mobile, String code) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// The mobile argument is sent under the key phone, not mobile as in the login and SMS
		// calls.
		map.put("phone", mobile);
		map.put("code", code);

		JSONObject back = client.postRequest("https://api.server.example/api/bindCard", map, true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public boolean orderKTV(int shop_id, String box_type, String start_time,
			String name, String phone, String remark) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shop_id", shop_id);
		map.put("box_type", box_type);
		map.put("start_time", start_time);
		map.put("name", name);
		map.put("phone", phone);
		// remark goes into the map but is not part of the sign string built below.
		map.put("remark", remark);
		// request signature: MD5 over the concatenated booking fields
		map.put("sign",
				StringUtils.strToMD5(shop_id + box_type + start_time + name
						+ phone));

		// The sign string starts with an int followed by Strings, so Java concatenates left to
		// right as text: shop_id 12 and box_type "A" begin the string as "12A", followed by
		// start_time, name and phone with no separators.
		JSONObject back = client.postRequest("https://api.server.example/api/bookBox", map, true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public Boolean exchangeGoods(int goods_id) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only the goods id is sent; scores or stock are not checked on the client before the
		// request.
		map.put("goods_id", goods_id);

		JSONObject back = client.postRequest("https://api.server.example/api/goodsExchange", map,
				true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public Boolean cancelOrder(int book_id) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("book_id", book_id);

		JSONObject back = client.postRequest("https://api.server.example/api/cancelBookedBox",
				map, true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public Boolean clearMessage() throws JSONException,
			OperationFailedException, IOException {
		// Sends an empty map; the request carries only what the client itself adds.
		Map<String, Object> map = new HashMap<String, Object>();

		JSONObject back = client.postRequest("https://api.server.example/api/clearMyMessage", map,
				true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public Boolean loginOut() throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();

		// Only posts the logout; the token and user info held by client are not cleared in this
		// method.
		JSONObject back = client.postRequest("https://api.server.example/api/logout", map, true);
		this.checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public ArrayList<Huodong> getHuodongList() throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();

		// Passes false as the last argument, like the other public lists such as the share box,
		// city and shop lists.
		JSONObject back = client.postRequest("https://api.server.example/api/activityList", map,
				false);
		this.checkCode(back);
		ArrayList<Huodong> huodongs = new ArrayList<Huodong>();
		JSONObject jb = null;
		Huodong huodong = null;
		JSONArray ja = back.optJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			jb = (JSONObject) ja.get(i);
			huodong = Huodong.parseJson(jb);
			huodongs.add(huodong);
		}
		return huodongs;
	}

	@Override
	public ArrayList<Card> getCardList() throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();

		JSONObject back = client.postRequest("https://api.server.example/api/myCardList", map,
				true);
		this.checkCode(back);
		ArrayList<Card> cards = new ArrayList<Card>();
		JSONObject jb = null;
		Card card = null;
		// Same list pattern as getrecommendUserList: each element must be a JSON object and is
		// parsed by its entity's parseJson.
		JSONArray ja = back.optJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			jb = (JSONObject) ja.get(i);
			card = Card.parseJson(jb);
			cards.add(card);
		}
		return cards;
	}

	@Override
	public ArrayList<MyDrink> getMyDrinksList() throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();

		JSONObject back = client.postRequest("https://api.server.example/api/myWineStorageList",
				map, true);
		this.checkCode(back);
		ArrayList<MyDrink> myDrinks = new ArrayList<MyDrink>();
		JSONObject jb = null;
		MyDrink myDrink = null;
		JSONArray ja = back.optJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			jb = (JSONObject) ja.get(i);
			myDrink = MyDrink.parseJson(jb);
			myDrinks.add(myDrink);
		}
		return myDrinks;
	}

	@Override
	public ArrayList<CardLiushui> getCardLiushuiList(String card_num)
			throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// The card number selects which card's records are listed; it is passed as a string
		// without a check.
		map.put("card_num", card_num);

		JSONObject back = client.postRequest("https://api.server.example/api/myCardRecordList",
				map, true);
		this.checkCode(back);
		ArrayList<CardLiushui> cardLiushuis = new ArrayList<CardLiushui>();
		JSONObject jb = null;
		CardLiushui cardLiushui = null;
		JSONArray ja = back.optJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			jb = (JSONObject) ja.get(i);
			cardLiushui = CardLiushui.parseJson(jb);
			cardLiushuis.add(cardLiushui);
		}
		return cardLiushuis;
	}

	@Override
	public ArrayList<GoodsEntity> getGoodsList() throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();

		JSONObject back = client.postRequest("https://api.server.example/api/goodsList", map, true);
		this.checkCode(back);
		ArrayList<GoodsEntity> goodsEntities = new ArrayList<GoodsEntity>();
		JSONObject jb = null;
		GoodsEntity goodsEntity = null;
		JSONArray ja = back.optJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			jb = (JSONObject) ja.get(i);
			goodsEntity = GoodsEntity.parseJson(jb);
			goodsEntities.add(goodsEntity);
		}
		return goodsEntities;
	}

	@Override
	public GoodsEntity getGoodsById(int id) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);

		JSONObject back = client.postRequest("https://api.server.example/api/getGoodsById", map,
				true);
		this.checkCode(back);
		// Reads result with optJSONObject, so a missing field is passed to GoodsEntity.parseJson
		// as null rather than throwing here.
		JSONObject jb = back.optJSONObject("result");
		return GoodsEntity.parseJson(jb);
	}

	@Override
	public ArrayList<ScoreEntity> getScoreHistory() throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();

		JSONObject back = client.postRequest("https://api.server.example/api/userScoreRecords",
				map, true);
		this.checkCode(back);
		ArrayList<ScoreEntity> scoreEntities = new ArrayList<ScoreEntity>();
		JSONObject jb = null;
		ScoreEntity scoreEntity = null;
		JSONArray ja = back.optJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			jb = (JSONObject) ja.get(i);
			scoreEntity = ScoreEntity.parseJson(jb);
			scoreEntities.add(scoreEntity);
		}
		return scoreEntities;
	}

	@Override
	public ArrayList<Message> getMessageList(int currentPage)
			throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only the page number is sent; unlike the PageItemResult methods, any page block in the
		// reply is ignored and a plain list is returned.
		map.put("currentPage", currentPage);

		JSONObject back = client.postRequest("https://api.server.example/api/myMessageList", map,
				true);
		this.checkCode(back);
		ArrayList<Message> messages = new ArrayList<Message>();
		JSONObject jb = null;
		Message message = null;
		JSONArray ja = back.optJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			jb = (JSONObject) ja.get(i);
			message = Message.parseJson(jb);
			messages.add(message);
		}
		return messages;
	}

	@Override
	public ArrayList<Message> getTalkHistoryList(int currentPage, int userId)
			throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("currentPage", currentPage);
		// The other party's id is sent as user_id, while sendHenlloMsg sends its recipient as
		// to_id.
		map.put("user_id", userId);

		JSONObject back = client.postRequest("https://api.server.example/api/messageList", map,
				true);
		this.checkCode(back);
		ArrayList<Message> messages = new ArrayList<Message>();
		JSONObject jb = null;
		Message message = null;
		JSONArray ja = back.optJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			jb = (JSONObject) ja.get(i);
			message = Message.parseJson(jb);
			messages.add(message);
		}
		return messages;
	}

	@Override
	public ArrayList<ExchangeHistoryEntity> getExchangeHistory()
			throws JSONException, OperationFailedException,
			IOException {
		Map<String, Object> map = new HashMap<String, Object>();

		JSONObject back = client.postRequest(
				"https://api.server.example/api/myGoodsRecordsList", map, true);
		this.checkCode(back);
		ArrayList<ExchangeHistoryEntity> exchangeHistoryEntities = new ArrayList<ExchangeHistoryEntity>();
		JSONObject jb = null;
		ExchangeHistoryEntity exchangeHistoryEntity = null;
		JSONArray ja = back.optJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			jb = (JSONObject) ja.get(i);
			exchangeHistoryEntity = ExchangeHistoryEntity.parseJson(jb);
			exchangeHistoryEntities.add(exchangeHistoryEntity);
		}
		return exchangeHistoryEntities;
	}

	@Override
	public ShopDetail getShopDetail(int shopId) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopId", shopId);

		// The shop id is sent under the camelCase key shopId, and the single result object is
		// parsed into a ShopDetail.
		JSONObject back = client.postRequest("https://api.server.example/api/shopDetail4book",
				map, true);
		this.checkCode(back);
		JSONObject jb = back.optJSONObject("result");
		return ShopDetail.parseJson(jb);
	}

	@Override
	public UploadPicEntity uploadFileToServer(String path, String url, int type)
			throws ClientProtocolException, IOException, JSONException,
			OperationFailedException {
		// The existence check runs before any network work; a missing path throws
		// FileNotFoundException with no message.
		File f = new File(path);
		if (!f.exists()) {
			throw new FileNotFoundException();
		}
		// url comes from the caller, so this is the only request whose endpoint is not fixed in
		// this class; type is forwarded to uploadFiles unchanged.
		JSONObject result = client.uploadFiles(url, f, type);
		this.checkCode(result);
		return UploadPicEntity.parseJson(result.optJSONObject("result"));
	}

	@Override
	public void improveInfo(String mobile, String nickname, String sex,
			String password, Context context) throws JSONException,
			OperationFailedException, IOException {
		// Registration sends the same mobile_info block as login and has the same requirement that
		// context be an Activity of a MugeApplication.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("nickname", nickname);
		map.put("sex", sex);
		map.put("password", StringUtils.strToMD5(password));
		JSONObject mobile_info = new JSONObject();

		mobile_info.put("system", "android");
		mobile_info.put("version", Build.VERSION.RELEASE);
		mobile_info.put("device_num", Utils.getImei(context));
		mobile_info.put("push_id",
				((MugeApplication) ((Activity) context).getApplication())
						.getRegistrationID());
		map.put("mobile_info", mobile_info);

		JSONObject back = client.postRequest("https://api.server.example/api/register", map, false);
		this.checkCode(back);
		JSONObject result = back.optJSONObject("result");
		// Only the token is stored; unlike login, this method parses no user info and does not set
		// any on the client.
		client.setAuthentication(result.optString("access_token"));
	}

	@Override
	public LoginBackUserInfo getPersonInfo(int user_id) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// Ids of 0 or below are left out of the request: 42 sends user_id 42 and caches nothing,
		// while 0 sends no id and, not being negative, also caches nothing.
		if (user_id > 0) {
			map.put("user_id", user_id);
		}
		JSONObject back = client.postRequest("https://api.server.example/api/userInfo", map, true);
		checkCode(back);
		LoginBackUserInfo info = LoginBackUserInfo.parseJson(back.optJSONObject("result"));
		// a negative id requests the current user's own profile, which is cached
		if (user_id < 0) {
			client.setUserInfo(info);
		}
		return info;
	}

	@Override
	public String submitPinbaoMessage(Map<String, Object> map)
			throws JSONException, OperationFailedException, IOException {
		// No checkCode call here: the raw reply is returned as a string whatever its status, so
		// callers have to read status themselves.
		JSONObject json = client.postRequest("https://api.server.example/api/shareBox", map, true);
		return json.toString();
	}

	@Override
	public PageItemResult<Pinbao> getPinbaoHistory(int userId, int type,int pageNo)
			throws JSONException, OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		// Requires stored user info, since getId is called on it; when userId equals the own id
		// the key is left out, so with own id 7 and userId 7 only type and currentPage are sent.
		int myId = this.getUserDate().getId();
		if (userId != myId) {
			map.put("userId", userId);
		}
		map.put("currentPage", pageNo);
		JSONObject back = client.postRequest("https://api.server.example/api/sharedBoxListByUser",
				map, true);
		checkCode(back);
		List<Pinbao> list = new ArrayList<Pinbao>();
		JSONArray jsonArray = back.optJSONArray("result");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject pinbao = jsonArray.getJSONObject(i);
			Pinbao p = Pinbao.parseJson(pinbao);
			list.add(p);
		}
		// Items are parsed before the page block, but the two do not depend on each other; the
		// result holds both.
		PageItemResult<Pinbao> p = new PageItemResult<Pinbao>();
		JSONObject json = back.optJSONObject("page");
		p.parseJson(json, p);
		p.setList(list);

		return p;
	}

	@Override
	public void joinPinbao(int publishId) throws JSONException, OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("publishId", publishId);

		JSONObject back = client.postRequest("https://api.server.example/api/applySharedBox", map, true);
		checkCode(back);
	}

	@Override
	public PageItemResult<RecommendEntity> getRecommendList(int type,
			int related_id, int pageNo) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("related_id", related_id);
		map.put("currentPage", pageNo);

		JSONObject back = client.postRequest("https://api.server.example/api/commentList", map,
				false);
		checkCode(back);

		PageItemResult<RecommendEntity> result = new PageItemResult<RecommendEntity>();
		// Uses getJSONObject and getJSONArray, so a missing page or result throws JSONException.
		// Page fields are copied one by one:
		// {"pageIndex":2,"totalPage":5,"pageSize":10,"totalResult":43} gives pageNo 2, pageCount
		// 5, pageSize 10, recordCount 43, and optInt gives 0 for any missing field.
		JSONObject page = back.getJSONObject("page");
		result.setPageNo(page.optInt("pageIndex"));
		result.setPageCount(page.optInt("totalPage"));
		result.setPageSize(page.optInt("pageSize"));
		result.setRecordCount(page.optInt("totalResult"));

		List<RecommendEntity> list = new ArrayList<RecommendEntity>();
		JSONArray array = back.getJSONArray("result");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			RecommendEntity entity = RecommendEntity.parseJson(json);
			list.add(entity);
		}
		result.setList(list);
		return result;
	}

	@Override
	public void updatPersonInfo(Map<String, Object> map) throws JSONException,
			OperationFailedException, IOException {
		// The caller's map is sent as it is, so the caller decides which profile keys are changed.
		JSONObject back = client.postRequest("https://api.server.example/api/updateUserInfo", map,
				true);
		checkCode(back);
	}

	@Override
	public List<String> getCityList() throws JSONException, OperationFailedException, IOException {
		// A null map is passed; optString converts any non-string element to its string form, so
		// every element yields one entry.
		JSONObject back = client.postRequest("https://api.server.example/api/cityList", null,
				false);
		checkCode(back);

		List<String> list = new ArrayList<String>();
		JSONArray array = back.optJSONArray("result");
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	@Override
	public void recommentPinbao(int type, int related_id, String content)
			throws JSONException, OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("related_id", related_id);
		map.put("content", content);
		
		// Shares the comment endpoint with comment, but sends type, related_id and content and
		// returns nothing.
		JSONObject back = client.postRequest("https://api.server.example/api/comment", map,true);
		checkCode(back);
	}

	@Override
	public PinbaoDetail getPinbaoDetail(int id) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		
		// Passes false as the last argument, unlike the other share box calls here, which pass
		// true.
		JSONObject back = client.postRequest("https://api.server.example/api/sharedBoxDetail", map, false);
		checkCode(back);
		return PinbaoDetail.parseJson(back.optJSONObject("result"));
	}

	@Override
	public List<KTV> getShops(String city) throws JSONException, OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();

		if(!(StringUtils.isNull(city)) && !"全国".equals(city)){
			map.put("city", city);
		}
		JSONObject back = client.postRequest("https://api.server.example/api/shopList", map, false);
		checkCode(back);
		JSONArray array = back.optJSONArray("result");
		List<KTV> list = new ArrayList<KTV>();
		for(int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			KTV ktv = KTV.parseJson(json);
			list.add(ktv);
		}
		return list;
	}

	@Override
	public PageItemResult<OrderEntity> getOrders(int pageNo)
			throws JSONException, OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("currentPage", pageNo);
		JSONObject back = client.postRequest("https://api.server.example/api/myBookBoxList", map, true);
		checkCode(back);
		PageItemResult<OrderEntity> entity = new PageItemResult<OrderEntity>();
		// Paging fields come from the page block through PageItemResult.parseJson, as in
		// getShareBoxList.
		entity.parseJson(back.optJSONObject("page"), entity);
		JSONArray array = back.optJSONArray("result");
		List<OrderEntity> list = new ArrayList<OrderEntity>();
		for (int i = 0; i < array.length(); i++) {
			OrderEntity order = OrderEntity.parseJson(array.getJSONObject(i));
			list.add(order);
		}
		entity.setList(list);
		return entity;
	}

	@Override
	public PageItemResult<AttentionUserInfo> getMyAttentionUser() throws JSONException, OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject back = client.postRequest("https://api.server.example/api/myConcernList", map, true);
		checkCode(back);
		// Only the list is filled; no page block is read, so the paging fields keep whatever
		// values PageItemResult starts with.
		PageItemResult<AttentionUserInfo> entity = new PageItemResult<AttentionUserInfo>();
		JSONArray array = back.optJSONArray("result");
		List<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
		for (int i = 0; i < array.length(); i++) {
			AttentionUserInfo info = AttentionUserInfo.parseJson(array.getJSONObject(i));
			list.add(info);
		}
		entity.setList(list);
		return entity;
	}

	@Override
	public PageItemResult<AttentionUserInfo> getAttentionMeUser() throws JSONException, OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject back = client.postRequest("https://api.server.example/api/concernMeList", map, true);
		checkCode(back);
		// Built the same way as getMyAttentionUser, so its paging fields are never set from the
		// reply.
		PageItemResult<AttentionUserInfo> entity = new PageItemResult<AttentionUserInfo>();
		JSONArray array = back.optJSONArray("result");
		List<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
		for (int i = 0; i < array.length(); i++) {
			AttentionUserInfo info = AttentionUserInfo.parseJson(array.getJSONObject(i));
			list.add(info);
		}
		entity.setList(list);
		return entity;
	}

	@Override
	public Boolean cancleFollowDaren(int user_id) throws JSONException,
			OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// The id is sent as one int under userId, unlike followDaren, which takes a string under
		// userIds.
		map.put("userId", user_id);
		JSONObject back = client.postRequest("https://api.server.example/api/cancelConcern", map, true);
		checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public boolean sendHenlloMsg(int user_id, String content)
			throws JSONException, OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("to_id", user_id);
		map.put("content", content);
		JSONObject back = client.postRequest("https://api.server.example/api/sendMessage", map, true);
		checkCode(back);
		return back.optBoolean("status");
	}

	@Override
	public List<AttentionUserInfo> getLookList(int publishId)
			throws JSONException, OperationFailedException, IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		// publishId is sent under share_box_id, and a plain list is returned with no paging data.
		map.put("share_box_id", publishId);
		JSONObject back = client.postRequest("https://api.server.example/api/sharedBoxDetailLookUsers", map, true);
		checkCode(back);
		JSONArray array = back.optJSONArray("result");
		List<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
		for (int i = 0; i<array.length(); i++) {
			AttentionUserInfo info = AttentionUserInfo.parseJson(array.getJSONObject(i));
			list.add(info);
		}
		return list;
	}
}
