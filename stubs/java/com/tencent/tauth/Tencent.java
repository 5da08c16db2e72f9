/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth): QQ sign-in is not rebuilt; login answers
 * its listener with the openid and access_token below, and the app then calls graph.qq.com itself. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** The account the stand-in signs in: what login hands to its listener. */
	public static String openId = "0123456789ABCDEF0123456789ABCDEF";
	public static String accessToken = "FEDCBA9876543210FEDCBA9876543210";

	private String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Signs in and calls listener.onComplete on the UI thread, as after the QQ authorize screen. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", openId);
			json.put("access_token", accessToken);
			json.put("expires_in", 7776000);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		QQAuth.setSession(appId, true);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		QQAuth.setSession(appId, false);
	}
}
