/*
 * Drives the app's account flows end to end under Robolectric: registering by mobile with an SMS
 * code or by e-mail, logging in with a password and logging out, and logging in through QQ and
 * Sina Weibo. Each test reaches the register or login screen from My centre, types into fields by
 * view id, and reads the outcome from toasts, the next started activity and the state held on
 * CustomApp.app. waitForHome is the shared proof that a login finished: the tab group was started,
 * the IS_LOGIN preference is set and a login token exists. Tests that change shared static or
 * stored values, such as Tencent.openId or the Sina access token, set or restore them themselves.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.Login.LoginActivity;
import com.pelmevo.yiqidu.Login.LoginConst;
import com.pelmevo.yiqidu.Login.SinaOAuth2Activity;
import com.pelmevo.yiqidu.MyCenter.MyCenterActivity;
import com.pelmevo.yiqidu.Register.EquityDesActivity;
import com.pelmevo.yiqidu.Register.RegistActivity;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Registering, logging in with an account, QQ or Sina Weibo, and logging out. */
public class LoginTest extends AppTest {
	/** The login screen, from My centre's login link. */
	LoginActivity loginScreen() {
		// launch() yields the tab group and openCenter switches it to My centre, so the login link
		// can be clicked; next() then returns the LoginActivity that the click started.
		MyCenterActivity center = openCenter(launch());
		center.findViewById(R.id.mycenter_login_tv).performClick();
		return next(LoginActivity.class);
	}

