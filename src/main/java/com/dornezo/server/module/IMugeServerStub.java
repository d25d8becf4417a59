package com.dornezo.server.module;

import android.content.Context;

import com.dornezo.account.DarenUserInfo;
import com.dornezo.account.entity.LoginBackUserInfo;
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
import com.dornezo.setting.CheckVersion;
import com.dornezo.setting.UserSetting;
import com.dornezo.yuege.PinbaoManageEntity;
import com.dornezo.yuege.ShopDetail;
import com.dornezo.yuege.entity.KTV;
import com.dornezo.yuege.entity.Pinbao;
import com.dornezo.yuege.entity.PinbaoDetail;
import com.dornezo.yuege.entity.RecommendEntity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Server API used by the app. Most calls declare JSONException, OperationFailedException and
 * IOException, while setUserInfo and setUserInfo2 declare only file and I/O exceptions.
 */
public interface IMugeServerStub {
	public LoginBackUserInfo getUserDate();
	
	public String getAuthorization();
	
	public void setAuthorization(String authorization);
	
	public boolean isLogined();

	/**
	 * 
	 * <p> 登陆接口 </p>
	 * 
	 * @param phone
	 * @param password
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public void login(String phone, String password, Context con) throws JSONException, OperationFailedException, IOException;

	/**
	 * 
	 * <p> 发送验证码 </p>
	 *  type 1:{注册},2:{忘记密码}
	 * @param phone
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public Boolean sendVerifyCode(String phone,int type) throws JSONException, OperationFailedException, IOException;

	/**
	 * 
	 * <p> 验证码校验 </p>
	 *  type 1:{注册},2:{忘记密码}
	 * @param phone
	 * @param code
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public Boolean verifySmsCode(String phone,String code,int type) throws JSONException, OperationFailedException, IOException;

	/**
	 * 
	 * <p> 完善信息 </p>
	 * 
	 * @param mobile
	 * @param nickname
	 * @param sex
	 * @param password
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public void improveInfo(String mobile, String nickname, String sex, String password,Context con) throws JSONException, OperationFailedException, IOException;

	/**
	 * 
	 * <p> 重置密码 </p>
	 * 
	 * @param phone
	 * @param code
	 * @param password
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public Boolean resetPassword(String phone, String code, String password) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 退出登录
	 * 
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public Boolean loginOut() throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 获取版本
	 * 
	 * @return
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public CheckVersion appVersionInfo() throws JSONException, OperationFailedException, IOException;
	
	
	/**
	 * 获取推荐信息
	 * @return
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public ArrayList<DarenUserInfo> getrecommendUserList() throws OperationFailedException, JSONException, IOException;
	
	/**
	 * 
	 * 获取卡片列表
	 * 
	 * @return
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public ArrayList<Card> getCardList() throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 获取卡片流水
	 * 
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public ArrayList<CardLiushui> getCardLiushuiList(String cardid) throws JSONException, OperationFailedException, IOException;
	
	public Boolean cancelOrder(int bookId) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 绑定卡号
	 * 
	 * @param mobile
	 * @param code
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public Boolean bindCard(String mobile,String code) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 获取我买到的酒
	 * 
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public ArrayList<MyDrink> getMyDrinksList() throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 获取消息列表
	 * 
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public ArrayList<Message> getMessageList(int page) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 获取我买到的和赠送的酒
	 * 
	 * @return
	 */
	public PageItemResult<OrderEntity> getOrders(int page) throws JSONException, OperationFailedException, IOException;
	

	/**
	 * 
	 * <p> 获取商品列表 </p>
	 * 
	 * @return 
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public ArrayList<GoodsEntity> getGoodsList() throws JSONException, OperationFailedException, IOException;

	/**
	 * 
	 * <p> 获取店铺 </p>
	 * 
	 * @return 
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public List<KTV> getShops(String city) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * <p> 清空消息列表 </p>
	 * 
	 * @return 
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public Boolean clearMessage() throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * <p> 消息 </p>
	 * 
	 * @return 
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public ArrayList<Message> getTalkHistoryList(int page,int userId) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * <p> 获取活动 </p>
	 * 
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 * 
	 */
	public ArrayList<Huodong> getHuodongList() throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * <p> 设置个人信息 </p>
	 * 
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 * 
	 */
	public void setUserInfo(LoginBackUserInfo entity) throws FileNotFoundException, IOException;
	
