/*
 * Runs the Sina OAuth2 authorization-code flow in a WebView. It loads the authorize page, catches
 * the redirect carrying the code, and exchanges the code for an access token on a background
 * thread. The token, uid and time are stored in preferences. Success ends with RESULT_OK, which
 * LoginActivity uses to start its login task; any failure finishes with a toast instead.
 */
package com.pelmevo.yiqidu.Login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class SinaOAuth2Activity extends BaseActivity {
	private WebView webView;
	/**
	 * Progress layout swapped with the WebView on every page start and finish.
	 */
	private RelativeLayout relativePro;	//百分数进度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sina_oauth2);
		setupView();
	}
	
	
	public void setupView() {
		try {
			webView = (WebView) findViewById(R.id.anthorize_webview);

			// Asks for response_type=code, with the app key and the redirect address from
			// LoginConst.
			String url = LoginConst.URL_OAUTH_SINA + "?client_id="
					+ LoginConst.SINA_APP_KEY + "&" + "redirect_uri="
					+ LoginConst.REDIRECT_URL + "&" + "response_type=code";
			relativePro = (RelativeLayout) findViewById(R.id.relativelayout_oauth);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(url);
			MyWebViewClient myWebViewClient = new MyWebViewClient();
			webView.setWebViewClient(myWebViewClient);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class MyWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			webView.setVisibility(View.GONE);
			relativePro.setVisibility(View.VISIBLE);
			// Other pages simply load. The redirect load is stopped, so the WebView never fetches
			// the redirect address itself.
			if (url.startsWith(LoginConst.REDIRECT_URL + "/?code=")) {
				// 不记录含授权码的地址
				Log.i("url", LoginConst.REDIRECT_URL);
				view.stopLoading();
				// Takes everything after the first '=': a redirect ending in "/?code=abc" yields
				// "abc", and any parameters after the code would be kept too.
				String requestToken = url.substring(url.indexOf("=") + 1);
				// The code passes through preferences under "code", where getAccessToken reads it
				// back.
				CustomApp.app.pr.saveString("code", requestToken);
				// Android forbids network calls on the main thread, so the exchange runs on its
				// own thread.
				new Thread() {
					@Override
					public void run() {
						getAccessToken();
					}
				}.start();
			} else {
				Log.i("url", url);
			}
			super.onPageStarted(view, url, favicon);
		}
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.setVisibility(View.VISIBLE);
			relativePro.setVisibility(View.GONE);
		}

		/**
		 * 获取access token
		 */
		private void getAccessToken() {
			// Posts client_id, client_secret, grant_type=authorization_code, the saved code and
			// redirect_uri as a form to the token endpoint.
			String url = LoginConst.URL_OAUTH_TOKEN_SINA;
				HttpPost post = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("client_id",
						LoginConst.SINA_APP_KEY));
				nameValuePairs.add(new BasicNameValuePair("client_secret",
						LoginConst.SINA_APP_SECRET));
				nameValuePairs.add(new BasicNameValuePair("grant_type",
						"authorization_code"));
				nameValuePairs.add(new BasicNameValuePair("code", CustomApp.app.pr
						.getString("code")));
				nameValuePairs.add(new BasicNameValuePair("redirect_uri",
						LoginConst.REDIRECT_URL));
		try {	
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = new DefaultHttpClient().execute(post);
            // On 200 it saves access_token, uid and the time, sets RESULT_OK and finishes.
            // SinaUserInfo later reads this token and uid.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	String result = EntityUtils.toString(response.getEntity());
            	JSONObject json = new JSONObject(result);
            	CustomApp.app.pr.saveString(LoginConst.SINA_ACCESS_TOKEN,
						json.getString("access_token"));
				CustomApp.app.pr.saveString(LoginConst.SINA_UID,
						json.getString("uid"));
				long savetime = System.currentTimeMillis();
				CustomApp.app.pr.saveLong(
						LoginConst.SINA_OAUTH_TIME,
						savetime);
				Intent intent = new Intent();
				SinaOAuth2Activity.this.setResult(Activity.RESULT_OK, intent);
				SinaOAuth2Activity.this.finish();
            }
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after every attempt. If the success branch did not finish the activity
			// (non-200, missing key or exception), a qq_login_fail toast is shown and it finishes
			// without RESULT_OK.
			if (!SinaOAuth2Activity.this.isFinishing()) {
				CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.qq_login_fail);
				SinaOAuth2Activity.this.finish();
			}
		}
	}
}
