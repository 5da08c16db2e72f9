/*
 * Shows one book's details: a progress-dialog task loads the book's info plus its first five
 * comments and five error corrections, then fills the views and builds a Bookshelf record for the
 * book. The read button either opens the local epub in the reader or queues a download thread in
 * the app-wide queue (CustomApp.app.downIng keyed by book id, downIngKey and downingTag); the
 * progress listener draws a percentage overlay and re-clicks the read button once the file is
 * complete. The same RefeshData task also sends recommend and score requests, chosen by
 * operatingTag, which must be set before each run and returns to -1 when OnTaskDone ends. The
 * static needRefreshList is set before each jump to login so that onResume reloads the book
 * afterwards.
 */
package com.pelmevo.yiqidu.WeRead;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CEDetails.CEDetailsActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.DBEntity.Bookshelf;
import com.pelmevo.yiqidu.FrameGroup.HomeActivity;
import com.pelmevo.yiqidu.Pay.BuyingBooksActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.ExpandUtil;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebInterface.DownLoadFile;
import com.pelmevo.yiqidu.WebInterface.ReadingInterface;
import com.pelmevo.yiqidu.WebInterfaceEntity.BookScore;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksErrorCorrectionResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.library.libthirdshare.enter.BuildShareDialog;

import java.util.ArrayList;

import org.geometerplus.android.afbreader.ReadBookActivity;

@SuppressLint("NewApi")
public class BookDetailsActivity extends BaseActivity implements OnScoreListener {
	private ImageView coverIv, scoreIv;
	private TextView bookNameTv, commTv, editorTv, pressTv, timeTv, castTv,
			downPrTv;
	private Button readBtn, buyBtn, enReadBtn, enBuyBtn;
	private LinearLayout layoutLogin, layoutEnLogin, addBooksLy,
			praiseLy, scoreLy, commsLy, errorsLy, bookCommLy, bookErrorLy;
	private TextView detailTv;
	private ImageView showMoreIv, commsIv, errorsIv, commErrorIv,
			errorErrorIv, coverApIv;
	private TextView commsTv, errorsTv;
	private ScrollView detailsv;
	private Button listMoreBtn;
	/**
	 * Book id taken from the "bookId" intent extra; every server call and shelf lookup in this
	 * screen uses it.
	 */
	private String bid;
	/**
	 * Static, so all instances share it; click handlers set it before jumping to login, and
	 * onResume reloads only when it is set and Tools.detect passes, then clears it.
	 */
	public static boolean needRefreshList = false;
	/**
	 * Stays null until OnTaskDone case 0 receives a "success" book result.
	 */
	private BooksResult.Book book = null;

	private ThreadWithProgressDialog myPDT;
	/**
	 * bookBuyed is true when the server marks the book bought or its price for this user level is
	 * zero; it picks the buy download folder over the trial one. scored blocks the score dialog.
	 */
	private boolean bookBuyed = false, isFree = false, scored;
	/**
	 * Selects the branch run by RefeshData: 0 loads the book, 3 recommends, 4 scores, 5 comments;
	 * -1 means idle.
	 */
	private int operatingTag = -1;
	/**
	 * Created in OnTaskDone case 0; its status "1" or "0" decides whether the buy or the trial
	 * epub path is used.
	 */
	private Bookshelf bookshelf;
	/**
	 * Cover file extension; stays ".jpg" unless the cover address has a dot, e.g. "c/9.png" gives
	 * ".png".
	 */
	private String suffix = ".jpg", epubSuffix = ".epub";
	private ExpandUtil util;

	/**
	 * commList records the selected tab and goes to the full list screen; added is read once from
	 * the shelf database in initListener.
	 */
	private boolean commList = true, added, recommended;
	private RelativeLayout errorRy;
	/**
	 * shareTxt is the share_text resource with "*" replaced by the book name, set in initDetail;
	 * shareId is the channel position chosen in the share dialog.
	 */
	private String shareTxt, shareId;
	private BuildShareDialog.OnChooseFinish onFinish;
	private EditText remarkEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, which setContentXml does
		// next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentXml(R.layout.activity_book_details);
		// Tag 0 makes RefeshData fetch the book, its comments and its corrections.
		operatingTag = 0;
		this.setTitleText(this.getResources()
				.getString(R.string.bookdetails));
		this.setLeftTopBackground(R.drawable.nav_back_arrow_pressed);
		this.setRightTopBackground(R.drawable.top_share_sel);
		bid = getIntent().getStringExtra("bookId");
		initView();
		initListener();
		// The details stay hidden until initDetail shows them after a successful load.
		detailsv.setVisibility(View.GONE);
		// When Tools.detect fails, the load is not started and the network error image is shown
		// instead.
		if (Tools.detect(BookDetailsActivity.this)) {
			myPDT = new ThreadWithProgressDialog();
			myPDT.Run(BookDetailsActivity.this, new RefeshData(),
					this.getString(R.string.is_loading),true);
		} else {
			detailsv.setVisibility(View.GONE);
			errorRy.setVisibility(View.VISIBLE);
			findViewById(R.id.neterror_iv).setVisibility(View.VISIBLE);
		}

		// The share library is set up here, before the share dialog can be built from the
		// top-right button.
		ShareSDK.initSDK(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reached after returning from login or buying: the book is fetched again so bought,
		// recommended and scored flags reflect the new session.
		if (BookDetailsActivity.needRefreshList
				&& Tools.detect(BookDetailsActivity.this)) {
			detailsv.setVisibility(View.GONE);
			operatingTag = 0;
			myPDT = new ThreadWithProgressDialog();
			myPDT.Run(BookDetailsActivity.this, new RefeshData(),
					this.getString(R.string.is_loading),false);
			// initDetail checks this flag and skips rebuilding the intro text and its expand
			// helper on reloads after a load that showed the book.
			isRefreshData = book != null;
			BookDetailsActivity.needRefreshList = false;
		}

		// Re-attaches this screen to a queued download of the same book, if the app map holds one,
		// so the waiting overlay shows again.
		if (bookshelf != null) {
			initDownloadStatu();
		}
	}

