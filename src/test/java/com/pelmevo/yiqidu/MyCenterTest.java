/*
 * Covers My centre and the screens it opens: profile badge and shortcut rows, editing nickname,
 * password and mobile, changing the head photo through the camera and cropper, feedback,
 * suggesting a new book, and the update check. Each test makes a fresh reader, launches the tab
 * group, switches to My centre and clicks rows by id, checking either the next started intent or
 * the screen that intent starts. The camera test supplies a media-store provider and writes the
 * captured and cropped pictures itself, then compares the profile photo before and after.
 * installed() is shared by both update paths: it finds the update dialog, accepts it and returns
 * the file handed to the package installer.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.pelmevo.yiqidu.About.AboutActivity;
import com.pelmevo.yiqidu.Feedback.FeedbackActivity;
import com.pelmevo.yiqidu.JiaV.JiaVActivity;
import com.pelmevo.yiqidu.ModData.ModDataActivity;
import com.pelmevo.yiqidu.ModData.ModNewMobileActivity;
import com.pelmevo.yiqidu.MyCenter.MyCenterActivity;
import com.pelmevo.yiqidu.MyCenter.MyCenterDialog;
import com.pelmevo.yiqidu.MyChat.MyChatAcivity;
import com.pelmevo.yiqidu.MyShop.MyShopActivity;
import com.pelmevo.yiqidu.Pay.ShoppingCartActivity;
import com.pelmevo.yiqidu.Rebook.RebookActivity;
import com.pelmevo.yiqidu.Register.EquityDesActivity;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Toview.ToviewActivity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookRecommendResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** My centre and the screens it opens: profile, head photo, feedback, new-book suggestion, update check. */
public class MyCenterTest extends AppTest {

	/** Clicks a row of My centre and checks the screen it opens. */
	Intent open(MyCenterActivity center, int row, Class<? extends Activity> screen) {
		// The click's intent is taken from the queue, so each call checks exactly the screen one
		// click opened; the intent is returned so callers can read extras or start it.
		center.findViewById(row).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void showsProfileBadgeAndShortcuts() {
		newReader();
		// today's login points, taken before home asks for them again
		CustomApp.app.webConnUtil.scoreMethod(CustomApp.app.getLoginMemcard(), "LP-002");
		MyCenterActivity center = center(launch());
		// The point count must read 5, so the award taken above is counted once even though home
		// asks for it again.
		assertEquals("5", text(center, R.id.mycenter_integral_tv));
		// A logged-in reader who is not a V member sees the add-V button, no V badge and no
		// register link.
		assertEquals(View.VISIBLE, center.findViewById(R.id.mycenter_addv_bt).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.mycenter_isv_image).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.mycenter_regist_tv).getVisibility());

		open(center, R.id.mycenter_mychat_ll, MyChatAcivity.class);
		open(center, R.id.mycenter_myshopcart_ll, ShoppingCartActivity.class);
		open(center, R.id.mycenter_myshop_ll, MyShopActivity.class);
		open(center, R.id.mycenter_mod_ll, ModDataActivity.class);
		open(center, R.id.mycenter_newbooks_ll, RebookActivity.class);
		open(center, R.id.mycenter_feedback_ll, FeedbackActivity.class);
		open(center, R.id.mycenter_hand_image, MyCenterDialog.class);
		// The add-V row must pass switch_jiav = 1; the default -1 makes a missing extra fail the
		// check.
		assertEquals(1, open(center, R.id.mycenter_addv_bt, JiaVActivity.class).getIntExtra("switch_jiav", -1));
		// start launches the intent so the opened screen's content can be read.
		Activity about = start(open(center, R.id.mycenter_about_ll, AboutActivity.class));
		assertEquals("1.0", text(about, R.id.about_version_tv));
		Activity rules = start(open(center, R.id.mycenter_toview_ll, ToviewActivity.class));
		assertEquals("查看积分规则", text(rules, R.id.base_title_tv));
		Activity members = start(open(center, R.id.mycenter_members_ll, EquityDesActivity.class));
		assertEquals("会员权益", text(members, R.id.base_title_tv));
		// Opened from My centre, the members screen hides its button bar.
		assertEquals(View.GONE, members.findViewById(R.id.lilay_equity_descrip_btns).getVisibility());

