/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): makes the IWXAPI. Its sendReq
 * stands for a WeChat that accepts every message: it starts <app package>.wxapi.WXEntryActivity
 * with an ERR_OK response, which handleIntent hands to the activity's IWXAPIEventHandler. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	private static final String EXTRA_ERRCODE = "_wxapi_resp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_resp_transaction";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private String registeredId;

			@Override
			public boolean registerApp(String appId) {
				registeredId = appId;
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				// a WeChat recent enough to share to Moments (above 0x21020001)
				return 0x21050000;
			}

			// Nothing reaches WeChat: each request after registerApp gets ERR_OK, with no user
			// step or cancel, unlike the WeChat SDK, which passes it to the WeChat app.
			@Override
			public boolean sendReq(BaseReq req) {
				if (registeredId == null) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
