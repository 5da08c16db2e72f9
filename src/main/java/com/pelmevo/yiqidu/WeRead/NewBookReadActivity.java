/*
 * Shows a pull-to-refresh list of books fetched ten per page from readInterface.getBooksList with
 * the "s" and "desc" arguments, and opens BookDetailsActivity for a tapped book. onRefresh and
 * onLoad make the requests and store the response in bookResult. onRefreshView and onLoadView then
 * read that shared field to replace or extend booklist and feed it to a BookAdapter, so each view
 * callback depends on the request callback that ran before it. Error and last-page toasts go
 * through handler, and a failed refresh is recorded in datanet as -2.
 */
package com.pelmevo.yiqidu.WeRead;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.FrameGroup.Datanet;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult.Book;

import java.util.ArrayList;
import java.util.List;

public class NewBookReadActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener {
	private PullToRefreshListView ptrListview;
	private ListView lv;
	private BookAdapter adapter;
	/**
	 * Page size sent with every request.
	 */
	int pagesize = 10;
	int counts = 0;
	private List<Book> booklist;
	private BooksResult bookResult;
	/**
	 * Page number of the last request kept; onRefresh resets it to 1 and onLoad advances it.
	 */
	int page;
	private Datanet datanet;
	private LinearLayout contenterrorlinear;
	private ImageView img_neterror;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentXml(R.layout.activity_new_book_read);
		setTitleText(getResources().getString(R.string.newbookread));
		setLeftTopBackground(R.drawable.nav_back_arrow_pressed);
		booklist = new ArrayList<Book>();
		
		init();
	}

	public void init() {
		contenterrorlinear = (LinearLayout) findViewById(R.id.new_listview_nullcontent_ll);
		img_neterror = (ImageView) findViewById(R.id.new_listview_errnetwork);
		ptrListview = (PullToRefreshListView) findViewById(R.id.new_list);
		lv = ptrListview.getRefreshableView();
		datanet = new Datanet();
		ptrListview.setOnRefreshListener(this);
		// There is no adapter until the first non-empty page arrives; onRefreshView or onLoadView
		// creates it.
		lv.setAdapter(null);
		// The listeners and the handler are set up only when a network is detected at start.
		// Otherwise the list is hidden and the network-error image is shown.
		if (UtilMethod.detect(this)) {
			// Puts the list into its refreshing state so the first page is requested without a
			// pull.
			ptrListview.setRefreshing(false);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position counts one row ahead of the adapter index, so position 1 maps to
					// the first book.
					Book bs = (Book) adapter.getItem(position - 1);
					if (bs != null) {
						Intent intent = new Intent(NewBookReadActivity.this,
								BookDetailsActivity.class);
						intent.putExtra("bookId", bs.getBid());
						startActivity(intent);
					}

				}
			});
			// Created in onCreate, so it handles messages on the main thread. A message with what
			// 2 shows the server's error text, and 273 shows the last-page toast.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 2:
						CustomApp.app.customToast(Gravity.CENTER, 1000,
								bookResult.getError());
						break;
					case 273:
						CustomApp.app.customToast(Gravity.CENTER, 1000,
								R.string.last_page);
						break;
					}

				};
			};
		} else {
			contenterrorlinear.setVisibility(View.GONE);
			ptrListview.setVisibility(View.GONE);
			img_neterror.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onRefresh() {
		if (UtilMethod.detect(this)) {
			// Refresh restarts from page 1; the loaded list and its page are dropped only when
			// books come back.
			bookResult = CustomApp.app.readInterface.getBooksList(CustomApp.app.getLoginMemcard(),
					"s", "desc", "", 1,
					pagesize,CustomApp.app.getLoginToken());
			if (bookResult != null) {
				if (bookResult.getStatus() != null
						&& bookResult.getStatus().equals("success")) {
					if (bookResult.getResults().size() > 0) {
						booklist = bookResult.getResults();
						page = 1;
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 273;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			} else {
				// A null response marks the data as failed (-2), which onRefreshView turns into
				// the empty-content layout.
				datanet.setData(-2);
			}

		}
		return false;
	}

	@Override
	public void onRefreshView(boolean message) {
		// Only a successful, non-empty response replaces the list; otherwise the previous books
		// stay.
		if (bookResult != null && "success".equals(bookResult.getStatus())) {
			if (bookResult.getResults().size() > 0) {
				booklist = bookResult.getResults();
				if (adapter == null) {
					adapter = new BookAdapter(booklist, NewBookReadActivity.this,
							2);
					lv.setAdapter(adapter);
				} else {
					adapter.setdata(booklist);
				}
			}
		} 
		if (datanet.getData() == -2) {
			contenterrorlinear.setVisibility(View.VISIBLE);
			ptrListview.setVisibility(View.GONE);
			img_neterror.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onLoad() {
		if (UtilMethod.detect(this)) {
			// Requests the next page; its results are appended in onLoadView. A failed request
			// asks for the same page again next time.
			page++;
			bookResult = CustomApp.app.readInterface.getBooksList(CustomApp.app.getLoginMemcard(),
					"s", "desc", "", page,
					pagesize,CustomApp.app.getLoginToken());
			// Undone only on failure: an empty successful page keeps the advanced number, so after
			// an empty page 3 the next load asks for page 4.
			if (bookResult == null || !"success".equals(bookResult.getStatus())) {
				page--;
			}
			if (bookResult != null) {
				if (bookResult.getStatus() != null
						&& bookResult.getStatus().equals("success")) {
					if (bookResult.getResults().size() > 0) {

					}else{
						Message msg = handler.obtainMessage();
						msg.what = 273;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		} else {
			// Cleared when offline so that onLoadView shows the no-network toast instead of
			// appending an old response.
			bookResult = null;
		}
		return false;
	}

	@Override
	public void onLoadView(boolean message) {
		if (bookResult != null) {
			Log.d("booklist", booklist.size() + "");
			// Results are appended to the current list, so page 2 after page 1 gives 20 books.
			if ("success".equals(bookResult.getStatus()) && bookResult.getResults().size() > 0) {
				booklist.addAll(bookResult.getResults());
				// No adapter yet when the first refresh brought no page.
				if (adapter == null) {
					adapter = new BookAdapter(booklist, NewBookReadActivity.this, 2);
					lv.setAdapter(adapter);
				}
				adapter.setdata(booklist);
			}
		} else {
			CustomApp.app.customToast(Gravity.CENTER, 1000,
					R.string.network_is_not_useful);
		}
	}

}
