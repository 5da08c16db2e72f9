/*
 * Passes each intent from WeChat to the SDK handler, which calls onReq or onResp. onResp reads and
 * clears the share flag, reports a successful share, shows a toast and closes the screen.
 */
package com.library.libthirdshare.wxapi;

import static com.library.libthirdshare.util.LibShareConst.IS_WEIXIN_SECCESS_SHARE;
import static com.library.libthirdshare.util.LibShareConst.WEIXIN_APP_ID;
import static com.library.libthirdshare.util.LibShareConst.WEIXIN_SHARE_TYPE;
import static com.library.libthirdshare.util.LibShareConst.WEIXIN_SHARE_TYPE_OF_FRIEND;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.library.libthirdshare.R;
import com.library.libthirdshare.enter.BuildShareDialog;
import com.library.libthirdshare.util.Singleton;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调界面. WeChat opens the app's wxapi.WXEntryActivity (a subclass of this one) with the result
 * of a share; a successful share sent by WeiXinShareBiz reports choice 1 (friend) or 2 (moments) to
 * BuildShareDialog.chooseFinish, as BookDetailsActivity's handler does for the same shares.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxentry_layout);
		// The API is created with the app id before the first intent is handled, and onNewIntent
		// reuses it.
		api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent being handled when the running screen receives a
		// new one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信发送的请求
	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not handled; the screen only closes.
		finish();
	}

	// 发送到微信请求的响应结果
	@Override
	public void onResp(BaseResp resp) {
		SharedPreferences pr = Singleton.getPr(this);
		// Set by WeiXinShareBiz just before sendReq; cleared here so one answer counts once.
		boolean isShare = pr.getBoolean(IS_WEIXIN_SECCESS_SHARE, false);
		pr.edit().putBoolean(IS_WEIXIN_SECCESS_SHARE, false).commit();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The listener runs only when the flag was set and a listener exists; the success
			// toast shows either way.
			if (isShare && BuildShareDialog.chooseFinish != null) {
				// Any stored type but WEIXIN_SHARE_TYPE_OF_FRIEND, including none, reports 2.
				if (WEIXIN_SHARE_TYPE_OF_FRIEND.equals(pr.getString(WEIXIN_SHARE_TYPE, ""))) {
					BuildShareDialog.chooseFinish.onChoosed(1);
				} else {
					BuildShareDialog.chooseFinish.onChoosed(2);
				}
			}
			Toast.makeText(this, getString(R.string.share_seccess), Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		default:
			Toast.makeText(this, getString(R.string.share_fail), Toast.LENGTH_LONG).show();
			break;
		}
		// Every error code ends here, so the screen always closes after an answer.
		finish();
	}

}
