/*
 * Collects an error report for a book page and submits it. The caller supplies the book id and the
 * page number. The top-right button checks the trimmed text and runs RefeshData. Its TaskMain
 * sends the report with the page number and may request a score, and its OnTaskDone toasts the
 * outcome; on success it also sets BookDetailsActivity.needRefreshList and closes.
 */
package com.pelmevo.yiqidu.BookReader;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookErrorCorrectionResult;

public class ReaderErrorActivity extends BaseActivity {
	private EditText remarkEt;
	private String errorRemark;
	/**
	 * Taken from the "pageNum" extra, 0 when absent, and sent as a string, so 12 becomes "12".
	 */
	private int pageNum = 0;
	private String bookId;
	private ThreadWithProgressDialog myPDT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentXml(R.layout.reader_remarks_layout);
		this.setLeftTopText(R.string.reader_cancel_txt);
		this.setRightTopText(R.string.reader_submit_txt);
		this.setTitleText(this.getResources().getString(
				R.string.reader_error_title));
		remarkEt = (EditText) findViewById(R.id.reader_remark_et);
		remarkEt.setHint(R.string.reader_error_txt);
		addClickListener();
		bookId = getIntent().getStringExtra("bookId");
		pageNum = getIntent().getIntExtra("pageNum", 0);
		myPDT = new ThreadWithProgressDialog();
	}

	public void addClickListener() {
		this.setLeftTopClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.setRightTopClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				errorRemark = remarkEt.getText().toString().trim();
				// Same limits as comments: more than 3000 trimmed characters, or an empty text,
				// shows a toast and sends nothing.
				if (errorRemark.length() > 3000) {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							R.string.reader_remark_max_txt);
					return;
				}
				if (errorRemark.length() == 0) {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							R.string.reader_remark_error_null_txt);
					return;
				}
				myPDT.Run(ReaderErrorActivity.this, new RefeshData(),
						getString(R.string.is_loading), false);
			}
		});
	}

	class RefeshData implements ThreadWithProgressDialogTask {

		BookErrorCorrectionResult errorCorrectionResult;

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			// A null reply is treated as a network failure. A reply whose status is not "success"
			// shows the server's error text and leaves the screen open, so the text can be edited
			// and sent again.
			if (errorCorrectionResult != null) {
				if ("success".equals(errorCorrectionResult.getStatus())) {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							R.string.reader_remark_toast_txt);
					BookDetailsActivity.needRefreshList = true;
					finish();
				} else {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							errorCorrectionResult.getError());
				}
			} else {
				CustomApp.app.customToast(Gravity.CENTER, 1000, "网络访问失败");
			}
			return true;
		}

		@Override
		public boolean TaskMain() {
			errorCorrectionResult = CustomApp.app.readInterface
					.reportErrCorrectionBook(CustomApp.app.getLoginMemcard(),
							bookId, CustomApp.app.getLoginToken(), errorRemark,
							pageNum + "");
			
			// Reports of 21 or more characters also request the error-report score, after the
			// report call and whatever it returned.
			if (errorRemark.length() > 20) {
				CustomApp.app.webConnUtil.scoreMethod(
						CustomApp.app.getLoginMemcard(), ConnectionParamsUtil.SCORE_MODIFY_ERROR);
			}
			return true;
		}
	}
	
}
