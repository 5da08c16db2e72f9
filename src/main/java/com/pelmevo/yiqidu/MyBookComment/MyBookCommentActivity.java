/*
 * Shows the book comments of the user in CustomApp.app.localUserId in a pull-to-refresh list with
 * two tabs, one by time and one by book name, plus a keyword search. Pulling down calls onRefresh,
 * which resets paging and fetches, and onRefreshView then renders through reshow. Pulling up calls
 * onLoad to fetch the next page, and onLoadView appends it. getData requests both lists on every
 * call, each with its own page number, so switching tabs only re-renders results already fetched.
 * The fields type, showType, isSearch and completeGetData carry state between these callbacks.
 */
package com.pelmevo.yiqidu.MyBookComment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.MyJoin.JoinActivity;
import com.pelmevo.yiqidu.MyJoin.MySwitch;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookCommentList;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksCommentResult;

import java.util.ArrayList;

/**
 * 我的书评列表
 */
public class MyBookCommentActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, View.OnClickListener{

	private RelativeLayout relayNetworkWrong;
	private RelativeLayout relayNoData;
	private PullToRefreshListView ptrListview;
	private ListView lvComment;
	private TextView tvLeftTime;
	private TextView tvRightName;
	private ImageView ivLeftBar;
	private ImageView ivRightBar;
	
	/**
	 * Last time-ordered response from getData, read by reshow and loadUpdataView; it is replaced
	 * on every online fetch, even while the name tab is shown.
	 */
	private BooksCommentResult booksCommentResult;
	/**
	 * Last name-ordered response from getData, replaced on every online fetch alongside
	 * booksCommentResult.
	 */
	private BookCommentList bookCommentListResult;
	
	private int showType;// 1:按时间排序   2：按书名排序
	
