/*
 * Constants shared by the network code: the salt for signed requests, register and login type
 * codes, score event codes, and endpoint addresses. Each endpoint is BASE_URL joined to a page
 * name, so changing BASE_URL moves every endpoint together. All are compile-time constants, which
 * Java inlines into the classes that use them, so those classes must be recompiled after a value
 * here changes.
 */
package com.pelmevo.yiqidu.WebInterface;

/**
 * 连接网络所需的一些参数
 *
 */
public class ConnectionParamsUtil {
	//链接加密的邮钥
		public static final String SALT ="SALT_PLACEHOLDER_";

		//注册类型：1-邮箱；2-手机号码
		public static final int REGISTER_TYPE_EMAIL = 1;
		public static final int REGISTER_TYPE_MOBILE = 2;

		//登录类型：qq-qq账号登录；sina-新浪微博登录；local-本地账号登录
		public static final String TYPE_QQ ="qq";
		/**
		 * Login types are lowercase strings, passed as they are.
		 */
		public static final String TYPE_SINA ="sina";
		public static final String TYPE_LOCAL ="local";

		//积分类型
		//完善个人资料
		public static final String SCORE_MODIFY_ERROR = "LP-015";
		//首次登录
		public static final String SCORE_FIRST_LOGIN = "LP-002";
		/**
		 * Unlike its neighbours, this score code carries no description here; use it as it stands.
		 */
		public static final String SCORE_ADD_V  = "LP-007";
		//写评论（收听、留言）
		public static final String SCORE_WRITE_COMMENT = "LP-014";
		//编辑推荐新书
		public static final String SCORE_RECOMMEND_NEW = "LP-016";
		//编辑推荐赞
		public static final String SCORE_RECOMMEND_PRAISE = "LP-017";
		//加入书架
		public static final String SCORE_ADD_BOOKSHELF  = "LP-018";
		//电子图书试读任务
		public static final String SCORE_PROBATION  = "LP-019";
		//将图书分享至第三方社区
		public static final String SCORE_SHARE_OTHER  = "LP-020";
		//购买电子书
		public static final String SCORE_BUY_ELECTRONIC  = "LP-021";
		//购买纸质书
		public static final String SCORE_BUY_PAPER   = "LP-022";
		//接口链接
		public static final String BASE_URL ="http://www.reader-api.example/handler/phone/";
		/**注册接口链接*/
		public final static String REGISTER_URL=BASE_URL + "member_register.xhtml";
		/**登录接口链接*/
		public final static String LOGIN_URL=BASE_URL + "member_login.xhtml";
		/**短信校验接口链接*/
		public final static String SMSNUMBER_URL=BASE_URL + "newsl_smsnumber.xhtml";
		/**头像上传地址*/
		public final static String HEADPHOTO_URL=BASE_URL + "member_headphotoandroid.xhtml";
		/**个人信息修改*/
		public final static String MODIFY_URL=BASE_URL + "member_updateinfo.xhtml";
		/**同步新浪或QQ头像*/
		public final static String SYNSINFO_URL=BASE_URL + "member_synsinfo.xhtml";
		/**积分修改*/
		public final static String SCORE_URL=BASE_URL + "member_score.xhtml";
		/**积分升级*/
		public final static String UPDATEV_URL=BASE_URL + "member_updatev.xhtml";

}
