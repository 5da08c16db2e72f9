/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): a request to WeChat. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	/** Identifies the request; the response carries it back. */
	public String transaction;
}
