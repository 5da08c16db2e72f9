/*
 * Reads the stored Sina token and uid, requests the user profile, and maps the JSON into a
 * SinaUser. It returns null when the request or any field fails. LoginActivity's login() calls it
 * inside its task after SinaOAuth2Activity has saved the token.
 */
package com.pelmevo.yiqidu.Login;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.ThirdEntity.SinaUser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaUserInfo {
	/**
	 * Shared result object. getSinaUser must replace it with a new SinaUser first, because
	 * convertStrToSinaUser fills this field in place.
	 */
	public static SinaUser sinaUser = null;
	
	static public SinaUser getSinaUser() {
		sinaUser = new SinaUser();
		try {
			// apache的http请求方式
			String url = LoginConst.URL_USERINFO_SINA
					+ "?access_token="
					+ CustomApp.app.pr.getString(LoginConst.SINA_ACCESS_TOKEN)+"&uid="
					+ CustomApp.app.pr.getString(LoginConst.SINA_UID);
			String userInfo = getUserInfoByUrl(url);
			// Null here covers both a non-200 status and a network exception.
			if (userInfo == null) {
				return null;
			}
			sinaUser = convertStrToSinaUser(userInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return sinaUser;
	}
	/**
	 * Every listed key is required. A missing key or a non-integer id or count throws
	 * JSONException, and getSinaUser then returns null.
	 */
	private static SinaUser convertStrToSinaUser(String userInfo)
			throws JSONException {
		JSONObject json = new JSONObject(userInfo);
		sinaUser.setName(json.getString("name"));
		sinaUser.setScreen_name(json.getString("screen_name"));
		sinaUser.setGender(json.getString("gender"));
		sinaUser.setLocation(json.getString("location"));
		sinaUser.setProfile_image_url(json.getString("profile_image_url"));
		sinaUser.setDescription(json.getString("description"));
		sinaUser.setFriends_count(json.getInt("friends_count"));
		sinaUser.setId(json.getInt("id"));
		sinaUser.setStatus(json.getString("status"));
		sinaUser.setWeihao(json.getString("weihao"));
		sinaUser.setFollowers_count(json.getInt("followers_count"));
		sinaUser.setStatuses_count(json.getInt("statuses_count"));
		sinaUser.setAvatar_large(json.getString("avatar_large"));
		sinaUser.setAvatar_hd(json.getString("avatar_hd"));
		return sinaUser;
	}
	/**
	 * Returns the body only for status 200, otherwise null. Exceptions are printed, not rethrown.
	 */
	private static String getUserInfoByUrl(String url) {
		HttpGet getMethod = new HttpGet(url);
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = httpClient.execute(getMethod);

			// 检验状态码
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出应答字符串
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				return strResult;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
