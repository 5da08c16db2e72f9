/*
 * Shows the reading-activity feed with pull-to-refresh and paging, and can filter it by a reader
 * name. The searchTv label doubles as the mode: under "search" the feed is unfiltered, and under
 * "cancel" each request passes strName. onRefresh and onLoad fetch into dynamicResult, and
 * onRefreshView and onLoadView apply it to booklist and the adapter. A name chosen on
 * SearchRecordActivity returns through CustomApp.app.searchStr and isBolFresh, which onResume
 * reads.
 */
package com.pelmevo.yiqidu.FrameGroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WeRead.ReaderDynamicAdapter;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.DynamicResult;

import java.util.ArrayList;
import java.util.List;

public class ReaderDynamicActivity extends Activity implements PullToRefreshBase.OnRefreshListener {
	private PullToRefreshListView ptrListview;
	private ListView lv;
	private TextView myEd;
	private LinearLayout no_layout,have_layout,network_no;
	/**
	 * The last page fetched. A refresh resets it to 1, and each onLoad asks for the next page.
	 */
	private int pageNum = 1;
	private TextView searchTv;// 取消按钮
	private ReaderDynamicAdapter adapter;
	private List<DynamicResult.DynamicInfo> booklist;
	private boolean isData = true;// 是否还有数据
	private DynamicResult  dynamicResult;
	private String  strName = "";
	/**
	 * Becomes false after the first onRefreshView, so onResume applies a returned search only
	 * after a first load has finished.
	 */
	private boolean isFresh = true; // 输入框内容是否已经刷新	
	/**
	 * 1 after a successful initRegistUser, which makes requests carry the memcard and token.
	 * onLoad reuses the value from the last refresh.
	 */
	private int flag;// 判断阅读时是否登陆
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_reader_dynamic);
		myEd = (TextView) findViewById(R.id.editText_search_reader_dynam);
		searchTv = (TextView) findViewById(R.id.textView_search_reader_dynam);
		init();
		booklist = new ArrayList<DynamicResult.DynamicInfo>();
		
		myEd.setText(CustomApp.app.searchStr);
		myEd.setHint(getResources().getString(R.string.please_write_reader_name));
		myEd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ReaderDynamicActivity.this, SearchRecordActivity.class);
				it.putExtra("activityTag", "ReaderDynamicActivity");
				it.putExtra("mySearchStr", myEd.getText().toString());
				startActivity(it);
			}
		});

		searchTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored during a refresh, so the label and strName stay as the running
				// request saw them.
				if (ptrListview.isRefreshing())
					return;
				String str = searchTv.getText().toString();
				if (str.equals(getResources().getString(R.string.search))) {
					strName = myEd.getText().toString();
					if (strName.equals("")) {
						CustomApp.app.customToast(Gravity.CENTER, 1000,
								R.string.please_write_reader_name);
						return;
					}
				} else if (str.equals(getResources().getString(R.string.cancel))) {
					// Cancel returns to the unfiltered feed: the label goes back to search, the
					// list is cleared, and a refresh is requested.
					have_layout.setVisibility(View.VISIBLE);
					no_layout.setVisibility(View.GONE);
					searchTv.setText(R.string.search);
					myEd.setText("");
					booklist.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					ptrListview.setRefreshing(false);
				}
			}
		});
	}
	
	
	
	public void init() {
		ptrListview = (PullToRefreshListView) findViewById(R.id.refresh_view);
		ptrListview.setOnRefreshListener(this);
		no_layout=(LinearLayout)findViewById(R.id.no_date_layout);
		have_layout = (LinearLayout) findViewById(R.id.have_data_layout_reader_dynamic);
		lv = ptrListview.getRefreshableView();
		lv.setAdapter(null);
		network_no = (LinearLayout) findViewById(R.id.img_reader_dynamic_errnetwork);
		
		if (UtilMethod.detect(this)) {
			ptrListview.setRefreshing(false);
		} else {
			have_layout.setVisibility(View.GONE); 
			network_no.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (UtilMethod.detect(this)) {
			have_layout.setVisibility(View.VISIBLE); 
			no_layout.setVisibility(View.GONE); 
			// When isBolFresh is set, the field and strName take searchStr, and the label becomes
			// cancel for a non-empty name or search for an empty one. The list is then cleared and
			// reloaded.
			if (CustomApp.app.isBolFresh && !isFresh) {
				myEd.setText(CustomApp.app.searchStr);
				strName = CustomApp.app.searchStr;
				if (!CustomApp.app.searchStr.equals("")) {
					searchTv.setText(R.string.cancel);
				} else {
					searchTv.setText(R.string.search);
				}
				booklist.clear(); 
				if (adapter != null) {
					adapter.notifyDataSetChanged(); 
				}
				ptrListview.setRefreshing(false);
			}
		} else {
			have_layout.setVisibility(View.GONE); 
			network_no.setVisibility(View.VISIBLE); 
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cleared on stop, so a later resume does not apply the search again unless the flag is
		// set anew.
		CustomApp.app.isBolFresh = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing searchStr keeps the next creation of this page from filling the field with the
		// old name.
		CustomApp.app.searchStr = "";
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the parent group's onKeyDown, where the exit logic runs.
		return keyCode == KeyEvent.KEYCODE_BACK 
				? getParent().onKeyDown(keyCode, event)
				: super.onKeyDown(keyCode, event);
	}

	
	@Override
	public boolean onRefresh() {
		// 首先初始化是否阅读登入
		flag = ReadMainActivity.initRegistUser();
		boolean bol = false;
		// Both modes ask for page 1 with 10 entries. If the label matches neither text, no request
		// is sent and the previous dynamicResult stays.
		if (searchTv.getText().toString().equals(getResources().getString(R.string.search))) {
			if (flag == 1) {
				dynamicResult = CustomApp.app.readInterface.getDynamicInfo(
						CustomApp.app.getLoginMemcard(), "", 1, 10, CustomApp.app.getLoginToken());
			}else {
				dynamicResult = CustomApp.app.readInterface.getDynamicInfo("", "", 1, 10, "");
			}
		} else if (searchTv.getText().toString().equals(getResources().getString(R.string.cancel))) {
			if (flag == 1) {
				dynamicResult = CustomApp.app.readInterface.getDynamicInfo(
						CustomApp.app.getLoginMemcard(), strName, 1, 10, CustomApp.app.getLoginToken());
			}else {
				dynamicResult = CustomApp.app.readInterface.getDynamicInfo("", strName, 1, 10, "");
			}
			
		}
		pageNum = 1;
		isData = true;
		if (dynamicResult != null)
			bol = true;
		return bol;
	}

	
	@Override
	public void onRefreshView(boolean message) {
		isFresh = false;
		if (dynamicResult != null && dynamicResult.getStatus().equals("success")) {
			// Each successful refresh builds a new adapter, and onLoadView appends only once an
			// adapter exists.
			if (dynamicResult.getResults().size() != 0) {
				booklist.clear();
				booklist.addAll(dynamicResult.getResults()); 
				adapter = new ReaderDynamicAdapter(this, booklist);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (searchTv.getText().toString().equals(getResources().getString(R.string.search))) {
							CustomApp.app.searchStr = "";
						}
						Intent it = new Intent(ReaderDynamicActivity.this, BookDetailsActivity.class);
						it.putExtra("bookId",
								((DynamicResult.DynamicInfo) adapter.getItem(position - 1)).getBid());
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
				});
				pageNum = 1;
				isData = true;
			} else {
				// Zero results and an error status both show the no-data layout, but only the
				// error case also shows its message.
				have_layout.setVisibility(View.GONE);
				no_layout.setVisibility(View.VISIBLE);
			}
		} else if (dynamicResult != null && dynamicResult.getStatus().equals("error")) {
			have_layout.setVisibility(View.GONE);
			no_layout.setVisibility(View.VISIBLE);
			CustomApp.app.customToast(Gravity.CENTER, 1000, dynamicResult.getError());
		} else {
			have_layout.setVisibility(View.GONE);
			no_layout.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public boolean onLoad() {
		boolean bol = false;		
		// Once isData is false, no request is sent. dynamicResult keeps the last, empty response.
		if (isData) {
			if (searchTv.getText().toString().equals(getResources().getString(R.string.search))) {
				// pageNum grows before each request. After a refresh the first load asks for page
				// 2, then page 3, whatever the reply.
				if (flag == 1) {
					dynamicResult = CustomApp.app.readInterface.getDynamicInfo(
							CustomApp.app.getLoginMemcard(), "", ++pageNum, 10, CustomApp.app.getLoginToken());
				}else {
					dynamicResult = CustomApp.app.readInterface.getDynamicInfo("", "", ++pageNum, 10, "");
				} 
			} else if (searchTv.getText().toString().equals(getResources().getString(R.string.cancel))) {
				if (flag == 1) {
					dynamicResult = CustomApp.app.readInterface.getDynamicInfo(
							CustomApp.app.getLoginMemcard(), strName, ++pageNum, 10, CustomApp.app.getLoginToken());
				}else {
					dynamicResult = CustomApp.app.readInterface.getDynamicInfo("", strName, ++pageNum, 10, "");
				}
			}
		} 
		if (dynamicResult != null)
			bol = true; 
		return bol;
	}

	
	@Override
	public void onLoadView(boolean message) {
		// Without the adapter of a successful refresh, a page has no list to join.
		if (dynamicResult != null && adapter != null) {
			// An empty page clears isData, which stops further requests, and shows the last-page
			// notice.
			if (dynamicResult.getResults().size() == 0) {
				isData = false;
				CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.last_page); 
			} else if (dynamicResult.getResults().size() > 0) {
				booklist.addAll(dynamicResult.getResults());
				adapter.notifyDataSetChanged();
			}
		} 
	}
}
