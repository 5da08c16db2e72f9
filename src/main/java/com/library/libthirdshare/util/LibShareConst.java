/*
 * Holds the shared string constants: SharedPreferences keys for tokens, the openid, auth times and
 * the chosen share types, the values those keys are compared against, the broadcast action and
 * extra names for send results, app credentials, and the Sina and Tencent endpoint URLs that
 * WeiBoUtil posts to. The stored WEIBO_TYPE and WEIXIN_SHARE_TYPE values must equal the matching
 * OF_ constants, because callers test them with equals.
 */
package com.library.libthirdshare.util;

/**
 * All members are plain strings, so a stored value that differs from its constant, even by case,
 * falls through every equals branch that tests it.
 */
public class LibShareConst {
	//分享新浪accessToken
	public static final String SINA_ACCESSTOKEN = "sina_accesstoken";
	//分享腾讯accessToken
	public static final String TENCENT_ACCESSTOKEN = "tencent_accesstoken";
	//腾讯的openid
	public static final String TENCENT_OPENID = "tencent_openid";
	//新浪验证时间
	public static final String SINA_OAUTH_SECCEESS_TIME = "sina_oauth_seccess_time";
	//腾讯验证时间
	public static final String TENCENT_OAUTH_SECCEESS_TIME = "tencent_oauth_seccess_time";
	//微信分享类型
	public static final String WEIXIN_SHARE_TYPE = "weixin_share_type";
	//微信分享给好友
	public static final String WEIXIN_SHARE_TYPE_OF_FRIEND = "sharetofriend";
	//微信分享给朋友圈
	public static final String WEIXIN_SHARE_TYPE_OF_TIMELINE = "sharetotimeline";
	//分享的微博类型
	public static final String WEIBO_TYPE = "weibo_type";
	//微博类型为新浪
	public static final String WEIBO_TYPE_OF_SINA = "sina";
	//微博类型为腾讯
	public static final String WEIBO_TYPE_OF_TENCENT = "tencent";
	/**
	 * WeiBoBiz sends every post result under this action, and SendShareReceiver reads the
	 * IS_SUCCESS extra from such intents.
	 */
	public static final String ACTION_SEND_WEIBO = "ACTION_SEND_WEIBO";
	//微博分享的结果
	public static final String IS_SUCCESS = "is_success";
	//微信分享已发出的标记
	public static final String IS_WEIXIN_SECCESS_SHARE = "IS_WEIXIN_SECCESS_SHARE";
	
	public static final String SHARE_DEFAULT_TEXT = "share_default_text";
	/** 新浪账号申请的appkey **/
	public static final String APP_KEY_SINA = "YOUR_SINA_APP_KEY";
	/** 新浪账号所对应的秘钥 **/
	public static final String APP_SECRET_SINA = "YOUR_SINA_APP_SECRET";
	/**
	 * 授权对应的回调地址
	 **/
	public static final String REDIRECT_URL = "http://www.sina.com";
	//新浪微博图文跳转地址
	public static final String TRANSMIT_URL = "transmit_url";
	//新浪微博图文采用文字和图片
	public static final String TEXT_AND_IMAGE = "text_and_image";
	//新浪微博图文传递图片数据
	public static final String TRANSMIT_IMAGE_BYTE = "trasmit_image_byte";
	//新浪微博图文传递图片路径
	public static final String TRANSMIT_IMAGE_PATH = "trasmit_image_path";
	
	/** 新浪获取授权地址 **/
	public static final String URL_OAUTH_SINA = "https://api.weibo.com/oauth2/authorize";
	/** 新浪获取TOKEN地址 **/
	public static final String URL_OAUTH_TOKEN_SINA = "https://api.weibo.com/oauth2/access_token";
	/** 新浪获取用户信息地址 **/
	public static final String URL_USERINFO_SINA = "https://api.weibo.com/2/users/show.json";
	/** 新浪发送微博地址 **/
	public static final String URL_SEND_SINA_WEIBO = "https://api.weibo.com/2/statuses/update.json";
	/** 新浪发送链接地址 **/
	public static final String URL_SEND_SINA_LINK = "https://api.weibo.com/2/short_url/shorten.json";
	
	/** QQ获取用户信息地址 **/
	public static final String URL_USERINFO_QQ = "https://graph.qq.com/user/get_user_info";
	/** 腾讯发送微博地址 **/
	public static final String URL_SEND_TENCENT_WEIBO = "https://graph.qq.com/t/add_t";
	/** 腾讯发送图片微博地址 **/
	public static final String URL_SHARE_TENCENT_TEXT_AND_IMAGE = "https://graph.qq.com/t/add_pic_t";

	// 腾讯申请的AppID
	public static final String AppID = "YOUR_QQ_APP_ID";
	// 微信相关
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

}
