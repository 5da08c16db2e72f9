/*
 * Shows a paged pull-to-refresh list of recommended books. A pull resets to page 1 and fetches.
 * Reaching the bottom fetches the next page only when the shown count is a whole multiple of the
 * page size. Each fetch leaves the response and a type flag in fields, which onRefreshView or
 * onLoadView then read. They either call reshow, which replaces or extends the list and updates
 * the adapter, or they show the empty layout with a failure toast. Tapping a row opens book
 * details unless the entry is flagged as a new recommendation.
 */
package com.pelmevo.yiqidu.MyRecommed;

import android.content.Intent;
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
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WeRead.BookDetailsActivity;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BookRecommendResult;

import java.util.ArrayList;

/**
 * 〈查看推荐的书籍列表〉
 */
public class RecommendBookActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {
	private PullToRefreshListView ptrListview;// 下拉刷新控件
	private ListView listview;// 数据展示listview
	private RecommedByTimeAdapter recommendAdapter;
	private BookRecommendResult bookRecommendResult;
	private RelativeLayout relayNoData;
	private int type;//接口数据状态（0、初始状态，1、网络断开，2、成功。）
	private String userId;// 用户ID
	private String token;// 接口用户验证ID
	private int pageNo = 0;// 请求第几页
	/**
	 * Set from bookRecommendList.size() in reshow; onLoad and onLoadView test it to decide whether
	 * another page may exist.
	 */
	private int count;// 当前已显示的数据总数
	private ImageView ivNetworkWrong;
	private int pageSize = 15;// 每次请求的数据数量
	private ArrayList<BookRecommendResult.BookRecommend> bookRecommendList;
	/**
	 * Holds the latest page from a load-more response; reshow appends it whenever pageNo is above
	 * 1.
	 */
	private ArrayList<BookRecommendResult.BookRecommend> newlist = new ArrayList<BookRecommendResult.BookRecommend>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		setContentXml(R.layout.my_recommend_layout);
		// Same user test as the adapter: the own-recommendations title is used when the local user
		// id matches the login card id.
		if (CustomApp.app.localUserId.equals(CustomApp.app.getLoginMemcard())) {
			setTitleText(getResources().getString(R.string.my_recommend));
		} else
		{
			setTitleText(getResources().getString(R.string.his_recommend));

		}
		initView();

	}


	private void initView() {
		userId = CustomApp.app.localUserId;
		token = CustomApp.app.getLoginToken();
		relayNoData=(RelativeLayout) findViewById(R.id.relay_recommend_no_data);
		ivNetworkWrong = (ImageView) findViewById(R.id.imageview_my_recommend_network_wrong);
		ptrListview = (PullToRefreshListView) findViewById(R.id.listview_my_recommed);
		listview = ptrListview.getRefreshableView();
		ptrListview.setOnRefreshListener(this);
		listview.setAdapter(null);
		//点击书籍按钮查看书籍详情
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				// Position 0 is ignored and every other position is shifted down by one, so
				// tapping row 3 opens bookRecommendList index 2.
				if(position==0)
				{
					return;
				}
				if(bookRecommendList!=null) {
					// Only entries whose is_newrecommend is 0 open the details screen; taps on
					// other entries do nothing.
					if(bookRecommendList.get(position-1).getIs_newrecommend()==0)
					{
						Intent intent = new Intent(RecommendBookActivity.this, BookDetailsActivity.class);
						intent.putExtra("bookId", bookRecommendList.get(position-1).getBid());
						startActivity(intent);
					}

				}
			}
		});
		if (UtilMethod.detect(this)) {
			// With a network, the list is put into its refreshing state on open; without one, only
			// the network-error image stays visible.
			ptrListview.setRefreshing(false);
		} else {
			// 出错后显示网络不可用
			ivNetworkWrong.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			relayNoData.setVisibility(View.GONE);
		}
	}


	@Override
	public boolean onRefresh() {
		// A refresh always restarts at page 1, which makes reshow replace the list rather than
		// append to it.
		pageNo = 1;
		getData();
		return false;
	}

	@Override
	public void onRefreshView(boolean message) {
		if(bookRecommendResult!=null)
		{
			// A non-"success" status hides the list, shows the empty layout and adds the server's
			// error text to the failure toast.
			if(bookRecommendResult.getStatus().equals("success")){
				reshow();
			}else
			{
				// 图书列表数据为空，提示
				listview.setVisibility(View.GONE);
				relayNoData.setVisibility(View.VISIBLE);
				CustomApp.app.customToast(Gravity.CENTER, 1000,getResources().getString(R.string.load_fail)+":"+ bookRecommendResult.getError());
			}
		}else
		{
			// 图书列表数据为空，提示
			listview.setVisibility(View.GONE);
			relayNoData.setVisibility(View.VISIBLE);
			CustomApp.app.customToast(Gravity.CENTER, 1000,R.string.load_fail);
		}

	}

	@Override
	public boolean onLoad() {
		// 当列表最后显示到最底端时获取下一页数据
		if (count % pageSize == 0) {

			// The next page is requested only when count is a multiple of pageSize. With 15, a
			// count of 30 requests page 3, while 37 means the last page was short and nothing is
			// fetched. A count of 0 also passes.
			pageNo++;
			getData();
		}
		return false;
	}

	@Override
	public void onLoadView(boolean message) {
		//加载更多
		if(bookRecommendResult!=null)
		{
			// count still holds the size before this page, because only reshow updates it. An
			// empty page rolls pageNo back, so the next pull-up asks for the same page again.
			if(bookRecommendResult.getStatus().equals("success")){
				//获取集合
				newlist = ((ArrayList<BookRecommendResult.BookRecommend>) bookRecommendResult.getResults());
				//判断是否加载下一页
				if (count % pageSize == 0 && newlist.size() != 0) {
					// 添加进数据
					reshow();
				} else {
					// 没有更多数据时页数减一，恢复上拉加载前的页码
					pageNo--;
					//弹出提示框
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.last_page);
				}
			}else
			{
				// 图书列表数据为空，提示
				listview.setVisibility(View.GONE);
				relayNoData.setVisibility(View.VISIBLE);
				CustomApp.app.customToast(Gravity.CENTER, 1000,getResources().getString(R.string.load_fail)+":"+ bookRecommendResult.getError());
			}
		}else
		{
			// 图书列表数据为空，提示
			listview.setVisibility(View.GONE);
			relayNoData.setVisibility(View.VISIBLE);
			CustomApp.app.customToast(Gravity.CENTER, 1000,R.string.load_fail);
		}


	}
	//http请求
	private void getData() {
		// Leaves type at 2 when a network was detected and the request was made, and at 1
		// otherwise. With no network, bookRecommendResult keeps its previous response, which the
		// view callbacks then read.
		if (UtilMethod.detect(this)) {
			type = 2;
			bookRecommendResult = CustomApp.app.readInterface
					.getRecommendBooks(userId, pageNo,
							pageSize, token);
		} else {
			type = 1;
		}
	}
	//数据展示
	private void reshow() {
		// type 1 shows only the network-error image; any value other than 1 or 2 changes nothing.
		if (type == 2) {
			//隐藏空数据提示与网络错误图片
			ivNetworkWrong.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			relayNoData.setVisibility(View.GONE);
			// Page 1 adopts the response list as the backing list. Later pages append newlist,
			// which onLoadView took from the same response.
			if (pageNo == 1) {
				bookRecommendList = ((ArrayList<BookRecommendResult.BookRecommend>) bookRecommendResult
						.getResults());
			} else {
				bookRecommendList.addAll(newlist);
			}
			count = bookRecommendList.size();
			// The adapter is created once; afterwards the same list reference is handed over
			// through notifyInfo and redrawn.
			if (recommendAdapter == null) {
				recommendAdapter = new RecommedByTimeAdapter(
						RecommendBookActivity.this,
						android.R.layout.simple_list_item_1, bookRecommendList);
				listview.setAdapter(recommendAdapter);
			} else {
				// 将服务器提供的列表数据赋值于原始数据列表；
				recommendAdapter.notifyInfo(bookRecommendList);
				recommendAdapter.notifyDataSetChanged();
			}
		} else if (type == 1) {
			// 出错后显示网络不可用
			ivNetworkWrong.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			relayNoData.setVisibility(View.GONE);
		}
	}


}