		// a V member gets the badge instead of the button
		CustomApp.app.webConnUtil.updatevMethod(CustomApp.app.getLoginMemcard(), "1", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "读者", true, "", "", "", "");
		// A fresh launch is used so My centre reads the profile again after the change.
		MyCenterActivity again = center(launch());
		shown(again, R.id.mycenter_isv_image);
		assertEquals(View.GONE, again.findViewById(R.id.mycenter_addv_bt).getVisibility());
	}

	@Test
	public void changesNicknamePasswordAndMobile() {
		newReader();
		MyCenterActivity center = center(launch());
		center.findViewById(R.id.mycenter_mod_ll).performClick();
		ModDataActivity mod = next(ModDataActivity.class);
		// The nickname field starts filled with the current nickname.
		assertEquals(CustomApp.app.loginUser.getNickname(), text(mod, R.id.moddata_nickname_et));
		type(mod, R.id.moddata_nickname_et, "新昵称");
		mod.findViewById(R.id.mod_modpdtv_ll).performClick();
		type(mod, R.id.moddata_newpassword_et, "newpass1");
		type(mod, R.id.moddata_confirmpassword_et, "newpass2");
		// Save compares the two passwords before anything is sent.
		assertEquals("两次输入的密码不一致", clickForToast(mod, R.id.base_top_right_tv));
		type(mod, R.id.moddata_confirmpassword_et, "newpass1");

		mod.findViewById(R.id.mod_list_modmobil_ll).performClick();
		final ModNewMobileActivity mobile = next(ModNewMobileActivity.class);
		String number = newMobile();
		type(mobile, R.id.modoldmobile_oldmobile_et, number);
		mobile.findViewById(R.id.modoldmobile_getcode_bt).performClick();
		// The mobile field turning disabled marks that the code request was taken, so the code can
		// now be read for that number.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !mobile.findViewById(R.id.modoldmobile_oldmobile_et).isEnabled();
			}
		});
		type(mobile, R.id.modoldmobile_code_et, "x");
		// A one-character code is refused on the screen.
		assertEquals("请输入验证码", clickForToast(mobile, R.id.modoldmobile_next_bt));
		type(mobile, R.id.modoldmobile_code_et, StandInServer.smsCode(number));
		mobile.findViewById(R.id.modoldmobile_next_bt).performClick();
		// A correct code writes the new number back into the profile screen and closes the mobile
		// screen.
		waitForText(mod, R.id.moddata_phone_tv, number);
		assertTrue(mobile.isFinishing());

		// Save sends nickname, password and mobile together; the login at the end uses the new
		// number with the new password.
		assertEquals("修改成功", clickForToast(mod, R.id.base_top_right_tv));
		assertTrue(mod.isFinishing());
		// revisit brings My centre back to the front so it shows the changed nickname.
		revisit(center);
		waitForText(center, R.id.mycenter_login_tv, "新昵称");
		assertEquals(0, CustomApp.app.webConnUtil.loginMethod(number, "newpass1", "local", "", "", "", "").getCode());
	}

	/** The device's media store, as far as the camera path uses it: a scan keeps the file, an insert is taken. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Whatever the method, returns a file URI built from arg under EXTRA_STREAM, so the path
		 * comes back unchanged.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Any insert succeeds, returning the given URI with the row id 1 appended.
			return Uri.withAppendedPath(uri, "1");
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// No rows are served; every query returns null.
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void changesHeadPhotoWithCamera() throws Exception {
		newReader();
		String before = profile().getPhoto();
		// Mounted external storage and a registered media-store provider are both needed before
		// the camera path runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		File sdcard = new File("/mnt/sdcard");
		// Records whether /mnt/sdcard was created here: cleanup removes the whole tree only then,
		// and otherwise just the picture.
		boolean made = !sdcard.exists();
		new File(sdcard, "DCIM/Camera").mkdirs();
		try {
			MyCenterActivity center = center(launch());
			center.findViewById(R.id.mycenter_hand_image).performClick();
			next(MyCenterDialog.class).findViewById(R.id.mycenter_dialog_camera_bt).performClick();
			// Runs the main looper's pending tasks so the capture intent has been started.
			shadowOf(Looper.getMainLooper()).idle();
			// The test plays the camera: a picture at the path the capture intent names.
			ShadowActivity.IntentForResult capture = shadowOf(center).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
			File picture = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			assertEquals(new File(sdcard, "DCIM/Camera"), picture.getParentFile());
			// A 320 by 240 solid image written as JPEG to the path the capture intent named.
			Bitmap image = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			image.eraseColor(0xFF3366CC);
			FileOutputStream out = new FileOutputStream(picture);
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// The result data is null: the camera's answer is only the file at EXTRA_OUTPUT.
			shadowOf(center).receiveResult(capture.intent, Activity.RESULT_OK, null);
			// and the gallery's cropper, which returns the square it cut
			ShadowActivity.IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			assertEquals(Uri.fromFile(picture), crop.intent.getData());
			// Cuts x 40 to 280 from the 320-wide image, a 240 by 240 square, returned under data.
			Intent cut = new Intent().putExtra("data", Bitmap.createBitmap(image, 40, 0, 240, 240));
			ShadowToast.reset();
			shadowOf(center).receiveResult(crop.intent, Activity.RESULT_OK, cut);
			assertEquals("头像修改成功", toast());
		} finally {
			// Runs even when an assertion fails, so the folder or picture is not left for later
			// tests.
			delete(made ? sdcard : new File(sdcard, "DCIM/Camera/" + Tools.getPhotoFileName()));
		}
		String after = profile().getPhoto();
		// The new photo must be a server photo address other than the old one, and the in-memory
		// user must carry it too.
		assertTrue(after, !after.equals(before) && after.startsWith("http://account.bookhub.example/photos/"));
		assertEquals(after, CustomApp.app.loginUser.getPhoto());
	}

	/**
	 * Depth first: children are removed before their folder, since File.delete only removes an
	 * empty directory; listFiles gives null for a plain file, which ends the recursion.
	 */
	static void delete(File f) {
		File[] inside = f.listFiles();
		for (int k = 0; inside != null && k < inside.length; k++) {
			delete(inside[k]);
		}
		f.delete();
	}

	@Test
	public void sendsFeedback() {
		newReader();
		center(launch()).findViewById(R.id.mycenter_feedback_ll).performClick();
		FeedbackActivity feedback = next(FeedbackActivity.class);
		// Empty content is refused before the contact is checked.
		assertEquals("反馈内容不能为空", clickForToast(feedback, R.id.base_top_right_tv));
		type(feedback, R.id.feedback_content_et, "希望能按作者查找图书。");
		type(feedback, R.id.feedback_phonenum_et, "12345");
		// The contact must be a valid mobile or e-mail: 12345 is neither, the e-mail address
		// passes.
		assertEquals("请输入正确的手机号", clickForToast(feedback, R.id.base_top_right_tv));
		type(feedback, R.id.feedback_phonenum_et, "reader@mail.test");
		assertEquals("反馈成功，谢谢！", clickForToast(feedback, R.id.base_top_right_tv));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void suggestsANewBookOnce() {
		newReader();
		MyCenterActivity center = center(launch());
		center.findViewById(R.id.mycenter_newbooks_ll).performClick();
		RebookActivity rebook = next(RebookActivity.class);
		assertEquals("书名和推荐理由不能为空", clickForToast(rebook, R.id.base_top_right_tv));
		type(rebook, R.id.rebook_bookname_et, "本草图谱");
		type(rebook, R.id.rebook_bookcentent_et, "图文并茂。");
		assertEquals("推荐成功", clickForToast(rebook, R.id.base_top_right_tv));
		assertTrue(rebook.isFinishing());
		// Reads page 1 of ten from the server; the new suggestion is first.
		BookRecommendResult mine = CustomApp.app.readInterface.getRecommendBooks(CustomApp.app.getLoginMemcard(), 1, 10,
				CustomApp.app.getLoginToken());
		assertEquals("本草图谱", mine.getResults().get(0).getBname());

		center.findViewById(R.id.mycenter_newbooks_ll).performClick();
		rebook = next(RebookActivity.class);
		type(rebook, R.id.rebook_bookname_et, "本草图谱");
		// The same title again is refused and the screen stays open.
		assertEquals("这本书已经推荐过了", clickForToast(rebook, R.id.base_top_right_tv));
		assertTrue(!rebook.isFinishing());

		// once the reading session has expired the check gets no list: nothing is sent, nor said to be
		ReflectionHelpers.setField(CustomApp.app.regisUser.getResults(), "token", "expired");
		// Overwrites the token in regisUser's results by reflection, so the duplicate check goes
		// out with a token the server does not accept.
		center.findViewById(R.id.mycenter_newbooks_ll).performClick();
		rebook = next(RebookActivity.class);
		type(rebook, R.id.rebook_bookname_et, "山海图志");
		ShadowToast.reset();
		rebook.findViewById(R.id.base_top_right_tv).performClick();
		waitForProgress();
		assertEquals("登录已失效，请重新登录", toast());
		assertTrue(!rebook.isFinishing());
	}

	/** Waits for the update dialog, accepts it and waits for the installer it hands the package to. */
	File installed() {
		// One-element arrays let the anonymous Callables store values read afterwards, since
		// captured locals must be final.
		final Dialog[] update = new Dialog[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// Keeps the last dialog that is showing and has the title view; other dialogs
					// leave the earlier pick in place.
					update[0] = d.isShowing() && d.findViewById(R.id.dialog_title_tv) != null ? d : update[0];
				}
				return update[0] != null;
			}
		});
		Dialog dialog = update[0];
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.dialog_showTxt_tv).contains("书评"));
		assertEquals("版本升级", text(dialog.getWindow().getDecorView(), R.id.dialog_title_tv));
		// The left button accepts; the dialog then shows its content area while the package is
		// fetched.
		dialog.findViewById(R.id.dialog_button_left).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_content_rly).getVisibility());
		final Intent[] installer = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return installer[0] != null;
			}
		});
		// The dialog closes once the installer is started.
		assertTrue(!dialog.isShowing());
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// Returns the downloaded file so its size can be compared with the one served.
		return new File(installer[0].getData().getPath());
	}

	@Test
	public void updatesAtStartAndFromMyCenter() {
		// Path relative to the working directory; the downloaded file must match its length.
		File served = new File("stubs/data/files/apk/yiqidu-1.1.apk");
		// Launching alone triggers the start-up update check.
		launch();
		assertEquals(served.length(), installed().length());
		MyCenterActivity center = center(launch());
		// Clears the shown dialogs so installed() cannot pick the start-up dialog again.
		ShadowDialog.reset();
		center.findViewById(R.id.mycenter_checkup_ll).performClick();
		assertEquals(served.length(), installed().length());
	}
}
