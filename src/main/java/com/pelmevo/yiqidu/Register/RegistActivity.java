/*
 * Runs a sign-up screen that registers a user either by phone number plus SMS code or by email and
 * password. Each tap goes through onClick, which reads the three inputs, sets btnType and hands a
 * RefeshData task to myPDT. TaskMain then either requests an SMS code or submits the registration,
 * and OnTaskDone passes the result to parseSms or parseWebLogin. The chosen mode is held both in
 * currentSelectedType and in the stored USER_REGISTER_TYPE preference, and verify and
 * clickRegisterUser read only the preference, so the two must always be switched together. A
 * successful SMS request starts a 60-second countdown thread that reports to MyHandler and blocks
 * switching to email until it ends.
 */
package com.pelmevo.yiqidu.Register;

import static com.pelmevo.yiqidu.Register.RegisterConst.REGISTER_BY_EMAIL;
import static com.pelmevo.yiqidu.Register.RegisterConst.REGISTER_BY_PHONE;
import static com.pelmevo.yiqidu.Register.RegisterConst.SUCCESS;
import static com.pelmevo.yiqidu.Register.RegisterConst.USER_REGISTER_TYPE;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.Login.LoginActivity;
import com.pelmevo.yiqidu.Login.LoginConst;
import com.pelmevo.yiqidu.Login.LoginUtil;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebLogin;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebSmsNumber;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.RegisUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout layoutswich;
	private InputMethodManager manager;
	private TextView tvRePhone, tvReEmail, tvLeftBar, tvRightBar;
	private ImageView ivLeftBar, ivRightBar;
	private EditText etUserId, etPassword, etPhoneCode;
	private Button btnGetCode, btnCommit;
	private ThreadWithProgressDialog myPDT;
	private WebLogin webLogin;
	private WebSmsNumber webSmsNumber;
	/**
	 * btnType is "getcode" or "commit" and tells RefeshData which request to run and which result
	 * to parse; the other three hold the trimmed inputs as read on the last click.
	 */
	private String userId, password, inputPhoneCode, btnType = "";
	private MyHandler myHandler;
	private RegisUser registerUser;
	/**
	 * Volatile because the countdown thread decrements it while onDestroy on the main thread may
	 * set it to 0.
	 */
	private volatile int handMills = 60;
	/**
	 * False from a successful SMS request until the countdown's final message, so the email tab
	 * can't clear the phone inputs mid-countdown.
	 */
	private boolean canSwich = true;
	private int currentSelectedType = 1;// 1 手机注册 2邮箱注册

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomApp.app.crashHandler.addActivity(this);
		setContentXml(R.layout.register_layout);
		setTitleText(getResources().getString(R.string.register));
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		initView();
		
	}

	public void initView() {
		tvRePhone = (TextView) findViewById(R.id.tv_register_phone);
		tvReEmail = (TextView) findViewById(R.id.tv_register_email);
		etUserId = (EditText) findViewById(R.id.et_register_phoneoremail);
		etPassword = (EditText) findViewById(R.id.et_register_password);
		etPhoneCode = (EditText) findViewById(R.id.et_register_code);
		btnGetCode = (Button) findViewById(R.id.btn_register_get_code);
		btnCommit = (Button) findViewById(R.id.btn_register_commit);

		tvLeftBar = (TextView) findViewById(R.id.register_left_bar);
		tvRightBar = (TextView) findViewById(R.id.register_right_bar);
		ivLeftBar = (ImageView) findViewById(R.id.im_register_left_gray_bar);
		ivRightBar = (ImageView) findViewById(R.id.im_register_right_gray_bar);
		layoutswich = (LinearLayout) findViewById(R.id.linearlayout_phone_code);

		// The phone tab starts highlighted, which matches currentSelectedType 1 and the preference
		// saved below.
		tvLeftBar.setBackgroundColor(getResources().getColor(R.color.orange));

		tvRePhone.setOnClickListener(this);
		tvReEmail.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		// 设置当前输入键盘样式为数字
		etUserId.setInputType(InputType.TYPE_CLASS_PHONE);

		myHandler = new MyHandler();
		myPDT = new ThreadWithProgressDialog();
		// 保存当前注册类型 为手机
		CustomApp.app.pr.saveString(USER_REGISTER_TYPE, REGISTER_BY_PHONE);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@Override
	public void onClick(View v) {
		// All inputs are read on every click, so verify and TaskMain use the values from this tap
		// even if the fields change while the task runs.
		userId = etUserId.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		inputPhoneCode = etPhoneCode.getText().toString().trim();
		switch (v.getId()) {
		case R.id.tv_register_phone:
			// Only acts when the other mode is active, so tapping the current tab doesn't clear
			// what was typed.
			if (2 == currentSelectedType) {
				swichViewToPhone();
				currentSelectedType = 1;
			}
			break;
		case R.id.tv_register_email:
			if (1 == currentSelectedType) {
				if (canSwich) {
					swichViewToEmail();
					currentSelectedType = 2;
				} else {
					CustomApp.app
							.customToast(Gravity.CENTER, 1000,
									R.string.please_complete_current_op);
				}
			}
			break;
		case R.id.btn_register_get_code:
			btnType = "getcode";
			if (UtilMethod.isNull(etUserId.getText().toString().trim())) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.phone_cannot_be_null);
				return;
			}
			if (!Tools.isMobileNO(userId)) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.phone_type_is_wrong);
				return;
			}
			// The phone number is checked before the request, so an empty or malformed number
			// never reaches smsNumberMethod.
			startThread(myPDT, this, new RefeshData());
			break;
		case R.id.btn_register_commit:
			btnType = "commit";
			if (verify()) {
				startThread(myPDT, this, new RefeshData());
			}
			break;
		}
	}

	/**
	 * Stops at the first failing check, shows its toast and returns false. Phone mode checks in
	 * order: empty number, empty password, empty code, number format, an SMS request that was made
	 * and succeeded, and the typed code equal to phoneCode. Email mode checks only emptiness and
	 * address format. If the stored type is neither value, it returns true.
	 */
	private boolean verify() {
		// 手机
		if (CustomApp.app.pr.getString(USER_REGISTER_TYPE).equals(
				REGISTER_BY_PHONE)) {
			if (UtilMethod.isNull(userId)) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.get_yanzhengma_frist);
				return false;
			}
			if (UtilMethod.isNull(password)) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.password_connot_be_null);
				return false;
			}
			if (UtilMethod.isNull(inputPhoneCode)) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.phonecode_connot_be_null);
				return false;
			}
			if (!Tools.isMobileNO(userId)) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.phone_type_is_wrong);
				return false;
			}

			// A null webSmsNumber means no code was requested yet; a non-zero code means the last
			// request failed, so both ask the user to fetch a code first.
			if (webSmsNumber == null) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.get_yanzhengma_frist);
				return false;
			} else if (webSmsNumber.getCode() != 0) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.get_yanzhengma_frist);
				return false;
			} else if (!inputPhoneCode.equals(phoneCode)) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.phonecode_is_wrong);
				return false;
			}
			// 邮箱
		} else if (CustomApp.app.pr.getString(USER_REGISTER_TYPE).equals(
				REGISTER_BY_EMAIL)) {
			if (UtilMethod.isNull(etUserId.getText().toString().trim())) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.email_connot_be_null);
				return false;
			}
			if (UtilMethod.isNull(etPassword.getText().toString().trim())) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.password_connot_be_null);
				return false;
			}
			if (!isEmail(etUserId.getText().toString().trim())) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.email_type_is_wrong);
				return false;
			}
		}
		return true;
	}

	/**
	 * Registers with the type constant that matches the stored mode. registerUser is replaced only
	 * when the response code is 0 and it carries data; otherwise it keeps its earlier value.
	 */
	private void clickRegisterUser() {
		//手机注册
		if (CustomApp.app.pr.getString(USER_REGISTER_TYPE).equals(
				REGISTER_BY_PHONE)) {
			webLogin = CustomApp.app.webConnUtil.registerMethod(userId,
					password, "", ConnectionParamsUtil.REGISTER_TYPE_MOBILE);
		} else if (CustomApp.app.pr.getString(USER_REGISTER_TYPE).equals(
				REGISTER_BY_EMAIL)) {//邮箱注册
			webLogin = CustomApp.app.webConnUtil.registerMethod(userId,
					password, "", ConnectionParamsUtil.REGISTER_TYPE_EMAIL);
		}
		if (webLogin.getCode() == 0 && webLogin.getDatas() != null) {
			registerUser = LoginUtil.localRegister(webLogin.getDatas());
		}

	}

	/**
	 * Opens EquityDesActivity with extra "msg" = 0 and CLEAR_TOP, then asks crashHandler to finish
	 * every activity it has registered.
	 */
	private void swichActivity() {
		Intent intent = new Intent(this, EquityDesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("msg", 0);
		startActivity(intent);
		CustomApp.app.crashHandler.onFinishAll();
	}

	// 验证邮箱的正则表达式
		private boolean isEmail(String email) {
			// The part before "@" allows letters, digits, "_", "-" and ".". The domain is either
			// dot-ended labels or a bracketed start of a numeric address, and it must end in 2 to
			// 4 letters or 1 to 3 digits, with an optional "]".
			String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern p = Pattern.compile(str);
			Matcher m = p.matcher(email);
			return m.matches();
		}

	// 获得短信验证码
	private void getPhoneCode() {
		// 获取短信验证码type===1
		webSmsNumber = CustomApp.app.webConnUtil.smsNumberMethod(etUserId
				.getText().toString(), 1);
	}

	/**
	 * Email mode hides the code row and clears number and password but not the code field. It also
	 * switches to an email keyboard and saves REGISTER_BY_EMAIL so verify and clickRegisterUser
	 * follow.
	 */
	private void swichViewToEmail() {
		etUserId.requestFocus();
		etUserId.setFocusable(true);
		etUserId.setFocusableInTouchMode(true);

		tvLeftBar.setBackgroundColor(getResources().getColor(R.color.white));
		tvRightBar.setBackgroundColor(getResources().getColor(R.color.orange));
		ivRightBar.setBackgroundColor(getResources().getColor(
				R.color.background_gray));
		ivLeftBar.setBackgroundResource(R.drawable.register_input_line);

		etUserId.setText("");
		etPassword.setText("");

		tvReEmail.setTextColor(getResources().getColor(R.color.orange));
		tvRePhone.setTextColor(getResources().getColor(R.color.gray));
		// 控件的显示与隐藏
		layoutswich.setVisibility(View.GONE);
		etUserId.setHint(getResources().getString(R.string.input_your_email));
		//设置当前输入键盘样式为邮箱地址
		etUserId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		CustomApp.app.pr.saveString(USER_REGISTER_TYPE, REGISTER_BY_EMAIL);
	}

	/**
	 * Phone mode also clears the code field and shows its row again. It restores the phone
	 * keyboard and saves REGISTER_BY_PHONE.
	 */
	private void swichViewToPhone() {
		etUserId.requestFocus();
		etUserId.setFocusable(true);
		etUserId.setFocusableInTouchMode(true);

		tvLeftBar.setBackgroundColor(getResources().getColor(R.color.orange));
		tvRightBar.setBackgroundColor(getResources().getColor(R.color.white));
		ivRightBar.setBackgroundResource(R.drawable.register_input_line);
		ivLeftBar.setBackgroundColor(getResources().getColor(
				R.color.background_gray));

		etUserId.setText("");
		etPassword.setText("");
		etPhoneCode.setText("");

		tvReEmail.setTextColor(getResources().getColor(R.color.gray));
		tvRePhone.setTextColor(getResources().getColor(R.color.orange));
		// 控件的显示与隐藏
		layoutswich.setVisibility(View.VISIBLE);
		etUserId.setHint(getResources().getString(R.string.input_your_phone));
		//设置当前输入键盘样式为数字
		etUserId.setInputType(InputType.TYPE_CLASS_PHONE);
		
		CustomApp.app.pr.saveString(USER_REGISTER_TYPE, REGISTER_BY_PHONE);
	}

	/**
	 * The work and its follow-up are picked by btnType, which onClick sets before starting the
	 * task.
	 */
	class RefeshData implements ThreadWithProgressDialogTask {

		@Override
		public boolean TaskMain() {
			if (btnType.equals("commit")) {
				clickRegisterUser();
			} else if (btnType.equals("getcode")) {
				getPhoneCode();
			}
			return true;
		}

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			// The result is parsed only when a request produced a response object.
			if (btnType.equals("commit")) {
				if (webLogin != null) {
					parseWebLogin();
				}
			} else if (btnType.equals("getcode")) {
				if (webSmsNumber != null) {
					parseSms();
				}
			}
			return true;
		}
	}

	/**
	 * Set only from a successful SMS response; verify compares the typed code against it.
	 */
	private String phoneCode;

	// 解析短信验证码
	private void parseSms() {
		// A non-zero code shows the server's message and leaves the button usable. On success it
		// starts the countdown, locks the number field and disables the button until MyHandler
		// re-enables it.
		if (webSmsNumber.getCode() != 0) {
			CustomApp.app.customToast(Gravity.CENTER, 1000,
					webSmsNumber.getErrorMsg());
		} else {
			canSwich = false;
			new Thread(countdownRunnable).start();
			etUserId.setFocusable(false);
			btnGetCode.setClickable(false);
			btnGetCode.setBackgroundResource(R.drawable.yanzhengma_gray_bg);
			btnGetCode.setTextColor(getResources().getColor(R.color.gray));
			CustomApp.app.customToast(Gravity.CENTER, 1000,
					R.string.get_phone_code_seccess);
			phoneCode = webSmsNumber.getYangzhengma();
		}
	}

	// 处理注册结果，成功时把用户数据存入本地
	private void parseWebLogin() {
		// There are three outcomes. With code 0 and registerUser status SUCCESS, the user info is
		// saved, USER_LEVEL becomes "2", and the flow moves on. With code 0 but no successful
		// registerUser, it reports that registration worked but the follow-up failed and opens the
		// login screen. With any other code, it shows the server's error.
		if (webLogin.getCode() == 0) {
			if (registerUser != null) {
				if (registerUser.getStatus().equals(SUCCESS)) {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							R.string.register_seccess);
					if (webLogin.getDatas() != null) {
						LoginUtil
								.saveUserInfoToPr(webLogin.getDatas());
					}
					CustomApp.app.pr.saveString(LoginConst.USER_LEVEL, 2 + "");
					CustomApp.app.regisUser = registerUser;
					swichActivity();
				} else {
					CustomApp.app
							.customToast(Gravity.CENTER, 1000,
									R.string.register_secusess_and_connect_failed);
					swichToLogin();
				}
			} else {
				CustomApp.app
						.customToast(Gravity.CENTER, 1000,
								R.string.register_secusess_and_connect_failed);
				swichToLogin();
			}
		} else {
			CustomApp.app.customToast(
					Gravity.CENTER,
					1000,
					getResources().getString(R.string.register_failed)
							+ webLogin.getErrorMsg());
		}
	}

	public void startThread(ThreadWithProgressDialog myPDT,
			Context mContext, ThreadWithProgressDialogTask task) {
		myPDT.Run(mContext, task, getString(R.string.is_loading), false);
	}

	/**
	 * Returns to LoginActivity with CLEAR_TOP and doesn't finish this screen itself.
	 */
	private void swichToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// 获取手机短信倒计时
	Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Each pass decrements, sleeps one second and then sends the value. Starting at 60,
			// the messages are 59, 58, ... 0, so the button shows "59秒后获取" after one second and
			// resets about 60 seconds after the start.
			handMills = 60;
			while (handMills > 0) {
				handMills--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Sent to myHandler, which was created on the main thread in initView, so the
				// button updates run there.
				Message msg = new Message();
				msg.arg1 = handMills;
				myHandler.sendMessage(msg);
			}

		}
	};

	// 设置短信验证码倒计时
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int mill = msg.arg1;
			// Any value of 0 or less ends the countdown. It restores the button's text, colour and
			// clickability and allows switching modes again.
			if (mill > 0) {
				btnGetCode.setText(mill + "秒后获取");
			} else {
				btnGetCode.setText("重新获取");
				btnGetCode.setClickable(true);
				canSwich = true;
				btnGetCode.setTextColor(getResources().getColor(R.color.white));
				btnGetCode.setBackgroundResource(R.drawable.orange_bg);
			}

		}

	}

	@Override
	protected void onDestroy() {
		// 结束倒计时线程
		handMills = 0;
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击屏幕后 隐藏软键盘
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Both getCurrentFocus and its window token can be null when nothing holds focus, so
			// both are checked before hiding the keyboard.
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
