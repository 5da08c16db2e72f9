/*
 * Callbacks the order adapters use for row actions: editing the invoice, deleting an order,
 * writing a book comment and paying.
 */
package com.pelmevo.yiqidu.MyShop;

import com.pelmevo.yiqidu.WebReadingInterfaceEntity.OrdersFormResult;

public interface MyShopInterface {
	void mod(String id, int isinvoice, String title,int position);
	void delete(String id, OrdersFormResult.OrdersFrom ordersFrom);
	void writeComment(String bid);
	void gopay(String orderno, String bname, float or_total, int or_type, int position, String ofid);
}
