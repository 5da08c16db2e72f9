/*
 * Creates one AsyncHttpClient at class load and returns it to every caller, so all WeiBoUtil posts
 * share it.
 */
package com.library.libthirdshare.util;

import com.loopj.android.http.AsyncHttpClient;

public class Singletons {

	private static AsyncHttpClient asyncHttpClientInstance = new AsyncHttpClient();

	public static AsyncHttpClient getAsyn() {
		return asyncHttpClientInstance;
	}

}
