/*
 * Exercises book sharing under Robolectric. details() signs in a fresh reader, opens a book and
 * records the reader's points in before; share() and send() tap the chooser and the weibo edit
 * screen. The server is then polled through shares() and points(). Weibo authorization is driven
 * by calling the WebView client directly and handing the OAuth screen's result back to the edit
 * screen with returnTo(). WeChat's presence and the network are faked through Robolectric's
 * package and connectivity shadows. The static before ties each test's set-up to its point checks,
 * so details() must run before waitForReports().
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.libthirdshare.MainActivity;
import com.library.libthirdshare.service.WeiXinShareBiz;
import com.library.libthirdshare.util.LibShareConst;
import com.library.libthirdshare.util.Singleton;
import com.library.libthirdshare.view.SinaOAuth2Activity;
import com.library.libthirdshare.view.SinaShareActivity;
import com.library.libthirdshare.view.TencentOAuth2Activity;
import com.pelmevo.yiqidu.FrameGroup.HomeActivity;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.DynamicResult;
import com.pelmevo.yiqidu.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** J13 share a book from its details screen; J40 the share library's own screens. */
public class ShareTest extends AppTest {
	/** The tiles of BuildShareDialog's grid. */
	private static final int MOMENTS = 0, FRIEND = 1, SINA = 2, TENCENT = 3, SMS = 4, EMAIL = 5;
	/** The reader's points before sharing. */
	private static int before;

