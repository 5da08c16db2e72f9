/*
 * Extracts the idstr field from a Sina post reply and returns it, or an empty string when the
 * reply is not JSON or lacks that field.
 */
package com.library.libthirdshare.parser;

import org.json.JSONObject;

public class SinaWeiBoParser {

	public String parserSendResult(String result){
		String weiBoId = "";
		// - API用于发微博请求
		try {
			JSONObject jsonObject = new JSONObject(result);

			weiBoId = jsonObject.getString("idstr");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return weiBoId;
	}
}
