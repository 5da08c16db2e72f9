/* Stand-in for the Alipay mobile payment SDK's Pay (com.alipay.android.app.lib): there is no billing
 * service here, so Go() always answers unpaid (resultStatus 4000, with a memo) unless a test has
 * called setPaidForTests(true). The answer comes as a Message to the caller's Handler: what is the
 * resultStatus, obj the result string that Result parses. */
package com.alipay.android.app.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class Pay {
	private static final int PAID = 9000;
	private static final int FAILED = 4000;

	private static boolean paidForTests = false;

	private String orderno;
	private String bname;
	private float total;
	private Handler handler;

	/** Sets the merchant keys used in the order (Keys). */
	public static void init(String partner, String seller, String privateKey, String notifyUrl) {
		Keys.DEFAULT_PARTNER = partner;
		Keys.DEFAULT_SELLER = seller;
		Keys.PRIVATE = privateKey;
		Keys.NURL = notifyUrl;
	}

	/** For tests only: makes Go() answer paid (9000) instead of unpaid. */
	public static void setPaidForTests(boolean paid) {
		paidForTests = paid;
	}

	/**
	 * The activity is not kept, and no Alipay payment screen is ever shown, whereas Alipay needs
	 * the buyer to confirm the payment there.
	 */
	public Pay(String orderno, String bname, float total, Activity activity, Handler handler) {
		this.orderno = orderno;
		this.bname = bname;
		this.total = total;
		this.handler = handler;
	}

	/** The order as sent to Alipay. */
	private String getOrderInfo() {
		return "partner=\"" + Keys.DEFAULT_PARTNER + "\"&seller_id=\"" + Keys.DEFAULT_SELLER
				+ "\"&out_trade_no=\"" + orderno + "\"&subject=\"" + bname
				+ "\"&total_fee=\"" + total + "\"&notify_url=\"" + Keys.NURL + "\"";
	}

	/** Pays on a worker thread, then sends the answer to the handler. */
	public void Go() {
		final String orderInfo = getOrderInfo();
		new Thread() {
			@Override
			public void run() {
				String result;
				int status;
				if (paidForTests) {
					status = PAID;
					result = "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
				} else {
					status = FAILED;
					result = "resultStatus={4000};memo={支付服务不可用，订单未支付};result={}";
				}
				Message msg = handler.obtainMessage(status, result);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
