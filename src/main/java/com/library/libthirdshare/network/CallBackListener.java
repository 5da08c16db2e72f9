package com.library.libthirdshare.network;

/**
 * Called with the raw response body after a weibo post, on both success and failure.
 */
public interface CallBackListener {

	/**
	 * 请求完成后的回调
	 * 
	 * @param content
	 *            服务器返回的内容
	 */
	public void callback(String content);

}
