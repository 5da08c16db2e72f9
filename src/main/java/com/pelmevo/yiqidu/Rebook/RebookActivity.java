/*
 * Lets the user submit a new book recommendation made of a name and an optional description, typed
 * into two length-limited fields and sent from the title bar's right button. A tap with a blank
 * name only shows a toast; otherwise RefeshData is run through ThreadWithProgressDialog, where
 * TaskMain does the network work and stores its outcome in the activity's fields, and OnTaskDone
 * reads those fields to pick a toast and decide whether to close. For a logged-in user TaskMain
 * first fetches the user's recommended books and refuses a name already among them, while a
 * logged-out user's recommendation is sent straight away. Further pages of that book list are
 * fetched by getnextpage on a plain thread and handed back through the handler.
 */
package com.pelmevo.yiqidu.Rebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.Login.LoginConst;
import com.pelmevo.yiqidu.MyCenter.MyCenterActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;
import com.pelmevo.yiqidu.WebInterfaceEntity.WebScore;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookRecommendResult;

import java.util.List;

public class RebookActivity extends BaseActivity {
	private EditText bookname;
	private EditText bookcontent;
	private TextView right;
	private ThreadWithProgressDialog myPDT;
	/**
	 * Read once in onCreate, so logging in or out while this screen stays open does not change
	 * which path RefeshData takes.
	 */
	private boolean loginstatu;
	private String name;
	private String content;
	/**
	 * Taken in init from the registered user's results, or set to an empty string when either is
	 * missing; passed unchanged to every book list request.
	 */
	private String token;
	private String userid;
	/**
	 * Kept across taps: only a TaskMain run that actually sends a recommendation replaces it.
	 */
	private ReadingInterface.ReturnValue returnValue;
	/**
	 * Score answer fetched after a successful logged-in recommendation; a code of 0 makes
	 * OnTaskDone clear both fields and set MyCenterActivity.dataChanged.
	 */
	private WebScore webScore;
	private boolean getcsore;
	private BookRecommendResult bookRecommendResult;
	private int type;// 0 无书籍，1有书籍，-1为认证令牌过期
	/**
	 * Book list searched for a duplicate name; TaskMain, OnTaskDone and the handler replace it,
	 * and getnextpage grows it in place.
	 */
	private List<BookRecommendResult.BookRecommend> list;
	private int statu;// 0 推荐成功，1 推荐失败，-1 未提交或无应答
	private int ishave;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.mycenter_newbooks));
		setLeftTopVisibility();
		right = getright();
		right.setText("\u63d0\u4ea4");
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		setContentXml(R.layout.rebook);
		myPDT = new ThreadWithProgressDialog();
		loginstatu = CustomApp.app.pr.getBoolean(LoginConst.IS_LOGIN);// 是否已登录
		init();
		addlistener();
	}

	private void init() {

		// The login card number serves as the user id for the recommendation, the score request
		// and the later pages, though the first page is requested with a fresh getLoginMemcard
		// call.
		userid = CustomApp.app.getLoginMemcard();
		if (CustomApp.app.regisUser != null
				&& CustomApp.app.regisUser.getResults() != null) {
			token = CustomApp.app.regisUser.getResults().getToken();
		} else {
			token = "";
		}
		bookname = (EditText) findViewById(R.id.rebook_bookname_et);
		bookcontent = (EditText) findViewById(R.id.rebook_bookcentent_et);
		// Created with the default constructor on the thread running onCreate, so handleMessage
		// runs on the main thread and receives the lists posted from getnextpage's worker thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A what of 3 means the last page held more than 100 items, so another page is
				// requested; a what of 4 ends the chain and only stores the merged list.
				if (msg.what == 3) {
					list = (List<BookRecommendResult.BookRecommend>) msg.obj;
					// 再去请求一次
					getnextpage();
				}
				if (msg.what == 4) {
					list = (List<BookRecommendResult.BookRecommend>) msg.obj;
				}

			}
		};

	}

	private void addlistener() {
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both texts are trimmed before the blank-name check and before being compared or
				// sent.
				name = bookname.getText().toString().trim();
				content = bookcontent.getText().toString().trim();
				if (UtilMethod.isNull(name)) {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							R.string.rebook_can_not_null);
				} else {
					myPDT.Run(RebookActivity.this, new RefeshData(),
							R.string.is_loading);
				}
			}
		});
		// 限制编辑框字数
		bookname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				50) });
		// LengthFilter counts characters, so a paste longer than 500 is cut at 500, and the name
		// above is cut at 50 the same way.
		bookcontent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				500) });
	}

	/** 启动获取数据的线程 */
	public void startThread(ThreadWithProgressDialog myPDT, Context context,
			ThreadWithProgressDialogTask dialogTask) {
		// Uses the same runner as the submit button, but passes the loading text as a string and
		// false as a fourth argument.
		myPDT.Run(context, dialogTask, getString(R.string.is_loading), false);
	}

	class RefeshData implements ThreadWithProgressDialogTask {

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			// Repeats TaskMain's sorting of the first-page result into type and list, so a result
			// above 300 items starts getnextpage again here.
			if (loginstatu) {
				if (bookRecommendResult == null) {// 获取数据失败
				} else {
					if ("success".equals(bookRecommendResult.getStatus())) {
						// 获取书籍数据成功
						if (bookRecommendResult.getResults().size() > 300) {// 大于300说明有多页
							type = 1;// 有书籍
							list = bookRecommendResult.getResults();
							// 再去请求一次
							getnextpage();
						} else {
							list = bookRecommendResult.getResults();
							if (list.size() == 0) {
								type = 0;// 无书籍
							} else {
								type = 1;// 有书籍
							}
						}
					} else {
						type = -1;
					}

				}
			}
			if (loginstatu) {
				// ishave is 0 after a duplicate name was found, and TaskMain already showed a
				// toast for it. statu is -1 when nothing was submitted or no answer came, which
				// TaskMain also told. So only an answered submission reaches the success or error
				// toast.
				if (ishave == 1) {// 1：书名不存在，0：书名已存在
					if (statu == 1) {
						CustomApp.app.customToast(Gravity.CENTER, 1000,
								returnValue.getError());
					} else if (statu == 0) {
						CustomApp.app.customToast(Gravity.CENTER, 1000,
								R.string.rebook_bookname_seccess);
						// The score answer only decides whether the fields are cleared and the
						// personal center is flagged; the screen closes either way.
						if (webScore != null) {
							if (webScore.getCode() == 0) {
								bookname.setText("");
								bookcontent.setText("");
								MyCenterActivity.dataChanged = true;
							}
						}
						finish();
					}
				}
			} else {
				/** 未登录状态会在此判断 */
				if (returnValue != null) {
					// A success status toasts and closes; any other status shows the server's
					// error text and keeps the form open for another try.
					if ("success".equals(returnValue.getStatus())) {
						CustomApp.app.customToast(Gravity.CENTER, 1000,
								R.string.rebook_bookname_seccess);
						finish();
					} else {
						CustomApp.app.customToast(Gravity.CENTER, 1000,
								returnValue.getError());
					}
				} else {
					// returnValue is null here only when no send has produced an answer yet, for
					// example on a first tap with no network.
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							R.string.network_is_not_useful);
				}

			}
			return true;
		}

		@Override
		public boolean TaskMain() {
			ReadingInterface readingInterface = new ReadingInterface(
					RebookActivity.this);
			// With no network detected, nothing below runs and every result field keeps its
			// earlier value.
			if (UtilMethod.detect(RebookActivity.this)) {
				// 已登录状态会在此判断
				if (loginstatu) {

					// Reset on every run so that a duplicate found on an earlier tap does not
					// block a new name, nor an earlier answer stand for this run's.
					ishave = 1;
					statu = -1;
					// 先获取他的书籍，在匹配书籍名是否一样
					bookRecommendResult = readingInterface.getRecommendBooks(
							CustomApp.app.getLoginMemcard(), 1, 100, token);
					// Page 1 (100 items) is requested before the card number is checked; with an
					// empty card number that answer is ignored and only the network toast is
					// shown.
					if (Tools.hasText(CustomApp.app.getLoginMemcard())) {
						if (bookRecommendResult == null) {// 获取数据失败
							CustomApp.app.customToast(Gravity.CENTER, 1000,
									R.string.network_is_not_useful);
						} else {
							if ("success".equals(bookRecommendResult
									.getStatus())) {
								// 获取书籍数据成功
								if (bookRecommendResult.getResults().size() > 300) {// 大于300说明有多页
									type = 1;// 有书籍
									list = bookRecommendResult.getResults();
									// 再去请求一次
									getnextpage();
								} else {
									list = bookRecommendResult.getResults();
									if (list.size() == 0) {
										type = 0;// 无书籍
									} else {
										type = 1;// 有书籍
									}
								}
								// 获取到书籍数据后的对比数据操作
								if (list != null) {
									// Names are compared exactly, case included, against the
									// trimmed input; each match sets ishave to 0 and shows the
									// toast again.
									for (int i = 0; i < list.size(); i++) {
										if (name.equals(list.get(i).getBname())) {
											CustomApp.app.customToast(Gravity.CENTER,
													1000, R.string.rebook_booknamed);
											ishave = 0;
										}
									}

									if (ishave == 1) {
										// Only a name not found in the list is sent, together with
										// userid and the content.
										returnValue = readingInterface
												.reportRecommendNewBook(userid, name,
														content);
										if (returnValue != null) {
											if ("success".equals(returnValue.getStatus())) {
												statu = 0;// 推荐书籍成功
												// The score request follows only a successful
												// recommendation, and OnTaskDone reads its answer.
												webScore = CustomApp.app.webConnUtil
														.scoreMethod(userid, ConnectionParamsUtil.SCORE_RECOMMEND_NEW);// 获取积分
											} else {
												statu = 1;// 推荐书籍失败
											}
										} else {
											CustomApp.app.customToast(Gravity.CENTER, 1000,
													R.string.network_is_not_useful);
										}
									}
								}
							} else {
								// A non-success status shows the server's error, and statu stays
								// -1, so OnTaskDone adds no further toast.
								type = -1;
								if (Tools.hasText(CustomApp.app
										.getLoginMemcard())) {
									CustomApp.app.customToast(Gravity.CENTER,
											1000,
											bookRecommendResult.getError());
								}
							}
						}
					} else {
						// An empty card number is reported with the network toast as well.
						CustomApp.app.customToast(Gravity.CENTER, 1000,
								R.string.network_is_not_useful);
					}
				} else {
					/** 未登录状态会在此判断 */
					returnValue = readingInterface.reportRecommendNewBook(
							userid, name, content);

				}
			}
			return true;
		}
	}

	// 获得下一页数据
	public void getnextpage() {
		// Fetches the page after those the list holds (100 a page) on a new thread and hands the
		// merged list to the handler. The handler keeps calling this while each fetch returns more
		// than 100 items.
		new Thread() {
			@Override
			public void run() {
				ReadingInterface readingInterface = new ReadingInterface(
						RebookActivity.this);
				// The page number comes from how many items are held: with 100 items, 100/100+1
				// asks for page 2; with 250 items it asks for page 3. The answer also overwrites
				// the shared bookRecommendResult field.
				bookRecommendResult = readingInterface.getRecommendBooks(
						userid, list.size() / 100 + 1, 100, token);
				// A null or failed answer sends no message, which ends the chain.
				if (bookRecommendResult != null
						&& "success".equals(bookRecommendResult.getStatus())) {
					Message msg = handler.obtainMessage();
					List<BookRecommendResult.BookRecommend> newlist = bookRecommendResult
							.getResults();
					// Items are appended, on this worker thread, to the same list object the
					// activity holds, and that same object is what the handler receives.
					list.addAll(newlist);
					msg.obj = list;
					if (newlist.size() > 100) {
						msg.what = 3;
					} else {
						msg.what = 4;
					}
					handler.sendMessage(msg);
				}
				super.run();
			}
		}.start();
	}
}