	/**
	 * 初始化界面控件
	 */
	public void initView() {
		coverIv = (ImageView) findViewById(R.id.book_detail_cover_iv);
		scoreIv = (ImageView) findViewById(R.id.book_detail_score_iv);
		bookNameTv = (TextView) findViewById(R.id.book_detail_name_tv);
		commTv = (TextView) findViewById(R.id.book_detail_comm_tv);
		editorTv = (TextView) findViewById(R.id.book_detail_editor_tv);
		pressTv = (TextView) findViewById(R.id.book_detail_press_tv);
		timeTv = (TextView) findViewById(R.id.book_detail_time_tv);
		castTv = (TextView) findViewById(R.id.book_detail_cast_tv);
		readBtn = (Button) findViewById(R.id.book_detail_read_btn);
		buyBtn = (Button) findViewById(R.id.book_detail_buy_btn);
		enReadBtn = (Button) findViewById(R.id.enbook_detail_read_btn);
		enBuyBtn = (Button) findViewById(R.id.enbook_detail_buy_btn);
		addBooksLy = (LinearLayout) findViewById(R.id.book_detail_addbooks_ly);
		praiseLy = (LinearLayout) findViewById(R.id.book_detail_praise_ly);
		scoreLy = (LinearLayout) findViewById(R.id.book_detail_score_ly);
		detailTv = (TextView) findViewById(R.id.book_detail_detail_tv);
		showMoreIv = (ImageView) findViewById(R.id.book_detail_showmore_iv);
		commsLy = (LinearLayout) findViewById(R.id.book_detail_comms_ly);
		errorsLy = (LinearLayout) findViewById(R.id.book_detail_errors_ly);
		commsIv = (ImageView) findViewById(R.id.book_detail_comms_iv);
		errorsIv = (ImageView) findViewById(R.id.book_detail_errors_iv);
		commsTv = (TextView) findViewById(R.id.book_detail_comms_tv);
		errorsTv = (TextView) findViewById(R.id.book_detail_errors_tv);
		bookCommLy = (LinearLayout) findViewById(R.id.book_detail_comm_ly);
		bookErrorLy = (LinearLayout) findViewById(R.id.book_detail_error_ly);
		// The comments tab is the default, so the corrections list starts hidden.
		bookErrorLy.setVisibility(View.GONE);
		errorRy = (RelativeLayout) findViewById(R.id.book_detail_error_ry);
		commErrorIv = (ImageView) findViewById(R.id.book_detail_comm_error_iv);
		errorErrorIv = (ImageView) findViewById(R.id.book_detail_error_error_iv);
		detailsv = (ScrollView) findViewById(R.id.book_detail_sv);
		listMoreBtn = (Button) findViewById(R.id.book_detail_remark_more_btn);
		downPrTv = (TextView) findViewById(R.id.book_down_pr_tv);
		// The percentage text appears only while a download is queued or running.
		downPrTv.setVisibility(View.GONE);
		coverApIv = (ImageView) findViewById(R.id.book_detail_coverap_iv);

		// Made visible in initDetail once a book has loaded.
		layoutLogin = (LinearLayout) findViewById(R.id.login_control_ly);
	}

