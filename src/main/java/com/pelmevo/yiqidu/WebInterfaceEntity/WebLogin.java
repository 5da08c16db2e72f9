/*
 * Wraps a login, register or sync reply: code and errorMsg give the outcome, and datas carries the
 * member.
 */
package com.pelmevo.yiqidu.WebInterfaceEntity;

/**
 * Answer of login, register and sync; datas is the member, null when the call failed.
 */
public class WebLogin {
	private String errorMsg;
	
	/**
	 * AppTest treats 0 as success and reports errorMsg for any other value.
	 */
	private int code;
	private LoginInfoEntity datas;
	private String error;
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public LoginInfoEntity getDatas() {
		return datas;
	}
	public String getError() {
		return error;
	}
}
