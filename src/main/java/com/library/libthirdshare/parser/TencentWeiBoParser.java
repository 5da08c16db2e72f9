/*
 * Pulls the new post's id out of a Tencent reply, taking data.id only when ret equals "0"; any
 * other ret, unparseable JSON or a missing field yields an empty string.
 */
package com.library.libthirdshare.parser;

import org.json.JSONObject;

public class TencentWeiBoParser {

	public String parserSendResult(String result){
		String weiBoId = "";
		// - API用于发微博请求
		try {
			JSONObject jsonObject = new JSONObject(result);

			// API返回值，0表示成功
			String ret = jsonObject.getString("ret");
			// 分享成功后服务器返回的微博id
			if ("0".equals(ret)) {
				weiBoId = jsonObject.getJSONObject("data")
						.getString("id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weiBoId;
	}
}
