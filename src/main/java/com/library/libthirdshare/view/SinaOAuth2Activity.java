/*
 * Runs the OAuth2 authorization-code flow in a WebView. It loads the authorize page and watches
 * each page start for the redirect address. It takes the code from the redirect's query and, on a
 * new thread, posts it with the app key and secret to the token address, then ends the screen with
 * the outcome. A progress layout covers the WebView from each page start until that page finishes.
 */
package com.library.libthirdshare.view;

import static com.library.libthirdshare.util.LibShareConst.APP_KEY_SINA;
import static com.library.libthirdshare.util.LibShareConst.APP_SECRET_SINA;
import static com.library.libthirdshare.util.LibShareConst.REDIRECT_URL;
import static com.library.libthirdshare.util.LibShareConst.SINA_ACCESSTOKEN;
import static com.library.libthirdshare.util.LibShareConst.SINA_OAUTH_SECCEESS_TIME;
import static com.library.libthirdshare.util.LibShareConst.URL_OAUTH_SINA;
import static com.library.libthirdshare.util.LibShareConst.URL_OAUTH_TOKEN_SINA;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.library.libthirdshare.R;
import com.library.libthirdshare.util.Singleton;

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

/**
 * 新浪微博授权: the authorize page; its redirect brings the code, which is traded for the access
 * token. The token and the time are kept under the library's keys. Result RESULT_OK when
 * authorized, RESULT_FIRST_USER when refused, RESULT_CANCELED when the reader leaves.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SinaOAuth2Activity extends Activity {
	private WebView webView;
	private RelativeLayout relativePro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sina_oauth2);
		webView = (WebView) findViewById(R.id.anthorize_webview);
		relativePro = (RelativeLayout) findViewById(R.id.relativelayout_oauth);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page start hides the page behind the progress layout; onPageFinished shows
				// it again.
				webView.setVisibility(View.GONE);
				relativePro.setVisibility(View.VISIBLE);
				// The redirect target is never shown: loading stops and the outcome is decided
				// from the address alone.
				if (url.startsWith(REDIRECT_URL)) {
					view.stopLoading();
					final String code = Uri.parse(url).getQueryParameter("code");
					// A redirect without a code query parameter ends the screen at once.
					if (code == null) {
						done(RESULT_FIRST_USER);
					} else {
						// The token request does network I/O, so it runs off the main thread.
						new Thread() {
							@Override
							public void run() {
								done(getAccessToken(code));
							}
						}.start();
					}
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.setVisibility(View.VISIBLE);
				relativePro.setVisibility(View.GONE);
			}
		});
		// response_type=code makes the redirect carry the code that getAccessToken trades for the
		// token.
		webView.loadUrl(URL_OAUTH_SINA + "?client_id=" + APP_KEY_SINA + "&redirect_uri=" + REDIRECT_URL
				+ "&response_type=code");
	}

	/**
	 * RESULT_OK needs an HTTP 200 and an access_token field. Any other status, an I/O error or a
	 * missing field gives RESULT_FIRST_USER with nothing stored.
	 */
	private int getAccessToken(String code) {
		HttpPost post = new HttpPost(URL_OAUTH_TOKEN_SINA);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", APP_KEY_SINA));
		params.add(new BasicNameValuePair("client_secret", APP_SECRET_SINA));
		params.add(new BasicNameValuePair("grant_type", "authorization_code"));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("redirect_uri", REDIRECT_URL));
		try {
			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = new DefaultHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
				// commit writes before returning, so the token is stored before the caller's
				// onActivityResult runs send again.
				Singleton.getPr(this).edit().putString(SINA_ACCESSTOKEN, json.getString("access_token"))
						.putLong(SINA_OAUTH_SECCEESS_TIME, System.currentTimeMillis()).commit();
				return RESULT_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RESULT_FIRST_USER;
	}

	private void done(int result) {
		// setResult comes before finish so the caller receives the code.
		setResult(result);
		finish();
	}
}
