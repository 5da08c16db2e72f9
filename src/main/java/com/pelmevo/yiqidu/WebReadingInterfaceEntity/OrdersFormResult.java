/*
 * Carries a list of orders with a status and an error string. Each OrdersFrom entry holds order
 * identifiers, status codes, delivery and invoice details, the OrdersFormBookInfo lines it
 * contains and a total amount. All members are stored and returned unchanged by plain getters and
 * setters; no method computes, validates or links any of these values.
 */
package com.pelmevo.yiqidu.WebReadingInterfaceEntity;

import java.util.List;

/**订单相关实体类
 */
public class OrdersFormResult {
	
	String status;
	
	String error;
	
	/**
	 * The getter returns this same list object, which stays null until setResults is called.
	 */
	List<OrdersFrom> results;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<OrdersFrom> getResults() {
		return results;
	}

	public void setResults(List<OrdersFrom> results) {
		this.results = results;
	}

	/**
	 * Non-static inner class, so each OrdersFrom is created through an enclosing OrdersFormResult
	 * instance.
	 */
	public class OrdersFrom{
		//订单ID
		String ofid;
		//订单号
		String orderno;
		//下单时间
		int or_time;
		//订单状态
		int or_status;
		//邮递单号
		String express_num;
		//付款方式
		int payment;
		//收件人
		String consignee;
		//收件人电话
		String consignee_phone;
		//收件人地址
		String consignee_address;
		//是否有发票
		int isInvoice;
		//发票抬头
		String invoice_title;
		//发票状态
		int invoice_status;
		//预定书籍
		List<OrdersFormBookInfo> orderform_info;
		//总金额
		float or_total;
		
		public String getOfid() {
			return ofid;
		}
		public void setOfid(String ofid) {
			this.ofid = ofid;
		}
		public String getOrderno() {
			return orderno;
		}
		public void setOrderno(String orderno) {
			this.orderno = orderno;
		}
		/**
		 * or_time is an int rather than a date or string; this class does not convert or interpret
		 * it.
		 */
		public int getOr_time() {
			return or_time;
		}
		public void setOr_time(int or_time) {
			this.or_time = or_time;
		}
		public int getOr_status() {
			return or_status;
		}
		public void setOr_status(int or_status) {
			this.or_status = or_status;
		}
		
		public String getExpress_num() {
			return express_num;
		}
		public void setExpress_num(String express_num) {
			this.express_num = express_num;
		}
		public int getPayment() {
			return payment;
		}
		public void setPayment(int payment) {
			this.payment = payment;
		}
		public String getConsignee() {
			return consignee;
		}
		public void setConsignee(String consignee) {
			this.consignee = consignee;
		}
		public String getConsignee_phone() {
			return consignee_phone;
		}
		public void setConsignee_phone(String consignee_phone) {
			this.consignee_phone = consignee_phone;
		}
		public String getConsignee_address() {
			return consignee_address;
		}
		public void setConsignee_address(String consignee_address) {
			this.consignee_address = consignee_address;
		}
		/**
		 * isInvoice is an int flag, and invoice_title and invoice_status are stored independently
		 * of it, so nothing here clears them when it is zero.
		 */
		public int getIsInvoice() {
			return isInvoice;
		}
		public void setIsInvoice(int isInvoice) {
			this.isInvoice = isInvoice;
		}
		public String getInvoice_title() {
			return invoice_title;
		}
		public void setInvoice_title(String invoice_title) {
			this.invoice_title = invoice_title;
		}
		public int getInvoice_status() {
			return invoice_status;
		}
		public void setInvoice_status(int invoice_status) {
			this.invoice_status = invoice_status;
		}
		public List<OrdersFormBookInfo> getOrderform_info() {
			return orderform_info;
		}
		public void setOrderform_info(List<OrdersFormBookInfo> orderform_info) {
			this.orderform_info = orderform_info;
		}
		/**
		 * or_total is set directly and never summed from the orderform_info lines, so it can
		 * differ from their prices times counts.
		 */
		public float getOr_total() {
			return or_total;
		}
		public void setOr_total(float or_total) {
			this.or_total = or_total;
		}
	}

}
