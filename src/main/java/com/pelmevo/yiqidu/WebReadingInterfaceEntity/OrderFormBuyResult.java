/*
 * Wraps the bought-books reply; results is a plain array holding the ids of the books already
 * bought.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

/**已购买书籍实体类
 */
public class OrderFormBuyResult {
	
	String status;
	
	String error;
	//已购买书籍的ID
	String[] results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public String[] getResults() {
		return results;
	}

}