	/**
	 * 初始化监听
	 */
	public void initListener() {
		// Stores the chosen channel position and reports the share on a quiet thread, which also
		// awards share points.
		onFinish = new BuildShareDialog.OnChooseFinish() {

			@Override
			public void onChoosed(int position) {
				shareId = position + "";
				startQuietThread(4);
			}
		};

		// Share needs a login, the share text (set only after a load) and a login URL; the dialog
		// opens only if the cover is already in the image cache, since its local path is passed as
		// the share image.
		this.setRightTopClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
					BookDetailsActivity.needRefreshList = true;
					CustomApp.app.jumpToLogin(BookDetailsActivity.this);
				} else {
					if (!UtilMethod.isNull(shareTxt)
							&& !UtilMethod.isNull(CustomApp.app.getLoginUrl())) {
						String path = CustomApp.IMAGE_CACHE.getImagePath("http://books.example/"
								+ book.getBpage_address());
						if (path != null) {
							new BuildShareDialog(BookDetailsActivity.this,
									BookDetailsActivity.this, shareTxt,
									book.getBname(),	CustomApp.app.getLoginUrl()+"?bid="+book.getBid(), path,
									onFinish, BookDetailsActivity.this.handler).buildDialog();
						}
					}
				}

			}
		});

		// Order of checks: not logged in goes to login; otherwise nothing happens while a download
		// for this book is pending; else the buy or trial epub is opened if present, or a download
		// is queued.
		readBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
					BookDetailsActivity.needRefreshList = true;
					CustomApp.app.jumpToLogin(BookDetailsActivity.this);
				} else {
					// Blocks a second tap while this book is queued or downloading, also when an
					// earlier details screen queued it.
					if (!downIng && !CustomApp.app.downIng.containsKey(bookshelf.getBid())) {
						if (bookBuyed) {
							// Status "1" makes the reader and canReadAble use the buy folder.
							bookshelf.setStatus("1");
							if (UtilMethod.fileExists(CustomApp.app
									.BUY_DOWN_PATH
									+ book.getBid()
									+ epubSuffix)) {
								Intent intent = new Intent(
										BookDetailsActivity.this,
										ReadBookActivity.class);
								intent.putExtra("bookshelf", bookshelf);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								// Tag 0 reports the read to the server and fetches the cover in
								// the background.
								startQuietThread(0);
								// 添加进书架
								Bookshelf b = CustomApp.app.db_manager
										.isExistsBook(
												CustomApp.app
														.getLoginMemcard(),
												bid);
								// A shelf row is added only when none exists for this user and
								// book; addtime is the current time in seconds formatted as
								// "yyyy-MM-dd HH:mm".
								if (b == null) {
									bookshelf
											.setAddtime(UtilMethod
													.secondToString(
															"yyyy-MM-dd HH:mm",
															System.currentTimeMillis() / 1000));
									int addLine = CustomApp.app.db_manager
											.addBookToBookshelf(bookshelf);
									if (addLine != 0) {
										handler.post(new Runnable() {

											public void run() {
												((TextView) findViewById(R.id.book_detail_addbooks_tv))
														.setText("已放入书架");
											}
										});
									}
								}
							} else {
								// The thread body runs later, from the app's download queue. The
								// file check is repeated inside because the file may have appeared
								// while the entry was waiting; then the entry is released as after
								// a failure, and the next tap reads the file.
								downLoadFile
										.setDownThread(new Thread() {
											@Override
											public void run() {
												// The cover is fetched first; if it is new,
												// downBookImg also stores its file name in the shelf
												// row.
												downBookImg(
														bookshelf,
														book.getBpage_address());

												if (!UtilMethod
														.fileExists(CustomApp.app.BUY_DOWN_PATH
																+ book.getBid()
																+ epubSuffix)) {
													// The server returns a path relative to the book
													// host for the bought epub.
													ReadingInterface.ReturnValue returnValue = CustomApp.app.readInterface.getBookUploadPath(
															CustomApp.app.getLoginMemcard(),
															bid, CustomApp.app.getLoginToken());
													// Nothing is downloaded unless the server answers
													// "success"; otherwise downFailure releases the
													// queue entry.
													if (returnValue != null
															&& "success"
																	.equals(returnValue
																			.getStatus())) {
														// The file is written to BUY_DOWN_PATH plus the book
														// id and ".epub", the path checked on the next tap.
														boolean downloadSuc = downLoadFile
																.getFile(
																		null,
																		"http://books.example/"
																				+ returnValue
																						.getResults(),
																		CustomApp.app.BUY_DOWN_PATH
																				+ book.getBid()
																				+ epubSuffix,
																		book.getBid(),
																		CustomApp.specielid);
														// downSuccess handles both outcomes; on false it
														// calls downFailure.
														downSuccess(downloadSuc);
													} else {
														downFailure();
													}
												} else {
													downFailure();
												}
											}
										});
								// downIng blocks further taps on this screen; the map entry and
								// key list let the app queue run the thread and let other screens
								// find it.
								downIng = true;
								CustomApp.app.downIng.put(bookshelf.getBid(),
										downLoadFile);
								CustomApp.app.downIngKey.add(bookshelf
										.getBid());
								// The queue is kicked only while downingTag is below 2; downRemove
								// keeps it at size minus one for fewer than two entries, so an
								// empty map gives -1 and one entry gives 0.
								if (CustomApp.app.downingTag < 2) {
									CustomApp.app.startDownThread();
								}

								// Shows the waiting state with a 0% overlay until the listener
								// reports progress.
								readBtn.setText("等待下载");
								if (downPrTv.getVisibility() == View.GONE) {
									downPrTv.setVisibility(View.VISIBLE);
									downPrTv.setText("0%");
									coverApIv.setVisibility(View.VISIBLE);
								}
								downIng = true;
								readBtn.setBackgroundResource(R.drawable.nologin_detail_button_pressed);
							}
						} else {
							// Status "0" points reading at the trial folder, whose file is the
							// book's preview epub.
							bookshelf.setStatus("0");
							if (UtilMethod.fileExists(CustomApp.app.TRY_DOWN_PATH
									+ book.getBid() + epubSuffix)) {
								Intent intent = new Intent(
										BookDetailsActivity.this,
										ReadBookActivity.class);
								intent.putExtra("bookshelf", bookshelf);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								// Tag 1 reports the trial read and fetches the cover.
								startQuietThread(1);
								bookshelf.setIs_read("1");
								Bookshelf b = CustomApp.app.db_manager
										.isExistsBook(
												CustomApp.app
														.getLoginMemcard(),
												bid);
								if (b == null) {
									bookshelf
											.setAddtime(UtilMethod
													.secondToString(
															"yyyy-MM-dd HH:mm",
															System.currentTimeMillis() / 1000));
									int addLine = CustomApp.app.db_manager
											.addBookToBookshelf(bookshelf);
									if (addLine != 0) {
										handler.post(new Runnable() {

											public void run() {
												((TextView) findViewById(R.id.book_detail_addbooks_tv))
														.setText("已放入书架");
											}
										});
									}
								}
							} else {
								// Unlike the bought path, the trial file URL comes straight from
								// the book's pro_address with no extra server request.
								downLoadFile
										.setDownThread(new Thread() {
											@Override
											public void run() {
												downBookImg(
														bookshelf,
														book.getBpage_address());
												if (!UtilMethod
														.fileExists(CustomApp.app.TRY_DOWN_PATH
																+ book.getBid()
																+ epubSuffix)) {
													boolean downloadSuc = downLoadFile
															.getFile(
																	null,
																	"http://books.example/"
																			+ book.getPro_address(),
																	CustomApp.app.TRY_DOWN_PATH
																			+ book.getBid()
																			+ epubSuffix,
																	book.getBid(),
																	CustomApp.specielid);
													downSuccess(downloadSuc);
													// Trial points are awarded only after the preview
													// file was saved.
													if (downloadSuc) {
														CustomApp.app.webConnUtil
																.scoreMethod(
																		CustomApp.app
																				.getLoginMemcard(),
																		ConnectionParamsUtil.SCORE_PROBATION);
													}
												} else {
													// The file already exists, so the entry is released
													// as after a failure and the next tap opens it.
													downFailure();
												}
											}
										});
								downIng = true;
								CustomApp.app.downIng.put(bookshelf.getBid(),
										downLoadFile);
								CustomApp.app.downIngKey.add(bookshelf
										.getBid());
								if (CustomApp.app.downingTag < 2) {
									CustomApp.app.startDownThread();
								}

								readBtn.setText("等待下载");
								if (downPrTv.getVisibility() == View.GONE) {
									downPrTv.setVisibility(View.VISIBLE);
									downPrTv.setText("0%");
									coverApIv.setVisibility(View.VISIBLE);
								}
								downIng = true;
								readBtn.setBackgroundResource(R.drawable.nologin_detail_button_pressed);
							}
						}
					}
				}

			}
		});

		// Opens the purchase screen with the loaded book; type 1 is added when bookBuyed is true,
		// which also covers free books.
		buyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
					BookDetailsActivity.needRefreshList = true;
					CustomApp.app.jumpToLogin(BookDetailsActivity.this);
				} else {
					if (book != null) {
						Intent intent = new Intent(BookDetailsActivity.this,
								BuyingBooksActivity.class);
						intent.putExtra("Book", book);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (bookBuyed) {
							intent.putExtra("type", 1);
						}
						startActivity(intent);
					}
				}
			}
		});

		// Only the logged-out case is handled; when logged in a tap does nothing.
		enReadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
					BookDetailsActivity.needRefreshList = true;
					CustomApp.app.jumpToLogin(BookDetailsActivity.this);
				}
			}
		});

		enBuyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
					BookDetailsActivity.needRefreshList = true;
					CustomApp.app.jumpToLogin(BookDetailsActivity.this);
				}
			}
		});

		// addbooks
		Bookshelf b = CustomApp.app.db_manager.isExistsBook(
				CustomApp.app.getLoginMemcard(), bid);
		if (b != null) {
			((TextView) findViewById(R.id.book_detail_addbooks_tv))
					.setText("已放入书架");
			added = true;
		}
		// Only e-books (getIsebook not 0) can be shelved; the row is added when absent, then tag 2
		// fetches the cover and awards shelf points.
		addBooksLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
					BookDetailsActivity.needRefreshList = true;
					CustomApp.app.jumpToLogin(BookDetailsActivity.this);
				} else {
					if (!added) {
						if (book.getIsebook() != 0) {
							Bookshelf b = CustomApp.app.db_manager
									.isExistsBook(
											CustomApp.app.getLoginMemcard(),
											bid);
							if (b == null) {
								bookshelf
										.setAddtime(UtilMethod
												.secondToString(
														"yyyy-MM-dd HH:mm",
														System.currentTimeMillis() / 1000));
								int addLine = CustomApp.app.db_manager
										.addBookToBookshelf(bookshelf);
								if (addLine != 0) {
									// success
									((TextView) findViewById(R.id.book_detail_addbooks_tv))
											.setText("已放入书架");
									// 添加积分：1）添加到书架
									startQuietThread(2);
								}
							}
						} else {
							CustomApp.app.customToast(Gravity.CENTER,
									1000, "无电子书籍");
						}
					}
				}
			}
		});
		praiseLy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
					BookDetailsActivity.needRefreshList = true;
					CustomApp.app.jumpToLogin(BookDetailsActivity.this);
				} else {
					// recommended comes from the server flag or from a successful recommend in
					// OnTaskDone case 3.
					if (recommended) {
						CustomApp.app.customToast(Gravity.CENTER,
								1000, "已推荐");
					} else {
						if (!UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
							// Tag 3 makes RefeshData send the recommend request.
							operatingTag = 3;
							myPDT.Run(BookDetailsActivity.this, new RefeshData(),
									R.string.is_loading);
						}
					}
				}
			}
		});

		scoreLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
					BookDetailsActivity.needRefreshList = true;
					CustomApp.app.jumpToLogin(BookDetailsActivity.this);
				} else {
					// scored is set once the user has scored, either from the server flag or after
					// a successful score, so the dialog opens only once.
					if (!scored) {
						// The dialog reports the chosen value through onScore on this activity,
						// which starts the score request.
						ScoreDialog scoreDialog = new ScoreDialog(
								BookDetailsActivity.this,
								BookDetailsActivity.this);
						scoreDialog.setCanceledOnTouchOutside(false);
						scoreDialog.show();
					}
				}
			}
		});

		// Switches the styling to the comments tab and makes the "more" button open the comment
		// list.
		commsLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commsIv.setImageResource(R.drawable.review_selected);
				commsTv.setTextColor(getResources().getColor(R.color.peru));
				commsLy.setBackgroundResource(R.drawable.review_check_bg);
				errorsLy.setBackgroundResource(R.drawable.eerror_correction_bg);
				errorsTv.setTextColor(getResources().getColor(R.color.gray));
				errorsIv.setImageResource(R.drawable.eerror_correction_img);
				bookCommLy.setVisibility(View.VISIBLE);
				bookErrorLy.setVisibility(View.GONE);
				commList = true;
				listMoreBtn.setText("查看更多评论");
			}
		});

		// Mirror of the comments tab: highlights corrections and points the "more" button at the
		// correction list.
		errorsLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				errorsIv.setImageResource(R.drawable.error_correction_img_select);
				errorsLy.setBackgroundResource(R.drawable.review_check_bg);
				errorsTv.setTextColor(getResources().getColor(R.color.peru));

				commsIv.setImageResource(R.drawable.review);
				commsTv.setTextColor(getResources().getColor(R.color.gray));
				commsLy.setBackgroundResource(R.drawable.eerror_correction_bg);
				bookErrorLy.setVisibility(View.VISIBLE);
				bookCommLy.setVisibility(View.GONE);
				commList = false;
				listMoreBtn.setText("查看更多纠错");
			}
		});

		// The list screen receives the tab flag, the book id and the loaded book.
		listMoreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookDetailsActivity.this,
						BookRemarkListActivity.class);
				intent.putExtra("comm", commList);
				intent.putExtra("bid", bid);
				intent.putExtra("book", book);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * 判断电子书是否可阅读
	 */
	public boolean canReadAble() {
		// Trial status "0" reads from TRY_DOWN_PATH, any other status from BUY_DOWN_PATH; e.g.
		// status "1" and bid "42" check BUY_DOWN_PATH + "42.epub".
		String readPath = "";
		if ("0".equals(bookshelf.getStatus())) {
			readPath = CustomApp.app.TRY_DOWN_PATH + book.getBid() + epubSuffix;
		} else {
			readPath = CustomApp.app.BUY_DOWN_PATH + book.getBid() + epubSuffix;
		}
		return UtilMethod.fileExists(readPath);
	}

	/**
	 * Filled by addAll in TaskMain case 0 on each load; OnTaskDone only tests them for emptiness
	 * to show the reminder view.
	 */
	private ArrayList<BooksErrorCorrectionResult.BookErrorCorrection> bookErrors = new ArrayList<BooksErrorCorrectionResult.BookErrorCorrection>();
	private ArrayList<BooksCommentResult.BookComment> bookComments = new ArrayList<BooksCommentResult.BookComment>();

	/**
	 * Receives share results from the share dialog, which gets this handler: 10001 success, 10002
	 * cancelled, 10003 failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				int type = msg.arg1;
				// arg1 of 0 forwards position 1 to the dialog's chooseFinish callback, any other
				// value forwards 2.
				if (type==0) {
					BuildShareDialog.chooseFinish.onChoosed(1);
				} else {
					BuildShareDialog.chooseFinish.onChoosed(2);
				}
				CustomApp.app.customToast(Gravity.CENTER, 1000, "分享成功");
				break;
			case 10002:
				CustomApp.app.customToast(Gravity.CENTER, 1000,  "取消分享");
				break;
			case 10003:
				CustomApp.app.customToast(Gravity.CENTER, 1000,  "分享失败，请重试。");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * True from queueing a download until downRemove; onDestroy relies on it to keep the queue
	 * entry.
	 */
	private boolean downIng = false;
	/**
	 * "阅读" or "试读" as chosen in initDetail; restored on the read button when a download ends.
	 */
	private String showReadBtnTxt = "";
	private Bitmap bitmap = null;
	/**
	 * Either a new instance or the shared queue entry for this book, chosen in initDownloadStatu.
	 */
	private DownLoadFile downLoadFile;

	@SuppressLint("ShowToast")
	private DownLoadFile.OnDownProgressListener listener = new DownLoadFile.OnDownProgressListener() {
		@Override
		public void downProgress(long downLoadSize, long fileCountSize) {
			if (downPrTv.getVisibility() == View.GONE) {
				downPrTv.setVisibility(View.VISIBLE);
				coverApIv.setVisibility(View.VISIBLE);
			}
			readBtn.setText("下载中");
			if (downLoadSize == 0) {
				downPrTv.setText("0%");
			} else if (downLoadSize == fileCountSize && downLoadSize != -1) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						downPrTv.setVisibility(View.GONE);
						readBtn.setText(showReadBtnTxt);
						coverApIv.setVisibility(View.GONE);
						readBtn.setBackgroundResource(R.drawable.book_detail_read_sel);
						readBtn.callOnClick();
					}
				});
			} else {
				// Percentage with one decimal, e.g. 512 of 2048 bytes shows "25.0%".
				downPrTv
						.setText(String.format("%.1f", (float) downLoadSize
								/ fileCountSize * 100.0f)
								+ "%");
			}
			// A size of -1 also passes through the percentage branch above; this block then hides
			// that text and releases the queue entry.
			if (downLoadSize == -1) {
				// 下载异常处理
				downPrTv.setVisibility(View.GONE);
				readBtn.setText(showReadBtnTxt);
				coverApIv.setVisibility(View.GONE);
				downRemove();
				readBtn.setBackgroundResource(R.drawable.book_detail_read_sel);
			}
		}
	};

	/**
	 * Fills every view from book; called only from OnTaskDone case 0 after bookshelf has been
	 * built.
	 */
	private void initDetail() {
		detailsv.setVisibility(View.VISIBLE);
		shareTxt = this.getResources().getString(R.string.share_text)
				.replace("*", book.getBname());
		// Paper-only books show the paper price for the user level ("3" member, "2" dealer, else
		// list price) and have no read button.
		if (book.getIsebook() == 0) {
			if ("3".equals(CustomApp.app.getUserLevel())) { // 会员
				castTv.setText("￥" + book.getPb_mebprice());
			} else if ("2".equals(CustomApp.app.getUserLevel())) { // 经销商
				castTv.setText("￥" + book.getPb_disprice());
			} else { // 个人
				castTv.setText("￥" + book.getPb_listprice());
			}

			readBtn.setVisibility(View.GONE);// 纸质书无阅读
		} else {
			// E-book prices follow the same levels; a zero price marks the book free, e.g. level
			// "2" with eb_disprice 0 shows "免费".
			if ("3".equals(CustomApp.app.getUserLevel())) {
				if (book.getEb_mebprice() == 0) {
					isFree = true;
				} else {
					castTv.setText("￥" + book.getEb_mebprice());
				}
			} else if ("2".equals(CustomApp.app.getUserLevel())) {
				if (book.getEb_disprice() == 0) {
					isFree = true;
				} else {
					castTv.setText("￥" + book.getEb_disprice());
				}
			} else {
				if (book.getEb_listprice() == 0) {
					isFree = true;
				} else {
					castTv.setText("￥" + book.getEb_listprice());
				}
			}
			if (isFree) {
				castTv.setText("免费");
			}
		}

		// Bought books keep the buy button only when a paper edition exists, and switch to reading
		// the bought file.
		if (book.getN_isbuy() != 0) { // 已购买书籍
			if (book.getIspbook() != 0) {
				buyBtn.setVisibility(View.VISIBLE);
				enBuyBtn.setVisibility(View.VISIBLE);
			} else {
				buyBtn.setVisibility(View.GONE);
				enBuyBtn.setVisibility(View.GONE);
			}
			showReadBtnTxt = "阅读";
			bookBuyed = true;
			bookshelf.setStatus("1");// 已购买
		} else {
			showReadBtnTxt = "试读";
			buyBtn.setVisibility(View.VISIBLE);
			bookshelf.setStatus("0");// 试读
		}
		// A free book is treated exactly like a bought one, so it downloads into the buy folder.
		if (isFree) {
			showReadBtnTxt = "阅读";
			bookBuyed = true;
			bookshelf.setStatus("1");// 已购买
		}
		readBtn.setText(showReadBtnTxt);
		enReadBtn.setText(showReadBtnTxt);
		layoutLogin.setVisibility(View.VISIBLE);

		// Server flags for an earlier recommend and score block repeating those actions.
		if (book.getN_isrec() != 0) {
			recommended = true;
		}
		if (book.getN_iscore() != 0) {
			((TextView) findViewById(R.id.book_detail_score_tv)).setText("已评分");
			scored = true;
		}
		CustomApp.IMAGE_CACHE.get("http://books.example/"
				+ book.getBpage_address(), coverIv);
		resetScore(scoreIv, book.getScore());
		bookNameTv.setText(book.getBname());
		commTv.setText(book.getComment_count() + "");
		editorTv.setText(book.getAuthor());
		pressTv.setText(book.getPublishers());
		// The published value is a count of seconds, formatted as a Chinese date.
		timeTv.setText(UtilMethod.secondToString("yyyy年MM月dd日",
				Long.valueOf(book.getPublished())));
		// On the first load the intro is set to four lines, then expand lets ExpandUtil measure
		// it; the arrow shows only when the text needs more than four lines.
		if (!isRefreshData) {
			detailTv.setLines(4);
			// The intro is converted to half-width characters and English punctuation, with spaces
			// replaced by tabs.
			detailTv.setText(UtilMethod.ToDBC(UtilMethod.toEnglishPunctuation(book.getBintro())).replace(" ", "\t"));
			util = new ExpandUtil(detailTv, this, new ExpandUtil.OnMaxLinesInit() {
				@Override
				public void maxLineInited(int maxlines) {
					if (4 < maxlines) {
						showMoreIv.setVisibility(View.VISIBLE);
					} else {
						showMoreIv.setVisibility(View.GONE);
						detailTv.setLines(4);
					}
				}
			});
			util.expand();
			showMoreIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					util.toggle();
					if (util.getExpStatus()) {
						showMoreIv.setImageResource(R.drawable.more_content_up);
					} else {
						showMoreIv.setImageResource(R.drawable.more_content);
					}
				}
			});
		}
		((TextView) findViewById(R.id.book_detail_praise_tv)).setText("("
				+ book.getRec_count() + ")");

		// Recomputes the cover extension from the address, as OnTaskDone already did.
		String[] splits = book.getBpage_address().split("[.]");
		if (splits.length > 1) {
			suffix = "." + splits[splits.length - 1];
		}

		initDownloadStatu();

	}

	/**
	 * Without a queue entry for this book a fresh DownLoadFile is bound to this screen; otherwise
	 * the queued one is reused and its handler and listener are pointed at this screen.
	 */
	private void initDownloadStatu() {
		if (CustomApp.app.downIng.get(bookshelf.getBid()) == null) {
			downLoadFile = new DownLoadFile(handler, listener);
		} else {
			downLoadFile = CustomApp.app.downIng.get(bookshelf.getBid());
			downLoadFile.setHandler(handler);
			downLoadFile.setOnDownProgressListener(listener);

			readBtn.setText("等待下载");
			if (downPrTv.getVisibility() == View.GONE) {
				downPrTv.setVisibility(View.VISIBLE);
				downPrTv.setText("0%");
				coverApIv.setVisibility(View.VISIBLE);
				// The pressed background is set only when the overlay was hidden before.
				readBtn.setBackgroundResource(R.drawable.nologin_detail_button_pressed);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A pending download's entry is kept in the app map so the queue still runs it and a later
		// details screen for the book can rebind to it.
		if (downIng) {
			CustomApp.app.downIng.put(bookshelf.getBid(), downLoadFile);
		}
		super.onDestroy();
	}

	private boolean isRefreshData = false;

	/**
	 * Exact comparisons on half steps; 0.5 to 4.5 are exact in float, so 4.5 gives star_five_half,
	 * 5 or more gives five stars, and anything else, such as 3.2, falls to star_zero.
	 */
	public static void resetScore(ImageView iv, float s) {
		if (s == 0.5) {
			iv.setImageResource(R.drawable.star_one_half);
		} else if (s == 1) {
			iv.setImageResource(R.drawable.star_one);
		} else if (s == 1.5) {
			iv.setImageResource(R.drawable.star_two_half);
		} else if (s == 2) {
			iv.setImageResource(R.drawable.star_two);
		} else if (s == 2.5) {
			iv.setImageResource(R.drawable.star_three_half);
		} else if (s == 3) {
			iv.setImageResource(R.drawable.star_three);
		} else if (s == 3.5) {
			iv.setImageResource(R.drawable.star_four_half);
		} else if (s == 4) {
			iv.setImageResource(R.drawable.star_four);
		} else if (s == 4.5) {
			iv.setImageResource(R.drawable.star_five_half);
		} else if (s >= 5) {
			iv.setImageResource(R.drawable.star_five);
		} else {
			iv.setImageResource(R.drawable.star_zero);
		}
	}

	/**
	 * 初始化评论
	 * 
	 * @param comm
	 */
	private void initCommItem(final BooksCommentResult.BookComment booksComment,
			final BooksErrorCorrectionResult.BookErrorCorrection errorCorrection, final boolean comm) {
		// Exactly one of booksComment and errorCorrection is used, chosen by comm; the row is
		// added to the matching list layout.
		RelativeLayout rLayout = (RelativeLayout) View.inflate(this,
				R.layout.book_detail_remark_item_layout, null);
		ImageView headerIv = (ImageView) rLayout
				.findViewById(R.id.book_remark_item_header_iv);
		TextView nameTv = (TextView) rLayout
				.findViewById(R.id.book_remark_item_name_tv);
		TextView contentTv = (TextView) rLayout
				.findViewById(R.id.book_remark_item_content_tv);
		TextView positionTv = (TextView) rLayout
				.findViewById(R.id.book_remark_item_position_tv);
		TextView tagTag = (TextView) rLayout
				.findViewById(R.id.book_remark_item_tag_tv);
		LinearLayout.LayoutParams rLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// A tap copies the book's title, author, publisher, date and cover onto the item and opens
		// it in the detail screen, swichType 0 for a comment and 1 for a correction, without
		// delete.
		rLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (comm) {
					booksComment.setAuthor(book.getAuthor());
					booksComment.setPublished(book.getPublished());
					booksComment.setPublishers(book.getPublishers());
					booksComment.setBname(book.getBname());
					booksComment.setBpage_address(book.getBpage_address());
					Intent intent = new Intent(BookDetailsActivity.this,
							CEDetailsActivity.class);
					intent.putExtra("hasDelete", false);
					intent.putExtra("swichType", 0);
					intent.putExtra("s", booksComment);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					errorCorrection.setAuthor(book.getAuthor());
					errorCorrection.setPublished(book.getPublished());
					errorCorrection.setPublishers(book.getPublishers());
					errorCorrection.setBname(book.getBname());
					errorCorrection.setBpage_address(book.getBpage_address());
					Intent intent = new Intent(BookDetailsActivity.this,
							CEDetailsActivity.class);
					intent.putExtra("hasDelete", false);
					intent.putExtra("swichType", 1);
					intent.putExtra("s", errorCorrection);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		if (comm) {
			CustomApp.IMAGE_CACHE_PHOTO.get(
					booksComment.getUserphoto(),
					headerIv);
			String uname = booksComment.getUname();
			if (uname != null) {
				// Names longer than five characters are cut to four plus "...", e.g. six
				// characters show the first four; null shows "匿名".
				if (uname.length() > 5) {
					nameTv.setText(booksComment.getUname().subSequence(0, 4) + "...");
				} else {
					nameTv.setText(booksComment.getUname());
				}
			} else {
				nameTv.setText("匿名");
			}

			// Comment type "2" shows a chapter and "3" a page; other types leave the position
			// empty.
			if ("2".equals(booksComment.getComm_type())) {
				positionTv.setText(" " + booksComment.getComm_chapter_loc() + "章 ");
			} else if ("3".equals(booksComment.getComm_type())) {
				positionTv.setText(" " + booksComment.getComm_pages_loc() + "页 ");
			}
			tagTag.setText("做了评论");
			contentTv.setText(booksComment.getComm_content());

			bookCommLy.addView(rLayout, rLp);
		} else {
			CustomApp.IMAGE_CACHE_PHOTO.get(errorCorrection.getUserphoto(), headerIv);
			String errorUname = errorCorrection.getUname();
			if (errorUname == null) {
				nameTv.setText("匿名");
			} else if (errorUname.length() > 5) {
				nameTv.setText(errorCorrection.getUname().subSequence(0, 4) + "...");
			} else {
				nameTv.setText(errorCorrection.getUname());
			}
			positionTv.setText(" " + errorCorrection.getErr_location() + "页 ");
			contentTv.setText(errorCorrection.getErr_content());
			tagTag.setText("做了纠错");

			bookErrorLy.addView(rLayout, rLp);
		}
	}

	/**
	 * Saves the cover as IMAGE_DOWN_PATH plus the shelf book id and extension, e.g. "c/12.png" for
	 * bid "12" gives "12.png"; it returns true only when it downloaded now, and then writes the
	 * image name to the shelf row.
	 */
	public static boolean downBookImg(Bookshelf bookshelf, final String urlImg) {
		String[] splits = urlImg.split("[.]");
		String suffix = ".jpg";

		if (splits.length > 1) {
			suffix = "." + splits[splits.length - 1];
		}

		boolean down = false;
		if (!UtilMethod.fileExists(CustomApp.app.IMAGE_DOWN_PATH + bookshelf.getBid()
				+ suffix)) {
			down = CustomApp.app.webConnUtil.downLoadFile("http://books.example/" + urlImg,
					CustomApp.app.IMAGE_DOWN_PATH + bookshelf.getBid() + suffix);
			if (down) {
				bookshelf.setBook_img(bookshelf.getBid() + suffix);
				CustomApp.app.db_manager.updateBookToBookshelf(bookshelf);
			}
		}
		return down;
	}

	/**
	 * tag:0 阅读;1 试读;2 添加书架;4 分享;
	 * 
	 * @param tag
	 */
	public void startQuietThread(final int tag) {
		// Each call starts a new thread that fires server reports and point awards; results are
		// not read and tag 3 does nothing.
		new Thread() {
			@Override
			public void run() {
				switch (tag) {
				case 0:
					CustomApp.app.readInterface.reportReadBook(
							CustomApp.app.getLoginMemcard(),
							bid, CustomApp.app.getLoginToken());

					downBookImg(bookshelf,
							book.getBpage_address());
					break;
				case 1:
					CustomApp.app.readInterface.reportProbationBook(
							CustomApp.app.getLoginMemcard(),
							bid, CustomApp.app.getLoginToken());

					downBookImg(bookshelf,
							book.getBpage_address());
					break;
				case 2:
					// Adding to the shelf also fetches the cover, then awards shelf points.
					downBookImg(bookshelf, book.getBpage_address());
					CustomApp.app.webConnUtil.scoreMethod(CustomApp.app.getLoginMemcard(),
							ConnectionParamsUtil.SCORE_ADD_BOOKSHELF);

					break;
				case 4:
					CustomApp.app.webConnUtil.scoreMethod(CustomApp.app.getLoginMemcard(),
							ConnectionParamsUtil.SCORE_SHARE_OTHER);

					// shareId is the position set by the share dialog callback.
					CustomApp.app.readInterface.reportShareBook(CustomApp.app.getLoginMemcard(), bid, shareId,CustomApp.app.getLoginToken());
					break;
				default:
					break;
				}
			}
		}.start();
	}

	// 下载
	private void downSuccess(boolean downloadSuc) {
		if (downloadSuc) {
			downRemove();
			CustomApp.app.startDownThread();
			bookshelf.setAddtime(UtilMethod.secondToString("yyyy-MM-dd HH:mm",
					System.currentTimeMillis() / 1000));
			if (CustomApp.app.db_manager.isExistsBook(
					CustomApp.app.getLoginMemcard(), bid) == null) {
				int addLine = CustomApp.app.db_manager
						.addBookToBookshelf(bookshelf);

				// Points for adding to the shelf are awarded only when a row was inserted.
				if (addLine != 0) {
					// success
					handler.post(new Runnable() {
						@Override
						public void run() {
							((TextView) findViewById(R.id.book_detail_addbooks_tv)).setText("已放入书架");

						}
					});
					// 添加积分：1）添加到书架
					startQuietThread(2);
				}
			}
		} else {
			downFailure();
		}
	}

	/**
	 * Called from the download thread, so the view reset is posted to the handler; the entry is
	 * then released and the next queued download started.
	 */
	private void downFailure() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				downPrTv.setVisibility(View.GONE);
				readBtn.setText(showReadBtnTxt);
				coverApIv.setVisibility(View.GONE);
				readBtn.setBackgroundResource(R.drawable.book_detail_read_sel);
			}
		});
		downRemove();
		CustomApp.app.startDownThread();
	}

	/**
	 * Drops this book from the shared map and key list; e.g. removing from two entries leaves one
	 * and sets downingTag to 0, while from three it is just decremented.
	 */
	private void downRemove() {
		CustomApp.app.downIng.remove(bookshelf.getBid());
		CustomApp.app.downIngKey.remove(bookshelf.getBid());
		if (CustomApp.app.downIng.size() < 2) {
			CustomApp.app.downingTag = CustomApp.app.downIng.size() - 1;
		} else {
			CustomApp.app.downingTag -= 1;
		}
		downIng = false;
	}

	/**
	 * 操作标记：0 初始化书籍信息;3推荐;4评分;5评论;
	 * 1.初始化书的信息：取书的详细信息，评论，纠错。 2.评分：取用户评分，更新分数 3.推荐
	 */
	class RefeshData implements ThreadWithProgressDialogTask {
		BookResult bookResult = null;
		BooksCommentResult booksCommentResult = null;
		BooksErrorCorrectionResult booksErrorCorrectionResult = null;
		BookScore bookScore;
		BookCommentResult commentResult;
		ReadingInterface.ReturnValue returnValue;
		@Override
		public boolean OnTaskDismissed() {
			// Dismissing the progress dialog closes the whole details screen.
			BookDetailsActivity.this.finish();
			return false;
		}

		@Override
		public boolean OnTaskDone() {
			switch (operatingTag) {
			case 0:
				if (bookResult != null 
						&& "success".equals(bookResult.getStatus())) {
					book = bookResult.getResults();

					// The shelf record is built from the loaded book; its epub name is the book id
					// plus ".epub" and its image name uses the cover extension.
					bookshelf = new Bookshelf();
					bookshelf.setBid(bid);
					bookshelf.setBook_author(book.getAuthor());
					bookshelf.setAddtime(book.getAddtime());
					bookshelf.setBook_intro(book.getBintro());
					bookshelf.setBook_name(book.getBname());
					bookshelf.setUid(CustomApp.app.getLoginMemcard());
					bookshelf.setIs_read("0");
					bookshelf.setBook_published(book.getPublished());
					bookshelf.setBook_press(book.getPublishers());
					bookshelf.setBook_address(book.getBid() + epubSuffix);

					String[] splits = book.getBpage_address().split("[.]");
					if (splits.length > 1) {
						suffix = "." + splits[splits.length - 1];
					}
					bookshelf.setBook_img(book.getBid() + suffix);
					initDetail();
				} else {
					detailsv.setVisibility(View.GONE);
					errorRy.setVisibility(View.VISIBLE);
					// A failed or non-"success" book load shows the no-data view instead of the
					// details.
					findViewById(R.id.nodata_iv).setVisibility(View.VISIBLE);
					findViewById(R.id.nodata_tv).setVisibility(View.VISIBLE);
				}

				// comm
				if (booksCommentResult != null
						&& "success".equals(booksCommentResult.getStatus())) {
					bookCommLy.removeAllViews();
					for (int i = 0; i < booksCommentResult.getResults().size(); i++) {
						initCommItem(booksCommentResult.getResults().get(i), null, true);
					}
					if (bookComments.size() == 0) {
						View view = View.inflate(BookDetailsActivity.this, R.layout.remind, null);
						LinearLayout.LayoutParams rLp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
						rLp.setMargins(0,
								Tools.dip2px(BookDetailsActivity.this, 20), 0,
								Tools.dip2px(BookDetailsActivity.this, 15));
						bookCommLy.addView(view, rLp);
					}
				} else {
					// The image chosen depends on the Tools.detect result.
					commErrorIv.setVisibility(View.VISIBLE);
					if (Tools.detect(BookDetailsActivity.this)){
						commErrorIv.setImageResource(R.drawable.errnetwork);
					}else{
						commErrorIv.setImageResource(R.drawable.no_data);
					}
				}

				// error
				if (booksErrorCorrectionResult != null
						&& "success".equals(booksErrorCorrectionResult.getStatus())) {
					bookErrorLy.removeAllViews();
					for (int i = 0; i < booksErrorCorrectionResult.getResults().size(); i++) {
						initCommItem(null, booksErrorCorrectionResult.getResults().get(i), false);
					}
					if (bookErrors.size() == 0) {
						View view = View.inflate(BookDetailsActivity.this, R.layout.remind, null);
						LinearLayout.LayoutParams rLp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
						rLp.setMargins(0,
								Tools.dip2px(BookDetailsActivity.this, 20), 0,
								Tools.dip2px(BookDetailsActivity.this, 15));
						bookErrorLy.addView(view, rLp);
					}
				} else {
					// Same handling for the corrections list as for comments.
					errorErrorIv.setVisibility(View.VISIBLE);
					if (Tools.detect(BookDetailsActivity.this)){
						errorErrorIv.setImageResource(R.drawable.errnetwork);
					}else{
						errorErrorIv.setImageResource(R.drawable.no_data);
					}
				}
				break;

			case 3:
				if (returnValue != null
						 && "success".equals(returnValue.getStatus())) {
					CustomApp.app.customToast(Gravity.CENTER,
							1000, "操作成功");
					// The count shown is the loaded rec_count plus one; book itself is not
					// changed.
					recommended = true;
					((TextView) findViewById(R.id.book_detail_praise_tv))
							.setText("(" + (book.getRec_count() + 1) + ")");
				} else {
					CustomApp.app.customToast(Gravity.CENTER,
							1000, "操作失败");
				}
				break;
			case 4:
				if (bookScore != null
						 && "success".equals(bookScore.getStatus())) {
					CustomApp.app.customToast(Gravity.CENTER,
							1000, "操作成功");
					scored = true;
					// The score result from the server is drawn with resetScore.
					resetScore(scoreIv, bookScore.getResults());
					((TextView) findViewById(R.id.book_detail_score_tv))
							.setText("已评分");
				} else {
					CustomApp.app.customToast(Gravity.CENTER,
							1000, "操作失败");
				}
				break;
			case 5:
				if (commentResult != null
						 && "success".equals(commentResult.getStatus())) {
					CustomApp.app.customToast(Gravity.CENTER,
							1000, "操作成功");
					remarkEt.setText("");
				} else {
					CustomApp.app.customToast(Gravity.CENTER,
							1000, "操作失败");
				}
				break;
			default:
				break;
			}
			// Any finished operation returns the tag to idle, so each later action must set it
			// again.
			operatingTag = -1;
			return true;
		}

		@Override
		public boolean TaskMain() {
			switch (operatingTag) {
			case 0:
				bookResult = CustomApp.app.readInterface.getBookInfo(
						CustomApp.app.getLoginMemcard(),
						bid,CustomApp.app.getLoginToken());

				// Both lists ask for page 1 with five items, passing empty user ids.
				booksCommentResult = CustomApp.app.readInterface.getBookComment(
						"", bid, "", 1, 5,CustomApp.app.getLoginToken());

				booksErrorCorrectionResult = CustomApp.app.readInterface.getBookErrorCorrection(
						"", bid, 1, 5,CustomApp.app.getLoginToken());

				// The lists are appended only when results are present, so a failed call leaves
				// them unchanged.
				if (booksCommentResult != null && booksCommentResult.getResults() != null) {
					bookComments.addAll(booksCommentResult.getResults());
				}
				if (booksErrorCorrectionResult != null && booksErrorCorrectionResult.getResults() != null) {
					bookErrors.addAll(booksErrorCorrectionResult.getResults());
				}

				break;
		
			case 3:
				returnValue = CustomApp.app.readInterface.reportRecommendBook(CustomApp.app.getLoginMemcard(), bid,CustomApp.app.getLoginToken());
				// Recommend points and a home refresh flag are applied only when the server
				// reports "success".
				if (returnValue != null
						 && "success".equals(returnValue.getStatus())) {
					CustomApp.app.webConnUtil.scoreMethod(CustomApp.app.getLoginMemcard(),
							ConnectionParamsUtil.SCORE_RECOMMEND_PRAISE);
					HomeActivity.forRefresh = true;
				}
				break;
			case 4:
				// score is set by onScore before this task is run.
				bookScore = CustomApp.app.readInterface
						.reportScoreBook(
								CustomApp.app.getLoginMemcard(),
								bid,
								score+"",CustomApp.app.getLoginToken());
				break;
			case 5:
				commentResult = CustomApp.app.readInterface
				.reportCommentBook(CustomApp.app.getLoginMemcard(),
						bid,CustomApp.app.getLoginToken(), remarkEt.getText().toString(), "0","0","1");
				// Comment points need more than 20 characters, e.g. 21 characters earn them and 20
				// do not.
				if (remarkEt.getText().toString().length() > 20) {
					CustomApp.app.webConnUtil.scoreMethod(
							CustomApp.app.getLoginMemcard(),
							ConnectionParamsUtil.SCORE_WRITE_COMMENT);
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * Last value chosen in the score dialog, sent by TaskMain case 4.
	 */
	private float score;

	@Override
	public void onScore(float score) {
		operatingTag = 4;
		this.score = score;
		myPDT.Run(BookDetailsActivity.this, new RefeshData(), R.string.is_loading);
	}

}
