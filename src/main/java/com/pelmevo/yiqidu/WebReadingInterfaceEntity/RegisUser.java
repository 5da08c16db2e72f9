/*
 * Wraps the reading service's registration reply, whose only payload is the reading token. AppTest
 * fails when LoginUtil.localRegister gives no RegisUser back.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

/**阅读用户注册实体类
 */
public class RegisUser {
	
	String status;
	
	String error;
	
	RegisInfo results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public RegisInfo getResults() {
		return results;
	}

	public class RegisInfo{
		//阅读接口令牌
		String token;
		
		public String getToken() {
			return token;
		}
	}

}
