/*
 * Lists, a page at a time, the book error corrections of the user in CustomApp.app.localUserId, in
 * a pull-to-refresh list. A pull, or the refresh started on entry, calls onRefresh, which resets
 * pageNo to 1 and fetches through getData. onRefreshView then passes the result to reshow, which
 * replaces the list. Pulling for more calls onLoad, which fetches the next page only while the
 * loaded rows fill whole pages; onLoadView then appends that page or steps pageNo back. getData,
 * reshow and the view callbacks share booksErrorResult, type, pageNo and count, so each view
 * callback reads what the fetch before it left there.
 */
package com.pelmevo.yiqidu.MyFindError;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.MyJoin.JoinActivity;
import com.pelmevo.yiqidu.MyJoin.MySwitch;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksErrorCorrectionResult;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksErrorCorrectionResult.BookErrorCorrection;

import java.util.ArrayList;

public class FindErrorActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {
	private PullToRefreshListView ptrListview;
	private ListView listview;
	private RelativeLayout relayNoData;
	private FindErrorByTimeAdapter findErrorAdapter;
	private ImageView ivNetworkWrong;
	private BooksErrorCorrectionResult booksErrorResult;
	private String userId;
	private String token;
	/**
	 * Set by getData: 2 when a fetch was made with the network up, 1 when offline; reshow uses it
	 * to choose between the list and the network error image.
	 */
	private int type;
	private int pageNo = 1;
	private int pageSize = 15;
	/**
	 * Rows now held in bookErrorList; a multiple of pageSize means the last page came back full,
	 * so another page may exist.
	 */
	private int count;
	private ArrayList<BookErrorCorrection> newlist = new ArrayList<BookErrorCorrection>();
	private ArrayList<BookErrorCorrection> bookErrorList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentXml(R.layout.my_find_error_layout);

		setLeftTopBackground(R.drawable.nav_back_btn_selector);

