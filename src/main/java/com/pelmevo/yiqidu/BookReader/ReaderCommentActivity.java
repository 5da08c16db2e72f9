/*
 * Collects a comment on the current book and submits it. The caller passes the book id, the
 * chapter and page numbers, and a comm_type. The page and chapter buttons switch comm_type between
 * 3 and 2 and restyle each other. The top-right button checks the trimmed text and runs
 * RefeshData. Its TaskMain sends the report and may request a score, and its OnTaskDone toasts the
 * outcome; on success it also sets BookDetailsActivity.needRefreshList and closes.
 */
package com.pelmevo.yiqidu.BookReader;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookCommentResult;

public class ReaderCommentActivity extends BaseActivity {

	private EditText remarkEt;
	private Button chapterBtn, pageBtn;
	private String comment;
	private int chapterNumber, pageNumber;
	private String bookId;
	private ThreadWithProgressDialog myPDT;
	/**
	 * Kind of comment sent to the server: 3 for the page button and 2 for the chapter button. The
	 * caller's value, default 3, applies until a button is tapped.
	 */
	private int comm_type = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentXml(R.layout.reader_remarks_layout);
		this.setLeftTopText(R.string.reader_cancel_txt);
		this.setRightTopText(R.string.reader_submit_txt);
		this.setTitleText(this.getResources().getString(
				R.string.reader_comment_ttitle));
		remarkEt = (EditText) findViewById(R.id.reader_remark_et);
		remarkEt.setHint(R.string.reader_Comment_txt);
		pageBtn = (Button) findViewById(R.id.reader_remark_page_btn);
		chapterBtn = (Button) findViewById(R.id.reader_remark_chapter_btn);
		comm_type = getIntent().getIntExtra("comm_type", 3);
		chapterBtn.setVisibility(View.VISIBLE);
		pageBtn.setVisibility(View.VISIBLE);
		chapterNumber = getIntent().getIntExtra("chapterNum", 0);
		pageNumber = getIntent().getIntExtra("pageNum", 0);
		// The bottom bar holding the two buttons is made visible only for types other than 1.
		if (comm_type != 1)
			findViewById(R.id.reder_comment_bottom_ly).setVisibility(
					View.VISIBLE);
		addClickListener();
		bookId = getIntent().getStringExtra("bookId");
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
				comment = remarkEt.getText().toString().trim();
				// The limits apply to the trimmed text: more than 3000 characters, or none at all,
				// stops the submit with a toast and sends no request.
				if (comment.length() > 3000) {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							R.string.reader_remark_max_txt);
					return;
				}
				if (comment.length() == 0) {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							R.string.reader_remark_comm_null_txt);
					return;
				}
				myPDT.Run(ReaderCommentActivity.this, new RefeshData(),
						getString(R.string.is_loading), false);
			}
		});
		pageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * 改变按钮样式
				 */
				Drawable img = getResources().getDrawable(R.drawable.reader_remark);
				// setCompoundDrawables draws using the drawable's own bounds, so they are set to
				// its minimum size first; without this the icon would not appear.
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				chapterBtn.setCompoundDrawables(img, null, null, null);
				chapterBtn.setTextColor(getResources().getColor(R.color.gray));
				Drawable img_sel = getResources().getDrawable(R.drawable.reader_remark_select);
				img_sel.setBounds(0, 0, img_sel.getMinimumWidth(), img_sel.getMinimumHeight());
				pageBtn.setCompoundDrawables(img_sel, null, null, null);
				pageBtn.setTextColor(getResources().getColor(R.color.black));
				comm_type = 3;
			}
		});
		chapterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A chapter number of 0, which is also the default when the caller passes none,
				// blocks switching to chapter comments and only shows a toast.
				if (chapterNumber != 0) {
					/*
					 * 改变按钮样式
					 */
					Drawable img_sel = getResources().getDrawable(R.drawable.reader_remark_select);
					img_sel.setBounds(0, 0, img_sel.getMinimumWidth(), img_sel.getMinimumHeight());
					chapterBtn.setCompoundDrawables(img_sel, null, null, null);
					chapterBtn.setTextColor(getResources().getColor(R.color.black));
					Drawable img = getResources().getDrawable(R.drawable.reader_remark);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					pageBtn.setCompoundDrawables(img, null, null, null);
					pageBtn.setTextColor(getResources().getColor(R.color.gray));
					comm_type = 2;
				} else {
					CustomApp.app.customToast(Gravity.CENTER, 1000, "非正文章节，不可评论");
				}
			}
		});
	}

	class RefeshData implements ThreadWithProgressDialogTask {

		BookCommentResult commentResult = null;

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			if (commentResult != null) {
				if ("success".equals(commentResult.getStatus())) {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							R.string.reader_remark_toast_txt);
					BookDetailsActivity.needRefreshList = true;
					finish();
				} else {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							commentResult.getError());
				}
			} else {
				CustomApp.app.customToast(Gravity.CENTER, 1000, "网络访问失败");
			}
			return true;
		}

		@Override
		public boolean TaskMain() {
			// Only page comments (type 3) send the real page number; any other type sends "0". For
			// example, chapter 5, page 12, type 2 is sent as "5", "0", "2".
			if (comm_type == 3) {
				commentResult = CustomApp.app.readInterface.reportCommentBook(
						CustomApp.app.getLoginMemcard(), bookId,
						CustomApp.app.getLoginToken(), comment,
						chapterNumber + "", pageNumber + "", comm_type + "");
			} else {
				commentResult = CustomApp.app.readInterface.reportCommentBook(
						CustomApp.app.getLoginMemcard(), bookId,
						CustomApp.app.getLoginToken(), comment,
						chapterNumber + "", "0", comm_type + "");
			}
			// A comment of 21 or more characters also requests the write-comment score. This call
			// runs after the report whatever its outcome, and its result is not checked.
			if (comment.length() > 20) {
				CustomApp.app.webConnUtil.scoreMethod(
						CustomApp.app.getLoginMemcard(), ConnectionParamsUtil.SCORE_WRITE_COMMENT);
			}
			return true;
		}
	}

}
