/*
 * Each choice has a layout and a button wired to the same action, and every click closes the
 * panel. MyCenterActivity.handler must already exist when this opens, because the choice is posted
 * to it.
 */
package com.pelmevo.yiqidu.MyCenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.pelmevo.yiqidu.R;

/**
 * Dialog-style activity for the head photo: album or camera. The choice goes to
 * MyCenterActivity.handler as what 1 (相册) or what 2 (拍照), which starts the picker there.
 */
public class MyCenterDialog extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mycenter_hand_dialog);

		Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		p.width = d.getWidth(); // 宽度与屏幕相同, 显示在底部
		p.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(p);

		// Both the row and its button listen, so a tap anywhere on the choice counts.
		findViewById(R.id.mycenter_dialog_album_ll).setOnClickListener(this);
		findViewById(R.id.mycenter_dialog_album_bt).setOnClickListener(this);
		findViewById(R.id.mycenter_dialog_camera_ll).setOnClickListener(this);
		findViewById(R.id.mycenter_dialog_camera_bt).setOnClickListener(this);
		findViewById(R.id.mycenter_dialog_cancel_ll).setOnClickListener(this);
		findViewById(R.id.mycenter_dialog_cancel_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycenter_dialog_album_ll:
		case R.id.mycenter_dialog_album_bt:
			MyCenterActivity.handler.sendEmptyMessage(1);// 从相册选择
			break;
		case R.id.mycenter_dialog_camera_ll:
		case R.id.mycenter_dialog_camera_bt:
			MyCenterActivity.handler.sendEmptyMessage(2);// 拍照
			break;
		default:
			break;
		}
		// Runs for every click, including cancel, which falls to default and sends nothing.
		finish();
	}
}
