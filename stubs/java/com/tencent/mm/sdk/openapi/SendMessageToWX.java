/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): sending a message to a chat
 * (WXSceneSession) or to Moments (WXSceneTimeline). */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;
	}

	public static class Resp extends BaseResp {
	}
}
