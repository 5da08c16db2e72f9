/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): the API object; sending is not
 * rebuilt: sendReq answers at once by starting the app's wxapi.WXEntryActivity with a response. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	public boolean registerApp(String appId);

	/** The API level of the installed WeChat, 0 when none. */
	public int getWXAppSupportAPI();

	public boolean sendReq(BaseReq req);

	/** Hands the response carried by an intent that sendReq started to handler.onResp. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
