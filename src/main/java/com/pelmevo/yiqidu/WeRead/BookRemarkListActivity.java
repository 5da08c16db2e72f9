/*
 * Shows one book's comments or its error corrections in a pull-to-refresh list, chosen by the
 * "comm" intent extra, and lets a logged-in user post a new comment. onRefresh fetches page 1 and
 * onLoad fetches the next page of 10 into booksCommentResult or booksErrorCorrectionResult. The
 * matching onRefreshView and onLoadView then call refreshList, which replaces or appends to
 * commList or errorList and shows the empty-state views. Tapping a row fills that entry with the
 * book's details and opens CEDetailsActivity, and posting runs RefeshData behind a progress dialog
 * and puts the new comment at the top of the list.
 */
package com.pelmevo.yiqidu.WeRead;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialog;
import com.ZalmeTec.LibThreadWithProgressDialog.ThreadWithProgressDialogTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CEDetails.CEDetailsActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Tools.Tools;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebInterface.ConnectionParamsUtil;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksErrorCorrectionResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

import java.util.ArrayList;

public class BookRemarkListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener{
	private PullToRefreshListView ptrListview;
	private ListView listview;
	/**
	 * Selects the mode for the whole screen: true uses commList, commAdapter and the comment
	 * requests; false uses the error-correction counterparts and hides the send area.
	 */
	private boolean isCommList = true;
	private TextView nodataTv;
	private ImageView netErrorIv,nodataIv;
	private String bid;
	private EditText remarkEt;
	private LinearLayout sendLy;
	private Button sendRemarkBtn;
	private ThreadWithProgressDialog myPDT;
	/**
	 * Holds the latest comment response, written by onRefresh or onLoad and read by refreshList;
	 * it stays null until the first fetch.
	 */
	private BooksCommentResult booksCommentResult = null;
	private BooksErrorCorrectionResult booksErrorCorrectionResult = null;
	private BookCommAdapter commAdapter;
	private BookErrorAdapter errorAdapter;
	/**
	 * Supplies the author, publisher and title copied into each tapped entry, so it must be
	 * present in the intent before any row is clicked.
	 */
	private BooksResult.Book book;
	
	/**
	 * Is 1-based; onRefresh resets it to 1 and onLoad steps it forward.
	 */
	private int pageNum = 1 ;
	private ArrayList<BooksCommentResult.BookComment> commList = new ArrayList<BooksCommentResult.BookComment>();
	private ArrayList<BooksErrorCorrectionResult.BookErrorCorrection> errorList = new ArrayList<BooksErrorCorrectionResult.BookErrorCorrection>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentXml(R.layout.book_remark_list_layout);
		// A missing "comm" extra yields false, so the screen then opens in error-correction mode.
		isCommList = getIntent().getBooleanExtra("comm", false);
		bid = getIntent().getStringExtra("bid");
		book = (BooksResult.Book) getIntent().getSerializableExtra("book");
		myPDT = new ThreadWithProgressDialog();
		
		setLeftTopBackground(R.drawable.nav_back_arrow_pressed);
		ptrListview = (PullToRefreshListView) findViewById(R.id.book_remark_list_lv);
		listview = ptrListview.getRefreshableView();
		ptrListview.setOnRefreshListener(this);
		
