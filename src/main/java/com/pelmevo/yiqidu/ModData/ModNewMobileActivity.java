/*
 * Lets the user enter a new phone number, request an SMS verification code for it, and submit the
 * code they typed. Requesting a code runs the web call on a progress-dialog thread in
 * RefeshData.TaskMain. OnTaskDone then stores the returned code in the code field, locks the
 * number field and starts countdownTask on its own thread. That thread posts the remaining seconds
 * to MyHandler once a second, which keeps the get-code button disabled until the count reaches
 * zero. Submitting only succeeds when the typed text equals the stored code; the new number then
 * goes to ModDataActivity's static handler as message 1 and the screen closes.
 */
package com.pelmevo.yiqidu.ModData;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebSmsNumber;

/**
 * 更换新手机号码界面
 */
public class ModNewMobileActivity extends BaseActivity {

	private EditText codeet, mobileet;
	private Button nextbt, getcodebt;
	private ThreadWithProgressDialog myPDT;
	private WebSmsNumber webSmsNumber;// 获取验证码
	private MyHandler myHandler;// 倒计时
	private String mobile;// 新手机
	private String code;// 验证码
	/**
	 * Written only by countdownTask, which resets it to 60 and counts it down; MyHandler reads the
	 * count from each message's arg1, not from this field.
	 */
	private int seconds = 60;// 倒数60秒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("手机号");
		setLeftTopVisibility();
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		setContentXml(R.layout.modmobile);
		// Created on the UI thread so its messages are handled on the main looper, where MyHandler
		// is allowed to change the button.
		myHandler = new MyHandler();
		init();
		addlistener();
	}

	/**
	 * 初始化
	 */
	private void init() {
		myPDT = new ThreadWithProgressDialog();
		codeet = (EditText) findViewById(R.id.modoldmobile_code_et);
		mobileet = (EditText) findViewById(R.id.modoldmobile_oldmobile_et);
		nextbt = (Button) findViewById(R.id.modoldmobile_next_bt);
		getcodebt = (Button) findViewById(R.id.modoldmobile_getcode_bt);
		nextbt.setText("提交");
	}

	/**
	 * 监听实现
	 */
	private void addlistener() {
		nextbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String codecontent = codeet.getText().toString().trim();
				// code stays null until a request succeeds, so pressing submit before that always
				// fails the equals check and shows the toast.
				if (codecontent.equals(code)) {
					Message msg = ModDataActivity.handler.obtainMessage();
					msg.what = 1;// 返回到修改个人资料界面
					// mobile is the number read when the code was requested, and the number field
					// is disabled after a successful request, so this is the number the code was
					// sent to.
					msg.obj = mobile;
					ModDataActivity.handler.sendMessage(msg);
					finish();
				} else {
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.mod_checkcode);
				}
			}
		});
		getcodebt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获得验证码
				mobile = mobileet.getText().toString().trim();
				// Only a number that passes Tools.isMobileNO starts the request; otherwise only a
				// toast is shown and no state changes.
				if (Tools.isMobileNO(mobile)) {// 校验手机号
					myPDT.Run(ModNewMobileActivity.this, new RefeshData(), "正在请求验证码", false);
				} else {
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.mod_checkphone);
				}
			}
		});
	}

	/**
	 * 倒计时显示
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int remaining = msg.arg1;
			// Example: the first message, sent after one second, carries 59 and shows "(59s)重新获取";
			// the last carries 0 and makes the button clickable again.
			if (remaining > 0) {
				getcodebt.setText("(" + remaining + "s)重新获取");
				getcodebt.setClickable(false);
				getcodebt.setBackgroundResource(R.drawable.button_login_pressed);
			} else {
				getcodebt.setText("重新获取");
				getcodebt.setClickable(true);
				getcodebt.setTextColor(Color.WHITE);
				getcodebt.setBackgroundResource(R.drawable.register_orange_btn_selector);
			}
		}
	}

	class RefeshData implements ThreadWithProgressDialogTask {
		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			// webSmsNumber is still null when TaskMain found no network or the web call returned
			// null, and both cases are reported as a network error.
			if (webSmsNumber != null) {
				// A non-zero code means the server refused the request, and its error message is
				// shown as is.
				if (webSmsNumber.getCode() != 0) {
					CustomApp.app.customToast(Gravity.CENTER, 1000, webSmsNumber.getErrorMsg());
				} else {
					mobileet.setEnabled(false);
					code = webSmsNumber.getYangzhengma();// 得到的验证码
					// Each successful request starts a new countdown thread; the button only
					// becomes clickable again once the previous count has reached zero.
					new Thread(countdownTask).start();// 倒计时
				}
			} else {
				CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
			}
			return true;
		}

		@Override
		public boolean TaskMain() {
			if (UtilMethod.detect(ModNewMobileActivity.this)) {
				// 获得验证码接口
				webSmsNumber = CustomApp.app.webConnUtil.smsNumberMethod(mobile, 4);
			} else {
				CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
			}
			return true;
		}
	}

	// 计时器
	Runnable countdownTask = new Runnable() {
		public void run() {
			seconds = 60;
			// The decrement comes before the sleep, so the messages carry 59 down to 0, one per
			// second, 60 in all.
			while (seconds > 0) {
				seconds--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt only prints the stack trace and the loop continues, so the
					// countdown still runs to zero.
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.arg1 = seconds;
				myHandler.sendMessage(msg);
			}
		}
	};
}
