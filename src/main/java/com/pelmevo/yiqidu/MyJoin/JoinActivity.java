/*
 * Shows the logged-in member's participation, fetched in one call, as three sections held in
 * order: comments, error corrections and recommendations, all bound to one MyJoinAdapter. Each
 * refresh builds a new myJoinList in onRefresh and fetches. onRefreshView then runs reshow, which
 * fills the three slots from the result or with empty lists. With no member logged in, initView
 * opens login and onRestart handles the return. The static flags myjoinSwichType and hasDeleteSth
 * are shared with FindErrorActivity and make onRestart reload.
 */
package com.pelmevo.yiqidu.MyJoin;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.Login.LoginActivity;
import com.pelmevo.yiqidu.R;
import com.pelmevo.yiqidu.Util.UtilMethod;
import com.pelmevo.yiqidu.WebReadingInterfaceEntity.MyParticipateResult;
import com.library.libthirdshare.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class JoinActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {
	private PullToRefreshListView ptrListview;
	private ListView listview;
	private MyJoinAdapter myAdapter;
	private MyParticipateResult myParticipateResult;
	private List<List> myJoinList;
	private String token;
	private RelativeLayout relayNetworkWrong;
	private int type;
	/**
	 * Static flags shared across activities. When either is 1 on restart, the list is rebuilt and
	 * both are set back to 0.
	 */
	public static int myjoinSwichType = 0;
	public static int hasDeleteSth = 0;

	/**
	 * Set when initView opened login, so that the next onRestart handles the return from it once.
	 */
	private boolean swichFromLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentXml(R.layout.myjoin_layout);
		// An empty localUserId is treated as the member's own page.
		if (CustomApp.app.localUserId.equals(CustomApp.app.getLoginMemcard()) || "".equals(CustomApp.app.localUserId)) {
			setTitleText(getResources().getString(R.string.myjoin));
		} else {
			setTitleText(getResources().getString(R.string.hisjoin));
		}
		initView();
	}

	private void initView() {
		ptrListview = (PullToRefreshListView) findViewById(R.id.listview_myjion);
		listview = ptrListview.getRefreshableView();
		ptrListview.setOnRefreshListener(this);
		listview.setAdapter(myAdapter);
		relayNetworkWrong = (RelativeLayout) findViewById(R.id.relay_my_join_network_wrong);

		if (UtilMethod.detect(this)) {
			relayNetworkWrong.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// A non-empty member card means someone is logged in, so the list refreshes. Otherwise
			// the login screen is opened.
			if (!UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
				ptrListview.setRefreshing(false);
				myParticipateResult = new MyParticipateResult();
			} else {
				LoginActivity.to_home = true;
				swichFromLogin = true;
				CustomApp.app.jumpToLogin(JoinActivity.this);
			}
		} else {
			relayNetworkWrong.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (1 == myjoinSwichType || hasDeleteSth == 1) {
			myAdapter = null;
			hasDeleteSth = 0;
			listview.setAdapter(null);
			ptrListview.setRefreshing(false);
			myjoinSwichType = 0;
		} else {
			if (swichFromLogin) {
				if (!UtilMethod.isNull(CustomApp.app.getLoginMemcard())) {
					// After a login, an empty localUserId is taken as the member's own page and
					// set to the member card before reloading.
					if (CustomApp.app.localUserId.equals(CustomApp.app.getLoginMemcard()) || "".equals(CustomApp.app.localUserId)) {
						CustomApp.app.localUserId = CustomApp.app.getLoginMemcard();
						setTitleText(getResources().getString(R.string.myjoin));
					} else {
						setTitleText(getResources().getString(R.string.hisjoin));
					}

					listview.setAdapter(null);
					ptrListview.setRefreshing(false);
				} else {
					// Still not logged in: three empty sections are shown and nothing is fetched.
					myJoinList = new ArrayList<List>();
					addNewData();
				}
				swichFromLogin = false;
			}
		}
	}

	@Override
	public boolean onRefresh() {
		// A new list for each refresh keeps reshow from appending to the three sections already
		// shown.
		myJoinList = new ArrayList<List>();
		// With an empty member card nothing is fetched and type keeps its old value; reshow then
		// shows empty sections.
		if (!"".equals(CustomApp.app.getLoginMemcard())) {
			if (Utils.detect(this)) {
				type = 1;
				// The fetch runs only when ReadMainActivity.initRegistUser() returns 1. Otherwise
				// myParticipateResult keeps its earlier value.
				if (1 == ReadMainActivity.initRegistUser()) {
					token = CustomApp.app.getLoginToken();
					myParticipateResult = CustomApp.app.readInterface.getMyParticipateInfo(CustomApp.app.localUserId, token);
				}
			} else {
				type = 2;
			}
		}
		return true;
	}

	@Override
	public void onRefreshView(boolean message) {
		reshow();
	}

	/**
	 * No paging here, because the whole participation set comes from one refresh.
	 */
	@Override
	public boolean onLoad() {
		return false;
	}

	@Override
	public void onLoadView(boolean message) {

	}

	private void reshow() {
		if ("".equals(CustomApp.app.getLoginMemcard())) {
			addNewData();
		} else {
			if (type == 1) {
				relayNetworkWrong.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				
				if (myParticipateResult != null) {
					if ("success".equals(myParticipateResult.getStatus())) {
						myJoinList.add(myParticipateResult.getResults().getComment_list());
						myJoinList.add(myParticipateResult.getResults().getErrcorrection_list());
						myJoinList.add(myParticipateResult.getResults().getRecommend_list());
						setDatas();
					} else {
						addNewData();
						if (!UtilMethod.isNull(myParticipateResult.getError())) {
							CustomApp.app.customToast(Gravity.CENTER, 1000, myParticipateResult.getError());
						}
					}
				} else {
					addNewData();
					CustomApp.app.customToast(Gravity.CENTER, 1000, R.string.load_fail);
				}
			} else if (type == 2) {
				relayNetworkWrong.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		}

	}

	private void addNewData() {
		// Three empty sections keep the same shape as a successful load, so the adapter still gets
		// all three slots.
		myJoinList.add(new ArrayList());
		myJoinList.add(new ArrayList());
		myJoinList.add(new ArrayList());
		setDatas();
	}

	private void setDatas() {
		// The adapter is built once; onRestart sets it to null to force a new one on the next
		// load.
		if (myAdapter == null) {
			myAdapter = new MyJoinAdapter(this, android.R.layout.simple_list_item_1, myJoinList);
			listview.setAdapter(myAdapter);
		} else {
			myAdapter.notifyInfo(myJoinList);
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is passed to the enclosing activity, so this screen must be embedded in one.
			// getParent() returns null when it is not.
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

}