	/**
	 * Same signature as setUserInfo. On IServerClient, the ServerClientImpl version of the 2
	 * variant is the one that also persists the data.
	 */
	public void setUserInfo2(LoginBackUserInfo entity) throws FileNotFoundException, IOException;
	
	/**
	 * 
	 * <p> 获取个人信息 </p>
	 * 
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 * 
	 */
	public LoginBackUserInfo getPersonInfo(int userId) throws JSONException, OperationFailedException, IOException;	
	
	/**
	 * 更新个人信息
	 * @param map
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public void updatPersonInfo(Map<String, Object> map) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 获取我关注的用户列表
	 */
	public PageItemResult<AttentionUserInfo> getMyAttentionUser() throws JSONException, OperationFailedException, IOException;
	/**
	 * 删除我关注的用户
	 * @param userID
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public Boolean cancleFollowDaren(int userID) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 关注达人
	 * @param userIds
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public Boolean followDaren(String userIds) throws JSONException, OperationFailedException, IOException;
	/**
	 * 获取关注我的用户列表
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public PageItemResult<AttentionUserInfo> getAttentionMeUser() throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 上传图片至服务器
	 * @param filePath
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 * @throws ClientProtocolException 
	 */
	public UploadPicEntity uploadFileToServer(String filePath,String updateUrl,int type) throws ClientProtocolException, IOException, JSONException, OperationFailedException;
	
	/**
	 * 
	 * 反馈
	 * 
	 * @param content
	 * @return
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public Boolean feedBack(String content) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 评论
	 * 
	 * @param songID
	 * @param content
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public Boolean comment(int songID,String content) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 领酒 
	 * 
	 * @param storage_id 存酒id
	 * @param shop_id 领酒的店id
	 * @param box_num 包厢号
	 * @param remark 备注
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public Boolean getDrink(int storage_id,int shop_id,String box_num,String remark) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 兑换商品
	 * 
	 * @param goodsId 商品id
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public Boolean exchangeGoods(int goodsId) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 获取意见反馈、兑换记录列表 
	 * 
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public ArrayList<ExchangeHistoryEntity> getExchangeHistory() throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * 获取积分变更记录
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public ArrayList<ScoreEntity> getScoreHistory() throws JSONException, OperationFailedException, IOException;
	
	
	/**
	 * 
	 * 获取单个商品信息
	 * 
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public GoodsEntity getGoodsById(int goodsId) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * <p> 获取设置信息 </p>
	 * 
	 * @return 
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public UserSetting getUserSetting() throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * <p> 更新设置信息 </p>
	 * 
	 * @return 
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public boolean updateUserSetting(String updateItem, int currentValue) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * <p> 更新设置信息 </p>
	 * 
	 * @return 
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public boolean updateUserSetting(String updateItem, boolean currentValue) throws JSONException, OperationFailedException, IOException;
	
	/**Json格式
	 * <p> 发送告白 提交品爆信息 </p>
	 * 
	 * @return 
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public String submitPinbaoMessage(Map<String, Object> map) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 
	 * <p> 获取集包分享列表  </p>
	 * 
	 * @return 
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 * 
	 {
	    "msg": "success",
	    "code": "1",
	    "body": {
	        "boxInfos": [
	            {
	                "id": "品爆id",
	                "client_type": "1:本地，2：外地",
	                "ktv_id": "店铺id",
	                "ktv_name": "店铺名称",
	                "boxID": "集包分享id",
	                "boxTime": "集包分享时间",
	                "boxName": "集包分享名称",
	                "boxPeople": "集包人数",
	                "is_multi": "1:正常包，2:多人包",
	                "boxType": "房间类型",
	                "boxBalance": "集包剩余人数",
	                "boxContent": "精彩描述",
	                "sendTime": "发起时间",
	                "sendCity": "品爆发起城市",
	                "sendUserId": "发起人用户Id",
	                "sendUserName": "发起人姓名",
	                "sendHead": "发起人头像",
	                "userId": "登录用户id",
	                "userName": "登录用户名",
	                "userHead": "登录用户头像",
	                "content": "品爆详细内容",
	                "partyName": "集合地点",
	                "partyMechanism": "活动发起单位",
	                "partyTime": "活动时间",
	                "partyContent": "活动内容",
	                "partyBalance": "剩余人数",
	                "partyPeople": "总人数",
	                "partyUserId": "活动发起人id",
	                "partyHead": "活动头像",
	                "ktvBoxProportion": "品爆报销比",
	                "activityDrinks": [
	                    {
	                        "id": "活动酒水ID",
	                        "activityName": "活动说明",
	                        "score": "扣除瓶数"
	                    }
	                ]
	            }
	        ],
	        "showPageCount": 总页数,
	        "ktvs": [
	            {
	                "shop_id": "id",
	                "shop_uid": "city_id",
	                "shop_name": "name"
	            }
	        ]
	    }
	}
	 */		
	public PageItemResult<Pinbao> getShareBoxList(String provider,String start_date,String inviter,int page,String city) throws JSONException, OperationFailedException, IOException;
	
	
	
