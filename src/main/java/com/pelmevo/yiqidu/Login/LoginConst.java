/*
 * Holds the preference keys the login flow reads and writes, the QQ and Sina endpoints and app
 * credentials, and the redirect address. The login screen, the Sina OAuth screen and the profile
 * fetchers all build their requests from these same values.
 */
package com.pelmevo.yiqidu.Login;

public class LoginConst {
	/**
	 * Key for the logged-in flag: cleared when the login screen opens and set true only after a
	 * successful local registration.
	 */
	public static final String IS_LOGIN = "is_login";		//是否登录
	public static final String QQ_APPID = "YOUR_QQ_APP_ID";		//腾迅qqlogin appid
	/**
	 * Key holding 0 for local, 1 for QQ or 2 for Sina login; login() reads it to pick its branch.
	 */
	public static final String USER_LOGIN_TYPE = "user_login_type";
	public static final String USER_LEVEL = "level";
	public static final String MEMCARD = "memcard";
	public static final String USERID = "userid";
	public static final String NICKNAME = "nickname";
	public static final String MOBILE = "mobile";
	public static final String PHOTO = "photo";
	public static final String TENCENT_OAUTH_TIME = "tencent_oauth_time";
	public static final String TENCENT_OPENID = "tencent_openid";
	
	public static final String TENCENT_ACCESS_TOKEN = "tencent_access_token";

	public static final String QQ_USER_NAME = "qq_user_name";
	public static final String QQ_USER_PHOTO = "qq_user_photo";

	
	//QQ登录请求用户信息的URL
	public static final String URL_USERINFO_QQ = "https://graph.qq.com/user/get_user_info";		
	//取得授权跳转的URL
	public static final String URL_OAUTH_SINA = "https://api.weibo.com/oauth2/authorize";		
	//获取access_token的URL
	public static final String URL_OAUTH_TOKEN_SINA = "https://api.weibo.com/oauth2/access_token";		
	//获取用户信息的URL
	public static final String URL_USERINFO_SINA = "https://api.weibo.com/2/users/show.json";

	//Sina APP 信息
	public static final String SINA_ACCESS_TOKEN = "sina_access_token";		//Sina的access token
	public static final String SINA_UID = "sina_uid";		//user id
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";		//APP KEY
	public static final String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";		//APP SECRET
	/**
	 * Used to build the authorize URL and again in the token exchange. SinaOAuth2Activity also
	 * recognises the returning redirect by this value followed by "/?code=", so changing it
	 * affects all three.
	 */
	public static final String REDIRECT_URL = "http://www.sina.com";	//重定向地址
	public static final String SINA_OAUTH_TIME = "sina_oauth_time";
	
	public static final String SINA_USER_NAME = "sina_user_name";
	public static final String SINA_USER_PHOTO = "sina_user_photo";
	
	public static final String QQ_APPKEY = "YOUR_QQ_APP_KEY";
}
