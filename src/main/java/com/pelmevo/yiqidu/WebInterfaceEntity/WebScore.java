/*
 * Wraps the points-award reply in the same code, errorMsg, error and datas shape as WebLogin,
 * except that datas is a ScoreEntity and has no setter.
 */
package com.pelmevo.yiqidu.WebInterfaceEntity;

/**
 * Answer of the points award; datas holds the member's points after it.
 */
public class WebScore {
	private String errorMsg;
	
	private int code;
	private ScoreEntity datas;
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
	public ScoreEntity getDatas() {
		return datas;
	}
	public String getError() {
		return error;
	}
}
