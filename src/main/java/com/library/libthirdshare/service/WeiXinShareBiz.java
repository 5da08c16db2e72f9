/*
 * Builds a WeChat message from a title, description and image path and sends it through the given
 * IWXAPI. The target scene comes from the WEIXIN_SHARE_TYPE preference, which is read into the
 * static shareType on each call: friend maps to a chat session, and timeline maps to the moments
 * feed when the installed WeChat supports it. The app id is registered before every send, and
 * IS_WEIXIN_SECCESS_SHARE is set true just before the request goes out.
 */
package com.library.libthirdshare.service;

import static com.library.libthirdshare.util.LibShareConst.IS_WEIXIN_SECCESS_SHARE;
import static com.library.libthirdshare.util.LibShareConst.WEIXIN_APP_ID;
import static com.library.libthirdshare.util.LibShareConst.WEIXIN_SHARE_TYPE;
import static com.library.libthirdshare.util.LibShareConst.WEIXIN_SHARE_TYPE_OF_FRIEND;
import static com.library.libthirdshare.util.LibShareConst.WEIXIN_SHARE_TYPE_OF_TIMELINE;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.library.libthirdshare.R;
import com.library.libthirdshare.util.Singleton;
import com.library.libthirdshare.util.Tools;
import com.library.libthirdshare.util.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeiXinShareBiz {
	/**
	 * Overwritten on every shareWeiXin call; an unset preference gives an empty string, which
	 * matches neither share type.
	 */
	private static String shareType;

	public static void shareWeiXin(final String weiXinShareUrl,
			final IWXAPI api, final Context context, final String detailtitle,
			final String detailContent, final String imagePath) {
		shareType = Singleton.getPr(context).getString(WEIXIN_SHARE_TYPE, "");
		RegiToWeiXin(api, context);
		WXWebpageObject obj = new WXWebpageObject();
		obj.webpageUrl = weiXinShareUrl;
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(imagePath);
		WXMediaMessage msg = new WXMediaMessage(obj);
		msg.title = detailtitle;
		msg.description = detailContent;
		// This replaces the webpage object passed to the constructor, so the message carries the
		// image rather than the link.
		msg.mediaObject = imgObj;
		if (imagePath != null) {
			// The thumbnail is always the bundled icon, not the image at imagePath.
			Drawable d = context.getResources().getDrawable(R.drawable.icon);
			msg.thumbData = Utils.getBitmapBytes(Tools.drawableToBitmap(d),
					false);
		}

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// transaction字段用于唯一标识一个请求
		req.transaction = String.valueOf(System.currentTimeMillis());
		// SendMessageToWX.Req.WXSceneTimeline
		// 表示发送朋友圈消息 SendMessageToWX.Req.WXSceneSession
		// 表示发送聊天消息
		if (shareType.equals(WEIXIN_SHARE_TYPE_OF_FRIEND)) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (shareType.equals(WEIXIN_SHARE_TYPE_OF_TIMELINE)) {
			// 微信版本需高于此值才支持朋友圈
			if (api.getWXAppSupportAPI() > 553779201) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				msg.title = "开启医疗健康行业阅读新时代，推荐好书《" + detailtitle + "》";
			} else {
				// On an older version the scene is left unset, and the request is still sent after
				// the toast.
				Toast.makeText(context, "微信版本太低，不支持朋友圈",
						Toast.LENGTH_LONG).show();
			}
		}
		req.message = msg;
		// commit writes synchronously, so the flag is stored before sendReq runs; it records that
		// a request was issued, not how WeChat answered.
		Singleton.getPr(context).edit()
				.putBoolean(IS_WEIXIN_SECCESS_SHARE, true).commit();
		api.sendReq(req);

	}

	/**
	 * Only registers WEIXIN_APP_ID with the given api; the context argument is not used.
	 */
	public static void RegiToWeiXin(final IWXAPI api, final Context context) {
		// 把appId注册到微信
		api.registerApp(WEIXIN_APP_ID);
	}
}
