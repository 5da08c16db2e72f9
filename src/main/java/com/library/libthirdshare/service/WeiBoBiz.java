/*
 * Posts to Sina or Tencent Weibo through WeiBoUtil and turns each reply into a broadcast. The
 * callback picks the parser that matches weiBoType to extract the new post's id, and sendBroadcast
 * then emits ACTION_SEND_WEIBO with IS_SUCCESS set by that id. Both successful and failed HTTP
 * replies reach the same callback, so the parse alone decides the reported result.
 */
package com.library.libthirdshare.service;

import static com.library.libthirdshare.util.LibShareConst.ACTION_SEND_WEIBO;
import static com.library.libthirdshare.util.LibShareConst.IS_SUCCESS;
import static com.library.libthirdshare.util.LibShareConst.WEIBO_TYPE_OF_SINA;
import static com.library.libthirdshare.util.LibShareConst.WEIBO_TYPE_OF_TENCENT;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.library.libthirdshare.network.CallBackListener;
import com.library.libthirdshare.parser.SinaWeiBoParser;
import com.library.libthirdshare.parser.TencentWeiBoParser;
import com.library.libthirdshare.util.Tools;
import com.library.libthirdshare.util.WeiBoUtil;

public class WeiBoBiz {

	/**
	 * Passed to WeiBoUtil for the token lookups and used to send the result broadcast.
	 */
	private Context context;

	public WeiBoBiz(Context context) {
		this.context = context;
	}

	public void sendWeiBo(final String text, final String url,
			final String weiBoType) {
		WeiBoUtil.SendText(text, url, weiBoType, context,
				new CallBackListener() {

					@Override
					public void callback(String content) {
						Log.i("info", "content=" + content);
						// A type that is neither sina nor tencent leaves this empty, and that
						// empty id is what sendBroadcast receives.
						String weiboId = "";
						if (weiBoType.equals(WEIBO_TYPE_OF_SINA)) {
							SinaWeiBoParser sinaParser = new SinaWeiBoParser();
							weiboId = sinaParser.parserSendResult(content);
						} else if (weiBoType.equals(WEIBO_TYPE_OF_TENCENT)) {
							TencentWeiBoParser tencentParser = new TencentWeiBoParser();
							weiboId = tencentParser.parserSendResult(content);
						}
						sendBroadcast(weiboId);
					}
				});
	}

	public void sendTextAndImageWeiBo(final String weiBoType,final String weiboText, final String url,
			final String imagepath) {
		WeiBoUtil.SendTextAndImage(weiBoType,weiboText, url, imagepath, context,
				new CallBackListener() {

					@Override
					public void callback(String content) {
						Log.i("sinashare", "content=" + content);
						// A sina reply carries idstr, a tencent one ret and data.id.
						TencentWeiBoParser tencentParser = new TencentWeiBoParser();
						// Unlike sendWeiBo, any type other than sina is parsed as a Tencent reply.
						String weiboId = weiBoType.equals(WEIBO_TYPE_OF_SINA) ? new SinaWeiBoParser().parserSendResult(content) : tencentParser.parserSendResult(content);
						sendBroadcast(weiboId);
					}
				});
	}

	private void sendBroadcast(final String weiboId) {
		// The id only decides which flag is sent; it is not put into the intent itself.
		if (!Tools.isNull(weiboId)) {
			Intent intent = new Intent(ACTION_SEND_WEIBO);
			intent.putExtra(IS_SUCCESS, true);
			context.sendBroadcast(intent);
		} else {
			Intent intent = new Intent(ACTION_SEND_WEIBO);
			intent.putExtra(IS_SUCCESS, false);
			context.sendBroadcast(intent);
		}
	}

}
