/*
 * Holds app-wide constants: the city name, package-name strings, the OS identifier, and integer
 * request codes. A screen passes one of these codes with a network task and gets the same code
 * back in parseData, so it can tell which response it is handling.
 */
package com.braberio.fdr;

//存放常量
public class Constants {
	
	public final static String CITY = "上海";								//城市
	
	public static final String FDR = "com.braberio.fdr";						//地址包名
	
	public static final String FOOT = "com.braberio.fdr";					// 足记缓存包名
	
	public static final String OS_TYPE = "android";							// 系统标识
	
	public final static int REQREST_GET_BUILDINGS = 0;				//得到楼盘
	
	public final static int REQREST_GET_ACTIONS = 1;					//得到活动
	
	public final static int REQREST_GET_COMMENTS = 2;				//得到评论
	
	public final static int REQREST_GET_COMMENTS_PAGE = 3;		//得到一页评论
	
	public final static int REQREST_POST_CREATE_COMMENT = 4;	//提交评论
	
	public final static int REQREST_GET_RECOMMEND = 5;				//得到推荐
	
	public final static int REQREST_GET_COUPONS = 6;					//得到优惠价格
	
	public final static int REQREST_GET_CREATEPAYMENT = 7;		//得到订单ID

	public final static int REQREST_GET_PAYMENTORDER = 7;		//得到支付信息

	public final static int REQREST_POST_THIRDLOGIN = 8;			//三方登陆
	
	public final static int REQREST_POST_LOGIN = 9;						//用户登陆
	
	public final static int REQREST_POST_REGISTRATION = 10;		//提交报名信息
	
	public final static int REQREST_GET_BUILDING = 11;				//得到受否报名（活动）
	
	public final static int REQREST_GET_PAY = 12;							//支付过后修改状态
	
	public final static int REQREST_POST_UPDATE = 13;				//修改用户名和头像
	
	public final static int REQREST_GET_ACTION_BY_USERID = 14;		//得到我的（我的足记的请求码）
	
	public final static int REQREST_GET_USERINFO = 15;					//得到个人信息
	
	public final static int REQREST_GET_ORDERS = 16;					//得到我的订单
	
	public final static int REQREST_GET_PASSWORD = 17;					//找回密码
	
	public final static int REQREST_POST_IDENTITY = 18;					//获取验证码
	
	public final static int REQREST_POST_REGIST = 19;					//注册
	
	public final static int REQREST_GET_ADV = 20;						//获取首页广告后台接口
	
	public final static int REQREST_POST_UPDATE_REGISTRATION=20;	//修改报名信息
	
	/**
	 * 0x30 is 48 and 0x36 is 54, both well above the 0–20 range used by the request codes above.
	 */
	public final static int UPLOAD_PHOTO = 0x30;							//上传照片
	
	public final static int LOGOUT = 0x36;									//退出登录
	
	/**
	 * This is a String, not an int, so it is compared as text rather than as a request code.
	 */
	public final static String LOGIN_FAILURE ="333";					//用户名重复
	
}
