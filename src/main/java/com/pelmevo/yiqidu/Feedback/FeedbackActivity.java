/*
 * Collects feedback text and an optional phone number or email, checks them when the title bar's
 * right button is tapped, and sends them in a background task run by ThreadWithProgressDialog. The
 * click handler stores content and phonenum in fields that TaskMain reads. TaskMain adds the login
 * member card, device model, OS release and app version, and stores the reply in returnValue for
 * OnTaskDone. A "success" status shows a toast and closes the screen; any other status shows the
 * returned error. A text watcher keeps the trimmed feedback at no more than num characters.
 */
package com.pelmevo.yiqidu.Feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity {
	private EditText feedcontent;
	private EditText feedphonenum;
	private TextView right;
	private String phonenum;
	private String content;
	private ReadingInterface.ReturnValue returnValue;
	private ThreadWithProgressDialog myPDT;
	int type;
	private String userid;

	private int num = 300;// 最多输入字数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("意见反馈");
		setLeftTopVisibility();
		right = getright();
		right.setText("发送");
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		setContentXml(R.layout.feedback);
		myPDT = new ThreadWithProgressDialog();
		init();
		addlistener();
	}

	private void init() {
		feedcontent = (EditText) findViewById(R.id.feedback_content_et);
		feedphonenum = (EditText) findViewById(R.id.feedback_phonenum_et);
	}

	private void addlistener() {
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = feedcontent.getText().toString().trim();
				phonenum = feedphonenum.getText().toString().trim();

				// An empty contact skips every further check, including the network check made for
				// a filled-in contact. TaskMain still checks the network before sending.
				if (!UtilMethod.isNull(content)) {
					if ("".equals(phonenum)) {
						myPDT.Run(FeedbackActivity.this, new RefeshData(), R.string.is_loading);
					} else {
						if (!"".equals(phonenum)) {
							// A contact containing '@' is checked as an email with isEmail, and
							// anything else as a mobile number with Tools.isMobileNO. The check
							// must pass and the network must be available before the task starts.
							if (!phonenum.contains("@")) {
								if (Tools.isMobileNO(phonenum)) {
									if (UtilMethod.detect(FeedbackActivity.this)) {
										myPDT.Run(FeedbackActivity.this, new RefeshData(), R.string.is_loading);
									} else {
										CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
									}
								} else {
									// 手机号不合格
									CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.feedback_checkphone);
								}
							} else {
								if (isEmail(phonenum)) {
									if (UtilMethod.detect(FeedbackActivity.this)) {
										myPDT.Run(FeedbackActivity.this, new RefeshData(), R.string.is_loading);
									} else {
										CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
									}
								} else {
									// 邮箱不合格
									CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.feedback_checkemail);
								}
							}
						}
					}
				} else {
					// 意见不能为空
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.feedback_notnull);
				}
			}
		});
		// The watcher is attached once here; after that it removes and re-adds itself on each
		// change.
		feedcontent.addTextChangedListener(mTextWatcher);
	}

	class RefeshData implements ThreadWithProgressDialogTask {

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			// Nothing is shown while returnValue is null, which is the case when no send has yet
			// stored a reply.
			if (null != returnValue) {
				if ("success".equals(returnValue.getStatus())) {
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.feedback_success);
					finish();
				} else {
					CustomApp.app.customToast(Gravity.CENTER, 1000, returnValue.getError());
				}
			}

			return true;
		}

		@Override
		public boolean TaskMain() {
			if (UtilMethod.detect(FeedbackActivity.this)) {
				userid = CustomApp.app.getLoginMemcard();
				String brand = Build.MODEL;
				String os_ver = Build.VERSION.RELEASE;
				String app_ver = getVersion();
				// content and phonenum are the values captured by the click handler that started
				// this task.
				returnValue = CustomApp.app.readInterface.reportFeedback(userid, brand, os_ver, app_ver, content, phonenum);
			} else {
				CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.network_is_not_useful);
			}
			return true;
		}

	}

	public void startThread(ThreadWithProgressDialog myPDT, Context mActivity, ThreadWithProgressDialogTask taskMethod) {
		myPDT.Run(mActivity, taskMethod, this.getString(R.string.is_loading), false);
	}

	/**
	 * When the package info cannot be read, this returns a fixed message string instead, and
	 * TaskMain then sends that string as app_ver.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "没有获取到版本号";
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;// 记录光标的初始位置
		private int editEnd;// 记录光标的最终位置

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = feedcontent.getSelectionStart();// 获取光标的初始位置
			editEnd = feedcontent.getSelectionEnd();// 获取光标的最终位置
			// The listener is removed while it edits s and moves the cursor, because those edits
			// would otherwise fire afterTextChanged again.
			feedcontent.removeTextChangedListener(mTextWatcher);// 移除改变事件监听器
			if (feedcontent.getText().toString().trim().length() > num) {
				CustomApp.app.customToast(Gravity.CENTER, 1000, "最大字数为" + num);
			}
			// Each pass deletes the character just before the cursor and steps the cursor back.
			// For example, pasting 5 characters at the end of 298 gives 303, so three passes
			// remove the last three and leave 300.
			while (feedcontent.getText().toString().trim().length() > num) // 当输入字符个数超过限制的大小时，进行截断操作
			{
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// The cursor is placed at the trimmed length, which is the end of the text when it has
			// no leading or trailing whitespace.
			feedcontent.setSelection(s.toString().trim().length());// 设置光标初始位置
			feedcontent.addTextChangedListener(mTextWatcher);// 重新设置文字改变事件监听器
		}
	};

	private boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|" + "(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
