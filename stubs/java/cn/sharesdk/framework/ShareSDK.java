/* Stand-in for ShareSDK (cn.sharesdk.*): the entry point that hands out the platforms. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Context context;

	/** Keeps the application context; the stand-in platforms need nothing else set up. */
	public static void initSDK(Context ctx) {
		// Only kept here; no platform settings are read, while ShareSDK loads its platform
		// configuration when it starts.
		context = ctx.getApplicationContext();
	}

	/** The platform of that NAME, or null for an unknown name. */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		}
		return null;
	}
}
