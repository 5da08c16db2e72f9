/*
 * Wraps the reply to profile, V and photo updates in WebLogin's code, errorMsg and error shape,
 * with no data part.
 */
package com.pelmevo.yiqidu.WebInterfaceEntity;

/**
 * Answer of the profile, V and head photo updates; only the code and message are read.
 */
public class WebUpdateInfo {
	private String errorMsg;
	
	private int code;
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
	public String getError() {
		return error;
	}
}
