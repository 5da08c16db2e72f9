/*
 * Wraps the reply to placing an order; results is the new order in the OrdersFormResult.OrdersFrom
 * shape.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

/**下单返回实体类
 */
public class OrderFormResult {
	
	String status;
	
	String error;
	//新建的订单
	OrdersFormResult.OrdersFrom results;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public OrdersFormResult.OrdersFrom getResults() {
		return results;
	}

}
