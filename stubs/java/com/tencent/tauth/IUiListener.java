/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth): the listener of Tencent.login. */
package com.tencent.tauth;

public interface IUiListener {
	/** data is an org.json.JSONObject carrying openid and access_token. */
	public void onComplete(Object data);

	public void onError(UiError error);

	public void onCancel();
}
