/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): what the wxapi entry activity
 * implements to receive requests and responses. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	public void onReq(BaseReq req);

	public void onResp(BaseResp resp);
}
