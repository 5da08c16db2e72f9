/*
 * Drives the sign-in screen. It offers three logins: a local user id and password, QQ through the
 * Tencent SDK, and Sina through SinaOAuth2Activity. All three end in the same RefeshData task.
 * Each button saves its path as USER_LOGIN_TYPE (0, 1 or 2) in the preference store, and login()
 * reads that value back inside the task to pick the server call. The fields userIdStr, passwordStr
 * and qqdata carry input into the task, while loginResult and registerUser carry its outcome to
 * afterLogin(). The static flags to_login and to_home decide whether a finished or abandoned login
 * returns to the caller or opens ReadMainActivity.
 */
package com.pelmevo.yiqidu.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Register.RegistActivity;
import com.pelmevo.yiqidu.ThirdEntity.QQUser;
import com.pelmevo.yiqidu.ThirdEntity.SinaUser;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebLogin;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.RegisUser;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		ISimpleDialogListener {
	/**
	 * Set from outside this screen. When true, a successful login or the back key only finishes
	 * this screen instead of opening ReadMainActivity, and both paths reset it to false.
	 */
	public static boolean to_login = false;
	/**
	 * Read only by the back key while to_login is true; it then opens ReadMainActivity before
	 * closing and is reset to false.
	 */
	public static boolean to_home = false;
	
	private Button btnLogin, btnQQLogin, btnSinaLogin;
	private EditText etUserId, etPassword;
	private TextView tvRegist, tvLookFirst;

	/**
	 * Captured, trimmed, on every click and read later by login() inside the task.
	 */
	private String userIdStr, passwordStr;
	/**
	 * Written by login() and read by afterLogin(). Both are cleared at the start of each attempt,
	 * so a result from an earlier try never decides the outcome of a new one.
	 */
	private WebLogin loginResult;
	private RegisUser registerUser;
	private ThreadWithProgressDialog myPDT;
	private QQUser qqUser;
	private SinaUser sinaUser;
	/**
	 * Raw object from the QQ SDK's onComplete, kept so login() can parse it inside the task;
	 * getQQuserInfo casts it to JSONObject.
	 */
	private Object qqdata;
	private InputMethodManager manager;
	private QQAuth mQQAuth;
	private Tencent mTencent;// qq
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		CustomApp.app.crashHandler.addActivity(LoginActivity.this);
		initView();
	}
	
	private void initView(){
		etUserId = (EditText) findViewById(R.id.et_login_username);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		btnLogin = (Button) findViewById(R.id.btn_login_login);
		btnQQLogin = (Button) findViewById(R.id.btn_login_qqlogin);
		btnSinaLogin = (Button) findViewById(R.id.btn_login_sinalogin);
		tvRegist = (TextView) findViewById(R.id.tv_login_regist);
		tvLookFirst = (TextView) findViewById(R.id.tv_login_lookfirst);
		
		btnLogin.setOnClickListener(this);
		btnQQLogin.setOnClickListener(this);
		btnSinaLogin.setOnClickListener(this);
		tvRegist.setOnClickListener(this);
		tvLookFirst.setOnClickListener(this);
		
		// One ThreadWithProgressDialog instance is reused by every login path through startThread.
		myPDT = new ThreadWithProgressDialog();		
		
		// Opening the screen marks the user as logged out; only a successful login() sets IS_LOGIN
		// back to true.
		CustomApp.app.pr.saveBoolean(LoginConst.IS_LOGIN, false);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including QQ, Sina and the two links, though only the local login
		// uses them.
		userIdStr = etUserId.getText().toString().trim();
		passwordStr = etPassword.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_login_login:
			// If UtilMethod.isNull rejects the trimmed user id or password, a one-second toast is
			// shown and no task starts.
			if (UtilMethod.isNull(userIdStr)) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.login_username_cannot_be_null);
				return;
			}
			if (UtilMethod.isNull(passwordStr)) {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.login_password_cannot_be_null);
				return;
			}
			// Type 0 must be saved before the task starts, because login() chooses its branch from
			// the stored value, not from the button pressed.
			CustomApp.app.pr.saveInt(LoginConst.USER_LOGIN_TYPE, 0);
			startThread(myPDT, LoginActivity.this, new RefeshData());
			break;
		case R.id.btn_login_qqlogin:
			// Type 1 is saved now, but the task only starts later, from the SDK's onComplete
			// callback.
			CustomApp.app.pr.saveInt(LoginConst.USER_LOGIN_TYPE, 1);
			QQLogin();
			break;
		case R.id.btn_login_sinalogin:
			// Type 2 is saved now; the task starts in onActivityResult once the Sina screen
			// returns RESULT_OK.
			CustomApp.app.pr.saveInt(LoginConst.USER_LOGIN_TYPE, 2);
			sinaLogin();
			break;
		case R.id.tv_login_regist:
			Intent registIntent = new Intent(LoginActivity.this,
					RegistActivity.class);
			registIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(registIntent);
			break;
		case R.id.tv_login_lookfirst:
			Intent intent = new Intent(LoginActivity.this,
					ReadMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Creates fresh QQAuth and Tencent instances on every tap. It logs out any still-valid session
	 * before asking for login with the "all" scope, and reports errors and cancellation as toasts.
	 */
	private void QQLogin() {
		mQQAuth = QQAuth.createInstance(LoginConst.QQ_APPID,
				getApplicationContext());
		mTencent = Tencent.createInstance(LoginConst.QQ_APPID, this);
		if (mQQAuth.isSessionValid()) {
			mTencent.logout(this);
		}
		IUiListener listener = new IUiListener() {
			@Override
			public void onError(UiError error) {
				CustomApp.app.customToast(Gravity.CENTER, 1000, getResources()
						.getString(R.string.qqlogin_error));
			}

			@Override
			public void onComplete(Object data) {

				// The authorization time is stored next to the token and openid that getQQuserInfo
				// saves later.
				long savetime = System.currentTimeMillis();
				CustomApp.app.pr
						.saveLong(LoginConst.TENCENT_OAUTH_TIME, savetime);
				// The response is only stored here; parsing and the profile request happen in
				// login() inside the progress-dialog task.
				qqdata = data;
				startThread(myPDT, LoginActivity.this, new RefeshData());
			}

			@Override
			public void onCancel() {
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						R.string.qqLogin_cancel);
			}
		};
		mTencent.login(this, "all", listener);
	}
	
	private void sinaLogin(){
		Intent intent = new Intent(LoginActivity.this,
				SinaOAuth2Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1001 ties the result to the check in onActivityResult.
		startActivityForResult(intent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK starts the login. Any other result leaves this screen idle; the Sina
		// screen shows its own failure toast before finishing.
		if(requestCode == 1001){
			if(resultCode == Activity.RESULT_OK){
				startThread(myPDT, LoginActivity.this, new RefeshData());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取QQ用户登录信息
	 * 
	 * @param data
	 * @return
	 */
	public QQUser getQQuserInfo(Object data) {
		String url = null;
		QQUser userInfo= null;
		try {
			// Expects a JSONObject holding access_token and openid. A missing key throws
			// JSONException, which is printed, and null is returned, so login() skips the server
			// call.
			JSONObject json = (JSONObject) data;
			CustomApp.app.pr.saveString(LoginConst.TENCENT_ACCESS_TOKEN,
					json.getString("access_token"));
			CustomApp.app.pr.saveString(LoginConst.TENCENT_OPENID,
					json.getString("openid"));
			// Builds the profile request from the token, the app id and the openid, with
			// format=json. The openid saved above is what login() later sends as the third-party
			// id.
			url = LoginConst.URL_USERINFO_QQ + "?access_token="
					+ json.getString("access_token")
					+ "&oauth_consumer_key=" + LoginConst.QQ_APPID
					+ "&openid=" + json.getString("openid") + "&format=json";
			userInfo = QQUserInfo.getUserInfo(url,this);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}
	
	/**
	 * Task run by ThreadWithProgressDialog: TaskMain performs the network login and OnTaskDone
	 * passes the outcome to afterLogin.
	 */
	class RefeshData implements ThreadWithProgressDialogTask{

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			afterLogin();
			return true;
		}

		@Override
		public boolean TaskMain() {
			login();
			return true;
		}
		
	}
	
	/**
	 * Turns the two results into UI. A null loginResult or registerUser gives a generic failure
	 * toast, and a nonzero code shows the server's error message. A status other than "success"
	 * shows registerUser's error; only success closes the screen. Example: code 0 with member type
	 * 2 maps to level "0", localRegister returns null, and the generic toast appears.
	 */
	private void afterLogin(){
		if(loginResult != null){
			if (loginResult.getCode() == 0) {
				if(registerUser == null){
					CustomApp.app.customToast(Gravity.CENTER, 1000, "登录失败");
				}else{
					if (registerUser.getStatus().equals("success")) {
						// When opened with to_login set, success returns to the caller; otherwise
						// ReadMainActivity opens with CLEAR_TOP and this screen finishes.
						if(to_login){
							finish();
							to_login = false;
						}else{
							Intent myIntent = new Intent(LoginActivity.this,
									ReadMainActivity.class);
							myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(myIntent);
							finish();
						}
					}else{
						CustomApp.app.customToast(Gravity.CENTER, 1000, getResources()
								.getString(R.string.login_failed) + registerUser.getError());
					}
				}
			} else {
				CustomApp.app.customToast(Gravity.CENTER, 1000, getResources()
						.getString(R.string.login_failed)+loginResult.getErrorMsg());
			}
		}else{
			CustomApp.app.customToast(Gravity.CENTER, 1000, "登录失败");
		}
	}
	
	/**
	 * Runs inside TaskMain. QQ and Sina first fetch the provider profile and call loginMethod only
	 * when that succeeds. They send an empty user id and password plus the provider id, name and
	 * avatar.
	 */
	private void login(){
		loginResult = null;
		registerUser = null;
		// A stored type other than 0, 1 or 2 matches no branch, so loginResult stays null and
		// afterLogin shows the generic failure.
		if (CustomApp.app.pr
				.getInt(LoginConst.USER_LOGIN_TYPE) == 0) // 正常登录
		{
			loginResult = CustomApp.app.webConnUtil.loginMethod(
					userIdStr, passwordStr, ConnectionParamsUtil.TYPE_LOCAL, "", "", "", "");
		}else if(1 == 
				CustomApp.app.pr.getInt(LoginConst.USER_LOGIN_TYPE)) //qq登录
		{
			qqUser = getQQuserInfo(qqdata);
			if(qqUser != null){
				loginResult = CustomApp.app.webConnUtil.loginMethod(
						"", "", ConnectionParamsUtil.TYPE_QQ,
						CustomApp.app.pr.getString(LoginConst.TENCENT_OPENID),
						qqUser.getNickName(),
						qqUser.getFigureUrl_qq(), "");
			}
		}else if(2 ==
				CustomApp.app.pr.getInt(LoginConst.USER_LOGIN_TYPE)) //sina登录
		{
			sinaUser = SinaUserInfo.getSinaUser();
			if(sinaUser != null){
				loginResult = CustomApp.app.webConnUtil.loginMethod(
						"", "", ConnectionParamsUtil.TYPE_SINA,
						CustomApp.app.pr.getString(LoginConst.SINA_UID),
						sinaUser.getName(),
						sinaUser.getProfile_image_url(), "");
			}
		}
		
		// Local registration happens only for code 0 with non-null data, and the login counts as
		// complete only when it returns status "success".
		if(loginResult != null){
			if(loginResult.getCode() == 0){
				if(loginResult.getDatas()!=null){
					registerUser = LoginUtil.localRegister(loginResult.getDatas());
				}
				
				if(registerUser != null){
					if(registerUser.getStatus().equals("success")){
						// On success the user is published on CustomApp, the profile and level are
						// saved, and IS_LOGIN is set; a failure leaves IS_LOGIN false from
						// initView.
						CustomApp.app.regisUser = registerUser;
						if(loginResult.getDatas() != null)
							LoginUtil.saveUserInfoToPr(loginResult.getDatas());
						CustomApp.app.pr
						.saveString(LoginConst.USER_LEVEL, CustomApp.app.getUserLevel());
						CustomApp.app.pr.saveBoolean(LoginConst.IS_LOGIN, true);
					}
				}
			}
		}
	}
	
	/**
	 * Shared by all three paths, so every login shows the same dialog with the is_loading text.
	 */
	public void startThread(ThreadWithProgressDialog myPDT, Context context,
			ThreadWithProgressDialogTask dialogTask) {
		myPDT.Run(context, dialogTask, getString(R.string.is_loading), false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen. With to_login set it also clears that flag, and with
		// to_home it first opens ReadMainActivity. The event still goes to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(to_login){
				if(to_home){
					Intent myIntent = new Intent(LoginActivity.this,
							ReadMainActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);
					to_home = false;
				}
				to_login = false;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent mv) {
		switch (mv.getAction()) {
		// A touch on an area that no view consumes hides the soft keyboard of whichever view has
		// focus.
		case MotionEvent.ACTION_DOWN:
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			break;
		}
		return super.onTouchEvent(mv);
	}

}
