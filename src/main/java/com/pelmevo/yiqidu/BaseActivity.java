/*
 * Base screen with a title bar and a content area. onCreate sets the fixed frame, so subclasses
 * put their own layout into the content area with setContentXml. Calling setContentView instead
 * would replace the bar. The setters for the corner buttons also make those buttons visible.
 */
package com.pelmevo.yiqidu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * 带标题栏的基类：左右按钮默认隐藏，设置文字或背景后显示；左按钮默认关闭页面
 */
public class BaseActivity extends FragmentActivity implements ISimpleDialogListener {
	private TextView leftTv, titleTv, rightTv;
	private ViewGroup contentRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_layout);
		leftTv = (TextView) findViewById(R.id.base_top_left_tv);
		titleTv = (TextView) findViewById(R.id.base_title_tv);
		rightTv = (TextView) findViewById(R.id.base_top_right_tv);
		contentRl = (ViewGroup) findViewById(R.id.base_content_rl);
		// Default left action; setLeftTopClickListener replaces it.
		leftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setContentXml(int layoutId) {
		// Clearing first makes a second call swap the content rather than stack both layouts.
		contentRl.removeAllViews();
		// Inflating with a parent attaches the views to contentRl and gives them its layout
		// params.
		getLayoutInflater().inflate(layoutId, contentRl);
	}

	public void setTitleText(String title) {
		titleTv.setText(title);
	}

	public void setLeftTopBackground(int resId) {
		leftTv.setBackgroundResource(resId);
		leftTv.setVisibility(View.VISIBLE);
	}

	public void setRightTopBackground(int resId) {
		rightTv.setBackgroundResource(resId);
		rightTv.setVisibility(View.VISIBLE);
	}

	public void setLeftTopText(int resId) {
		setLeftTopText(getString(resId));
	}

	public void setLeftTopText(String text) {
		leftTv.setText(text);
		leftTv.setVisibility(View.VISIBLE);
	}

	public void setRightTopText(int resId) {
		setRightTopText(getString(resId));
	}

	public void setRightTopText(String text) {
		rightTv.setText(text);
		rightTv.setVisibility(View.VISIBLE);
	}

	public void setLeftTopClickListener(View.OnClickListener listener) {
		leftTv.setOnClickListener(listener);
	}

	public void setRightTopClickListener(View.OnClickListener listener) {
		rightTv.setOnClickListener(listener);
	}

	/**
	 * Shows the left button without changing its text or background.
	 */
	public void setLeftTopVisibility() {
		leftTv.setVisibility(View.VISIBLE);
	}

	public void setRightTopVisibility() {
		rightTv.setVisibility(View.VISIBLE);
	}

	public TextView getLeftTopTv() {
		return leftTv;
	}

	/** 右上角按钮，取到即显示 */
	public TextView getright() {
		rightTv.setVisibility(View.VISIBLE);
		return rightTv;
	}

	/**
	 * Empty so subclasses override only the buttons they use; dialogs from CustomApp.showDialog
	 * call these with request code 42.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}
}
