/*
 * Signs in through the QQ SDK as soon as the screen opens and ends the screen from the SDK's
 * listener. The outcome is stored in the library preferences from Singleton.getPr.
 */
package com.library.libthirdshare.view;

import static com.library.libthirdshare.util.LibShareConst.AppID;
import static com.library.libthirdshare.util.LibShareConst.TENCENT_ACCESSTOKEN;
import static com.library.libthirdshare.util.LibShareConst.TENCENT_OAUTH_SECCEESS_TIME;
import static com.library.libthirdshare.util.LibShareConst.TENCENT_OPENID;

import android.app.Activity;
import android.os.Bundle;

import com.library.libthirdshare.R;
import com.library.libthirdshare.util.Singleton;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯微博授权 through the QQ SDK, as the app's QQ log-in does; the access token, openid and time
 * are kept under the library's keys. Results as SinaOAuth2Activity's.
 */
public class TencentOAuth2Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tencent_oauth2);
		Tencent.createInstance(AppID, this).login(this, "all", new IUiListener() {
			@Override
			public void onComplete(Object data) {
				try {
					// A missing access_token or openid throws before commit, so nothing is stored
					// and the result is RESULT_FIRST_USER.
					JSONObject json = (JSONObject) data;
					// commit writes before returning, so SinaShareActivity finds the token when
					// its onActivityResult calls send.
					Singleton.getPr(TencentOAuth2Activity.this).edit()
							.putString(TENCENT_ACCESSTOKEN, json.getString("access_token"))
							.putString(TENCENT_OPENID, json.getString("openid"))
							.putLong(TENCENT_OAUTH_SECCEESS_TIME, System.currentTimeMillis()).commit();
					setResult(RESULT_OK);
				} catch (JSONException e) {
					setResult(RESULT_FIRST_USER);
				}
				finish();
			}

			@Override
			public void onError(UiError error) {
				setResult(RESULT_FIRST_USER);
				finish();
			}

			@Override
			public void onCancel() {
				// No setResult here, so the caller gets the default RESULT_CANCELED.
				finish();
			}
		});
	}
}
