/*
 * Shows the category list, each category with its first books, in a pull-to-refresh list backed by
 * ClassFicationListAdapter. onRefresh fetches page 1, ten categories, and keeps the response in
 * cateListRes. onRefreshView reads that field to replace the list or show the empty layout, while
 * onLoad and onLoadView fetch the next page and append it. The fragment also reads and writes the
 * host activity's search box and button, so it must be attached to an activity whose layout
 * contains them.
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
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.CategoryListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读界面中的分类页面
 * 
 * 
 */
public class ClassificationFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener {

	private PullToRefreshListView freshViewClassFragment;
	private ListView listViewClassFragment;
	private ClassFicationListAdapter clasFicationAda;
	private List<CategoryListResult.Category> mlist;
	private CategoryListResult cateListRes;
	private LinearLayout no_layout, have_layout, img_no;
	private TextView tv_search, ed_search;
	/**
	 * Stays true until the first onRefreshView runs. onResume refetches only after that, so it
	 * does not add a second fetch on top of the one started from init.
	 */
	private boolean isFresh = true;
	/**
	 * Cleared when a load returns an empty page, which stops further page requests until a
	 * successful refresh.
	 */
	private boolean isDate = true;
	private int pageNum = 1;
	// 判断用户是否登录
	private int flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.class_fragmet, null);
		freshViewClassFragment = (PullToRefreshListView) view
				.findViewById(R.id.refresh_view_class_fragment);
		listViewClassFragment = freshViewClassFragment.getRefreshableView();
		no_layout = (LinearLayout) view
				.findViewById(R.id.no_date_layout_class_fragment);
		have_layout = (LinearLayout) view
				.findViewById(R.id.have_date_layout_class_fragment);
		img_no = (LinearLayout) view
				.findViewById(R.id.img_class_fragment_errnetwork);

		init();

		return view;

	}

	/**
	 * 初始化控件
	 */
	public void init() {

		freshViewClassFragment.setOnRefreshListener(this);
		// These views belong to the activity's layout, not this fragment's; getActivity is usable
		// here because init runs from onCreateView, after the fragment is attached.
		tv_search = (TextView) getActivity().findViewById(
				R.id.textView_search_book_class);
		ed_search = (TextView) getActivity().findViewById(
				R.id.editText_search_book_class);
		// The adapter keeps this same list, so later clear and addAll calls followed by
		// notifyDataSetChanged update the rows.
		mlist = new ArrayList<CategoryListResult.Category>();
		clasFicationAda = new ClassFicationListAdapter(getActivity(), mlist);
		listViewClassFragment.setAdapter(clasFicationAda);
		if (UtilMethod.detect(getActivity().getApplicationContext())) {
			freshViewClassFragment.setRefreshing(false);
		} else {
			img_no.setVisibility(View.VISIBLE);// 网络加载错误
			have_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// When the shared refresh flag is set after a completed load, the search controls are
		// synced to CustomApp.app.searchStr, and the list is cleared and fetched again.
		if (CustomApp.app.isBolFresh) {
			if (isFresh == false) {

				ed_search.setText(CustomApp.app.searchStr);
				if (!CustomApp.app.searchStr.equals(""))
					tv_search.setText(R.string.cancel);
				else
					tv_search.setText(R.string.search);

				mlist.clear();
				clasFicationAda.notifyDataSetChanged();
				freshViewClassFragment.setRefreshing(false);

			}
		}
	}

	@Override
	public boolean onRefresh() {
		boolean bol = false;
		// flag is set only here and is reused by onLoad, so paging sends the login details read at
		// the last refresh.
		flag = ReadMainActivity.initRegistUser();
		if (flag == 1) {
			cateListRes = CustomApp.app.readInterface.getCategoryList(
					CustomApp.app.getLoginMemcard(), 1, 10,
					CustomApp.app.getLoginToken(), "3");
		} else {
			cateListRes = CustomApp.app.readInterface.getCategoryList("", 1, 10,
					"", "3");
		}

		if (cateListRes != null) {
			bol = true;
		}
		return bol;
	}

	@Override
	public void onRefreshView(boolean message) {
		isFresh = false;
		// Only a success status updates the list and resets paging. An error status shows the
		// empty layout plus the server's message, and a null response or any other status shows
		// the empty layout alone.
		if (cateListRes != null && cateListRes.getStatus().equals("success")) {
			if (cateListRes.getResults().size() == 0) {
				no_layout.setVisibility(View.VISIBLE);
				have_layout.setVisibility(View.GONE);
			} else {
				have_layout.setVisibility(View.VISIBLE);
				no_layout.setVisibility(View.GONE);
				mlist.clear();
				mlist.addAll(cateListRes.getResults());
				clasFicationAda.notifyDataSetChanged();
			}
			pageNum = 1;
			isDate = true;
		} else if (cateListRes != null && cateListRes.getStatus().equals("error")) {
			no_layout.setVisibility(View.VISIBLE);
			have_layout.setVisibility(View.GONE);
			CustomApp.app.customToast(Gravity.CENTER, 1000,
					cateListRes.getError());
		} else {
			no_layout.setVisibility(View.VISIBLE);
			have_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onLoad() {
		boolean bol = false;
		// pageNum is pre-incremented, so after a refresh the first load asks for page 2.
		if (isDate) {
			if (flag == 1) {
				cateListRes = CustomApp.app.readInterface.getCategoryList(
						CustomApp.app.getLoginMemcard(), ++pageNum, 10,
						CustomApp.app.getLoginToken(), "3");
			} else {
				cateListRes = CustomApp.app.readInterface.getCategoryList("",
						++pageNum, 10, "", "3");
			}
		}

		if (cateListRes != null) {
			bol = true;
		}
		return bol;
	}

	@Override
	public void onLoadView(boolean message) {
		// An empty page marks the end of the data and shows the last-page toast; otherwise the
		// categories are appended to those already shown.
		if (cateListRes != null) {
			if (cateListRes.getResults().size() == 0) {
				isDate = false;
				CustomApp.app.customToast(Gravity.CENTER,
						1000, R.string.last_page);
			} else {
				mlist.addAll(cateListRes.getResults());
				clasFicationAda.notifyDataSetChanged();
			}
		}
	}
}
