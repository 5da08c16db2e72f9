/*
 * Shows a pull-to-refresh list of books from a paged request and opens a book's details on tap.
 * Each action runs in two steps sharing the bookResult field: onRefresh or onLoad makes the
 * request and stores the result, then onRefreshView or onLoadView reads that field to update the
 * list, so each view step must follow its own fetch step. page counts the last page fetched: it
 * starts at 0, a good refresh sets it to 1, and each load moves it forward. Server errors and
 * empty pages are reported through a Handler with message codes 2 and 273; datanet records a
 * failed request as -2 and no network as -1.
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

import java.util.ArrayList;
import java.util.List;

public class WeAreReadingActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener{
	private ListView lv;
	private PullToRefreshListView ptrListview;
	private BookAdapter adapter;//数据适配器
	private List<BooksResult.Book> booklist;//列表
	private BooksResult bookResult;//网络请求结果
    /**
     * page starts at 0 by default, so a load before any good refresh asks for page 1.
     */
    int pagesize=10,page;
	private Datanet datanet;//数据
	private Handler handler;

	private LinearLayout contenterrorlinear;
	private ImageView img_neterror;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
setContentXml(R.layout.activity_we_are_reading);
setTitleText(getResources().getString(R.string.wearereading));
setLeftTopBackground(R.drawable.nav_back_arrow_pressed);
booklist=new ArrayList<BooksResult.Book>();
init();
	}
	/**初始化*/
	public void init(){
		contenterrorlinear=(LinearLayout) this.findViewById(R.id.reading_listview_nullcontent_ll);
		img_neterror=(ImageView) this.findViewById(R.id.reading_listview_errnetwork);
		ptrListview=(PullToRefreshListView) this.findViewById(R.id.war_list);
		lv=ptrListview.getRefreshableView(); //从ptrl中拿出lv
		datanet=new Datanet();
		ptrListview.setOnRefreshListener(this);
		lv.setAdapter(null);
		// With no network at start, the list and the click and message handlers are never set up;
		// only the network-error image is shown.
		if (UtilMethod.detect(this)) {
			// Puts the list into its refreshing state without scrolling the header into view.
			ptrListview.setRefreshing(false);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// 列表头占一位，位置减一
					BooksResult.Book bs = (BooksResult.Book) adapter.getItem(position-1);
					
					if(bs!=null){
						Intent intent = new Intent(WeAreReadingActivity.this,BookDetailsActivity.class);
						intent.putExtra("bookId", bs.getBid());
						startActivity(intent);
					}
						
						
				}
			});
			handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Code 2 shows the error text from the last result; code 273 shows the
					// last-page message.
					if (msg.what ==2) {
						CustomApp.app.customToast(Gravity.CENTER, 1000, bookResult.getError());
					}else if(msg.what == 273){
						CustomApp.app.customToast(Gravity.CENTER, 1000,R.string.last_page);
					}
				}
			};
		}else{
			contenterrorlinear.setVisibility(View.GONE);
			ptrListview.setVisibility(View.GONE);
			img_neterror.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public boolean onRefresh() {
		if(UtilMethod.detect(this)){
			// 取到书时才换掉已显示的列表、回到第一页
			bookResult=CustomApp.app.readInterface.getBooksList(CustomApp.app.getLoginMemcard(), "z", "desc", "", 1, pagesize, CustomApp.app.getLoginToken());
			if (bookResult!=null) {
				if(bookResult.getStatus()!=null && bookResult.getStatus().equals("success")){
					if(bookResult.getResults().size()<=0){
						Message msg = handler.obtainMessage();
						msg.what=273;
						handler.sendMessage(msg);
					}else{
						// page goes back to 1 only when rows came back; an empty or failed refresh
						// keeps the old page number.
						page=1;
					}
				}else{
					Message msg = handler.obtainMessage();
					msg.what=2;
					handler.sendMessage(msg);
				}
			}else{
				// A null result means the request itself failed; -2 makes onRefreshView show the
				// empty-content layout.
				datanet.setData(-2);
			}
		}else{
			datanet.setData(-1);
		}
		return false;
	}
	
	@Override
	public void onRefreshView(boolean message) {
		if (bookResult!=null && "success".equals(bookResult.getStatus()) && bookResult.getResults().size()>0) {
			// booklist becomes the result's own list object, so later pages are appended to that
			// object.
			booklist=bookResult.getResults();
			if(adapter == null){
				adapter = new BookAdapter(booklist,this,1);
				lv.setAdapter(adapter);
			}else{
				adapter.setdata(booklist);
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
			// The next page is requested by moving page forward first, e.g. page 1 asks for page
			// 2.
			page++;
			bookResult=CustomApp.app.readInterface.getBooksList(CustomApp.app.getLoginMemcard(), "z", "desc", "", page, pagesize, CustomApp.app.getLoginToken());
			if (bookResult == null || !"success".equals(bookResult.getStatus())) {
				// A null or failed result moves page back, so a failed request for page 2 leaves
				// page at 1. A successful empty page is not rolled back, so the next load asks for
				// the page after it.
				page--;//失败时下次仍取这一页
			}
			if (bookResult!=null) {
				if(bookResult.getStatus()!=null && bookResult.getStatus().equals("success")){
					if(bookResult.getResults().size()>0){//拉取一页成功
						Log.d("booklist",booklist.size() + "");
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 273;
						handler.sendMessage(msg);
					}
				}else{
					Message msg = handler.obtainMessage();
					msg.what=2;
					handler.sendMessage(msg);
				}
			}
		} else {
			// A null result makes onLoadView show the no-network message.
			bookResult=null;
		}
		return false;
	}
	@Override
	public void onLoadView(boolean message) {
		// A result that is not "success" adds nothing here; the error message was already sent
		// from onLoad.
		if (bookResult != null) {
			Log.d("booklist",booklist.size() + "");
			if ("success".equals(bookResult.getStatus()) && bookResult.getResults().size() > 0) {
				booklist.addAll(bookResult.getResults());
				if (adapter == null) {//首次刷新没有取到数据时还没有适配器
					adapter = new BookAdapter(booklist, this, 1);
					lv.setAdapter(adapter);
				}
				// The adapter gets the whole grown list, not only the new page.
				adapter.setdata(booklist);
			}
		} else {
			CustomApp.app.customToast(Gravity.CENTER, 1000,R.string.network_is_not_useful);
		}

	
	}
	
	
	
}
