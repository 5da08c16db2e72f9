/*
 * Holds the string keys and values for registration: the two modes stored under
 * USER_REGISTER_TYPE, and the status that marks a successful registration.
 */
package com.pelmevo.yiqidu.Register;

public class RegisterConst {
	//注册类型：通过email
	public static final String REGISTER_BY_EMAIL = "register_by_email";
	//注册类型：通过电话
	public static final String REGISTER_BY_PHONE = "register_by_phone";
	//成功
	public static final String SUCCESS = "success";
	//本地保存的用户的token
	public static final String LOCAL_TOKEN = "token";
	//上传应用新版本地址；用户注册类型
	public static final String APP_UPLOADURL = "app_uploadurl", USER_REGISTER_TYPE = "user_register_type";
}
