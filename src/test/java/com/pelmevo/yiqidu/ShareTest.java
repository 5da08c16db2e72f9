package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.libthirdshare.MainActivity;
import com.library.libthirdshare.service.WeiXinShareBiz;
import com.library.libthirdshare.util.LibShareConst;
import com.library.libthirdshare.util.Singleton;
import com.library.libthirdshare.view.SinaShareActivity;
import com.pelmevo.yiqidu.FrameGroup.HomeActivity;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.DynamicResult;
import com.pelmevo.yiqidu.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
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
		installWeChat();
		BookDetailsActivity details = details();
		share(details, FRIEND);
		assertEquals("分享成功", toast());
		share(details, MOMENTS);
		waitForReports(2);

		share(details, SMS);
		Intent sms = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith("我正在一起读阅读《"));
		share(details, EMAIL);
		Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(sms.getStringExtra("sms_body"), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(2, shares());
	}

	/** J40: Sina and Tencent weibo posts from SinaShareActivity, the WeChat callback, the sample screen. */
	@Test
	public void libraryScreensShareAndOpen() throws Exception {
		signInWeibo(sinaToken(), "FEDCBA9876543210FEDCBA9876543210");
		BookDetailsActivity details = details();
		share(details, SINA);
		SinaShareActivity sina = next(SinaShareActivity.class);
		assertEquals("新浪微博", text(sina, R.id.tv_Platform_name));
		type(sina, R.id.et_Share_sinacontent, "好书推荐");
		sina.findViewById(R.id.imBtn_send_sinashare).performClick();
		assertEquals("分享成功", toast());
		assertTrue(sina.isFinishing());
		new Instrumentation().callActivityOnDestroy(sina); // as the system does

		share(details, TENCENT);
		SinaShareActivity tencent = next(SinaShareActivity.class);
		tencent.findViewById(R.id.imBtn_send_tencentshare).performClick();
		waitUntil(finishing(tencent));
		waitForReports(2);

		// WeChat answers a message sent by WeiXinShareBiz through the app's wxapi entry
		Singleton.getPr(details).edit().putString(LibShareConst.WEIXIN_SHARE_TYPE,
				LibShareConst.WEIXIN_SHARE_TYPE_OF_FRIEND).commit();
		WeiXinShareBiz.shareWeiXin("http://books.example/", WXAPIFactory.createWXAPI(details,
				LibShareConst.WEIXIN_APP_ID), details, "书名", "内容", null);
		assertTrue(next(WXEntryActivity.class).isFinishing());
		waitForReports(3);

		MainActivity sample = (MainActivity) start(new Intent(details, MainActivity.class));
		assertEquals("分享", ((Button) sample.findViewById(R.id.btn_main_gotoalert)).getText().toString());
	}

	/** Without WeChat only a hint shows; without a network no tile acts and the chooser stays. */
	@Test
	public void shareRefusedWithoutWeChatOrNetwork() {
		BookDetailsActivity details = details();
		share(details, FRIEND);
		assertEquals("请先安装微信客户端", toast());
		ConnectivityManager cm = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		installWeChat();
		Dialog chooser = share(details, MOMENTS);
		assertEquals("网络不可用，请检查网络", toast());
		assertTrue(chooser.isShowing());
		assertEquals(0, shares());
		assertEquals(before, points());
	}

	/** A weibo post without the service's token is refused: the edit screen stays and nothing is reported. */
	@Test
	public void weiboShareFailsWithoutToken() {
		signInWeibo("", "");
		BookDetailsActivity details = details();
		for (int tile : new int[] { SINA, TENCENT }) {
			share(details, tile);
			SinaShareActivity screen = next(SinaShareActivity.class);
			screen.findViewById(tile == SINA ? R.id.imBtn_send_sinashare : R.id.imBtn_send_tencentshare).performClick();
			assertEquals("分享失败", toast());
			assertFalse(screen.isFinishing());
			new Instrumentation().callActivityOnDestroy(screen); // the reader gives up
		}
		assertEquals(0, shares());
		assertEquals(before, points());
	}

	/** A new reader opens the first book of the home screen and waits until its cover is cached. */
	private BookDetailsActivity details() {
		newReader();
		HomeActivity home = tab(launch(), HomeActivity.class);
		final LinearLayout everyone = (LinearLayout) home.findViewById(R.id.everyone_item);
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
				return cover.getDrawable() instanceof BitmapDrawable && points() > 0;
			}
		});
		before = points(); // the day's login bonus, given by the home screen
		return details;
	}

	/** Taps the share button (top right), then a tile of the chooser; answers the chooser. */
	private Dialog share(BookDetailsActivity details, int tile) {
		ShadowToast.reset();
		details.findViewById(R.id.base_top_right_tv).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) chooser.findViewById(R.id.gv_share_image)).getChildAt(tile).performClick();
		return chooser;
	}

	private static void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	/** The weibo tokens where the share library reads them ("MyShare"); no code of the app writes them. */
	private static void signInWeibo(String sina, String tencent) {
		Singleton.getPr(RuntimeEnvironment.getApplication()).edit().putString(LibShareConst.SINA_ACCESSTOKEN, sina)
				.putString(LibShareConst.TENCENT_ACCESSTOKEN, tencent)
				.putString(LibShareConst.TENCENT_OPENID, tencent.isEmpty() ? "" : "0123456789ABCDEF0123456789ABCDEF")
				.commit();
	}

	/** A Sina access token from the stand-in's OAuth pages: authorize (code), then access_token. */
	private static String sinaToken() throws Exception {
		HttpURLConnection authorize = (HttpURLConnection) new URL(LibShareConst.URL_OAUTH_SINA
				+ "?redirect_uri=" + LibShareConst.REDIRECT_URL).openConnection();
		authorize.setInstanceFollowRedirects(false);
		String code = authorize.getHeaderField("Location").replaceFirst(".*code=", "");
		HttpURLConnection token = (HttpURLConnection) new URL(LibShareConst.URL_OAUTH_TOKEN_SINA).openConnection();
		token.setDoOutput(true);
		OutputStream out = token.getOutputStream();
		out.write(("grant_type=authorization_code&code=" + code).getBytes("UTF-8"));
		out.close();
		InputStream in = token.getInputStream();
		return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("access_token");
	}

	/** Waits until the server holds count share reports of this reader and their LP-020 points (2 each). */
	private static void waitForReports(final int count) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shares() == count && points() == before + 2 * count;
			}
		});
	}

	/** The reader's "shared" entries among the dynamics, as the dynamics tab asks for them. */
	private static int shares() {
		DynamicResult dynamics = CustomApp.app.readInterface.getDynamicInfo(CustomApp.app.getLoginMemcard(),
				CustomApp.app.loginUser.getNickname(), 1, 20, CustomApp.app.getLoginToken());
		int n = 0;
		for (DynamicResult.DynamicInfo info : dynamics.getResults()) {
			n += info.getDmc_content().startsWith(CustomApp.app.loginUser.getNickname() + "分享了") ? 1 : 0;
		}
		return n;
	}
}
