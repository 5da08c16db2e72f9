/*
 * Shows book search results for the key held in CustomApp.app.searchStr, in a pull-to-refresh list
 * that three tabs can reorder and that loads more pages on demand. onRefresh fetches page 1, ten
 * books, with the current orderCode and stores the response in bookRes. onRefreshView reads that
 * field to replace the list or show the empty layout, while onLoad and onLoadView fetch the next
 * page and append it. The login state from ReadMainActivity.initRegistUser decides whether the
 * member card and token are sent. The three tab handlers share orderCode, and each clears the list
 * and restarts a refresh when the order changes.
 */
package com.pelmevo.yiqidu.Classification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WeRead.ClassificationSearchAdapter;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.BooksResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面 menu菜单中的搜索的所有结果
 * 
 * 
 */
public class ClassSearchFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener {

	private PullToRefreshListView ptrListview;
	private ListView listView;

	/**
	 * Read once in onCreateView, so a new key needs a new instance of this fragment, which
	 * ClassificationActivity creates when it swaps fragments.
	 */
	private String strKey;		// 接收搜索的关键字

	/**
	 * Cleared once a load returns an empty page, which stops onLoad from requesting more pages
	 * until a successful refresh sets it again.
	 */
	private boolean isDate = true;
	/**
	 * Last page requested. Refresh always asks for page 1 and resets this to 1 on success, and
	 * onLoad pre-increments it, so after a refresh two loads ask for pages 2 and 3.
	 */
	private int pageNum = 1;

	private List<BooksResult.Book> myList;
	private BooksResult bookRes;
	private ClassificationSearchAdapter adapter;

	/**
	 * Sort code sent with every request. It starts as x, the code the first tab sets, and only the
	 * tab handlers change it.
	 */
	private String orderCode = "x";

	private LinearLayout no_date_layout, have_date_layout, img_no;
	private TextView ed_search;

