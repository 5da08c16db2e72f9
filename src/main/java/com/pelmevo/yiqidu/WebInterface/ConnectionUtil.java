/*
 * Wraps each server endpoint in one blocking call that builds a request, sends it through HttpUtil
 * with a shared set of identifying headers, and parses the JSON reply with Gson into a response
 * entity. Every call first prepares an entity with code 500 and a fallback message, so a missing
 * or unparsable reply still yields an object instead of null. When the reply carries no error
 * text, getCodeMeaning turns the numeric code into a localized message. The header map is state
 * shared by all calls: methods that take a memcard write it there, and it stays for every later
 * request on the same instance.
 */
package com.pelmevo.yiqidu.WebInterface;

import com.LibUtil.LibMD5.MD5;
import com.google.gson.Gson;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebLogin;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebScore;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebSmsNumber;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebUpdateInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 访问网络方法
 *
 */
public class ConnectionUtil {
	/**
	 * Headers sent with every POST and GET request. They start as package, sid, ssid and an empty
	 * memcard, and memcard is overwritten by updatevMethod, headphotoMethod, modifyMethod,
	 * synsinfoMethod and scoreMethod.
	 */
	private Map<String, String> headerParams = new HashMap<String, String>();
	private HttpUtil httpUtil;
	private Gson gson;
	private Long sid;

	public ConnectionUtil() {

		// The stored "time" value acts as a stable sid. A fresh one is taken from the clock and
		// saved only when it reads as 0, so later instances reuse it.
		sid = CustomApp.app.pr.getLong("time");
		if (sid == 0) {
			sid = System.currentTimeMillis();
			CustomApp.app.pr.saveLong("time", sid);
		}
		headerParams.put("package", CustomApp.app.getPackageName());
		headerParams.put("sid", sid + "");
		// ssid is the lowercase MD5 hex of the fixed prefix followed by sid, so it changes
		// whenever sid changes. For example, sid 12345 hashes the prefix plus "12345".
		headerParams.put(
				"ssid",
				MD5.getStringMD5("sampleorg_" + sid)
						.toLowerCase());
		headerParams.put("memcard", "");

		gson = new Gson();
		httpUtil = new HttpUtil();
	}

