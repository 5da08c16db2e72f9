/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): the message sent by
 * SendMessageToWX.Req. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	/** What a message carries: a web page, an image... */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
