/* Stand-in for the Tencent QQ open SDK (com.tencent.connect.auth): tells whether this app id holds a
 * QQ session (set by the stand-in Tencent.login, cleared by logout). */
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashSet;

public class QQAuth {
	private static final HashSet<String> sessions = new HashSet<String>();
	private String appId;

	private QQAuth(String appId) {
		this.appId = appId;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	/**
	 * Never expires and checks no token, unlike the QQ SDK, which checks both.
	 */
	public boolean isSessionValid() {
		return sessions.contains(appId);
	}

	/** Called by the stand-in Tencent on login and logout. */
	public static void setSession(String appId, boolean valid) {
		if (valid) {
			sessions.add(appId);
		} else {
			sessions.remove(appId);
		}
	}
}