	// 判断用户是否登录
	private int flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.classsearchfragment_layout, null);

		no_date_layout = (LinearLayout) view
				.findViewById(R.id.no_date_layout_class_search_fragment);
		have_date_layout = (LinearLayout) view
				.findViewById(R.id.have_date_layout_class_search_fragment);
		img_no = (LinearLayout) view
				.findViewById(R.id.img_search_class_fragment_errnetwork);

		final TextView correlation = (TextView) view
				.findViewById(R.id.text_view_correlation);
		final TextView praise = (TextView) view
				.findViewById(R.id.text_view_praise);
		final TextView price = (TextView) view
				.findViewById(R.id.text_view_price);

		correlation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Taps are ignored while a refresh is running, so the highlight and orderCode
				// change only between fetches. Tapping the tab that is already selected only
				// restyles it and does not refetch.
				if (ptrListview.isRefreshing() == false) {

					correlation
							.setBackgroundResource(R.drawable.search_left_pressed);
					correlation.setTextColor(getResources().getColor(
							R.color.white));
					praise.setBackgroundResource(R.drawable.search_mid);
					praise.setTextColor(getResources().getColor(R.color.brown));
					price.setBackgroundResource(R.drawable.search_right);
					price.setTextColor(getResources().getColor(R.color.brown));

					if (!orderCode.equals("x")) {
						orderCode = "x";
						myList.clear();
						adapter.notifyDataSetChanged();
						// 重新获取数据
						ptrListview.setRefreshing(false);
					}
				}
			}
		});
		praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ptrListview.isRefreshing() == false) {

					correlation
							.setBackgroundResource(R.drawable.search_left);
					correlation.setTextColor(getResources().getColor(
							R.color.brown));
					praise.setBackgroundResource(R.drawable.search_mid_pressed);
					praise.setTextColor(getResources().getColor(R.color.white));
					price.setBackgroundResource(R.drawable.search_right);
					price.setTextColor(getResources().getColor(R.color.brown));

					if (!orderCode.equals("h")) {
						orderCode = "h";
						myList.clear();
						adapter.notifyDataSetChanged();
						// 重新获取数据
						ptrListview.setRefreshing(false);
					}
				}
			}
		});
		price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ptrListview.isRefreshing() == false) {

					correlation
							.setBackgroundResource(R.drawable.search_left);
					correlation.setTextColor(getResources().getColor(
							R.color.brown));
					praise.setBackgroundResource(R.drawable.search_mid);
					praise.setTextColor(getResources().getColor(R.color.brown));
					price.setBackgroundResource(R.drawable.search_right_pressed);
					price.setTextColor(getResources().getColor(R.color.white));

					if (!orderCode.equals("j")) {
						orderCode = "j";
						myList.clear();
						adapter.notifyDataSetChanged();
						// 重新获取数据
						ptrListview.setRefreshing(false);
					}
				}
			}
		});

		// The key comes from the shared app field, not from the search box; the box is only filled
		// from this field below, for display.
		strKey = CustomApp.app.searchStr;

		ptrListview = (PullToRefreshListView) view
				.findViewById(R.id.refresh_view_class_search);
		listView = ptrListview.getRefreshableView();
		ptrListview.setOnRefreshListener(this);
		myList = new ArrayList<BooksResult.Book>();
		adapter = new ClassificationSearchAdapter(myList, getActivity());
		listView.setAdapter(adapter);

		// This view belongs to the host activity's layout, so this fragment needs an activity that
		// contains it.
		ed_search = (TextView) getActivity().findViewById(
				R.id.editText_search_book_class);

		ed_search.setText(CustomApp.app.searchStr);

		// With a connection the first refresh starts at once; without one, the network error
		// layout replaces the result area and nothing is fetched.
		if (UtilMethod.detect(getActivity().getApplicationContext())) {
			ptrListview.setRefreshing();
		} else {
			img_no.setVisibility(View.VISIBLE);// 网络加载错误
			have_date_layout.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public boolean onRefresh() {
		boolean bol = false;
		// flag is set only here, so onLoad uses the login state read at the most recent refresh.
		// Before any refresh it is 0, and the anonymous branch is taken.
		flag = ReadMainActivity.initRegistUser();
		if (flag == 1) {
			bookRes = CustomApp.app.readInterface.getBooksList(
					CustomApp.app.getLoginMemcard(), orderCode, "", strKey, 1,
					10, CustomApp.app.getLoginToken());
		} else {
			bookRes = CustomApp.app.readInterface.getBooksList("", orderCode,
					"", strKey, 1, 10, "");

		}

		if (bookRes != null) {
			bol = true;
		}
		return bol;
	}

	@Override
	public void onRefreshView(boolean message) {
		// Success with results replaces the whole list. Success with no results, an error status,
		// or a null response shows the empty layout, and only the error status also shows the
		// server's message. The page counter and isDate reset only on success.
		if (bookRes != null && bookRes.getStatus().equals("success")) {
			if (bookRes.getResults().size() != 0) {
				no_date_layout.setVisibility(View.GONE);
				have_date_layout.setVisibility(View.VISIBLE);
				myList.clear();
				myList.addAll(bookRes.getResults());
				adapter.notifyDataSetChanged();
			} else {
				no_date_layout.setVisibility(View.VISIBLE);
				have_date_layout.setVisibility(View.GONE);
			}
			pageNum = 1;
			isDate = true;
		} else if (bookRes != null && bookRes.getStatus().equals("error")) {

			no_date_layout.setVisibility(View.VISIBLE);
			have_date_layout.setVisibility(View.GONE);
			CustomApp.app.customToast(Gravity.CENTER, 1000,
					bookRes.getError());

		} else {
			no_date_layout.setVisibility(View.VISIBLE);
			have_date_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onLoad() {
		boolean bol = false;
		// The page number is incremented before the request, so it already names the page being
		// fetched.
		if (isDate) {
			if (flag == 1) {
				bookRes = CustomApp.app.readInterface.getBooksList(CustomApp.app.getLoginMemcard(), orderCode,
						"", strKey, ++pageNum, 10, CustomApp.app.getLoginToken());

			} else
				bookRes = CustomApp.app.readInterface.getBooksList("",
						orderCode, "", strKey, ++pageNum, 10, "");

		}
		if (bookRes == null) {
			bol = true;

		}
		return bol;
	}

	@Override
	public void onLoadView(boolean message) {
		// An empty page marks the end and shows the last-page toast; otherwise the new books are
		// appended after those already listed.
		if (bookRes != null) {
			if (bookRes.getResults().size() == 0) {
				isDate = false;
				CustomApp.app.customToast(Gravity.CENTER,
						1000, R.string.last_page);
			} else {
				myList.addAll(bookRes.getResults());
				adapter.notifyDataSetChanged();
			}

		}
	}

}