	/** J13: WeChat friend and Moments (ShareSDK), SMS and e-mail (the system's apps). */
	@Test
	public void shareBookToWeChatSmsAndEmail() {
		// WeChat must be installed before its tiles are tapped; otherwise the chooser only hints
		// to install it.
		installWeChat();
		BookDetailsActivity details = details();
		// Both WeChat shares are confirmed through the server below: two shared entries and 4
		// points over before.
		share(details, FRIEND);
		assertEquals("分享成功", toast());
		share(details, MOMENTS);
		waitForReports(2);

		// SMS and e-mail hand off to system apps, so the next started intent is inspected instead
		// of a server report.
		share(details, SMS);
		Intent sms = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith("我正在一起读阅读《"));
		share(details, EMAIL);
		// The e-mail share starts a chooser, so the real send intent is its EXTRA_INTENT; its body
		// must equal the SMS text.
		Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(sms.getStringExtra("sms_body"), mail.getStringExtra(Intent.EXTRA_TEXT));
		// SMS and e-mail add no server entries, so the count stays at the two WeChat shares.
		assertEquals(2, shares());
	}

	/** J13: without a stored token the reader authorizes each weibo first, then the post goes out; later ones at once. */
	@Test
	public void weiboShareAuthorizesFirst() throws Exception {
		// Empty tokens mean neither weibo is authorized, so the first send must go through
		// authorization.
		signInWeibo("", "");
		BookDetailsActivity details = details();
		SinaShareActivity sina = send(details, SINA);
		assertEquals("请先授权新浪微博", toast());
		SinaOAuth2Activity oauth = next(SinaOAuth2Activity.class);
		// The test plays the browser: it opens the authorize page, which answers with the redirect.
		WebView web = (WebView) oauth.findViewById(R.id.anthorize_webview);
		// A real HTTP request to the URL the WebView loaded; redirects are not followed, so the
		// Location header can be handed to the client as the page being started.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
		waitUntil(finishing(oauth));
		// Clears earlier toasts so toast() reads the one raised after returning to the edit
		// screen.
		ShadowToast.reset();
		returnTo(sina, oauth);
		assertEquals("分享成功", toast());
		assertTrue(sina.isFinishing());
		// Robolectric does not destroy a finished activity, so the test does it.
		new Instrumentation().callActivityOnDestroy(sina); // as the system does

		SinaShareActivity tencent = send(details, TENCENT);
		assertEquals("请先授权腾讯微博", toast());
		TencentOAuth2Activity qq = next(TencentOAuth2Activity.class);
		// The Tencent authorization screen is only waited on; no WebView step is driven here.
		waitUntil(finishing(qq));
		returnTo(tencent, qq);
		waitUntil(finishing(tencent));
		new Instrumentation().callActivityOnDestroy(tencent);
		// Two reports, one per weibo, mean points before plus 4.
		waitForReports(2);

		// Sina's token is stored now, so the third share posts at once: no activity is started and
		// the count reaches 3, which is before plus 6 points.
		sina = send(details, SINA);
		waitUntil(finishing(sina));
		assertNull(shadowOf(sina).getNextStartedActivity());
		new Instrumentation().callActivityOnDestroy(sina);
		waitForReports(3);
	}

	/** J40: the WeChat callback, and the library's sample opening the share chooser. */
	@Test
	public void libraryScreensShareAndOpen() throws Exception {
		BookDetailsActivity details = details();
		// The chooser must be open first, since WeChat's answer reports back to it.
		details.findViewById(R.id.base_top_right_tv).performClick(); // the chooser that WeChat's answer reports to
		// WeChat answers a message sent by WeiXinShareBiz through the app's wxapi entry
		Singleton.getPr(details).edit().putString(LibShareConst.WEIXIN_SHARE_TYPE,
				LibShareConst.WEIXIN_SHARE_TYPE_OF_FRIEND).commit();
		// The share type stored above selects the friend share. WXEntryActivity must then finish
		// by itself, and one report must arrive.
		WeiXinShareBiz.shareWeiXin("http://books.example/", WXAPIFactory.createWXAPI(details,
				LibShareConst.WEIXIN_APP_ID), details, "书名", "内容", null);
		assertTrue(next(WXEntryActivity.class).isFinishing());
		waitForReports(1);

		// The library's sample screen opens the same chooser, with all six tiles.
		MainActivity sample = (MainActivity) start(new Intent(details, MainActivity.class));
		sample.findViewById(R.id.btn_main_gotoalert).performClick();
		assertEquals(6, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share_image)).getCount());
	}

	/** Without WeChat only a hint shows; without a network no tile acts and the chooser stays. */
	@Test
	public void shareRefusedWithoutWeChatOrNetwork() {
		// details() runs without installWeChat(), so the friend tile only hints.
		BookDetailsActivity details = details();
		share(details, FRIEND);
		assertEquals("请先安装微信客户端", toast());
		ConnectivityManager cm = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null active network info means no network. Installing WeChat afterwards leaves the
		// network as the only reason for the refusal.
		shadowOf(cm).setActiveNetworkInfo(null);
		installWeChat();
		Dialog chooser = share(details, MOMENTS);
		assertEquals("网络不可用，请检查网络", toast());
		// The refused tile leaves the chooser open and changes neither the reports nor the points.
		assertTrue(chooser.isShowing());
		assertEquals(0, shares());
		assertEquals(before, points());
	}

	/** A refused or abandoned authorization says so, posts nothing and leaves the edit screen. */
	@Test
	public void refusedAuthorizationPostsNothing() {
		signInWeibo("", "");
		BookDetailsActivity details = details();
		SinaShareActivity sina = send(details, SINA);
		SinaOAuth2Activity oauth = next(SinaOAuth2Activity.class);
		WebView web = (WebView) oauth.findViewById(R.id.anthorize_webview);
		// Feeds the redirect URL carrying an access_denied error.
		shadowOf(web).getWebViewClient().onPageStarted(web, LibShareConst.REDIRECT_URL + "/?error=access_denied", null);
		waitUntil(finishing(oauth));
		ShadowToast.reset();
		returnTo(sina, oauth);
		assertEquals("授权失败", toast());

		// Send again re-opens authorization; backing out of it is the abandoned case, with its own
		// toast.
		sina.findViewById(R.id.imBtn_send_sinashare).performClick();
		oauth = next(SinaOAuth2Activity.class);
		oauth.onBackPressed();
		ShadowToast.reset();
		returnTo(sina, oauth);
		assertEquals("已取消授权", toast());
		// The edit screen stays open after either failure.
		assertFalse(sina.isFinishing());
		assertEquals(0, shares());
		assertEquals(before, points());
	}

	/** A new reader opens the first book of the home screen and waits until its cover is cached. */
	private BookDetailsActivity details() {
		newReader();
		HomeActivity home = tab(launch(), HomeActivity.class);
		final LinearLayout everyone = (LinearLayout) home.findViewById(R.id.everyone_item);
		// Waits for the home screen's book row to fill before tapping its first item.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return everyone.getChildCount() > 0;
			}
		});
		everyone.getChildAt(0).performClick();
		BookDetailsActivity details = next(BookDetailsActivity.class);
		final ImageView cover = (ImageView) details.findViewById(R.id.book_detail_cover_iv);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Ready once the cover is a bitmap and the reader's points are above zero.
				return cover.getDrawable() instanceof BitmapDrawable && points() > 0;
			}
		});
		before = points(); // the day's login bonus, given by the home screen
		return details;
	}

	/** Taps the share button (top right), then a tile of the chooser; answers the chooser. */
	private Dialog share(BookDetailsActivity details, int tile) {
		// Resets toasts first, so a caller's toast() reads one raised by this tap.
		ShadowToast.reset();
		details.findViewById(R.id.base_top_right_tv).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		// Idling lays out the chooser grid, so its children exist for getChildAt(tile).
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) chooser.findViewById(R.id.gv_share_image)).getChildAt(tile).performClick();
		return chooser;
	}

	/** Shares to a weibo from the details screen and presses send on its edit screen. */
	private SinaShareActivity send(BookDetailsActivity details, int tile) {
		share(details, tile);
		SinaShareActivity screen = next(SinaShareActivity.class);
		ShadowToast.reset();
		// Each weibo has its own send button id.
		screen.findViewById(tile == SINA ? R.id.imBtn_send_sinashare : R.id.imBtn_send_tencentshare).performClick();
		return screen;
	}

	private static void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		// Registering the package name in the shadow package manager is what makes WeChat count as
		// installed in these tests.
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	/** The weibo tokens where the share library reads them ("MyShare"), kept there across tests. */
	private static void signInWeibo(String sina, String tencent) {
		Singleton.getPr(RuntimeEnvironment.getApplication()).edit().putString(LibShareConst.SINA_ACCESSTOKEN, sina)
				.putString(LibShareConst.TENCENT_ACCESSTOKEN, tencent)
				.putString(LibShareConst.TENCENT_OPENID, tencent.isEmpty() ? "" : "0123456789ABCDEF0123456789ABCDEF")
				.commit();
	}

	/** Waits until the server holds count share reports of this reader and their LP-020 points (2 each). */
	private static void waitForReports(final int count) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both must match. For example, count 2 requires two shared entries and before
				// plus 4 points.
				return shares() == count && points() == before + 2 * count;
			}
		});
	}

	/** The reader's "shared" entries among the dynamics, as the dynamics tab asks for them. */
	private static int shares() {
		// Filters by the reader's nickname, page 1 of size 20.
		DynamicResult dynamics = CustomApp.app.readInterface.getDynamicInfo(CustomApp.app.getLoginMemcard(),
				CustomApp.app.loginUser.getNickname(), 1, 20, CustomApp.app.getLoginToken());
		int n = 0;
		for (DynamicResult.DynamicInfo info : dynamics.getResults()) {
			// Counts entries starting with the nickname and the shared marker; other dynamics add
			// 0.
			n += info.getDmc_content().startsWith(CustomApp.app.loginUser.getNickname() + "分享了") ? 1 : 0;
		}
		return n;
	}
}
