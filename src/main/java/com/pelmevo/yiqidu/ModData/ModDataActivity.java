/*
 * Collects edits to the user's profile and sends them in one request. onCreate reads the nickname
 * and mobile extras, init fills the form and hides rows, and addlistener wires the password
 * toggle, the mobile row and the save button. Saving validates the form, copies the new password
 * into a field and runs RefeshData through myPDT. TaskMain posts memcard, mobile, nickname and
 * password, and OnTaskDone reports the result or closes the screen.
 */
package com.pelmevo.yiqidu.ModData;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.MyCenter.MyCenterActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebUpdateInfo;

/**
 * 修改个人资料界面: nickname, password (the two password rows open from the "修改密码" row) and the
 * mobile number, which ModNewMobileActivity verifies and sends back through handler (what 1, obj
 * the new number). Everything is saved together by the top right button through modifyMethod;
 * an empty password means unchanged.
 */
public class ModDataActivity extends BaseActivity {

	/**
	 * Static so another activity can post the verified number here; it holds the handler of the
	 * most recently created instance.
	 */
	public static Handler handler;

	private EditText nicknameet, newpasswordet, confirmpasswordet;
	private TextView phonetv, right;
	private LinearLayout mobilell, modmobilell, modpdtvll, newpdetll, checkpdetll;
	private ThreadWithProgressDialog myPDT;
	/**
	 * Written by TaskMain and read by OnTaskDone; null means no request was made.
	 */
	private WebUpdateInfo webUpdateInfo;
	private String nickname;// 昵称
	private String mobile;// 手机号
	private String password;// 新密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.mycenter_mod));
		setLeftTopVisibility();
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		right = getright();
		right.setText("保存");
		setContentXml(R.layout.moddata);
		myPDT = new ThreadWithProgressDialog();
		nickname = getIntent().getStringExtra("nickname");
		// May be null or empty when no number is bound; init then hides the number row.
		mobile = getIntent().getStringExtra("mobile");
		init();
		addlistener();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {// 新手机号码已验证
					// Replaces the mobile field that TaskMain sends, so the new number is saved
					// only when the user presses save; the number row, hidden when no number was
					// bound, is shown.
					mobile = (String) msg.obj;
					phonetv.setText(mobile);
					mobilell.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	private void init() {
		nicknameet = (EditText) findViewById(R.id.moddata_nickname_et);
		newpasswordet = (EditText) findViewById(R.id.moddata_newpassword_et);
		confirmpasswordet = (EditText) findViewById(R.id.moddata_confirmpassword_et);
		phonetv = (TextView) findViewById(R.id.moddata_phone_tv);
		mobilell = (LinearLayout) findViewById(R.id.mod_mobile_ll);
		modmobilell = (LinearLayout) findViewById(R.id.mod_list_modmobil_ll);
		modpdtvll = (LinearLayout) findViewById(R.id.mod_modpdtv_ll);
		newpdetll = (LinearLayout) findViewById(R.id.mod_modnewpdet_ll);
		checkpdetll = (LinearLayout) findViewById(R.id.mod_modcheckpdet_ll);

		nicknameet.setText(nickname);
		// Puts the cursor after the prefilled nickname.
		nicknameet.setSelection(nicknameet.getText().length());
		phonetv.setText(mobile);
		// 没有绑定手机时不显示号码行
		if (UtilMethod.isNull(mobile)) {
			mobilell.setVisibility(View.GONE);
		}
		// Password rows start hidden and empty, so a save without opening them passes an empty
		// password.
		newpdetll.setVisibility(View.GONE);
		checkpdetll.setVisibility(View.GONE);
	}

	private void addlistener() {
		modpdtvll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 展开或收起密码输入
				int visibility = newpdetll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
				// Both rows take the same value, so they open and close together; a click while
				// they are hidden sets both to VISIBLE.
				newpdetll.setVisibility(visibility);
				checkpdetll.setVisibility(visibility);
			}
		});
		modmobilell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModDataActivity.this, ModNewMobileActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickname = nicknameet.getText().toString().trim();
				String newpassword = newpasswordet.getText().toString().trim();
				String confirmpassword = confirmpasswordet.getText().toString().trim();
				// Checks run in this order and stop at the first failure, so only one toast
				// appears.
				if (UtilMethod.isNull(nickname)) {
					CustomApp.app.customToast(Gravity.CENTER, 1000, "昵称不能为空");
				} else if (newpdetll.getVisibility() == View.VISIBLE
						&& UtilMethod.isNull(newpassword)) {
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.password_connot_be_null);
				} else if (!newpassword.equals(confirmpassword)) {
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.mod_checknpassword);
				} else {
					// Stored in a field because RefeshData reads it when the task runs.
					password = newpassword;
					myPDT.Run(ModDataActivity.this, new RefeshData(), R.string.is_loading);
				}
			}
		});
	}

	class RefeshData implements ThreadWithProgressDialogTask {

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			// A null response, as after the no-network branch, shows no toast and keeps the screen
			// open.
			if (webUpdateInfo != null) {
				if (webUpdateInfo.getCode() == 0) {
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.modsuccess);
					// 个人中心回到前台时重新同步资料
					MyCenterActivity.dataChanged = true;
					finish();
				} else {
					CustomApp.app.customToast(Gravity.CENTER, 1000, webUpdateInfo.getErrorMsg());
				}
			}
			return true;
		}

		@Override
		public boolean TaskMain() {
			// Cleared first, so a run without network leaves OnTaskDone nothing to report instead
			// of an old response.
			webUpdateInfo = null;
			if (UtilMethod.detect(ModDataActivity.this)) {
				webUpdateInfo = CustomApp.app.webConnUtil.modifyMethod(
						CustomApp.app.getLoginMemcard(), mobile, nickname, password);
			} else {
				CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
			}
			return true;
		}
	}
}