		listview.setAdapter(null);
		// Puts the list into the refreshing state as the screen opens; the page data itself
		// arrives through onRefresh and onRefreshView.
		ptrListview.setRefreshing(false);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isCommList){
					// Row positions run one ahead of list indices, so position 1 maps to commList
					// index 0. The entry is changed in place, so the list keeps the copied book
					// fields.
					BooksCommentResult.BookComment booksComment = commList.get(position - 1);
					booksComment.setAuthor(book.getAuthor());
					booksComment.setPublished(book.getPublished());
					booksComment.setPublishers(book.getPublishers());
					booksComment.setBname(book.getBname());
					booksComment.setBpage_address(book.getBpage_address());
					
					Intent intent = new Intent(BookRemarkListActivity.this, CEDetailsActivity.class);
					// 未删除的view需隐藏
					intent.putExtra("hasDelete", false);
					// 0代表评论
					intent.putExtra("swichType", 0);
					intent.putExtra("s", booksComment);
					// Clears any activities above an existing CEDetailsActivity in the task. The
					// correction branch below starts its intent without this flag.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else {
					BooksErrorCorrectionResult.BookErrorCorrection errorCorrection = errorList.get(position-1);
					errorCorrection.setAuthor(book.getAuthor());
					errorCorrection.setPublished(book.getPublished());
					errorCorrection.setPublishers(book.getPublishers());
					errorCorrection.setBname(book.getBname());
					errorCorrection.setBpage_address(book.getBpage_address());

					Intent intent = new Intent(BookRemarkListActivity.this, CEDetailsActivity.class);
					// 未删除的view需隐藏
					intent.putExtra("hasDelete", false);
					// 1代表纠错
					intent.putExtra("swichType", 1);
					intent.putExtra("s", errorCorrection);
					startActivity(intent);
				}
			}
		});
		nodataTv = (TextView) findViewById(R.id.nodata_tv);
		netErrorIv = (ImageView) findViewById(R.id.net_error_iv);
		nodataIv = (ImageView) findViewById(R.id.nodata_iv);
		
		sendLy = (LinearLayout) findViewById(R.id.book_remark_comm_ly);
		remarkEt = (EditText) findViewById(R.id.book_remark_comm_et);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard closed when the screen opens, even though the edit box is
		// present.
		imm.hideSoftInputFromWindow(remarkEt.getWindowToken(), 0);
		
		sendRemarkBtn = (Button) findViewById(R.id.book_remark_comm_btn);
		
		if(isCommList){
			setTitleText("全部评论");
			if (UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
				// 未登陆
			}
		}else {
			setTitleText("全部纠错");
			// Only comments can be posted here, so correction mode hides the input row.
			sendLy.setVisibility(View.GONE);
		}
		
		sendRemarkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: login first, then blank text after trimming, then length.
				// For example, 3001 characters are rejected while 3000 are allowed, with the
				// length measured on the untrimmed text.
				if(UtilMethod.isNull(CustomApp.app.getLoginMemcard())){
					CustomApp.app.jumpToLogin(BookRemarkListActivity.this);
				}else if (UtilMethod.isNull(remarkEt.getText().toString()
						.trim())) {
					CustomApp.app.customToast(Gravity.CENTER, 1000, "还未输入评论");
				} else if (remarkEt.getText().toString().length() > 3000) {
					CustomApp.app.customToast(Gravity.CENTER, 1000,
							"评论最多可输入3000字");
				} else {
					myPDT.Run(BookRemarkListActivity.this,
							new RefeshData(), R.string.is_loading);
				}
			}
		});
	}
	
	/**
	 * Created along with the activity, so posted runnables run on the main thread's looper.
	 */
	private Handler handler = new Handler();
	private boolean isNetError = false;
	
	/**
	 * Posts the text currently in remarkEt. TaskMain runs under the progress dialog and OnTaskDone
	 * applies the result to the views.
	 */
	class RefeshData implements ThreadWithProgressDialogTask {
		BookCommentResult commentResult;
		@Override
		public boolean TaskMain() {// network connection
			commentResult = CustomApp.app.readInterface.reportCommentBook(CustomApp.app.getLoginMemcard(),
					bid, CustomApp.app.getLoginToken(), remarkEt.getText()
							.toString(), "0", "0", "1");
			// Points are requested for a posted comment longer than 20 characters, for example 21.
			if (commentResult != null && "success".equals(commentResult.getStatus())
					&& remarkEt.getText().toString().length()>20) {
				CustomApp.app.webConnUtil.scoreMethod(CustomApp.app.getLoginMemcard(), ConnectionParamsUtil.SCORE_WRITE_COMMENT);
			}
			// Always reports success, so OnTaskDone decides the outcome from commentResult alone.
			return true;
		}

		@Override
		public boolean OnTaskDone() {// update views
			if (commentResult != null && "success".equals(commentResult.getStatus())) {
				netErrorIv.setVisibility(View.GONE);
				nodataIv.setVisibility(View.GONE);
				nodataTv.setVisibility(View.GONE);
	
				CustomApp.app.customToast(Gravity.CENTER, 1000, "操作成功");
				remarkEt.setText("");
				
				// Index 0 puts the new comment at the top. This relies on commAdapter having been
				// built by an earlier refreshList call.
				commList.add(0, commentResult.getResults());
				commAdapter.notifyDataSetChanged();
				
				// Flags the book details screen so it reloads its own list.
				BookDetailsActivity.needRefreshList = true;
			}else {
				CustomApp.app.customToast(Gravity.CENTER, 1000, "操作失败");
			}
			
			return true;
		}

		@Override
		public boolean OnTaskDismissed() {
			return false;
		}
	}
	
	/**
	 * When load is false the list is replaced, as for a pull-down refresh; when true the page is
	 * appended. A null or failed response leaves the current list untouched. An empty appended
	 * page shows the last-page toast, and an empty list after either path shows the no-data views.
	 */
	public void refreshList(boolean load) {
		netErrorIv.setVisibility(View.GONE);
		nodataIv.setVisibility(View.GONE);
		nodataTv.setVisibility(View.GONE);

		if (isCommList) {
			// The adapter is built once and shares commList, so later changes only need
			// notifyDataSetChanged.
			if (commAdapter == null) {
				commAdapter = new BookCommAdapter(BookRemarkListActivity.this,
						commList);
				listview.setAdapter(commAdapter);
			}
			if (booksCommentResult != null
					&& "success".equals(booksCommentResult.getStatus())) {
				if (!load) {
					commList.clear();
				}
				commList.addAll(booksCommentResult.getResults());
				commAdapter.notifyDataSetChanged();
				if (load) {
					if (booksCommentResult.getResults().size() == 0) {
						CustomApp.app.customToast(Gravity.CENTER, 1000,
								R.string.last_page);
					}
				}
			}
			if (commList.size() == 0) {
				nodataIv.setVisibility(View.VISIBLE);
				nodataTv.setVisibility(View.VISIBLE);
			}
		}else {
			if (errorAdapter == null) {
				errorAdapter = new BookErrorAdapter(BookRemarkListActivity.this,
						errorList);
				listview.setAdapter(errorAdapter);
			}
			if (booksErrorCorrectionResult != null
					&& "success".equals(booksErrorCorrectionResult.getStatus())) {
				if (!load) {
					errorList.clear();
				}
				errorList.addAll(booksErrorCorrectionResult.getResults());
				errorAdapter.notifyDataSetChanged();
				if (load) {
					if (booksErrorCorrectionResult.getResults().size() == 0) {
						CustomApp.app.customToast(Gravity.CENTER, 1000,
								R.string.last_page);
					}
				}
			}
			if (errorList.size() == 0) {
				nodataIv.setVisibility(View.VISIBLE);
				nodataTv.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onRefresh() {
		if(Tools.detect(BookRemarkListActivity.this)){
			// A refresh always restarts from page 1, and refreshList then clears the old entries.
			pageNum = 1;
			if(isCommList){
				booksCommentResult = CustomApp.app.readInterface.getBookComment("", bid, "", pageNum,  10, CustomApp.app.getLoginToken());
			}else {
				booksErrorCorrectionResult = CustomApp.app.readInterface.getBookErrorCorrection("", bid, pageNum, 10, CustomApp.app.getLoginToken());
			}
		}else {
			// Makes the next onRefreshView skip refreshList once, leaving the network-error image
			// shown.
			isNetError = true;
			// The view changes go through the handler so they run on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					ptrListview.setVisibility(View.GONE);
					netErrorIv.setVisibility(View.VISIBLE);
					sendLy.setVisibility(View.GONE);
				}
			});
		}
		return false;
	}

	@Override
	public void onRefreshView(boolean message) {
		if (isNetError) {
			isNetError = false;
		} else {
			refreshList(false);
		}
	}

	@Override
	public boolean onLoad() {
		// Each load asks for the next page of 10 after the last page shown; a failed load asks for
		// the same page again next time.
		pageNum++;
		if(isCommList){
			booksCommentResult = CustomApp.app.readInterface.getBookComment("", bid, "", pageNum,  10, CustomApp.app.getLoginToken());
			if (booksCommentResult == null || !"success".equals(booksCommentResult.getStatus())) {
				// Undoing the step keeps pageNum on the last page shown. For example, page 2
				// shown, load tries 3 and fails, and pageNum returns to 2.
				pageNum--;
			}
		}else {
			booksErrorCorrectionResult = CustomApp.app.readInterface.getBookErrorCorrection("", bid, pageNum, 10, CustomApp.app.getLoginToken());
			if (booksErrorCorrectionResult == null || !"success".equals(booksErrorCorrectionResult.getStatus())) {
				pageNum--;
			}
		}
		return false;
	}

	@Override
	public void onLoadView(boolean message) {
		// Appends whatever onLoad fetched; a failed fetch adds nothing.
		refreshList(true);
	}
	
}
