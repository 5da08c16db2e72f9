/*
 * Builds the form parameters for a Sina or Tencent Weibo post and sends them with the shared
 * AsyncHttpClient. Access tokens and the Tencent openid are read from the Singleton preferences,
 * so they must be stored before a post is made. Each request runs asynchronously, and both the
 * success and the failure handler pass the raw response body to the CallBackListener, which leaves
 * the caller to tell the outcomes apart by parsing it.
 */
package com.library.libthirdshare.util;

import static com.library.libthirdshare.util.LibShareConst.AppID;
import static com.library.libthirdshare.util.LibShareConst.SINA_ACCESSTOKEN;
import static com.library.libthirdshare.util.LibShareConst.TENCENT_ACCESSTOKEN;
import static com.library.libthirdshare.util.LibShareConst.TENCENT_OPENID;
import static com.library.libthirdshare.util.LibShareConst.URL_SEND_SINA_WEIBO;
import static com.library.libthirdshare.util.LibShareConst.URL_SEND_TENCENT_WEIBO;
import static com.library.libthirdshare.util.LibShareConst.URL_SHARE_TENCENT_TEXT_AND_IMAGE;
import static com.library.libthirdshare.util.LibShareConst.WEIBO_TYPE_OF_SINA;
import static com.library.libthirdshare.util.LibShareConst.WEIBO_TYPE_OF_TENCENT;

import android.content.Context;

import com.library.libthirdshare.network.CallBackListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

public class WeiBoUtil {

	/**
	 * Tencent posts go to the add_t endpoint with the app id, token, openid and text; Sina posts
	 * send the token and the text as status.
	 */
	public static void SendText(final String text, final String linkurl,
			final String weiBoType, final Context context,
			final CallBackListener callBackListener) {

		RequestParams params = new RequestParams();
		String url = "";
		if (weiBoType.equals(WEIBO_TYPE_OF_TENCENT)) {
			url = URL_SEND_TENCENT_WEIBO;
			params.put("format", "json");
			params.put("oauth_consumer_key", AppID);
			params.put("access_token", Singleton.getPr(context).getString(
					TENCENT_ACCESSTOKEN, ""));
			params.put("openid", Singleton.getPr(context).getString(
					TENCENT_OPENID, null));
			params.put("content", text);
			params.put("compatibleflag", "0");
		} else if (weiBoType.equals(WEIBO_TYPE_OF_SINA)) {
			url = URL_SEND_SINA_WEIBO;
			try {
				URLEncoder.encode(text, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("access_token", Singleton.getPr(context).getString(
					SINA_ACCESSTOKEN, ""));
			params.put("status", text);
		}
		Singletons.getAsyn().post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				callBackListener.callback(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Failures reach the same callback with the error body, so WeiBoBiz sees them only
				// as a reply that yields no post id.
				callBackListener.callback(content);
			}
		});
	}

	public static void SendTextAndImage(final String weiBoType,
			final String text, final String url, final String imgpath,
			final Context context, final CallBackListener callBackListener) {
		RequestParams params = new RequestParams();
		if (weiBoType.equals(WEIBO_TYPE_OF_TENCENT)) {
			// Tencent needs the image bytes, so the file is read fully into memory and wrapped in
			// a stream that is uploaded as pic.
			byte[] imageByte = Tools.File2byte(imgpath);
			InputStream imageInputStream = new ByteArrayInputStream(imageByte,
					0, imageByte.length);
			params.put("format", "json");
			params.put("oauth_consumer_key", AppID);
			params.put("access_token", Singleton.getPr(context).getString(
					TENCENT_ACCESSTOKEN, ""));
			params.put("openid", Singleton.getPr(context).getString(
					TENCENT_OPENID, ""));
			// Text and link are joined with no separator, for example "Read " and "u" become "Read
			// u".
			params.put("content", text + url);
			params.put("compatibleflag", "0");
			params.put("syncflag", "0");
			params.put("pic", imageInputStream);
		} else if (weiBoType.equals(WEIBO_TYPE_OF_SINA)) {
			try {
				URLEncoder.encode(text, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("access_token", Singleton.getPr(context).getString(
					SINA_ACCESSTOKEN, ""));
			// For Sina, the path string itself is put under pic.
			params.put("pic", imgpath);
			params.put("status", text + url);
		}
		// The endpoint is chosen here: sina gets the status update URL, and any other type gets
		// the Tencent picture URL.
		Singletons.getAsyn().post(weiBoType.equals(WEIBO_TYPE_OF_SINA) ? URL_SEND_SINA_WEIBO : URL_SHARE_TENCENT_TEXT_AND_IMAGE, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						callBackListener.callback(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						callBackListener.callback(content);
					}
				});
	}

}
