/*
 * Holds the server endpoint URLs as string constants built by appending path names to SERVER.
 * formatUrl turns root-relative paths into full URLs on BASE_SERVER.
 */
package com.dornezo.utils;

/**
 * @说明：url管理
 */
public class UrlManager {

	/**
	 * A compile-time constant that nothing in this class reads.
	 */
	public static final boolean LOG_DEBUG = true;
	/**
	 * Ends with "/", which formatUrl relies on when it appends a path with the leading slash
	 * removed.
	 */
	public static final String BASE_SERVER = "https://m.app-server.example/";
	/**
	 * Every endpoint below is SERVER plus a path, and those sums are compile-time constants
	 * inlined into the code that uses them, so callers must be recompiled after a change.
	 * IMPROVE_INFO and REGISTER resolve to the same "register" endpoint.
	 */
	public static final String SERVER = "https://m.app-server.example/api/";
	// 版本信息
	public static final String APP_VERSION_INFO = SERVER + "appVersionInfo";
	// 用户登录
	public static final String LOGIN = SERVER + "login";
	// 用户退出
	public static final String LOGIN_OUT = SERVER + "logout";
	// 用户注册
	public static final String REGISTER = SERVER + "register";
	// 完善信息
	public static final String IMPROVE_INFO = SERVER + "register";
	// 发送短信验证
	public static final String SEND_SMS_VERIFYCODE = SERVER + "sendSmsVerifyCode";
	// 验证验证码
	public static final String REGIST_CODE_VERIFY = SERVER + "verifySmsCode";
	// 评论列表
	public static final String GET_RECOMMENR_LIST = SERVER + "commentList";
	// 上传文件
	public static final String UPLOAD_FILE = SERVER + "uploadFile";
	// 获取用户信息
	public static final String GET_USERINFO = SERVER + "userInfo";
	// 获取我的关注
	public static final String GET_MY_ATTENTION = SERVER + "myConcernList";
	// 关注达人
	public static final String FOLLOW_DAREN = SERVER + "concern";
	// 取消关注
	public static final String CANCLE_FOLLOW = SERVER + "cancelConcern";
	// 关注我的人数列表
	public static final String GET_ATTENTION_ME = SERVER + "concernMeList";
	
	//获取我的私信列表
	public static final String GET_MESSAGE_LIST = SERVER + "myMessageList";
	//清空私信
	public static final String CLEAR_MESSAGE = SERVER + "clearMyMessage";
	//获取详细的私信
	public static final String GET_TALK_MESSAGE_LIST = SERVER + "messageList";
	//发送一条新私信
	public static final String SEND_MESSAGE = SERVER + "sendMessage";
	//获取用户设置
	public static final String USER_SETTING = SERVER + "UserSetting";
	//发送意见反馈
	public static final String FEEDBACK = SERVER + "feedback";	
	//获取包厢列表
	public static final String BOX_lIST = SERVER + "boxList";

	// 获取共享列表
	public static final String SHARE_BOX_lIST = SERVER + "sharedBoxList";
	//预订包厢
	public static final String BOOK_BOX = SERVER + "bookBox";
	// 提交申请
	public static final String SHARE_BOX = SERVER + "shareBox";
	// 加入拼包
	public static final String JOIN_PINBAO = SERVER + "applySharedBox";
	// 获取拼包详情
	public static final String GET_PINBAO_DETAIL = SERVER + "sharedBoxDetail";
	// 查看拼包用户
	public static final String GET_LOOKUSER = SERVER + "sharedBoxDetailLookUsers";

	// 获取拼包发起者历史
	public static final String GET_PINBAO_HISTORY = SERVER + "sharedBoxListByUser";
	// 获取申请拼包列表
	public static final String SHARE_BOX_APPLY_LIST = SERVER + "sharedBoxApplyList";
	// 确认拼包
	public static final String CONFIRM_BOX_APPLY = SERVER + "confirmBoxApply";
	// 我的拼包关闭

	public static final String CLOSE_PINBAO = SERVER + "closeSharedBox";

	// 获取商家列表
	public static final String GET_SHOPS = SERVER + "shopList";
	// 获取商家详情
	public static final String BOOK_SHOP_DETAIL = SERVER + "shopDetail4book";
	// 更新个人信息
	public static final String UPDATE_PERSON_INFO = SERVER + "updateUserInfo";
	// 我的订单
	public static final String GET_ORDERS = SERVER + "myBookBoxList";

	// 取消订单
	public static final String CANCEL_ORDER = SERVER + "cancelBookedBox";
	// 我的存酒列表
	public static final String GET_MY_DRINKS = SERVER + "myWineStorageList";
	//获取我的名片夹列表
	public static final String GET_MY_CARD_LIST = SERVER + "myCardList";
	//绑定名片
	public static final String BIND_CARD = SERVER + "bindCard";
	//获取名片流水记录列表
	public static final String GET_CARD_LIUSHUI = SERVER + "myCardRecordList";
	// 酒币
	public static final String GET_WINE = SERVER + "getWine";
	// 更新个人设置
	public static final String UPDATE_USER_SETTING = SERVER + "updateUserSetting";
	// 获取活动列表
	public static final String GET_HUODONG_LIST = SERVER + "activityList";
	// 获取兑换历史
	public static final String GET_EXCHANGE_HISTORY = SERVER + "myGoodsRecordsList";
	// 获取积分记录
	public static final String GET_SCORE_HISTORY = SERVER + "userScoreRecords";
	// 发表评论
	public static final String COMMENT = SERVER + "comment";

	// 获取兑换商品列表
	public static final String GET_GOODS_LIST = SERVER + "goodsList";
	//通过ID获取商品信息
	public static final String GET_GOODS_BY_ID = SERVER + "getGoodsById";
	
	// 获取达人列表
	public static final String RECOMMEND_USERLIST = SERVER + "recommendUserList";
	// 重置密码
	public static final String RESET_PASSWORD = SERVER + "resetPassword";
	// 兑换商品
	public static final String EXCHANGE_GOODS = SERVER + "goodsExchange";
	/**
	 * 格式化url
	 * 
	 * @param url
	 * @return
	 */
	public static String formatUrl(String url) {
		// Only a leading slash marks a relative path: "/img/a.png" becomes BASE_SERVER +
		// "img/a.png", with no doubled slash.
		if (url != null && url.startsWith("/")) {
			return BASE_SERVER + url.substring(1);
		}
		// Null, full URLs and paths without a leading slash, such as "img/a.png", are returned
		// unchanged.
		return url;
	}

}
