/*
 * Tests of the apply-for-V flow: center() registers and logs in a fresh e-mail reader through the
 * app's own web calls, then opens My centre, and open() moves on to JiaVActivity. fill() sets
 * every form field through list dialogs, an "other" dialog, an alert, a date popup and
 * InputInfoActivity screens, relaying each screen's result back by hand. click() clears toasts and
 * drains the main looper so the toast read next belongs to that click. The static readers counter
 * keeps e-mails and mobile numbers apart between readers.
 */
package com.pelmevo.yiqidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevo.yiqidu.JiaV.InputInfoActivity;
import com.pelmevo.yiqidu.JiaV.JiaVActivity;
import com.pelmevo.yiqidu.Login.LoginUtil;
import com.pelmevo.yiqidu.MyCenter.MyCenterActivity;
import com.pelmevo.yiqidu.WebInterfaceEntity.LoginInfoEntity;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** J26: applying for V with the pickers, the reference data they read and the SMS code. */
public class JiaVTest extends AppTest {
	/**
	 * Bumped once per center(); it makes each e-mail unique and supplies two digits of the mobile
	 * number.
	 */
	private static int readers = 0;

	/** J26: an e-mail reader (no mobile yet) fills the form with each picker, confirms a mobile by SMS and becomes V. */
	@Test
	public void readerAppliesForV() {
		MyCenterActivity center = center();
		JiaVActivity v = open(center);
		String mobile = fill(v, 0);
		click(v, R.id.btn_jiav_yanzhengma);
		assertEquals("验证码已发送", toast());
		((EditText) v.findViewById(R.id.et_jiav_yanzhengma)).setText(StandInServer.smsCode(mobile));
		// Read before commit: a successful application adds 50 points.
		int score = points();
		click(v, R.id.btn_jiav_commit);
		assertEquals("申请加V成功", toast());
		assertTrue(v.isFinishing());
		revisit(center);
		assertEquals(View.VISIBLE, center.findViewById(R.id.mycenter_isv_image).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.mycenter_addv_bt).getVisibility());
		// The finished form still holds what it showed, so its text can be checked after closing.
		assertEquals("教师", text(v, R.id.tv_jiav_identity));
		assertEquals("广东省,广州市,天河区", text(v, R.id.tv_jiav_city));
		assertEquals(1, CustomApp.app.loginUser.getMembertype());
		LoginInfoEntity info = profile();
		assertEquals(1, info.getMembertype());
		assertEquals(score + 50, info.getScore());
		// The reading server re-registered the reader at level 3, keeping its photo.
		String memcard = CustomApp.app.getLoginMemcard();
		// Reporting a read makes a dynamic entry for the reader; its first entry's image path must
		// equal the reader's photo.
		CustomApp.app.readInterface.reportReadBook(memcard, "9b5f3a20_6e1d_4c87_92fb_3d4a8e71c6f2",
				CustomApp.app.getLoginToken());
		assertEquals(CustomApp.app.loginUser.getPhoto(), CustomApp.app.readInterface.getDynamicInfo(memcard,
				CustomApp.app.loginUser.getNickname(), 1, 10, CustomApp.app.getLoginToken()).getResults().get(0)
				.getDmc_path());
	}

	/** A missing field, a code never asked for and a wrong code are refused; the reader stays unverified. */
	@Test
	public void incompleteFormOrWrongCodeIsRefused() {
		JiaVActivity v = open(center());
		// Five characters break the four-character limit; the input screen stays open, so type()
		// passes no result back.
		InputInfoActivity in = type(v, R.id.lilayout_jiav_real_name, "欧阳中华人");
		assertEquals("姓名最多4个字", toast());
		assertFalse(in.isFinishing());
		type(v, R.id.lilayout_jiav_real_name, "张三");
		type(v, R.id.lilayout_jiav_address, "天河路1号");
		type(v, R.id.lilayout_jiav_telephone, "020-12345678");
		// Name, address and phone alone are not enough to submit.
		click(v, R.id.btn_jiav_commit);
		assertEquals("信息不完整", toast());
		// n = 1 gives this reader a different mobile from the first fill: with readers 3 it is
		// 13700000301.
		String mobile = fill(v, 1);
		assertEquals("教师", text(v, R.id.tv_jiav_identity));
		click(v, R.id.btn_jiav_commit);
		assertEquals("请先获取验证码", toast());
		click(v, R.id.btn_jiav_yanzhengma);
		assertEquals("验证码已发送", toast());
		// Picks whichever of the two fixed codes is certain to differ from the right one.
		String wrong = StandInServer.smsCode(mobile).equals("000000") ? "111111" : "000000";
		((EditText) v.findViewById(R.id.et_jiav_yanzhengma)).setText(wrong);
		click(v, R.id.btn_jiav_commit);
		assertEquals("验证码不正确", toast());
		assertFalse(v.isFinishing());
		// No step made the reader V on the server.
		assertEquals(0, profile().getMembertype());
	}

	/** China with a city, then the United States: the province, city and county to be sent are dropped. */
	@Test
	public void otherCountryDropsTheChineseCity() {
		JiaVActivity v = open(center());
		click(v, R.id.lilayout_jiav_country);
		pick(R.id.country_dialog_list_lv, 0);
		click(v, R.id.lilayout_jiav_city);
		// The city picker steps province, city and county: rows 1, 0 and 0 give the text checked
		// next.
		pick(R.id.dialog_list_lv, 1);
		pick(R.id.dialog_list_lv, 0);
		pick(R.id.dialog_list_lv, 0);
		assertEquals("广东省,广州市,天河区", text(v, R.id.tv_jiav_city));
		click(v, R.id.lilayout_jiav_country);
		pick(R.id.country_dialog_list_lv, 1);
		assertEquals("美国", text(v, R.id.tv_jiav_country));
		// The three fields are read by reflection and must each be empty after the switch.
		for (String field : new String[] { "province", "city", "county" }) {
			assertEquals(field, "", ReflectionHelpers.getField(v, field));
		}
	}

	/** A reader registered by e-mail (no mobile), logged in through the app's own calls; the launcher, My centre. */
	private MyCenterActivity center() {
		// The counter plus nanoTime keeps the address new on a server that may already hold
		// earlier runs' accounts.
		String email = "jiav" + (++readers) + "_" + System.nanoTime() + "@mail.example";
		CustomApp.app.webConnUtil.registerMethod(email, "pass1234", "", 1);
		WebLogin login = CustomApp.app.webConnUtil.loginMethod(email, "pass1234", "local", "", "", "", "");
		// Code 0 is a successful login; the data is then saved and regisUser set, as the app's
		// login screen would do, before launching.
		assertEquals(0, login.getCode());
		LoginUtil.saveUserInfoToPr(login.getDatas());
		CustomApp.app.regisUser = LoginUtil.localRegister(login.getDatas());
		return center(launch());
	}

	/** My centre's "apply for V". */
	private JiaVActivity open(MyCenterActivity center) {
		click(center, R.id.mycenter_addv_bt);
		return next(JiaVActivity.class);
	}

	/** Fills every field of a teacher in China through the pickers; returns the mobile number given. */
	private String fill(JiaVActivity v, int n) {
		click(v, R.id.lilayout_jiav_identity);
		pick(R.id.country_dialog_list_lv, 0);
		// Picking identity 0 changes the organisation label; this checks the identity took effect.
		assertEquals("学校性质", text(v, R.id.tv_jiav_show_text_orgproperty));
		click(v, R.id.lilayout_jiav_organization_property);
		pick(R.id.country_dialog_list_lv, 2);
		// Option 2 of the property list opens a dialog for typing a custom value.
		Dialog other = ShadowDialog.getLatestDialog();
		((EditText) other.findViewById(R.id.et_other)).setText("培训学校");
		click(other.findViewById(R.id.btn_other_country_ok));
		type(v, R.id.lilayout_jiav_definite, "第一中学");
		click(v, R.id.lilayout_jiav_job);
		pick(R.id.country_dialog_list_lv, 1);
		click(v, R.id.lilayout_jiav_professional);
		pick(R.id.country_dialog_list_lv, 0);
		type(v, R.id.lilayout_jiav_division, "语文组");
		click(v, R.id.lilayout_jiav_country);
		pick(R.id.country_dialog_list_lv, 0);
		click(v, R.id.lilayout_jiav_city);
		pick(R.id.dialog_list_lv, 1);
		pick(R.id.dialog_list_lv, 0);
		pick(R.id.dialog_list_lv, 0);
		type(v, R.id.lilayout_jiav_address, "天河路1号");
		type(v, R.id.lilayout_jiav_real_name, "张三");
		click(v, R.id.lilayout_jiav_gender);
		// The gender alert's negative button stands for the answer checked as "男" below.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		click(v, R.id.lilayout_jiav_birthday);
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		// The second child of the popup's first row confirms the date; the test only checks that
		// some birthday was set.
		click(((ViewGroup) popup.getChildAt(0)).getChildAt(1));
		type(v, R.id.lilayout_jiav_telephone, "020-12345678");
		// Eleven digits: 1370000, then readers mod 100 and n, each padded to two digits.
		String mobile = String.format("1370000%02d%02d", readers % 100, n);
		type(v, R.id.lilayout_jiav_mobile, mobile);
		assertEquals("培训学校", text(v, R.id.tv_jiav_organization_property));
		assertEquals("男", text(v, R.id.tv_jiav_gender));
		assertFalse(text(v, R.id.tv_jiav_birthday).isEmpty());
		return mobile;
	}

	/** Opens the input screen of a row, enters text and confirms; the result goes back to the form. */
	private InputInfoActivity type(JiaVActivity v, int row, String data) {
		click(v, row);
		InputInfoActivity in = next(InputInfoActivity.class);
		((EditText) in.findViewById(R.id.et_jiav_input_data)).setText(data);
		click(in, R.id.base_top_right_tv);
		// Robolectric does not deliver results by itself, so a finished input screen's result is
		// fed to the form's onActivityResult; an unfinished one, refused input, gives none.
		if (in.isFinishing()) {
			shadowOf(v).receiveResult(in.getIntent(), shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
		}
		return in;
	}

	/** Clicks a row of the list in the dialog shown last. */
	private static void pick(int list, int position) {
		// The shadow's performItemClick fires the list's item listener as a tap on that row would.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(list)).performItemClick(position);
	}

	private static void click(android.app.Activity a, int id) {
		click(a.findViewById(id));
	}

	private static void click(View view) {
		// Resetting first means toast() later sees only toasts from this click; idling the main
		// looper runs the work the click posted.
		ShadowToast.reset();
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