	/**
	 * 登錄
	 * 
	 * @param loginType
	 * @param userid
	 * @param password
	 * @param otherId
	 *            第三方id
	 */
	public WebLogin loginMethod(String userid, String password,
			String loginType, String otherId, String nickname, String photo,
			String email) {
		WebLogin entity = new WebLogin();
		// This fallback is returned unchanged if the request throws or the reply is empty.
		entity.setCode(500);
		entity.setErrorMsg("网络异常");

		String result = null;
		try {

			Map<String, String> map = new HashMap<String, String>();
			// Local logins send userid and password. Any other loginType is treated as a
			// third-party login and sends otherId with the profile fields instead, leaving userid
			// and password out.
			if (ConnectionParamsUtil.TYPE_LOCAL.equals(loginType)) {
				map.put("loginType", loginType);
				map.put("userid", userid);
				map.put("password", password);
			} else {
				map.put("loginType", loginType);
				map.put("otherId", otherId);
				map.put("photo", photo);
				map.put("nickname", nickname);
				map.put("email", email);
			}
			String strJson = gson.toJson(map);
			result = httpUtil
					.SendRequest(
							headerParams,
							"https://www.sampleorg.example/handler/phone/member_login.xhtml",
							strJson);

			if (!UtilMethod.isNull(result)) {
				entity = gson.fromJson(result, WebLogin.class);
				// A server error string wins over the code lookup. With none, the code is mapped
				// with specialPort 2, which makes code 10 read as request_error.
				if (UtilMethod.isNull(entity.getError()))
					entity.setErrorMsg(getCodeMeaning(entity.getCode(), 2));
				else
					entity.setErrorMsg(entity.getError());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 注册
	 * 
	 * @param userid
	 * @param password
	 * @param nickname
	 * @param registerType
	 */
	public WebLogin registerMethod(String userid, String password,
			String nickname, int registerType) {
		WebLogin entity = new WebLogin();
		entity.setCode(500);
		entity.setErrorMsg("网络异常");

		String result = null;
		// Object values let registerType go out as a JSON number rather than a string.
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("userid", userid);
		map.put("password", password);
		map.put("nickname", nickname);
		map.put("registerType", registerType);

		String strJson = gson.toJson(map);
		// Only the reply parsing below sits in the try, so an exception thrown by SendRequest is
		// not caught by this method.
		result = httpUtil.SendRequest(headerParams, "https://www.sampleorg.example/handler/phone/member_register.xhtml", strJson);

		try {
			if (!UtilMethod.isNull(result)) {
				entity = gson.fromJson(result, WebLogin.class);
				// specialPort 3 maps code 10 to request_exists for registration.
				if (UtilMethod.isNull(entity.getError()))
					entity.setErrorMsg(getCodeMeaning(entity.getCode(), 3));
				else
					entity.setErrorMsg(entity.getError());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * 发送验证码
	 * 
	 * @param mobile
	 * @param flag
	 */
	public WebSmsNumber smsNumberMethod(String mobile, int flag) {
		WebSmsNumber entity = new WebSmsNumber();
		entity.setCode(500);
		// This fallback message differs from the other methods. It is also what the caller gets if
		// encoding fails, for example when mobile is null and URLEncoder throws.
		entity.setErrorMsg("请求失败");

		String result = null;

		try {
			// mobile is URL-encoded as UTF-8 so characters such as + survive in the query string.
			// flag is appended as its decimal value.
			String strJson = "?mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&flag=" + flag;
			result = httpUtil
					.getSendRequest(
							headerParams,
							"https://www.sampleorg.example/handler/phone/newsl_smsnumber.xhtml"
									+ strJson);

			if (!UtilMethod.isNull(result)) {
				entity = gson.fromJson(result, WebSmsNumber.class);
				if (UtilMethod.isNull(entity.getError()))
					entity.setErrorMsg(getCodeMeaning(entity.getCode(), 0));
				else
					entity.setErrorMsg(entity.getError());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * 添加个人信息
	 * 
	 * @param memcard
	 * @param identity
	 * @param organization
	 * @param organizationother
	 * @param concreteness
	 * @param concretenessother
	 * @param jobtitle
	 * @param jobtitleother
	 * @param office
	 * @param officeother
	 * @param post
	 * @param postother
	 * @param country
	 * @param province
	 * @param city
	 * @param county
	 * @param address
	 * @param username
	 * @param sex
	 * @param birthday
	 * @param tel
	 * @param mobile
	 * @param util
	 * @return
	 */
	public WebUpdateInfo updatevMethod(String memcard, String identity,
			String organization, String organizationother,
			String concreteness, String concretenessother, String jobtitle,
			String jobtitleother, String office, String officeother,
			String post, String postother, String country, String province,
			String city, String county, String address, String username,
			boolean sex, String birthday, String tel, String mobile,
			String util) {
		WebUpdateInfo entity = new WebUpdateInfo();
		entity.setCode(500);
		entity.setErrorMsg("网络异常");

		String result = null;

		// Writes memcard into the shared headers before the request. It remains there for later
		// calls until another method replaces it.
		headerParams.put("memcard", memcard);

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("memcard", memcard);
		map.put("identity", identity);
		map.put("organization", organization);
		map.put("organizationother", organizationother);
		map.put("concreteness", concreteness);
		map.put("concretenessother", concretenessother);
		map.put("jobtitle", jobtitle);
		map.put("jobtitleother", jobtitleother);
		map.put("office", office);
		map.put("officeother", officeother);
		map.put("post", post);
		map.put("postother", postother);

		map.put("country", country);
		map.put("province", province);
		map.put("city", city);
		map.put("county", county);
		map.put("address", address);

		map.put("username", username);
		// sex is serialized as a JSON boolean, true or false.
		map.put("sex", sex);
		map.put("birthday", birthday);

		map.put("tel", tel);
		map.put("mobile", mobile);

		map.put("util", util);

		String strJson = gson.toJson(map);
		result = httpUtil
				.SendRequest(
						headerParams,
						"https://www.sampleorg.example/handler/phone/member_updatev.xhtml",
						strJson);

		try {
			if (!UtilMethod.isNull(result)) {
				entity = gson.fromJson(result, WebUpdateInfo.class);
				if (UtilMethod.isNull(entity.getError()))
					entity.setErrorMsg(getCodeMeaning(entity.getCode(), 0));
				else
					entity.setErrorMsg(entity.getError());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * 上传头像
	 * 
	 * @param memcard
	 * @param filePath
	 * @return
	 */
	public WebUpdateInfo headphotoMethod(String memcard, String filePath) {
		WebUpdateInfo entity = new WebUpdateInfo();
		entity.setCode(500);
		entity.setErrorMsg("网络异常");

		headerParams.put("memcard", memcard);

		String result = null;
		File file = new File(filePath);
		// A missing file skips the upload and returns the code 500 fallback, although memcard has
		// already been written to the shared headers.
		if (file.exists()) {

			// The file is sent through SendRequestFile instead of a JSON body, and the reply is
			// handled like the other calls.
			result = httpUtil
					.SendRequestFile(
							headerParams,
							"https://www.sampleorg.example/handler/phone/member_headphotoandroid.xhtml",
							file);

			try {
				if (!UtilMethod.isNull(result)) {
					entity = gson.fromJson(result, WebUpdateInfo.class);
					if (UtilMethod.isNull(entity.getError()))
						entity.setErrorMsg(getCodeMeaning(entity.getCode(), 0));
					else
						entity.setErrorMsg(entity.getError());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;

	}

	/**
	 * 修改基本信息
	 * 
	 * @param memcard
	 * @param mobile
	 * @param nickname
	 * @param password
	 * @return
	 */
	public WebUpdateInfo modifyMethod(String memcard,
			String mobile, String nickname, String password) {
		WebUpdateInfo entity = new WebUpdateInfo();
		entity.setCode(500);
		entity.setErrorMsg("网络异常");

		String result = null;

		headerParams.put("memcard", memcard);

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("memcard", memcard);
		map.put("mobile", mobile);
		map.put("nickname", nickname);
		map.put("password", password);
		String strJson = gson.toJson(map);
		result = httpUtil
				.SendRequest(
						headerParams,
						"https://www.sampleorg.example/handler/phone/member_updateinfo.xhtml",
						strJson);

		try {
			if (!UtilMethod.isNull(result)) {
				entity = gson.fromJson(result, WebUpdateInfo.class);
				if (UtilMethod.isNull(entity.getError()))
					entity.setErrorMsg(getCodeMeaning(entity.getCode(), 0));
				else
					entity.setErrorMsg(entity.getError());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * 同步信息
	 * 
	 * @param memcard
	 * @return
	 */
	public WebLogin synsinfoMethod(String memcard) {
		WebLogin entity = new WebLogin();
		entity.setCode(500);
		entity.setErrorMsg("网络异常");

		String result = null;

		headerParams.put("memcard", memcard);

		// memcard is appended without URL encoding, so it must already be safe in a query string.
		String strJson = "?memcard=" + memcard;
		result = httpUtil
				.getSendRequest(
						headerParams,
						"https://www.sampleorg.example/handler/phone/member_synsinfo.xhtml"
								+ strJson);

		try {
			if (!UtilMethod.isNull(result)) {
				entity = gson.fromJson(result, WebLogin.class);
				if (UtilMethod.isNull(entity.getError()))
					entity.setErrorMsg(getCodeMeaning(entity.getCode(), 0));
				else
					entity.setErrorMsg(entity.getError());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * 签到赠送积分
	 * 
	 * @param memcard
	 * @param optcode
	 * @return
	 */
	public WebScore scoreMethod(String memcard, String optcode) {
		WebScore entity = new WebScore();
		entity.setCode(500);
		entity.setErrorMsg("网络异常");

		String result = null;

		headerParams.put("memcard", memcard);

		// The same rule holds here. For example, memcard "A1" and optcode "7" give
		// "?memcard=A1&optcode=7".
		String strJson = "?memcard=" + memcard + "&optcode=" + optcode;

		result = httpUtil
				.getSendRequest(
						headerParams,
						"https://www.sampleorg.example/handler/phone/member_score.xhtml"
								+ strJson);

		try {
			if (!UtilMethod.isNull(result)) {
				entity = gson.fromJson(result, WebScore.class);
				if (UtilMethod.isNull(entity.getError()))
					entity.setErrorMsg(getCodeMeaning(entity.getCode(), 0));
				else
					entity.setErrorMsg(entity.getError());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * 错误码转义
	 * 
	 * @param code
	 * @param specialPort
	 *            主程序调用次方法的位置
	 * @return
	 */
	public String getCodeMeaning(int code, int specialPort) {
		// Maps a server code to a string resource. specialPort only matters for code 10: 2 gives
		// request_error, 3 gives request_exists, and anything else gives request_fail. Codes not
		// listed, such as 11 or -1, also fall back to request_fail. For example, a registration
		// reply with code 10 and no error text ends with request_exists as its message.
		String string;
		switch (code) {
		case 0:
			string = CustomApp.app.getResources().getString(
					R.string.request_success);
			break;
		case 1:
			string = CustomApp.app.getResources().getString(
					R.string.request_fail);
			break;
		case 12:
			string = CustomApp.app.getResources().getString(
					R.string.mobile_exists);
			break;
		case 10:
			if (specialPort == 2)
				string = CustomApp.app.getResources().getString(
						R.string.request_error);
			else if (specialPort == 3) {
				string = CustomApp.app.getResources().getString(
						R.string.request_exists);
			} else
				string = CustomApp.app.getResources().getString(
						R.string.request_fail);
			break;
		case 101:
			string = CustomApp.app.getResources().getString(
					R.string.request_invalid);
			break;
		case 102:
			string = CustomApp.app.getResources().getString(
					R.string.request_null);
			break;
		case 103:
			string = CustomApp.app.getResources().getString(
					R.string.request_exception);
			break;
		case 104:
			string = CustomApp.app.getResources().getString(
					R.string.request_repeat);
			break;
		case 500:
			// 500 matches the fallback code the request methods start with, but their fallback
			// message is set directly and never looked up here.
			string = CustomApp.app.getResources().getString(
					R.string.request_neterror);
			break;
		default:
			string = CustomApp.app.getResources().getString(
					R.string.request_fail);
			break;
		}
		return string;
	}

	/**
	 * 进可能使用异步下载
	 * 
	 * @param urlAdress
	 * @param saveFileAbsPath
	 * @return
	 */
	public boolean downLoadFile(String urlAdress, String saveFileAbsPath) {
		// Passes null rather than headerParams, so the shared sid, ssid and memcard headers are
		// not handed to this download. The result is whatever HttpUtil.getFile reports.
		return httpUtil.getFile(null, urlAdress, saveFileAbsPath);

	}

}
