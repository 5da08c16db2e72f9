/* Stand-in for the Alipay mobile payment SDK's Result (com.alipay.android.app.lib): parses the
 * result string "resultStatus={..};memo={..};result={..}" that Pay hands to the caller. */
package com.alipay.android.app.lib;

import java.util.HashMap;

public class Result {
	private static final HashMap<String, String> codes = new HashMap<String, String>();
	static {
		codes.put("9000", "订单支付成功");
		codes.put("8000", "正在处理中");
		codes.put("4000", "订单支付失败");
		codes.put("6001", "用户中途取消");
		codes.put("6002", "网络连接出错");
	}

	private String memo;

	public Result(String result) {
		memo = getValue(result, "memo");
	}

	/** The text of one field, "" when it is missing. */
	private static String getValue(String content, String key) {
		int start = content.indexOf(key + "={");
		if (start < 0) {
			return "";
		}
		start += key.length() + 2;
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf("}");
		}
		return content.substring(start, end);
	}

	/** The message Alipay gives with the answer (memo), "" when none. */
	public String getResult() {
		return memo;
	}

	/** What a resultStatus code means; an unknown code is returned as it is. */
	public String getCode(String code) {
		String text = codes.get(code);
		return text != null ? text : code;
	}
}
