/*
 * Wraps the reply to submitting a correction: status and error text only, with no created record
 * returned.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

/**提交纠错返回实体类
 */
public class BookErrorCorrectionResult {
	
	String status;
	
	String error;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

}