	private TextView tvLeftBar;
	private TextView tvRightBar;
	/**
	 * Set by getData: 2 when the network was detected and both requests were made, 1 when offline,
	 * 0 before the first fetch; reshow and the search button branch on it.
	 */
	private int type;
	private CommentByNameAdapter nameAdapter;
	private CommentByTimeAdapter timeAdapter;
	private EditText etSearch;
	private TextView tvSearchBtn;
	/**
	 * Tag values kept on tvSearchBtn; onClick compares the tag to decide whether a press cancels
	 * the search or starts one.
	 */
	private int CANCEL=101;
	private int SEARCH=102;
	/**
	 * Rows of the most recently loaded name-ordered page; reshow appends them to commentList when
	 * pageNoName is above 1.
	 */
	private ArrayList<BookCommentList.CommentList> newCommentList = new ArrayList<BookCommentList.CommentList>();
	private ArrayList<BooksCommentResult.BookComment> bookCommentList;
	private ArrayList<BookCommentList.CommentList> commentList;
	/**
	 * Rows currently held per tab, set in reshow; a multiple of the page size means the last page
	 * was full and another may exist.
	 */
	private int countTime;
	private int countName;
	/**
	 * One-based page numbers, tracked separately per tab and reset to 1 by refreshData.
	 */
	private int pageNoTime=1;
	private int pageNoName=1;
	private  int pageSize=15;
	private String searchKey;
	private  String token;
	private String userId;
	/**
	 * Page size for the name tab; loadGetData and loadUpdataView hard-code 15 and 5 as the
	 * matching moduli, so changing a size here needs the same change there.
	 */
	private int pageSizeName=5;
	/**
	 * First visible row saved per tab by the scroll listener.
	 */
	private int positionTime;
	private int positionName;
	/**
	 * Rows of the most recently loaded time-ordered page, appended to bookCommentList by reshow
	 * when pageNoTime is above 1.
	 */
	private ArrayList<BooksCommentResult.BookComment> newlist = new ArrayList<BooksCommentResult.BookComment>();
	/**
	 * True while a search is active; refreshData and loadGetData then pass searchKey to getData
	 * instead of an empty key.
	 */
	private boolean isSearch=false;
	/**
	 * False while a fetch is pending; reshow sets it true, and until then the search button only
	 * shows a toast and the text watcher leaves the button alone.
	 */
	private boolean completeGetData=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//返回
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		//设置内容xml
		setContentXml(R.layout.my_book_comment_layout);
		//设置标题
		if(CustomApp.app.localUserId.equals(CustomApp.app.getLoginMemcard())){
			// The title reads as the user's own comments when localUserId equals
			// getLoginMemcard(), otherwise the other-user title is used.
			setTitleText(getResources().getString(R.string.my_book_comment));
		}else{
			setTitleText(getResources().getString(R.string.his_book_comment));
		}
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When JoinActivity.myjoinSwichType is 1 on return, both adapters are dropped so the next
		// render rebuilds them, and a refresh is started; resetting the flag to 0 makes this run
		// once per change.
		if (1 == JoinActivity.myjoinSwichType) {
			timeAdapter=null;
			nameAdapter=null;
			completeGetData=false;
			JoinActivity.hasDeleteSth=1;
			lvComment.setAdapter(null);
			ptrListview.setRefreshing(true);
			JoinActivity.myjoinSwichType =0;
		}
	}
	private void initView() {
		// Starts on the time tab; the tab colours set below match this default.
		showType=1;
		userId = CustomApp.app.localUserId;
		JoinActivity.hasDeleteSth=0;
		token=CustomApp.app.getLoginToken();
		tvLeftTime = (TextView) findViewById(R.id.tv_my_bookcomment_time);
		tvRightName = (TextView) findViewById(R.id.tv_my_bookcomment_bookname);
		tvLeftTime.setOnClickListener(this);
		tvRightName.setOnClickListener(this);
		
		ivLeftBar = (ImageView) findViewById(R.id.im_bookcomment_left_gray_bar);
		ivRightBar = (ImageView) findViewById(R.id.im_bookcomment_right_gray_bar);
		
		tvLeftBar = (TextView) findViewById(R.id.tv_bookcomment_left_bar);
		tvRightBar = (TextView) findViewById(R.id.tv_bookcomment_right_bar);
		
		//默认选中状态
		tvLeftBar.setBackgroundColor(getResources().getColor(R.color.orange));
		tvRightBar.setBackgroundColor(getResources().getColor(R.color.white));
		
		relayNetworkWrong = (RelativeLayout) findViewById(R.id.relay_my_book_comment_network_wrong);
		relayNoData= (RelativeLayout) findViewById(R.id.relay_my_book_comment_no_data);
		
		etSearch = (EditText) findViewById(R.id.et_my_book_comment_search_keyword);
		
		tvSearchBtn = (TextView) findViewById(R.id.tv_my_book_comment_search);
		tvSearchBtn.setOnClickListener(this);
		tvSearchBtn.setTag(SEARCH);
		
		ptrListview = (PullToRefreshListView) findViewById(R.id.listview_my_book_comment);
		// The inner ListView gets the adapter and listeners, while the wrapper handles the pull
		// gestures.
		lvComment = ptrListview.getRefreshableView();
		ptrListview.setOnRefreshListener(this);
		lvComment.setAdapter(null);
		
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped and a tap maps to bookCommentList at position-1, so the
				// list is taken to hold one row ahead of the data. Only the time tab opens a
				// detail screen; taps in the name tab do nothing.
				if(position!=0){
					if(showType == 1){
						//书评明细
						 MySwitch.swichToDetails(MyBookCommentActivity.this,0,bookCommentList.get(position-1));
					}
				}
			}
		});
		
		lvComment.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On idle the first visible row is saved per mode so
				// showListTime/showListName can restore it after setting the adapter again.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					 if (showType == 1){
						 positionTime=lvComment.getFirstVisiblePosition();
					 }else{
						 positionName=lvComment.getFirstVisiblePosition();
					 }
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		// Online, setRefreshing starts the first load; offline, the error panel shows and
		// completeGetData is set true so the search button still responds.
		if(UtilMethod.detect(this)){
			ptrListview.setRefreshing(false);
		}else{
			relayNetworkWrong.setVisibility(View.VISIBLE);
			completeGetData=true;
		}
		etSearch.requestFocus();//获得焦点
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Editing the keyword turns a Cancel button back into Search, but only once the
				// current fetch has been shown.
				if(completeGetData==true){
					tvSearchBtn.setText(getResources().getString(R.string.search));
					tvSearchBtn.setTag(SEARCH);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_my_book_comment_search:
				if(completeGetData==true){
					if(tvSearchBtn.getTag().equals(CANCEL)){//取消
						//取消的时候完成下次搜索前完成一次网络获取
						completeGetData=false;
						relayNoData.setVisibility(View.GONE);
						// type 1 means the last fetch found no network; the panel is hidden so the
						// new refresh can decide again.
						if(type == 1){
							relayNetworkWrong.setVisibility(View.GONE);
						}
						lvComment.setVisibility(View.VISIBLE);
						isSearch=false;
						tvSearchBtn.setText(getResources().getString(R.string.search));
						tvSearchBtn.setTag(SEARCH);
						// Clearing the text fires the watcher, which sees completeGetData already
						// false and leaves the button as set above.
						etSearch.getText().clear();
						// Detaching the adapter before refreshing empties the list while the
						// unfiltered data is fetched from page 1.
						lvComment.setAdapter(null);
						ptrListview.setRefreshing(false);
					}else if(tvSearchBtn.getTag().equals(SEARCH)){//搜索
						isSearch=true;
						searchKey = etSearch.getText().toString().trim();
						// An empty or blank key only shows a toast and makes no request.
						if(!UtilMethod.isNull(searchKey)){
							relayNoData.setVisibility(View.GONE);
							if(type == 1){
								relayNetworkWrong.setVisibility(View.GONE);
							}
							lvComment.setVisibility(View.VISIBLE);
							completeGetData=false;
							tvSearchBtn.setText(getResources().getString(R.string.cancel));
							tvSearchBtn.setTag(CANCEL);
							lvComment.setAdapter(null);
							ptrListview.setRefreshing(false);
						}else{
							CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.please_write_key);
						}
					}
				}else{
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.complete_getdata_first);
				}
			break;
			//按时间排序
		case R.id.tv_my_bookcomment_time:
			// Switching tabs makes no request: newlist is emptied so reshow appends nothing and
			// only redraws the time list from data getData already fetched.
			swichToTime();
			if(UtilMethod.detect(this)){
				relayNetworkWrong.setVisibility(View.GONE);
				lvComment.setVisibility(View.VISIBLE);
				newlist = new ArrayList<BooksCommentResult.BookComment>();
				reshow();
			}else{
				relayNetworkWrong.setVisibility(View.VISIBLE);
				lvComment.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_my_bookcomment_bookname:
			//按书名排序
			swichToName();
			if(UtilMethod.detect(this)){
				relayNetworkWrong.setVisibility(View.GONE);
				lvComment.setVisibility(View.VISIBLE);
				// Same as the time tab, for the name list and newCommentList.
				newCommentList = new ArrayList<BookCommentList.CommentList>();
				reshow();
			}else{
				relayNetworkWrong.setVisibility(View.VISIBLE);
				lvComment.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	/**
	 * 切换到时间
	 */
	private void swichToTime(){
		// The selected tab gets an orange bar and orange text, and the other tab gets a white bar
		// and gray text. The time list has no dividers, while swichToName sets 10-pixel dividers.
		showType = 1;
		tvLeftBar.setBackgroundColor(getResources().getColor(R.color.orange));
		tvRightBar.setBackgroundColor(getResources().getColor(R.color.white));
		
		ivLeftBar.setBackgroundColor(getResources().getColor(R.color.background_gray));
		ivRightBar.setBackgroundResource(R.drawable.register_list_line);
		
		tvLeftTime.setTextColor(getResources().getColor(R.color.orange));
		tvRightName.setTextColor(getResources().getColor(R.color.gray));
		lvComment.setDividerHeight(0);
	}
	
	/**
	 * 切换到书名
	 */
	private void swichToName(){
		// Mirror of swichToTime, with the highlight on the right tab.
		showType = 2;
		tvLeftBar.setBackgroundColor(getResources().getColor(R.color.white));
		tvRightBar.setBackgroundColor(getResources().getColor(R.color.orange));
		
		ivLeftBar.setBackgroundResource(R.drawable.register_list_line);
		ivRightBar.setBackgroundColor(getResources().getColor(R.color.background_gray));
		
		tvLeftTime.setTextColor(getResources().getColor(R.color.gray));
		tvRightName.setTextColor(getResources().getColor(R.color.orange));
		lvComment.setDividerHeight(10);
	}
	@Override
	public boolean onRefresh() {
		// Pull-down refetches from page 1; onRefreshView then renders the result.
		refreshData();
		return false;
	}

	@Override
	public void onRefreshView(boolean message) {
		reshow();
	}

	@Override
	public boolean onLoad() {
		// Pull-up fetches the next page; onLoadView then appends it.
		loadGetData();
		return false;
	}

	@Override
	public void onLoadView(boolean message) {
		loadUpdataView();
	}
	/**
	 * 刷新数据
	 */
	private void refreshData(){
		// Both tabs are reset, so the next reshow replaces the lists instead of appending to them.
		countName = 0;
		countTime = 0;
		pageNoTime = 1;
		pageNoName = 1;
		if(isSearch==false){
			getData("",""); 
		}else if(isSearch==true){
			getData("",searchKey);
		}
	}
	private void loadGetData(){
		if(isSearch==false){
			if(showType==1){
				// A count that is a multiple of the page size means the last page was full, so the
				// next page is requested. For example, 30 rows gives 30%15 == 0, so pageNoTime
				// goes from 2 to 3; 37 rows gives 7, so no request is made and newlist is emptied.
				// Zero rows also counts as full.
				if(countTime%15==0){
					pageNoTime++;
					getData("",""); 
				}else{
					newlist = new ArrayList<BooksCommentResult.BookComment>();
				}
			}else if(showType==2){
				if(countName%5==0){
					pageNoName++;
					getData("",""); 
				}else{
					newCommentList = new ArrayList<BookCommentList.CommentList>();
				}
			}
		}else if(isSearch==true){
			if(showType==1){
				if(countTime%15==0){
					pageNoTime++;
					getData("",searchKey);
				}else{
					newlist = new ArrayList<BooksCommentResult.BookComment>();
				}
			}else if(showType==2){
				if(countName%5==0){
					pageNoName++;
					getData("",searchKey);
				}else{
					newCommentList = new ArrayList<BookCommentList.CommentList>();
				}
			}
		}
	}
	private void loadUpdataView(){
		// The fetched page becomes newlist, and the page number is stepped back if the fetch
		// failed. reshow then appends newlist only when a request was made and returned rows;
		// otherwise the last-page toast shows. For example, at 37 rows 37%15 is 7, so no request
		// was made and the toast shows.
		if(showType==1){
			if (booksCommentResult != null) {
				if (booksCommentResult.getStatus().equals("success")) {
					newlist=(ArrayList<BooksCommentResult.BookComment>) booksCommentResult.getResults();
				}
			}
			// 这一页没有取到（无网络或请求失败）时退回页码，下次上拉仍请求这一页
			if (countTime%15 == 0 && (type != 2 || booksCommentResult == null || !"success".equals(booksCommentResult.getStatus()))) {
				pageNoTime--;
			}if (countTime%15 == 0&&newlist.size()!=0) {
				reshow();
			}else{
				CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.last_page);
			}
		} else if(showType==2){
			// Same steps for the name tab, with 5 as the page size.
			if (bookCommentListResult != null) {
				if("success".equals(bookCommentListResult.getStatus())){
					newCommentList=(ArrayList<BookCommentList.CommentList>) bookCommentListResult.getResults();
				}
			}
			if (countName%5 == 0 && (type != 2 || bookCommentListResult == null || !"success".equals(bookCommentListResult.getStatus()))) {
				pageNoName--;
			}
			if(countName%5==0&&newCommentList.size()!=0){
				reshow();
			}else{
				CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.last_page);
			}
		}
	}
	/**
	 * 数据获取
	 */
	private void getData(String bid,String key) {
		// Both lists are fetched on every call, each with its own page number, so a load in one
		// tab also requests the other tab's current page again.
		if (UtilMethod.detect(this)) {
			type = 2;
			//书评展示列表(根据时间排序)
			booksCommentResult = CustomApp.app.readInterface.getBookComment(userId, bid, key, pageNoTime, pageSize, token);
			//书评列表(根据书名排序)
			bookCommentListResult = CustomApp.app.readInterface.getBookCommentList(userId,key,pageNoName,pageSizeName,token);
		} else {
			// Offline no request is made; the previous responses stay in the fields, and reshow
			// shows the network error panel.
			type = 1;
		}
	}

	/**
	 * 按时间显示
	 */
	private void showListTime() {
		// The adapter is built once; later calls pass it the list, set it again and restore the
		// saved row, because setting the adapter again would leave the list at the top.
		if (timeAdapter == null) {
			timeAdapter = new CommentByTimeAdapter(MyBookCommentActivity.this, android.R.layout.simple_list_item_1, bookCommentList);
			lvComment.setAdapter(timeAdapter);
		} else {
			timeAdapter.notifyInfo(bookCommentList);
			lvComment.setAdapter(timeAdapter);
			lvComment.setSelection(positionTime);
		}

	}
	
	/**
	 * 按书名排序
	 */
	private void showListName() {
		// Same reuse pattern as showListTime, for the name tab.
		if (nameAdapter == null) {
			nameAdapter = new CommentByNameAdapter(MyBookCommentActivity.this, android.R.layout.simple_list_item_1, commentList);
			lvComment.setAdapter(nameAdapter);
		} else {
			nameAdapter.notifyInfo(commentList);
			lvComment.setAdapter(nameAdapter);
			lvComment.setSelection(positionName);
		}

	}
	/**
	 * 显示刷新界面
	 */
	private void reshow() {
		// Marks the fetch as shown, which unlocks the search button.
		completeGetData=true;
		if (type == 2) {
			this.relayNetworkWrong.setVisibility(View.GONE);
			if (showType == 1) {
				if (booksCommentResult != null) {
					if (booksCommentResult.getStatus().equals("success")) {
						// Page 1 replaces the list with the response; later pages append newlist,
						// which loadUpdataView filled or onClick emptied.
						if(pageNoTime==1){
							bookCommentList=(ArrayList<BooksCommentResult.BookComment>) booksCommentResult.getResults();
						}else{
							bookCommentList.addAll(newlist);
						}
						// The count feeds loadGetData's full-page test; zero rows shows the empty
						// panel instead of the list.
						countTime = bookCommentList.size();
						if (countTime != 0) {
							lvComment.setVisibility(View.VISIBLE);
							relayNoData.setVisibility(View.GONE);
							showListTime();
						} else {
							relayNoData.setVisibility(View.VISIBLE);
							lvComment.setVisibility(View.GONE);
						}
					} else {
						relayNoData.setVisibility(View.VISIBLE);
						lvComment.setVisibility(View.GONE);
						CustomApp.app.customToast(Gravity.CENTER, 1000, getResources().getString(R.string.load_fail) + ":" + booksCommentResult.getError());
					}
				} else {
					relayNoData.setVisibility(View.VISIBLE);
					lvComment.setVisibility(View.GONE);
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.load_fail);
				}
				
			} else if (showType == 2) {
				if (bookCommentListResult != null) {
					if("success".equals(bookCommentListResult.getStatus())){
						// Same replace-or-append rule for the name list, keyed on pageNoName.
						if(pageNoName==1){
							commentList=(ArrayList<BookCommentList.CommentList>) bookCommentListResult.getResults();
						}else{
							commentList.addAll(newCommentList);
						}
						countName = commentList.size();
						if (countName != 0) {
							lvComment.setVisibility(View.VISIBLE);
							relayNoData.setVisibility(View.GONE);
							showListName();
						} else {
							relayNoData.setVisibility(View.VISIBLE);
							lvComment.setVisibility(View.GONE);
						}
					}else{
						relayNoData.setVisibility(View.VISIBLE);
						lvComment.setVisibility(View.GONE);
						CustomApp.app.customToast(Gravity.CENTER, 1000, getResources().getString(R.string.load_fail) + ":" + bookCommentListResult.getError());
					}
				}else {
					relayNoData.setVisibility(View.VISIBLE);
					lvComment.setVisibility(View.GONE);
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.load_fail);
				}
			}
		} else if (type == 1) {
			// Offline only the network error panel is shown; the lists and counts are left as they
			// were.
			relayNetworkWrong.setVisibility(View.VISIBLE);
			relayNoData.setVisibility(View.GONE);
			lvComment.setVisibility(View.GONE);
		}
	}
}
