/*
 * Fetches a QQ user's profile from a prebuilt request URL and maps the JSON reply into a QQUser,
 * returning null when the request, the status or the parsing fails.
 */
package com.pelmevo.yiqidu.Login;

import android.content.Context;
import android.view.Gravity;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.SSLSocket.SSLSocketFactoryEx;
import com.pelmevo.yiqidu.ThirdEntity.QQUser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class QQUserInfo {
	static public QQUser getUserInfo(String url,Context context) {
		String result = "";
		QQUser user = null;
		// Client comes from SSLSocketFactoryEx, and its connection manager is shut down in
		// finally, so each call uses a fresh client.
		HttpClient httpclient = SSLSocketFactoryEx.getNewHttpClient();
		try {
			
			HttpGet httpRequest = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpRequest);
			// A non-200 status skips parsing and returns null without any toast.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				result = EntityUtils.toString(response.getEntity());
				JSONObject mjsonobj = new JSONObject(result);
				// Ret 0 means success. Otherwise a toast shows getinfo_fail plus the service's
				// msg, and user stays null.
				if (mjsonobj.getInt("ret") == 0) {
					user = new QQUser();
					user.setFigureUrl(mjsonobj.getString("figureurl"));
					user.setFigureUrl_1(mjsonobj.getString("figureurl_1"));
					user.setFigureUrl_2(mjsonobj.getString("figureurl_2"));
					// Figureurl_qq_1 is stored as the avatar that login() sends to the server.
					user.setFigureUrl_qq(mjsonobj.getString("figureurl_qq_1"));
					user.setNickName(mjsonobj.getString("nickname"));
					user.setGender(mjsonobj.getString("gender"));
					user.setIs_yellow_vip(mjsonobj.getInt("is_yellow_vip"));
					user.setIs_yellow_year_vip(mjsonobj
							.getInt("is_yellow_year_vip"));
					user.setLevel(mjsonobj.getInt("level"));
					user.setYellow_vip_level(mjsonobj.getInt("yellow_vip_level"));
					user.setVip(mjsonobj.getInt("vip"));

				} else {
					CustomApp.app.customToast(Gravity.CENTER,1000,
							context.getResources().getString(R.string.getinfo_fail)+mjsonobj.getString("msg"));
				}

			}

		} catch (Exception e) {
			// Any missing key, parse error or network error ends here with null, so a partly
			// filled user is never returned.
			e.printStackTrace();
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return user;
	}
}
