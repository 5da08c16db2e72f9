/*
 * Shows the points-rules screen in the BaseActivity frame, with the title, a top-left back button
 * and the layout set through BaseActivity helpers.
 */
package com.pelmevo.yiqidu.Toview;

import android.os.Bundle;

import com.pelmevo.yiqidu.BaseActivity;
import com.pelmevo.yiqidu.R;

public class ToviewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleText("查看积分规则");
		setLeftTopVisibility();
		setLeftTopBackground(R.drawable.nav_back_btn_selector);
		setContentXml(R.layout.toview);
	}
}
