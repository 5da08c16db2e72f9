/*
 * Shows a fixed list of description strings from a string array, with the title and exit routes
 * chosen by the "msg" int extra. With msg 1 the title is equity_description_title, the two buttons
 * are hidden and Back just closes the screen. With msg 0 or no extra the title is
 * complete_information, and both the consider button and Back go to ReadMainActivity, while the
 * other button opens JiaVActivity. Each button and the Back key finish this activity.
 */
package com.pelmevo.yiqidu.Register;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.FrameGroup.ReadMainActivity;
import com.pelmevo.yiqidu.JiaV.JiaVActivity;
import com.pelmevo.yiqidu.R;

import java.util.ArrayList;

public class EquityDesActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout lilayBtns;//两个按钮父级布局
	private ArrayList<String> strList;
	private ListView listView;
	private MyAdapter myAdapter;
	private Button btnConsider;
	private Button btnNow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentXml(R.layout.equity_description_layout);
		// Any other msg value leaves the title unset while still showing the buttons and routing
		// Back to the main page.
		if (getIntent().getIntExtra("msg", 0) == 0) {
			setTitleText(getResources().getString(R.string.complete_information));
		} else if (getIntent().getIntExtra("msg", 0) == 1) {
			setTitleText(getResources().getString(R.string.equity_description_title));

		}
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		initView();
	}

	private void initView() {
		lilayBtns = (LinearLayout) findViewById(R.id.lilay_equity_descrip_btns);
		strList = new ArrayList<String>();
		String[] strs = getResources().getStringArray(R.array.description_list);
		for (int i = 0; i < strs.length; i++) {
			strList.add(strs[i]);
		}

		listView = (ListView) findViewById(R.id.listview_equity_description_list);
		myAdapter = new MyAdapter(EquityDesActivity.this, strList);
		listView.setAdapter(myAdapter);
		btnConsider = (Button) findViewById(R.id.btn_equity_consider);
		btnNow = (Button) findViewById(R.id.btn_equity_now);
		btnConsider.setOnClickListener(this);
		btnNow.setOnClickListener(this);
		// lilayBtns 父级布局根据跳转页面隐藏按钮
		if (getIntent().getIntExtra("msg", 0) == 1) {
			lilayBtns.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_equity_consider:// 暂时不开通，跳转到阅读主页
			Intent intent1 = new Intent(EquityDesActivity.this,
					ReadMainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing ReadMainActivity in
			// the task rather than stacking another one on top.
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			EquityDesActivity.this.finish();
			break;
		case R.id.btn_equity_now:
			Intent intent = new Intent(EquityDesActivity.this,
					JiaVActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("switch_jiav", 0);
			startActivity(intent);
			EquityDesActivity.this.finish();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default handling never runs for it; every
		// other key goes to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (getIntent().getIntExtra("msg", 0) == 1) {
				this.finish();
			} else {
				// 返回到主界面阅读
				Intent intent1 = new Intent(EquityDesActivity.this,
						ReadMainActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
				EquityDesActivity.this.finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