	/** Waits until the app goes to the tab group, as it does after a login. */
	static void waitForHome() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// peekNextStartedActivity leaves the intent queued, so a later
				// next(ReadMainActivity.class) can still take it; a null intent means nothing has
				// been started yet.
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return i != null && i.getComponent().getClassName().equals(ReadMainActivity.class.getName());
			}
		});
		// Checked only after the switch to the tab group, because the stored flag and token are
		// what the rest of the app reads to treat the reader as logged in.
		assertTrue(CustomApp.app.pr.getBoolean(LoginConst.IS_LOGIN));
		assertTrue(CustomApp.app.getLoginToken().length() > 0);
	}

	@Test
	public void registersWithMobileAndSmsCode() {
		openCenter(launch()).findViewById(R.id.mycenter_regist_tv).performClick();
		RegistActivity reg = next(RegistActivity.class);
		// newMobile gives a number not yet registered, so this test never collides with accounts
		// that other tests created.
		String mobile = newMobile();
		type(reg, R.id.et_register_phoneoremail, mobile);
		type(reg, R.id.et_register_password, "secret1");
		assertEquals("验证码已发送", clickForToast(reg, R.id.btn_register_get_code));
		String code = StandInServer.smsCode(mobile);
		// Types a code that is sure to differ from the one sent: if the server's code is 000000
		// the wrong guess is 111111, otherwise it is 000000, so the rejection branch always runs.
		type(reg, R.id.et_register_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码不正确", clickForToast(reg, R.id.btn_register_commit));

		type(reg, R.id.et_register_code, code);
		assertEquals("注册成功", clickForToast(reg, R.id.btn_register_commit));
		EquityDesActivity equity = next(EquityDesActivity.class);
		assertEquals("完善资料", text(equity, R.id.base_title_tv));
		assertEquals(4, ((ListView) equity.findViewById(R.id.listview_equity_description_list)).getCount());
		equity.findViewById(R.id.btn_equity_consider).performClick();
		// The equity screen's button must lead on to the tab group, with the new mobile set as the
		// logged-in user.
		next(ReadMainActivity.class);
		assertEquals(mobile, CustomApp.app.loginUser.getMobile());
		// Logs in directly through webConnUtil with the same password, proving the account was
		// stored on the server; a code of 0 is the success case.
		assertEquals(0, CustomApp.app.webConnUtil.loginMethod(mobile, "secret1", "local", "", "", "", "").getCode());
	}

	@Test
	public void registerRefusesBadInput() {
		openCenter(launch()).findViewById(R.id.mycenter_regist_tv).performClick();
		RegistActivity reg = next(RegistActivity.class);
		// Five digits fail the mobile format check before any code is requested.
		type(reg, R.id.et_register_phoneoremail, "12345");
		assertEquals("手机号格式不正确", clickForToast(reg, R.id.btn_register_get_code));
		type(reg, R.id.et_register_phoneoremail, newMobile());
		type(reg, R.id.et_register_password, "secret1");
		type(reg, R.id.et_register_code, "123456");
		// A well-formed code is still refused because no code was ever requested for this number.
		assertEquals("请先获取验证码", clickForToast(reg, R.id.btn_register_commit));

		// by e-mail: no code, the address must look like one
		reg.findViewById(R.id.tv_register_email).performClick();
		// Switching to e-mail hides the phone-code row, so commit is the only step left.
		assertEquals(android.view.View.GONE, reg.findViewById(R.id.linearlayout_phone_code).getVisibility());
		// nanoTime makes the address unique on every run, so registration never meets an existing
		// account.
		String mail = "reader" + System.nanoTime() + "@mail.test";
		type(reg, R.id.et_register_phoneoremail, "reader.mail.example");
		type(reg, R.id.et_register_password, "secret1");
		assertEquals("邮箱格式不正确", clickForToast(reg, R.id.btn_register_commit));
		type(reg, R.id.et_register_phoneoremail, mail);
		assertEquals("注册成功", clickForToast(reg, R.id.btn_register_commit));
		next(EquityDesActivity.class);
		assertEquals(0, CustomApp.app.webConnUtil.loginMethod(mail, "secret1", "local", "", "", "", "").getCode());
	}

	@Test
	public void logsInWithPasswordAndLogsOut() {
		String mobile = newMobile();
		// Registers through webConnUtil rather than the screens, so this test starts from an
		// existing account whose nickname is 登录者.
		CustomApp.app.webConnUtil.registerMethod(mobile, "secret1", "登录者", 2);
		LoginActivity login = loginScreen();
		type(login, R.id.et_login_username, mobile);
		type(login, R.id.et_login_password, "wrong");
		// The failure toast carries the server's reason after the colon, so only the prefix is
		// fixed.
		assertTrue(clickForToast(login, R.id.btn_login_login).startsWith("登录失败："));
		assertTrue(!CustomApp.app.pr.getBoolean(LoginConst.IS_LOGIN));

		type(login, R.id.et_login_password, "secret1");
		login.findViewById(R.id.btn_login_login).performClick();
		waitForHome();
		assertEquals("登录者", CustomApp.app.loginUser.getNickname());

		// Takes the tab-group intent that waitForHome only peeked at.
		MyCenterActivity center = openCenter(next(ReadMainActivity.class));
		waitForText(center, R.id.mycenter_login_tv, "登录者");
		center.findViewById(R.id.mycenter_logout_bt).performClick();
		waitUntil(dialogShown());
		// Cleared just before confirming so the toast read next is the logout message and not one
		// left over from the login.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("账号成功登出", toast());
		next(LoginActivity.class);
		assertTrue(!CustomApp.app.pr.getBoolean(LoginConst.IS_LOGIN));
		// Logout must clear both the stored flag and the in-memory user.
		assertTrue(CustomApp.app.loginUser == null);
	}

	@Test
	public void logsInWithQQ() {
		// No QQ screen is driven here: the click alone must end in a logged-in home, with the
		// nickname and photo taken from the QQ profile answer.
		loginScreen().findViewById(R.id.btn_login_qqlogin).performClick();
		waitForHome();
		assertEquals("青青子衿", CustomApp.app.loginUser.getNickname());
		assertEquals("http://images.example/avatars/qq.png", CustomApp.app.loginUser.getPhoto());
	}

	/** A QQ or Weibo profile the service will not give (its token refused) ends in a failed login. */
	@Test
	public void refusedQQOrWeiboProfileFailsLogin() {
		LoginActivity login = loginScreen();
		// Tencent.openId is static and shared by every test, so the original is kept and put back
		// in finally even when an assertion fails.
		String openId = Tencent.openId;
		Tencent.openId = "00000000000000000000000000000000";
		try {
			ShadowToast.reset();
			login.findViewById(R.id.btn_login_qqlogin).performClick();
			// waitForProgress lets the login's background work finish before the toast is read.
			waitForProgress();
			assertEquals("登录失败", toast());
		} finally {
			Tencent.openId = openId;
		}
		login.findViewById(R.id.btn_login_sinalogin).performClick();
		// The Sina button starts an activity for result; its request intent is needed later to
		// deliver a result back to the login screen.
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		// The stored access token is set before the result arrives, so the profile fetch that
		// follows uses this token, which the service refuses.
		CustomApp.app.pr.saveString(LoginConst.SINA_ACCESS_TOKEN, "2.00revoked");
		ShadowToast.reset();
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent());
		waitForProgress();
		assertEquals("登录失败", toast());
		// Neither failed attempt may set the login flag.
		assertTrue(!CustomApp.app.pr.getBoolean(LoginConst.IS_LOGIN));
	}

	@Test
	public void logsInWithSinaWeibo() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_login_sinalogin).performClick();
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		SinaOAuth2Activity oauth = next(SinaOAuth2Activity.class);
		// The test plays the browser: it opens the authorize page, which answers with the redirect.
		WebView web = (WebView) oauth.findViewById(R.id.anthorize_webview);
		// Fetches the authorize URL the WebView was told to load, with redirects switched off so
		// the 302 and its Location header can be read.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// Handing the redirect URL to the WebViewClient's onPageStarted is how the OAuth screen
		// learns of the authorization, as a real WebView would report it.
		shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
		waitUntil(finishing(oauth));
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
		// Forwards the OAuth screen's own result intent to the login screen, as the framework
		// would when that screen returns.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(oauth).getResultIntent());
		waitForHome();
		assertEquals("江南书虫", CustomApp.app.loginUser.getNickname());
	}
}
