/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): an image file in a message. */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