	/**
	 * 
	 * 获取品爆城市列表
	 * 
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 *
	 *  {"cityList":["合肥"]}
	 */	
	public List<String> getCityList() throws JSONException, OperationFailedException, IOException;
	
	/*
	 * 获取推荐品爆信息列表
	 */
	public PageItemResult<RecommendEntity> getRecommendList(int type,int related_id,int page) throws JSONException, OperationFailedException, IOException;
	
	/*
	 * 获取KTV详情
	 */
	public ShopDetail getShopDetail(int shopId) throws JSONException, OperationFailedException, IOException;
	/*
	 * 关闭品爆
	 */
	public boolean closePinbao(int id,String close_reasons) throws JSONException, OperationFailedException, IOException;
	
	/*
	 * 预约KTV房间
	 */
	public boolean orderKTV(int shopID,String roomType,String boxTime,String person,String phone,String remark) throws JSONException, OperationFailedException, IOException;
	
	/*
	 * 确认应战/连麦
	 */
	public boolean confirmBoxApply(int applyId,boolean isAccept) throws JSONException, OperationFailedException, IOException;
	
	
	/**
	 * 获取品爆应战信息
	 * @param id
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public ArrayList<PinbaoManageEntity> getShareBoxApplies(int id) throws JSONException, OperationFailedException, IOException;
	
	/*
	 * 发送打招呼消息
	 */
	public boolean sendHenlloMsg(int userId,String message) throws JSONException, OperationFailedException, IOException;
	
	
	/*
	 * 获取历史品爆信息
	 */
	public PageItemResult<Pinbao> getPinbaoHistory(int userId, int type,int page) throws JSONException, OperationFailedException, IOException;
	
	/**
	 * 推荐品爆给好友
	 * 
	 * @param type
	 * @param related_id
	 * @throws JSONException 
	 * @throws IOException 
	 * @throws OperationFailedException 
	 */
	public void recommentPinbao(int type, int related_id, String content) throws OperationFailedException, IOException, JSONException;
	
	/**
	 * 报名集包
	 * 
	 * @param boxID
	 * @throws OperationFailedException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public void joinPinbao(int boxID) throws JSONException, IOException, OperationFailedException;
	
	/**
	 * 获取品爆详情
	 * @param boxID
	 * @return
	 * @throws IOException 
	 * @throws OperationFailedException 
	 * @throws JSONException 
	 */
	public PinbaoDetail getPinbaoDetail(int boxID) throws JSONException,OperationFailedException, IOException ;
	
	/*
	 * 获取我浏览过/赞过/赞过我的列表
	 */
	public List<AttentionUserInfo> getLookList(int publishId) throws JSONException,OperationFailedException,IOException;
	
}