		// The title uses the "my" text when the viewed user id equals the logged-in member card,
		// and the other-user text otherwise.
		if (CustomApp.app.localUserId.equals(CustomApp.app.getLoginMemcard())) {
			setTitleText(getResources().getString(R.string.my_find_error));
		} else {
			setTitleText(getResources().getString(R.string.his_find_error));
		}

		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// When JoinActivity.myjoinSwichType is 1, this screen drops its adapter and refreshes from
		// page 1. It then sets hasDeleteSth to 1, so JoinActivity rebuilds its list on its own
		// restart.
		if (1 == JoinActivity.myjoinSwichType) {
			findErrorAdapter = null;
			listview.setAdapter(null);
			ptrListview.setRefreshing(true);
			JoinActivity.myjoinSwichType = 0;
			JoinActivity.hasDeleteSth = 1;
		}
	}

	private void initView() {
		userId = CustomApp.app.localUserId;
		token = CustomApp.app.getLoginToken();
		// Cleared on entry, so JoinActivity only sees 1 after onRestart here has flagged it.
		JoinActivity.hasDeleteSth = 0;
		relayNoData = (RelativeLayout) findViewById(R.id.relay_find_error_no_data);
		ivNetworkWrong = (ImageView) findViewById(R.id.imageview_my_find_error_network_wrong);
		ptrListview = (PullToRefreshListView) findViewById(R.id.listview_my_find_error);
		listview = ptrListview.getRefreshableView();
		listview.setAdapter(null);
		ptrListview.setOnRefreshListener(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position 0 is the pull-to-refresh header
				if (position != 0) {
					MySwitch.swichToDetails(FindErrorActivity.this, 1, bookErrorList.get(position - 1));
				}
			}
		});

		// Online, the list is put into its refreshing state so the first page is requested.
		// Offline, only the network error image is shown and nothing is fetched until a pull.
		if (UtilMethod.detect(this)) {
			ivNetworkWrong.setVisibility(View.GONE);
			ptrListview.setRefreshing(false);
		} else {
			ivNetworkWrong.setBackgroundResource(R.drawable.errnetwork);
			ivNetworkWrong.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onRefresh() {
		// A refresh always starts over at page 1, which makes reshow replace the list rather than
		// append to it.
		pageNo = 1;
		getData();
		return false;
	}

	@Override
	public void onRefreshView(boolean message) {
		if (booksErrorResult != null) {
			// bookErrorList is replaced from the result before its status is checked.
			bookErrorList = (ArrayList<BookErrorCorrection>) booksErrorResult.getResults();
			if (booksErrorResult.getStatus().equals("success")) {
				reshow();
			} else {
				relayNoData.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						getResources().getString(R.string.load_fail) + ":" + booksErrorResult.getError());
			}
		} else {
			relayNoData.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.load_fail);
		}
	}

	@Override
	public boolean onLoad() {
		// More is asked for only when count is a whole number of pages. With pageSize 15, a count
		// of 30 requests page 3, while 22 means the last page was short, so nothing is fetched.
		if (count % pageSize == 0) {
			pageNo++;
			getData();
		}
		return false;
	}

	@Override
	public void onLoadView(boolean message) {
		if (booksErrorResult != null) {
			if (booksErrorResult.getStatus().equals("success")) {
				relayNoData.setVisibility(View.GONE);
				newlist = (ArrayList<BookErrorCorrection>) booksErrorResult.getResults();
				// A page is appended only if the loaded rows still fill whole pages and the server
				// sent at least one row. Otherwise pageNo steps back, so the next pull asks for
				// the same page again, and the last-page toast shows.
				if (count % pageSize == 0 && newlist.size() != 0) {
					reshow();
				} else {
					pageNo--;
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.last_page);
				}
			} else {
				// A failed page is asked for again by the next pull; loaded rows stay shown.
				pageNo--;
				// The empty view replaces the list only when no rows were loaded before.
				if (count == 0) {
					relayNoData.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}
				CustomApp.app.customToast(Gravity.CENTER, 1000,
						getResources().getString(R.string.load_fail) + ":" + booksErrorResult.getError());
			}
		} else {
			// A missing result is handled the same way as a failed status.
			pageNo--;
			if (count == 0) {
				relayNoData.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
			CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.load_fail);
		}
	}

	/**
	 * The interface call returns the result directly into booksErrorResult, using the current
	 * pageNo and pageSize. Offline, the previous result stays in place and only type becomes 1.
	 */
	private void getData() {
		if (UtilMethod.detect(this)) {
			type = 2;
			booksErrorResult = CustomApp.app.readInterface.getBookErrorCorrection(userId, "", pageNo, pageSize, token);
		} else {
			type = 1;
		}
	}

	private void reshow() {
		if (type == 2) {
			ivNetworkWrong.setVisibility(View.GONE);
			relayNoData.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// Page 1 replaces the list and later pages are appended, so count grows with each
			// page, for example 15, then 30.
			if (pageNo == 1) {
				bookErrorList = (ArrayList<BookErrorCorrection>) booksErrorResult.getResults();
			} else {
				newlist = (ArrayList<BookErrorCorrection>) booksErrorResult.getResults();
				bookErrorList.addAll(newlist);
			}
			// count feeds the whole-page check in onLoad and onLoadView.
			count = bookErrorList.size();

			// The adapter is made once and is later handed the new list. onRestart sets it to null
			// to force a fresh one.
			if (findErrorAdapter == null) {
				findErrorAdapter = new FindErrorByTimeAdapter(this, android.R.layout.simple_list_item_1, bookErrorList);
				listview.setAdapter(findErrorAdapter);
			} else {
				findErrorAdapter.notifyInfo(bookErrorList);
				findErrorAdapter.notifyDataSetChanged();
			}
		} else if (type == 1) {
			ivNetworkWrong.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			relayNoData.setVisibility(View.GONE);
		}
	}

}
